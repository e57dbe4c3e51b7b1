/*
 * Tells whether a path resolves, after canonicalization through the file access API, to the
 * installation directory or to something below it.
 */
package com.adventnet.sym.server.patch.util;

import java.io.File;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class PatchSecurityUtil {     
    
    public boolean isValidCanonicalPath(String path) throws Exception {
        FileAccessAPI fileAccessAPI = ApiFactory.getFileAccessAPI();
        String canonicalPath = fileAccessAPI.getCanonicalPath(path);
        String installDir = fileAccessAPI.getCanonicalPath(SyMUtil.getInstallationDir());
        // The trailing separator prevents a prefix match on a sibling directory: with install dir
        // /opt/app, /opt/app2/x is rejected and /opt/app/x is accepted.
        String prefix = installDir.endsWith(File.separator) ? installDir : installDir + File.separator;
        return canonicalPath.equals(installDir) || canonicalPath.startsWith(prefix);
    }
}
