// Stand-in for the SPSS VizML specification model: <sizeAesthetic>.
package com.spss.vis.specification.aesthetic;

import com.spss.vis.specification.Length;

public class SizeAestheticSpecification extends AestheticSpecification {
    public Length getLow() { return length("low"); }
    public Length getHigh() { return length("high"); }
    public SizeType getType() { return enumValue("type", SizeType.class); }
}
