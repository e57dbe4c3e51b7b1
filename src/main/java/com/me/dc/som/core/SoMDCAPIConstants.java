package com.me.dc.som.core;

/**
 * Constants of the SoM part of the old DC API, inherited by DCAPIConstants.
 */
public class SoMDCAPIConstants {
}
