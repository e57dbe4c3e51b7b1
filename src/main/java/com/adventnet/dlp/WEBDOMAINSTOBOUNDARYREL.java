/*
 * Names the "WebDomainsToBoundaryRel" table, with BOUNDARY_ID at index 1 and DLP_WEB_DOMAIN_ID at
 * index 2, as constants of a class that cannot be instantiated.
 */
package com.adventnet.dlp;

public final  class WEBDOMAINSTOBOUNDARYREL { 

  private WEBDOMAINSTOBOUNDARYREL() {   
  } 
 
  public static final  String TABLE = "WebDomainsToBoundaryRel" ;
 
  public static final  String BOUNDARY_ID = "BOUNDARY_ID" ;
  public static final  int BOUNDARY_ID_IDX = 1;
 
  public static final  String DLP_WEB_DOMAIN_ID = "DLP_WEB_DOMAIN_ID" ;
  public static final  int DLP_WEB_DOMAIN_ID_IDX = 2;
}
