// Stand-in for the SPSS VizML specification model: <cross>.
package com.spss.vis.specification.facet;

public class CrossSpecification extends ExpressionSpecification {
}
