/*
 * Names the "ResDeploymentPolicySetting" table and its eight columns as string constants with
 * indices 1 to 8 in declaration order: SETTING_RESOURCE_ID first, then two AUTO_ columns and five
 * _RESTRICTION columns.
 */
package com.adventnet.dlp;

public final  class RESDEPLOYMENTPOLICYSETTING { 

  /**
   * The constructor is private so no instance is ever created; callers use the static fields
   * directly.
   */
  private RESDEPLOYMENTPOLICYSETTING() {   
  } 
 
  public static final  String TABLE = "ResDeploymentPolicySetting" ;
 
  public static final  String SETTING_RESOURCE_ID = "SETTING_RESOURCE_ID" ;
  public static final  int SETTING_RESOURCE_ID_IDX = 1;
 
  public static final  String AUTO_OVERRIDE = "AUTO_OVERRIDE" ;
  public static final  int AUTO_OVERRIDE_IDX = 2;
 
  public static final  String AUTO_CLASSIFY = "AUTO_CLASSIFY" ;
  public static final  int AUTO_CLASSIFY_IDX = 3;
 
  /**
   * PREVIEW_PANE_RESTRICTION through PASSWORD_FILE_RESTRICTION take indices 4 to 8. A column added
   * among them needs every following index renumbered to keep the sequence consecutive.
   */
  public static final  String PREVIEW_PANE_RESTRICTION = "PREVIEW_PANE_RESTRICTION" ;
  public static final  int PREVIEW_PANE_RESTRICTION_IDX = 4;
 
  public static final  String GUEST_BROWSER_RESTRICTION = "GUEST_BROWSER_RESTRICTION" ;
  public static final  int GUEST_BROWSER_RESTRICTION_IDX = 5;
 
  public static final  String INCOGNITO_BROWSER_RESTRICTION = "INCOGNITO_BROWSER_RESTRICTION" ;
  public static final  int INCOGNITO_BROWSER_RESTRICTION_IDX = 6;
 
  public static final  String CLIPBOARD_RESTRICTION = "CLIPBOARD_RESTRICTION" ;
  public static final  int CLIPBOARD_RESTRICTION_IDX = 7;
 
  public static final  String PASSWORD_FILE_RESTRICTION = "PASSWORD_FILE_RESTRICTION" ;
  public static final  int PASSWORD_FILE_RESTRICTION_IDX = 8;
}
