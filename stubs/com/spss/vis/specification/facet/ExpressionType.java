// Stand-in for the SPSS VizML specification model: the kind of a facet expression.
package com.spss.vis.specification.facet;

public enum ExpressionType {
    CROSS, DOT, NEST
}
