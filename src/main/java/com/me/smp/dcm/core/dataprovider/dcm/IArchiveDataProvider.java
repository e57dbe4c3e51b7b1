package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.HashMap;

/**
 * The audit archive settings of the device control add-on, per customer and archive module.
 */
public interface IArchiveDataProvider {

    HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId);

    HashMap<String, Object> getArchiveSettings(Long customerId, Integer archiveModuleId);

    boolean isArchiveEnabled(HashMap<String, Object> archiveSetting);

    void addupdateArchiveSetting(HashMap<String, Object> archiveMap);
}
