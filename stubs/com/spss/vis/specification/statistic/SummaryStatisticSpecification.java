// Stand-in for the SPSS VizML specification model: <summaryStatistic method="">.
package com.spss.vis.specification.statistic;

public class SummaryStatisticSpecification extends StatisticSpecification {
    public SummaryType getMethod() { return enumValue("method", SummaryType.class); }
}
