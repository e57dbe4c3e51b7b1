package com.me.devicemanagement.framework.addons.crypto;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the product's hidden add-on cipher, which keeps the add-on trial's validity
 * (conf/AddOns/addonsTrial.conf) from readers. It refuses: encrypt and decrypt throw, so no
 * trial file is ever written or read and no add-on trial is ever granted. No cipher, no key.
 */
public class AddOnCryptoAPI {

    private static AddOnCryptoAPI addOnCryptoAPI = null;

    public static synchronized AddOnCryptoAPI getInstance() {
        if (addOnCryptoAPI == null) {
            addOnCryptoAPI = new AddOnCryptoAPI();
        }
        return addOnCryptoAPI;
    }

    public String encrypt(String value) throws GeneralSecurityException {
        throw new GeneralSecurityException("The add-on cipher is not available: no add-on trial is granted");
    }

    public String decrypt(String value) throws GeneralSecurityException {
        throw new GeneralSecurityException("The add-on cipher is not available: no add-on trial is read");
    }
}
