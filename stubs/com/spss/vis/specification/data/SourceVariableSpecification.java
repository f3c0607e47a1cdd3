// Stand-in for the SPSS VizML specification model: <sourceVariable>, a column of a source.
package com.spss.vis.specification.data;

public class SourceVariableSpecification extends VariableSpecification {
    public String getSourceName() { return str("sourceName"); }
    public String getInputDateFormatPattern() { return str("inputDateFormatPattern"); }
}
