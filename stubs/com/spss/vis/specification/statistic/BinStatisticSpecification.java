// Stand-in for the SPSS VizML specification model: <binStatistic>.
package com.spss.vis.specification.statistic;

public class BinStatisticSpecification extends StatisticSpecification {
}
