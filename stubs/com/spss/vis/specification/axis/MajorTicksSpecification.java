// Stand-in for the SPSS VizML specification model: <majorTicks>.
package com.spss.vis.specification.axis;

import com.spss.vis.specification.style.StyleSpecification;

public class MajorTicksSpecification extends TicksSpecification {
    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }
    public Double getLabelAngle() { return dbl("labelAngle"); }
    public Double getDelta() { return dbl("delta"); }
    public GridLinesSpecification getGridLinesChild() { return child(GridLinesSpecification.class); }
}
