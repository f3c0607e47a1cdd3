// Stand-in for the SPSS VizML specification model: a variable's measurement level (lower case, as the callers write it).
package com.spss.vis.specification.data;

public enum MeasurementLevel {
    nominal, ordinal, interval, ratio
}
