// Stand-in for the SPSS VizML specification model: <interval>.
package com.spss.vis.specification.element;

public class IntervalSpecification extends ElementSpecification {
}
