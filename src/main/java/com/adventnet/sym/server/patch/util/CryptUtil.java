/*
 * Decodes a Base64 string, reads it back through a PC1_InputStream keyed with the given key's
 * bytes, and collects every byte read into the returned string.
 */
package com.adventnet.sym.server.patch.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

public class CryptUtil {
	
	public static String decryptString(String encodedString, String key) throws Exception
    {
		ByteArrayInputStream bis=null;
		PC1_InputStream enc_in = null;
		int length=encodedString.length();
		ByteArrayOutputStream bos =  new ByteArrayOutputStream(length*2); 
		try{
			byte[] decodedBytes = Base64.getDecoder().decode(encodedString);
			bis = new ByteArrayInputStream(decodedBytes);
			// Both key.getBytes() here and the new String built at the end use the platform
			// default charset.
			enc_in = new PC1_InputStream(bis,key.getBytes());
			int c =enc_in.read();
			while (c != -1) {
                bos.write(c);
                c = enc_in.read();
            }                                                       
		}
		catch(Exception ex){
			// Any failure here, including invalid Base64, is only printed. The method still
			// returns whatever bytes were read before the failure, which may be an empty string.
			ex.printStackTrace();
		}
		finally{
			if (enc_in != null) {
				enc_in.close();
			}
			if(bis!=null ){
				bis.close();
			}
			if(bos!=null){
				bos.close();
			}
		}
        return (new String(bos.toByteArray()));	
    }
	
	public static void main(String[] args) throws Exception {

    }
	
}
