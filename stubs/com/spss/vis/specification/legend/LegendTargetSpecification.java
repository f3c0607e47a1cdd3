// Stand-in for the SPSS VizML specification model: <legendTarget aesthetic="id">.
package com.spss.vis.specification.legend;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.aesthetic.AestheticSpecification;

public class LegendTargetSpecification extends AbstractSpecification {
    public AestheticSpecification getAesthetic() { return ref("aesthetic", AestheticSpecification.class); }
}
