// Stand-in for the SPSS VizML specification model: <fill>, a gradient under a style.
package com.spss.vis.specification.style;

import com.spss.vis.specification.AbstractSpecification;
import java.awt.Color;

public class Fill extends AbstractSpecification {
    public Color getGradientColor() { return color("gradientColor"); }
    public String getMethod() { return str("method"); }
    public Double getAngle() { return dbl("angle"); }
    public Boolean isInverted() { return bool("inverted"); }
    /** 0 when absent. */
    public double getFocus() { Double d = dbl("focus"); return d == null ? 0 : d; }
    /** 0 when absent (the caller then takes the full range). */
    public double getSize() { Double d = dbl("size"); return d == null ? 0 : d; }
}
