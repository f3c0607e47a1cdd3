// Stand-in for the SPSS VizML specification model: <axis>, on a dimension or a facet level.
package com.spss.vis.specification.axis;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public class AxisSpecification extends AbstractSpecification {
    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }
    public LabelSpecification getLabel() { return child(LabelSpecification.class); }
    public MajorTicksSpecification getMajorTickChild() { return child(MajorTicksSpecification.class); }
    public MinorTicksSpecification getMinorTickChild() { return child(MinorTicksSpecification.class); }
    public Boolean getOpposite() { return bool("opposite"); }
}
