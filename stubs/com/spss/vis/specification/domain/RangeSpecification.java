// Stand-in for the SPSS VizML specification model: <range min="" max="">.
package com.spss.vis.specification.domain;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.DataValue;

public class RangeSpecification extends AbstractSpecification {
    public DataValue getMin() { return value("min"); }
    public DataValue getMax() { return value("max"); }
}
