// Stand-in for the SPSS VizML specification model: the ticks of an axis.
package com.spss.vis.specification.axis;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public abstract class TicksSpecification extends AbstractSpecification {
    public StyleSpecification getMarkStyle() { return ref("markStyle", StyleSpecification.class); }
    public TickPositionType getPosition() { return enumValue("position", TickPositionType.class); }
}
