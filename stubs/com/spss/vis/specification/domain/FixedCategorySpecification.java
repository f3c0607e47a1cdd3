// Stand-in for the SPSS VizML specification model: <fixedCategory categories="a,b">.
package com.spss.vis.specification.domain;

import com.spss.vis.specification.AbstractSpecification;

public class FixedCategorySpecification extends AbstractSpecification {
    public String[] getCategories() { return strings("categories"); }
    /** False when absent. */
    public Boolean getRemove() { return flag("remove"); }
}
