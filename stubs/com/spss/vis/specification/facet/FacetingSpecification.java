// Stand-in for the SPSS VizML specification model: <faceting>, the panel expression of a graph.
package com.spss.vis.specification.facet;

import com.spss.vis.specification.AbstractSpecification;

public class FacetingSpecification extends AbstractSpecification {
    /** The expression child: a cross, a dot or a variableReference. */
    public AbstractSpecification getExpressionChild() { return firstChildOf(ExpressionSpecification.class, VariableReferenceSpecification.class); }
    /** The method attribute; when absent, that of the expression child (cross or dot). */
    public ExpressionType getMethod() {
        ExpressionType method = enumValue("method", ExpressionType.class);
        if (method == null && getExpressionChild() instanceof CrossSpecification) { return ExpressionType.CROSS; }
        if (method == null && getExpressionChild() instanceof DotSpecification) { return ExpressionType.DOT; }
        return method;
    }
}
