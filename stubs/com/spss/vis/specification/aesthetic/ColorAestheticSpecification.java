// Stand-in for the SPSS VizML specification model: <colorAesthetic>.
package com.spss.vis.specification.aesthetic;

import com.spss.vis.specification.style.StyleCycleSpecification;
import java.awt.Color;

public class ColorAestheticSpecification extends AestheticSpecification {
    public Color getLow() { return color("low"); }
    public Color getHigh() { return color("high"); }
    public StyleCycleSpecification getCycle() { return ref("cycle", StyleCycleSpecification.class); }
    public ColorAffectType getAffect() { return enumValue("affect", ColorAffectType.class); }
}
