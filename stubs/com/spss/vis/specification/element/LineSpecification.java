// Stand-in for the SPSS VizML specification model: <line>.
package com.spss.vis.specification.element;

public class LineSpecification extends ElementSpecification {
}
