// Stand-in for the SPSS VizML specification model: <simpleSort categoryOrder="a,b">.
package com.spss.vis.specification.domain;

public class SimpleSortSpecification extends SortSpecification {
    public String[] getCategoryOrder() { return strings("categoryOrder"); }
}
