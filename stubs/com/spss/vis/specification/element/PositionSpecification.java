// Stand-in for the SPSS VizML specification model: <position variable="id">.
package com.spss.vis.specification.element;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.data.VariableSpecification;

public class PositionSpecification extends AbstractSpecification {
    public VariableSpecification getVariable() { return ref("variable", VariableSpecification.class); }
}
