/*
 * Converts an amount in one unit to bytes or gigabytes by multiplying by the unit's byte count in
 * double arithmetic.
 */
package com.me.devicemanagement.framework.utils.unit;

/**
 * Units of data size (binary: 1 KB = 1024 bytes) and conversion between them.
 */
public enum SizeUnit {
    BYTE(1L), KILOBYTE(1L << 10), MEGABYTE(1L << 20), GIGABYTE(1L << 30);

    private final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }

    public Size toByte(double value) {
        return new Size(value * bytes);
    }

    public Size toGigabyte(double value) {
        // Goes through bytes: toGigabyte(2048) on MEGABYTE gives 2048 × 1048576 / 1073741824 =
        // 2.0.
        return new Size(value * bytes / GIGABYTE.bytes);
    }

    /** A converted size. */
    public static class Size {
        private final double value;

        Size(double value) {
            this.value = value;
        }

        public float toFloat() {
            return (float) value;
        }
    }
}
