package com.me.smp.applicationcontrol.api.v1.model.countcard;

/**
 * Numbers of grey listed applications (neither allowed nor blocked) of a custom group, by kind.
 */
public class ApplicationCountBean {
    private long productCount;
    private long fileHashCount;
    private long storeAppCount;

    public long getProductCount() {
        return productCount;
    }

    public long getFileHashCount() {
        return fileHashCount;
    }

    public long getStoreAppCount() {
        return storeAppCount;
    }

    public long getTotalCount() {
        return productCount + fileHashCount + storeAppCount;
    }
}
