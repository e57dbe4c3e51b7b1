/*
 * Names the "ResPolicyToWebDomainRel" table, with RESOURCE_ID at index 1 and DLP_WEB_DOMAIN_ID at
 * index 2, the same name and index used in WebDomainsToBoundaryRel.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOWEBDOMAINREL { 

  private RESPOLICYTOWEBDOMAINREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToWebDomainRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String DLP_WEB_DOMAIN_ID = "DLP_WEB_DOMAIN_ID" ;
  public static final  int DLP_WEB_DOMAIN_ID_IDX = 2;
}
