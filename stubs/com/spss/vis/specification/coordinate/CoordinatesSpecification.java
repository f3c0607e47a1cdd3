// Stand-in for the SPSS VizML specification model: <coordinates>.
package com.spss.vis.specification.coordinate;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.dimension.DimensionSpecification;

public class CoordinatesSpecification extends AbstractSpecification {
    public DimensionSpecification[] getDimensionSpecifications() { return children(DimensionSpecification.class); }
    public CoordinateTransformSpecification[] getCoordinateTransformSpecifications() { return children(CoordinateTransformSpecification.class); }
}
