// Stand-in for the SPSS VizML specification model: <gridLines> under <majorTicks>.
package com.spss.vis.specification.axis;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public class GridLinesSpecification extends AbstractSpecification {
    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }
}
