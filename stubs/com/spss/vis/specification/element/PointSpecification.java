// Stand-in for the SPSS VizML specification model: <point>.
package com.spss.vis.specification.element;

public class PointSpecification extends ElementSpecification {
}
