// Stand-in for the SPSS VizML specification model: <minorTicks>.
package com.spss.vis.specification.axis;

public class MinorTicksSpecification extends TicksSpecification {
    public Integer getNumber() { return integer("number"); }
}
