/*
 * Names the "ProductToBoundaryRel" table with BOUNDARY_ID at index 1 and PRODUCT_DETAILS_ID at
 * index 2; the private constructor leaves only the static constants usable.
 */
package com.adventnet.dlp;

public final  class PRODUCTTOBOUNDARYREL { 

  private PRODUCTTOBOUNDARYREL() {   
  } 
 
  public static final  String TABLE = "ProductToBoundaryRel" ;
 
  public static final  String BOUNDARY_ID = "BOUNDARY_ID" ;
  public static final  int BOUNDARY_ID_IDX = 1;
 
  public static final  String PRODUCT_DETAILS_ID = "PRODUCT_DETAILS_ID" ;
  public static final  int PRODUCT_DETAILS_ID_IDX = 2;
}
