// Stand-in for the SPSS VizML specification model: <expressionVariable>, e.g. expression="a+b".
package com.spss.vis.specification.data;

public class ExpressionVariableSpecification extends VariableSpecification {
    public String getExpression() { return str("expression"); }
}
