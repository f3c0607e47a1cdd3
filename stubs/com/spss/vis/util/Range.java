// Stand-in for the SPSS numeric range utility: an ordered [min, max] pair.
package com.spss.vis.util;

public class Range {
    private final double min;
    private final double max;

    /** The range between two values, in either order; NaN ends stay NaN. */
    public Range(double a, double b) {
        this.min = a > b ? b : a;
        this.max = a > b ? a : b;
    }

    /** The smallest range holding this one and the value. */
    public Range union(double value) {
        return new Range(Math.min(min, value), Math.max(max, value));
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
