/*
 * Serves two lookups through the shared cache API: a map of patch names and IDs, and a list of
 * hidden product IDs. Each getter reads the cache by a fixed name. On a miss it loads the value
 * from EPMDataProvider and passes it to the matching setter, which stores it only when it is
 * non-empty. Callers get the loaded value either way.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class EPMCacheUtil {
    private static final String SOURCE_CLASS = "EPMCacheUtil";
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");

    /**
     * Created lazily by the first getInstance call and reused after that; the private constructor
     * leaves getInstance as the only way to obtain one.
     */
    private static EPMCacheUtil epmCacheUtil = null;

    private EPMCacheUtil() {
    }

    public static EPMCacheUtil getInstance() {
        if(epmCacheUtil == null){
            epmCacheUtil = new EPMCacheUtil();
        }
        return epmCacheUtil;
    }

    //To get Patch name, id HashMap from cache
    //if it is not present in cache then get the details from DB and cache it.
    public HashMap getPatchIDNameMap() {
        String sourceMethod = "getPatchIDNameMap";
        String cacheName = "PATCH_ID_NAME_MAP";

        HashMap patchNameIDMap;
        // A non-null entry under PATCH_ID_NAME_MAP is returned as is; otherwise the database load
        // below both fills the cache and becomes the return value.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName) != null) {
            patchNameIDMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache(cacheName);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Patch NameIDMap Cache is empty!! ");
            patchNameIDMap = EPMDataProvider.getInstance().getPatchNameIDMap();
            setPatchIDNameMap(patchNameIDMap);
        }
        return patchNameIDMap;
    }

    //To cache Patch name, id HashMap
    public void setPatchIDNameMap(HashMap patchNameIDMap) {
        String sourceMethod = "setPatchIDNameMap";
        // An empty map is not cached, so every later getter call repeats the database load until
        // it returns entries; a null map fails here with NullPointerException.
        if(!patchNameIDMap.isEmpty()){
            String cacheName = "PATCH_ID_NAME_MAP";
            List tableList = new ArrayList();
            tableList.add("Patch");
            ApiFactory.getCacheAccessAPI().putCache(cacheName, patchNameIDMap, tableList);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Cannot cache - patchNameIDMap is empty!! ");
        }
    }


    //To get Hidden Products ID list from cache
    //if it is not present in cache then get the details from DB and cache it.
    public ArrayList getHiddenProductsList() {
        String sourceMethod = "getHiddenProductsList";
        String cacheName = "HIDDEN_PRODUCT_ID_LIST";
        ArrayList hiddenProductsList;
        // The same extra argument 2 goes to both getCache calls here and to putCache in
        // setHiddenProductList; change all three together.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName, 2) != null) {
            hiddenProductsList = (ArrayList) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Patch HIDDEN PRODUCTS Cache is empty!! ");
            hiddenProductsList = EPMDataProvider.getInstance().getHiddenProductList();
            setHiddenProductList(hiddenProductsList);
        }
        return hiddenProductsList;
    }

    //To cache Hidden Products ID list
    public void setHiddenProductList(ArrayList hiddenProductIdList) {
        String sourceMethod = "setHiddenProductList";
        // As with the patch map, an empty list is not cached and a null one throws
        // NullPointerException.
        if(!hiddenProductIdList.isEmpty()){
            String cacheName = "HIDDEN_PRODUCT_ID_LIST";
            ApiFactory.getCacheAccessAPI().putCache(cacheName, hiddenProductIdList, 2);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Cannot cache - HIDDDEN PRODUCT LIST is empty!! ");
        }
    }
}
