// Stand-in for the SPSS VizML specification model: a summary statistic's function.
package com.spss.vis.specification.statistic;

public enum SummaryType {
    COUNT, SUM, MEAN, MEDIAN, MINIMUM, MAXIMUM, RANGE
}
