package com.me.mdm.server.tracker.mics;

/**
 * The outcome of an enrollment as it is tracked.
 */
public interface EnrollmentStatus extends MICSMailerAPI.MICSMailerSubFeature {

    String getEnrollmentStatus();
}
