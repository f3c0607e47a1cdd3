// Stand-in for the SPSS VizML specification model: a smoother's method.
package com.spss.vis.specification.statistic;

public enum SmoothMethodType {
    LINEAR, POLYNOMIAL, LOESS
}
