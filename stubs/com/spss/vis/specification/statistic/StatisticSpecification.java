// Stand-in for the SPSS VizML specification model: a statistic of an element.
package com.spss.vis.specification.statistic;

import com.spss.vis.specification.AbstractSpecification;

public abstract class StatisticSpecification extends AbstractSpecification {
}
