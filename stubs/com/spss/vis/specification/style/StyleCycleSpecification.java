// Stand-in for the SPSS VizML specification model: <styleCycle>, cycles of styles for a palette.
package com.spss.vis.specification.style;

import com.spss.vis.specification.AbstractSpecification;

public class StyleCycleSpecification extends AbstractSpecification {
    public CycleSpecification[] getCycles() { return children(CycleSpecification.class); }
}
