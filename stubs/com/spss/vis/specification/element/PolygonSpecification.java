// Stand-in for the SPSS VizML specification model: <polygon>.
package com.spss.vis.specification.element;

public class PolygonSpecification extends ElementSpecification {
}
