// Stand-in for the SPSS VizML specification model: <aggregateStatistic>.
package com.spss.vis.specification.statistic;

public class AggregateStatisticSpecification extends StatisticSpecification {
}
