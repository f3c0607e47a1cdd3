// Stand-in for the SPSS VizML specification model: <area>.
package com.spss.vis.specification.element;

public class AreaSpecification extends ElementSpecification {
}
