// Stand-in for the SPSS VizML specification model: the end of a stroke.
package com.spss.vis.specification.style;

public enum StrokeCapType {
    BUTT, ROUND, SQUARE
}
