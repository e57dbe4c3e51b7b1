/*
 * Names the "ResPolicyToEmailDomainRel" table, with RESOURCE_ID at index 1 and EMAIL_DOMAIN_ID at
 * index 2, as static constants of a class that cannot be instantiated.
 */
package com.adventnet.dlp;

public final  class RESPOLICYTOEMAILDOMAINREL { 

  private RESPOLICYTOEMAILDOMAINREL() {   
  } 
 
  public static final  String TABLE = "ResPolicyToEmailDomainRel" ;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 1;
 
  public static final  String EMAIL_DOMAIN_ID = "EMAIL_DOMAIN_ID" ;
  public static final  int EMAIL_DOMAIN_ID_IDX = 2;
}
