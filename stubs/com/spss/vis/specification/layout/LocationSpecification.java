// Stand-in for the SPSS VizML specification model: <location part="" method="" fixedValue="">.
package com.spss.vis.specification.layout;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.LocatedSpecification;

public class LocationSpecification extends AbstractSpecification {
    public LocationPartType getPart() { return enumValue("part", LocationPartType.class); }
    public LocationMethodType getMethod() { return enumValue("method", LocationMethodType.class); }
    public Length getFixedValue() { return length("fixedValue"); }
    public LocatedSpecification getAttachedTo() { return ref("attachedTo", LocatedSpecification.class); }
}
