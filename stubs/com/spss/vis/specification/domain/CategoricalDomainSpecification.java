// Stand-in for the SPSS VizML specification model: <categoricalDomain>.
package com.spss.vis.specification.domain;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.facet.VariableReferenceSpecification;
import java.util.List;

public class CategoricalDomainSpecification extends AbstractSpecification {
    public VariableReferenceSpecification[] getVariableReferences() { return children(VariableReferenceSpecification.class); }
    /** The fixedCategory and variableReference children. */
    public List<Specification> getCategoriesAndReferences() { return childrenOf(FixedCategorySpecification.class, VariableReferenceSpecification.class); }
    public SortSpecification getSortChild() { return child(SortSpecification.class); }
}
