// Stand-in for the SPSS VizML specification model: <labeling>, data labels on an element.
package com.spss.vis.specification.aesthetic;

import com.spss.vis.specification.style.FrameStyle;
import com.spss.vis.specification.style.TextStyle;

public class LabelingSpecification extends AestheticSpecification {
    public TextStyle getStyle() { return ref("style", TextStyle.class); }
    public FrameStyle getTextFrameStyle() { return ref("textFrameStyle", FrameStyle.class); }
    public AestheticSpecification[] getAestheticSpecifications() { return children(AestheticSpecification.class); }
}
