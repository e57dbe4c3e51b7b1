package com.adventnet.persistence.xml;

/* Stand-in for the vendor persistence library's error of a failed data object to XML conversion. */
public class Do2XmlConverterException extends Exception {
    public Do2XmlConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
