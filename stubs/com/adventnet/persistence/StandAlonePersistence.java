package com.adventnet.persistence;

/* Stand-in for the vendor persistence library's stand-alone database control used by command-line
 * tools: stopping the embedded database. */
public class StandAlonePersistence {
    public void stopDB() throws Exception {
        PersistenceInitializer.shutdown();
    }
}
