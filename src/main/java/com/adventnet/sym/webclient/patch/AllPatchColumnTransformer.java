package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

/**
 * Column transformer of the patch views.
 */
public class AllPatchColumnTransformer extends NewViewRolecheckerTransformer {
}
