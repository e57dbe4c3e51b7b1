package com.me.mdm.server.tracker.mics;

/**
 * Builds the tracking record of an enrollment feature.
 */
public interface MICSEnrollmentFeatureController extends MICSMailerFeatureController {
}
