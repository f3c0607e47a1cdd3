// Stand-in for the SPSS VizML specification model: a sort of categories.
package com.spss.vis.specification.domain;

import com.spss.vis.specification.AbstractSpecification;

public abstract class SortSpecification extends AbstractSpecification {
}
