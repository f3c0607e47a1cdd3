// Stand-in for the SPSS VizML specification model: <reflectionCoordinate>.
package com.spss.vis.specification.coordinate;

public class ReflectionCoordinateSpecification extends CoordinateTransformSpecification {
}
