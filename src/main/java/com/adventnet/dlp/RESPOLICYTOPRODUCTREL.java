/*
 * Names the "ResPolicyToProductRel" table, with RESOURCE_ID at index 1 and PRODUCT_DETAILS_ID at
 * index 2, matching the column name and index used in ProductToBoundaryRel.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOPRODUCTREL { 

  private RESPOLICYTOPRODUCTREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToProductRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String PRODUCT_DETAILS_ID = "PRODUCT_DETAILS_ID" ;
  public static final  int PRODUCT_DETAILS_ID_IDX = 2;
}
