// Stand-in for the SPSS VizML specification model: <style>, named by id from the specifications it styles; a nested style inherits font family and size.
package com.spss.vis.specification.style;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Length;
import java.awt.Color;

public class StyleSpecification extends AbstractSpecification {
    public Color getColor() { return color("color"); }
    public Float getOpacity() { return flt("opacity"); }
    public Color getSecondaryColor() { return color("secondaryColor"); }
    public Float getSecondaryOpacity() { return flt("secondaryOpacity"); }
    public Boolean getVisible() { return bool("visible"); }
    public Color getShadowColor() { return color("shadowColor"); }
    public Float getShadowOpacity() { return flt("shadowOpacity"); }
    public Length getShadowDx() { return length("shadowDx"); }
    public Length getShadowDy() { return length("shadowDy"); }
    public Length getSize() { return length("size"); }
    public Length getWidth() { return length("width"); }
    public Length getHeight() { return length("height"); }
    public Length getMargin() { return length("margin"); }
    public SymbolType getSymbol() { return enumValue("symbol", SymbolType.class); }
    public Double getTextAngle() { return dbl("textAngle"); }
    public Length getStrokeWidth() { return length("strokeWidth"); }
    public Length[] getStrokeDashing() { return lengths("strokeDashing"); }
    public StrokeCapType getStrokeCap() { return enumValue("strokeCap", StrokeCapType.class); }
    public Fill getFill() { return child(Fill.class); }
    public String getFontFamily() { return str("fontFamily"); }
    public Length getFontSize() { return length("fontSize"); }
    public Boolean getFontBold() { return bool("fontBold"); }
    public Boolean getFontItalic() { return bool("fontItalic"); }
}
