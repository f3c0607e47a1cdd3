// Stand-in for the SPSS VizML specification model: <scale>.
package com.spss.vis.specification.dimension;

import com.spss.vis.specification.AbstractSpecification;

public class ScaleSpecification extends AbstractSpecification {
    public ScaleMethodType getMethod() { return enumValue("method", ScaleMethodType.class); }
}
