// Stand-in for the SPSS VizML specification model: <facetLayout>.
package com.spss.vis.specification.facet;

import com.spss.vis.specification.AbstractSpecification;

public class FacetLayoutSpecification extends AbstractSpecification {
    public FacetLevelSpecification[] getFacetLevels() { return children(FacetLevelSpecification.class); }
}
