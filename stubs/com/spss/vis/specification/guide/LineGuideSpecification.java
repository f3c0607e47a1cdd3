// Stand-in for the SPSS VizML specification model: <lineGuide x="" y="">.
package com.spss.vis.specification.guide;

import com.spss.vis.specification.DataValue;

public class LineGuideSpecification extends GuideSpecification {
    public DataValue getX() { return value("x"); }
    public DataValue getY() { return value("y"); }
}
