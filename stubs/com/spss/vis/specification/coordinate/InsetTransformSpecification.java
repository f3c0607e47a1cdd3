// Stand-in for the SPSS VizML specification model: <insetTransform>.
package com.spss.vis.specification.coordinate;

public class InsetTransformSpecification extends CoordinateTransformSpecification {
    public Double getMinX() { return dbl("minX"); }
    public Double getMaxX() { return dbl("maxX"); }
    public Double getMinY() { return dbl("minY"); }
    public Double getMaxY() { return dbl("maxY"); }
}
