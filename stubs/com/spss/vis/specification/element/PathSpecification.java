// Stand-in for the SPSS VizML specification model: <path>.
package com.spss.vis.specification.element;

public class PathSpecification extends ElementSpecification {
}
