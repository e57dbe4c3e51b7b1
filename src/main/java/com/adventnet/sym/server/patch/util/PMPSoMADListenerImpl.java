package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;

/**
 * Patch module's listener for AD domain events of scope of management. It is named
 * only as the logger of PatchListenerDataProcessor's domain metadata handling, which does the work.
 */
public class PMPSoMADListenerImpl extends AbstractSoMListenerImpl {
}
