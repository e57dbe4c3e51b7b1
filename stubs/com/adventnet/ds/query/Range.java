package com.adventnet.ds.query;

/* Stand-in for the vendor query library's row range: the first row (counted from 1; 0 also means
 * the first) and how many rows. */
public class Range implements Cloneable {
    private final int startIndex;
    private final int numOfObjects;

    public Range(int startIndex, int numOfObjects) {
        this.startIndex = startIndex;
        this.numOfObjects = numOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numOfObjects;
    }
}
