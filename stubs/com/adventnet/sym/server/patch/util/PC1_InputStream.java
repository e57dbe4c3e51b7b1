package com.adventnet.sym.server.patch.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the product's hidden stream cipher that reads the patch repository's encrypted
 * files. It refuses: every read throws, so nothing is decoded. No cipher, no key.
 */
public class PC1_InputStream extends FilterInputStream {

    public PC1_InputStream(InputStream in, byte[] key) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        throw new IOException("The patch repository's cipher is not available: nothing is decoded");
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return read();
    }
}
