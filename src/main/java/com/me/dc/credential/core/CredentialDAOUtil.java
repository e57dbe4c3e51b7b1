package com.me.dc.credential.core;

public class CredentialDAOUtil {
}
