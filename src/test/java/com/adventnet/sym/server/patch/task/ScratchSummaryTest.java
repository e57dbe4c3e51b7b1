package com.adventnet.sym.server.patch.task;

import org.junit.jupiter.api.Test;

class ScratchSummaryTest {
    @Test
    void run() throws Exception {
        new SummaryGenerationTask().executeTask(new java.util.Properties());
    }
}
