/*
 * Sets sourcePath to this customer's own client-data credential folder and destPath to the
 * customer's credential certificate folder, assigning both before the super call. It then returns
 * the result of FolderMigrationTask.copyFiles.
 */
package com.me.mdm.files.foldermigration;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.deploy.MDMMetaDataUtil;

import java.io.File;
import java.util.logging.Level;

public class CredentialClientDataMigrationTask extends FolderMigrationTask{

    @Override
    public boolean copyFiles(Long customerId){
        logger.log(Level.INFO,"Going to migrate credentials folder for customer {0}",new Object[]{customerId});
        this.sourcePath = MDMMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "mdm" + File.separator + "credential";
        this.destPath = MDMUtil.getCredentialCertificateFolder(customerId);
        return super.copyFiles(customerId);
    }
}
