/*
 * Checked exception that BinaryChecksumUtil throws when checksum generation or validation fails,
 * with an optional cause.
 */
package com.adventnet.sym.server.patch.epm;

public class BinaryChecksumException extends Exception
{
    public BinaryChecksumException(String message)
    {
        super(message);
    }
    public BinaryChecksumException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
