// Stand-in for the SPSS VizML specification model: <variableReference reference="id">.
package com.spss.vis.specification.facet;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.data.VariableSpecification;

public class VariableReferenceSpecification extends AbstractSpecification {
    public VariableSpecification getReference() { return ref("reference", VariableSpecification.class); }
}
