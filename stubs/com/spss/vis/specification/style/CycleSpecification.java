// Stand-in for the SPSS VizML specification model: <cycle>, its style children.
package com.spss.vis.specification.style;

import com.spss.vis.specification.AbstractSpecification;

public class CycleSpecification extends AbstractSpecification {
    public StyleSpecification[] getStyles() { return children(StyleSpecification.class); }
}
