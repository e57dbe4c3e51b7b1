package com.adventnet.sym.server.mdm.certificates.scep.renewal;

/**
 * When the certificates of a SCEP configuration are renewed: that many days before they expire,
 * on behalf of the user who set it.
 */
public class ScepRenewalSetting {

    private final long scepConfigId;
    private final int numberOfDaysPriorToExpiry;
    private final long userId;

    public ScepRenewalSetting(long scepConfigId, int numberOfDaysPriorToExpiry, long userId) {
        this.scepConfigId = scepConfigId;
        this.numberOfDaysPriorToExpiry = numberOfDaysPriorToExpiry;
        this.userId = userId;
    }

    public long getScepConfigId() {
        return scepConfigId;
    }

    public int getNumberOfDaysPriorToExpiry() {
        return numberOfDaysPriorToExpiry;
    }

    public long getUserId() {
        return userId;
    }
}
