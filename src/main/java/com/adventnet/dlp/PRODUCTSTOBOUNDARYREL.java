/*
 * Names the "ProductsToBoundaryRel" table with BOUNDARY_ID at index 1 and PRODUCT_VENDOR_ID at
 * index 2, unlike ProductToBoundaryRel, which pairs boundaries with PRODUCT_DETAILS_ID.
 */
package com.adventnet.dlp;

public final  class PRODUCTSTOBOUNDARYREL { 

  private PRODUCTSTOBOUNDARYREL() {   
  } 
 
  public static final  String TABLE = "ProductsToBoundaryRel" ;
 
  public static final  String BOUNDARY_ID = "BOUNDARY_ID" ;
  public static final  int BOUNDARY_ID_IDX = 1;
 
  public static final  String PRODUCT_VENDOR_ID = "PRODUCT_VENDOR_ID" ;
  public static final  int PRODUCT_VENDOR_ID_IDX = 2;
}
