// Stand-in for the SPSS VizML specification model: where ticks sit against the axis line.
package com.spss.vis.specification.axis;

public enum TickPositionType {
    INSIDE, OUTSIDE, CROSS
}
