package com.me.mdm.server.tracker.mics;

/**
 * Usage tracking records of the features: each record is built by a feature's controller from the
 * sub features (the values) it is given.
 */
public class MICSMailerAPI {

    /** One value of a tracked feature (e.g. a configuration type or a status). */
    public interface MICSMailerSubFeature {
    }
}
