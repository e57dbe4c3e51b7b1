/*
 * Sets sourcePath to the APNs certificate folder under the shared client-data parent directory,
 * which is the same for every customerId, and destPath to the customer data base path for
 * apnsCertificate. It then returns the result of FolderMigrationTask.copyFiles.
 */
package com.me.mdm.files.foldermigration;

import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.io.File;
import java.util.logging.Level;

public class APNsFolderMigration extends FolderMigrationTask{
    
    @Override
    public boolean copyFiles(Long customerId){
        logger.log(Level.INFO,"Going to migrate APNs folder for customer {0}",new Object[]{customerId});
        this.sourcePath = MDMMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "mdm" + File.separator + "apnsCertificate";
        this.destPath = MDMApiFactoryProvider.getMDMUtilAPI().getCustomerDataBasePath("apnsCertificate");
        return super.copyFiles(customerId);
    }
}
