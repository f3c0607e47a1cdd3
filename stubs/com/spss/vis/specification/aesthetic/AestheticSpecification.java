// Stand-in for the SPSS VizML specification model: an aesthetic of an element (colour, size, style, labels).
package com.spss.vis.specification.aesthetic;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.domain.CategoricalDomainSpecification;
import com.spss.vis.specification.domain.IntervalDomainSpecification;

public abstract class AestheticSpecification extends AbstractSpecification {
    public VariableSpecification getVariable() { return ref("variable", VariableSpecification.class); }
    /** The domain child: an intervalDomain or a categoricalDomain. */
    public AbstractSpecification getDomain() { return firstChildOf(IntervalDomainSpecification.class, CategoricalDomainSpecification.class); }
}
