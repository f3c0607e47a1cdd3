// Stand-in for the SPSS VizML specification model: <smoothStatistic method="">.
package com.spss.vis.specification.statistic;

public class SmoothStatisticSpecification extends StatisticSpecification {
    public SmoothMethodType getMethod() { return enumValue("method", SmoothMethodType.class); }
}
