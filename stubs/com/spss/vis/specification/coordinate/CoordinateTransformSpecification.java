// Stand-in for the SPSS VizML specification model: a transform of coordinates.
package com.spss.vis.specification.coordinate;

import com.spss.vis.specification.AbstractSpecification;

public abstract class CoordinateTransformSpecification extends AbstractSpecification {
}
