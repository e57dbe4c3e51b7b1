/*
 * Names the two-column "PrinterToBoundaryRel" table, pairing BOUNDARY_ID with index 1 and
 * PRINTER_ID with index 2; the private constructor blocks instantiation.
 */
package com.adventnet.dlp;

public final  class PRINTERTOBOUNDARYREL { 

  private PRINTERTOBOUNDARYREL() {   
  } 
 
  public static final  String TABLE = "PrinterToBoundaryRel" ;
 
  public static final  String BOUNDARY_ID = "BOUNDARY_ID" ;
  public static final  int BOUNDARY_ID_IDX = 1;
 
  public static final  String PRINTER_ID = "PRINTER_ID" ;
  public static final  int PRINTER_ID_IDX = 2;
}
