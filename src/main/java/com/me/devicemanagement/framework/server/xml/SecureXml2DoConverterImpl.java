package com.me.devicemanagement.framework.server.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;

/**
 * Reads an XML file of table rows (an element per row, columns as attributes) into a data object.
 */
public class SecureXml2DoConverterImpl {

    public DataObject convertXMLToDO(String fileName) throws Exception {
        return Xml2DoConverter.transform(fileName);
    }
}
