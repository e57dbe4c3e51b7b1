package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

/**
 * Told by an on-demand silent update which component it replaced, so the product regenerates the
 * metadata that the agents download.
 */
public interface SilentUpdateProductListener {

    void updateMasterMetadata(String compName);
}
