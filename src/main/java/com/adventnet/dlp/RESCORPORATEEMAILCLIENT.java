/*
 * Names the "ResCorporateEmailClient" table with CORPORATE_EMAIL_CLIENT_ID at index 1, RESOURCE_ID
 * at index 2 and CORPORATE_EMAIL_CLIENT_VALUE at index 3; unlike the ResPolicyTo relation tables,
 * RESOURCE_ID is not the first column here.
 */
package com.adventnet.dlp;

public final  class RESCORPORATEEMAILCLIENT { 

  private RESCORPORATEEMAILCLIENT() {   
  } 
 
  public static final  String TABLE = "ResCorporateEmailClient" ;
 
  public static final  String CORPORATE_EMAIL_CLIENT_ID = "CORPORATE_EMAIL_CLIENT_ID" ;
  public static final  int CORPORATE_EMAIL_CLIENT_ID_IDX = 1;
 
  public static final  String RESOURCE_ID = "RESOURCE_ID" ;
  public static final  int RESOURCE_ID_IDX = 2;
 
  public static final  String CORPORATE_EMAIL_CLIENT_VALUE = "CORPORATE_EMAIL_CLIENT_VALUE" ;
  public static final  int CORPORATE_EMAIL_CLIENT_VALUE_IDX = 3;
}
