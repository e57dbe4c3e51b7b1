/*
 * Names the "ResPolicyToPrinterRel" table, with RESOURCE_ID at index 1 and PRINTER_ID at index 2;
 * PrinterToBoundaryRel uses the same PRINTER_ID name at the same index.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOPRINTERREL { 

  private RESPOLICYTOPRINTERREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToPrinterRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String PRINTER_ID = "PRINTER_ID" ;
  public static final  int PRINTER_ID_IDX = 2;
}
