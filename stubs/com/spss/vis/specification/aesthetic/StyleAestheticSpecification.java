// Stand-in for the SPSS VizML specification model: <styleAesthetic>.
package com.spss.vis.specification.aesthetic;

import com.spss.vis.specification.style.StyleCycleSpecification;

public class StyleAestheticSpecification extends AestheticSpecification {
    public StyleCycleSpecification getStyleCycleSpecification() { return ref("styleCycleSpecification", StyleCycleSpecification.class); }
}
