package com.adventnet.sym.webclient.common;

/**
 * The web client's FileUploadUtil: the framework's checks of file names that requests and
 * agents send.
 */
public class FileUploadUtil extends com.me.devicemanagement.framework.webclient.common.FileUploadUtil {
}
