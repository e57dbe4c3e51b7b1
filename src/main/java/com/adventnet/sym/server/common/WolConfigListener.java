package com.adventnet.sym.server.common;

/**
 * Creates the wake-on-LAN task of a collection once its targets are known.
 */
public interface WolConfigListener {

    void createWOLConfigTask(Long collectionId);
}
