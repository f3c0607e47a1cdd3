// Stand-in for the SPSS VizML specification model: a reference guide of a graph.
package com.spss.vis.specification.guide;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public abstract class GuideSpecification extends AbstractSpecification {
    public CoordinatesSpecification getCoordinates() { return ref("coordinates", CoordinatesSpecification.class); }
    public LabelSpecification[] getLabelSpecifications() { return children(LabelSpecification.class); }
    public StyleSpecification getMainStyle() { return ref("mainStyle", StyleSpecification.class); }
}
