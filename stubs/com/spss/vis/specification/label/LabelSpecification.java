// Stand-in for the SPSS VizML specification model: <label>, text children.
package com.spss.vis.specification.label;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.LabelPurposeType;
import com.spss.vis.specification.style.FrameStyle;
import com.spss.vis.specification.style.TextStyle;

public class LabelSpecification extends AbstractSpecification {
    public TextSpecification[] getTextSpecifications() { return children(TextSpecification.class); }
    public LabelPurposeType getLabelPurpose() { return enumValue("labelPurpose", LabelPurposeType.class); }
    public TextStyle getStyle() { return ref("style", TextStyle.class); }
    public FrameStyle getTextFrameStyle() { return ref("textFrameStyle", FrameStyle.class); }
}
