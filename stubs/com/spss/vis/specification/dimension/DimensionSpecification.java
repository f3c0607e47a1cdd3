// Stand-in for the SPSS VizML specification model: <dimension>, under <coordinates>.
package com.spss.vis.specification.dimension;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.axis.AxisSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.domain.CategoricalDomainSpecification;
import com.spss.vis.specification.domain.IntervalDomainSpecification;

public class DimensionSpecification extends AbstractSpecification {
    public AxisSpecification[] getAxisSpecifications() { return children(AxisSpecification.class); }
    public VariableSpecification getClusterVariable() { return ref("clusterVariable", VariableSpecification.class); }
    public Length getClusterGap() { return length("clusterGap"); }
    public Length getLowerMargin() { return length("lowerMargin"); }
    public Length getUpperMargin() { return length("upperMargin"); }
    public ScaleSpecification getScaleChild() { return child(ScaleSpecification.class); }
    /** The domain child: an intervalDomain or a categoricalDomain. */
    public AbstractSpecification getDomain() { return firstChildOf(IntervalDomainSpecification.class, CategoricalDomainSpecification.class); }
}
