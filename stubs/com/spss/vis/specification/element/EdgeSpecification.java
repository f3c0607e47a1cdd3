// Stand-in for the SPSS VizML specification model: <edge>.
package com.spss.vis.specification.element;

public class EdgeSpecification extends ElementSpecification {
}
