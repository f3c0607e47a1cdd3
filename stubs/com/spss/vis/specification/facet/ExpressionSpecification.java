// Stand-in for the SPSS VizML specification model: a facet expression.
package com.spss.vis.specification.facet;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Specification;

public abstract class ExpressionSpecification extends AbstractSpecification {
    /** The children: variableReferences and nested expressions. */
    public Specification[] getOperands() { return getChildren(); }
}
