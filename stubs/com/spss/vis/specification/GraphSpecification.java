// Stand-in for the SPSS VizML specification model: <graph>, one chart with its coordinates, elements and guides.
package com.spss.vis.specification;

import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.facet.FacetLayoutSpecification;
import com.spss.vis.specification.facet.FacetingSpecification;
import com.spss.vis.specification.guide.GuideSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public class GraphSpecification extends AbstractSpecification {
    public CoordinatesSpecification[] getCoordinatesSpecifications() { return children(CoordinatesSpecification.class); }
    public ElementSpecification[] getElementSpecifications() { return children(ElementSpecification.class); }
    public GuideSpecification[] getGuideSpecifications() { return children(GuideSpecification.class); }
    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }
    public StyleSpecification getCellStyle() { return ref("cellStyle", StyleSpecification.class); }
    public FacetingSpecification getFacetingChild() { return child(FacetingSpecification.class); }
    public FacetLayoutSpecification getFacetLayoutChild() { return child(FacetLayoutSpecification.class); }
}
