package com.me.devicemanagement.framework.server.evaluator;

/**
 * Counts what evaluating (trial) installations use, a count per module and feature.
 */
public interface EvaluatorAPI {

    void addOrIncrementClickCountForTrialUsers(String module, String feature);
}
