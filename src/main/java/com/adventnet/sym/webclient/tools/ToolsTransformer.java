package com.adventnet.sym.webclient.tools;

import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

/**
 * Base of the column transformers of the tools views: a column is shown only to users in its role.
 */
public class ToolsTransformer extends NewViewRolecheckerTransformer {
}
