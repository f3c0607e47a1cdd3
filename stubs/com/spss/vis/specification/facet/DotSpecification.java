// Stand-in for the SPSS VizML specification model: <dot>.
package com.spss.vis.specification.facet;

public class DotSpecification extends ExpressionSpecification {
}
