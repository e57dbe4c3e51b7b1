/*
 * Names the "ResPolicyToProductsRel" table, with RESOURCE_ID at index 1 and PRODUCT_VENDOR_ID at
 * index 2, matching the column name and index used in ProductsToBoundaryRel.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOPRODUCTSREL { 

  private RESPOLICYTOPRODUCTSREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToProductsRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String PRODUCT_VENDOR_ID = "PRODUCT_VENDOR_ID" ;
  public static final  int PRODUCT_VENDOR_ID_IDX = 2;
}
