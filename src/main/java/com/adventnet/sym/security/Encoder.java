package com.adventnet.sym.security;

/**
 * The server's Encoder: the framework's Base64 form of keys that are kept Base64-encoded.
 */
public class Encoder extends com.me.devicemanagement.framework.server.util.Encoder {
}
