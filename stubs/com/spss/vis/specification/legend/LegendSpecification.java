// Stand-in for the SPSS VizML specification model: <legend>.
package com.spss.vis.specification.legend;

import com.spss.vis.specification.LocatedSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.style.StyleSpecification;
import com.spss.vis.specification.style.TextStyle;

public class LegendSpecification extends LocatedSpecification {
    public LabelSpecification getTitleChild() { return child(LabelSpecification.class); }
    public TextStyle getTickTextStyle() { return ref("tickTextStyle", TextStyle.class); }
    public LegendTargetSpecification[] getLegendTargetSpecifications() { return children(LegendTargetSpecification.class); }
    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }
}
