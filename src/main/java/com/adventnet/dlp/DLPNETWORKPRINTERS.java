/*
 * Names the DLPNetworkPrinters table and its three columns, PRINTER_ID, PRINTER_NAME and
 * CUSTOMER_ID, as static constants indexed 1 to 3.
 */
package com.adventnet.dlp;

public final class DLPNETWORKPRINTERS {
    
    
	
	private DLPNETWORKPRINTERS() {
	}

	public static final String TABLE = "DLPNetworkPrinters";

	public static final String PRINTER_ID =  "PRINTER_ID";

	public static final int PRINTER_ID_IDX =1;
	public static final String PRINTER_NAME =  "PRINTER_NAME";

	public static final int PRINTER_NAME_IDX =2;
	public static final String CUSTOMER_ID =  "CUSTOMER_ID";

	public static final int CUSTOMER_ID_IDX =3;
}
