// Stand-in for the SPSS VizML specification model: a variable (not a data source).
package com.spss.vis.specification.data;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.format.FormatSpecification;

public abstract class VariableSpecification extends AbstractSpecification {
    public String getLabel() { return str("label"); }
    public FormatSpecification getDisplayFormatChild() { return child(FormatSpecification.class); }
    /** Null when absent. */
    public Boolean getCategorical() { return bool("categorical"); }
    public MeasurementLevel getMeasurementLevel() { return enumValue("measurementLevel", MeasurementLevel.class); }
    public DataSpecification getSource() { return ref("source", DataSpecification.class); }
}
