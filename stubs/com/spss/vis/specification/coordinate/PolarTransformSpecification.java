// Stand-in for the SPSS VizML specification model: <polarTransform>.
package com.spss.vis.specification.coordinate;

public class PolarTransformSpecification extends CoordinateTransformSpecification {
    public Double getStartAngle() { return dbl("startAngle"); }
}
