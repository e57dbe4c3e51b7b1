package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

/**
 * Table retriever of the applicable patches views.
 */
public class ApplicablePatchesTRAction extends DCViewRetrieverAction {
}
