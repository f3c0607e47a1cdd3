// Stand-in for the SPSS VizML specification model: a fitted distribution.
package com.spss.vis.specification.statistic;

public enum DistributionType {
    NORMAL, UNIFORM
}
