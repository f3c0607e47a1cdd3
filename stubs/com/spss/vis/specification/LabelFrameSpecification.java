// Stand-in for the SPSS VizML specification model: <labelFrame>, a title, subtitle or footnote of the visualization.
package com.spss.vis.specification;

import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.style.FrameStyle;

public class LabelFrameSpecification extends LocatedSpecification {
    private FrameStyle empty;

    public LabelSpecification getLabelChild() { return child(LabelSpecification.class); }

    /** The frameStyle named by {@code style}; never null: an empty FrameStyle where none is named. */
    public FrameStyle getStyle() {
        FrameStyle named = ref("style", FrameStyle.class);
        if (named != null) {
            return named;
        }
        if (empty == null) {
            empty = new FrameStyle();
            ((AbstractSpecification) empty).bind(element().getOwnerDocument().createElement("frameStyle"), null, getTop());
        }
        return empty;
    }
}
