package com.me.devicemanagement.framework.utility.collections.map;

/**
 * Handed to each step of an enhanced for-each: a step may stop the loop after itself.
 */
public class ForEachController {
    private boolean stopped = false;

    public void breakLoop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
