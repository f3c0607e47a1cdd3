// Stand-in for the SPSS VizML specification model: <transposeCoordinate>.
package com.spss.vis.specification.coordinate;

public class TransposeCoordinateSpecification extends CoordinateTransformSpecification {
}
