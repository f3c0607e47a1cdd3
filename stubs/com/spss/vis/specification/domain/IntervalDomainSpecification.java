// Stand-in for the SPSS VizML specification model: <intervalDomain>.
package com.spss.vis.specification.domain;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.facet.VariableReferenceSpecification;
import java.util.List;

public class IntervalDomainSpecification extends AbstractSpecification {
    /** The range and variableReference children. */
    public List<Specification> getIntervalsAndReferences() { return childrenOf(RangeSpecification.class, VariableReferenceSpecification.class); }
}
