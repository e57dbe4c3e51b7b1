package com.adventnet.persistence;

/* Stand-in for the vendor persistence library's first population of a new database for command-line
 * tools: opening the database loads the schema files with their starting rows. */
public class StandAlonePersistenceDCExtn {
    public void initDbPopulation() throws Exception {
        PersistenceInitializer.initialize(null);
    }
}
