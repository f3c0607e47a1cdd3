// Stand-in for the SPSS VizML specification model: <distributionStatistic distributionType="">.
package com.spss.vis.specification.statistic;

public class DistributionStatisticSpecification extends StatisticSpecification {
    public DistributionType getDistributionType() { return enumValue("distributionType", DistributionType.class); }
}
