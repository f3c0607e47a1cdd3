// Stand-in for the SPSS VizML specification model: <facetLevel level="1">, holding the axis of a panel level.
package com.spss.vis.specification.facet;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.axis.AxisSpecification;

public class FacetLevelSpecification extends AbstractSpecification {
    public Integer getLevel() { return integer("level"); }
    public AxisSpecification[] getAxis() { return children(AxisSpecification.class); }
}
