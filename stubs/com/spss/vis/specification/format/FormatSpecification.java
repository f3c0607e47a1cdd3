// Stand-in for the SPSS VizML specification model: <format>, a variable's display format.
package com.spss.vis.specification.format;

import com.spss.vis.specification.AbstractSpecification;

public class FormatSpecification extends AbstractSpecification {
    public String getBaseFormat() { return str("baseFormat"); }
    public Boolean getShowSecond() { return flag("showSecond"); }
    public Boolean getShowMinute() { return flag("showMinute"); }
    public Boolean getShowHour() { return flag("showHour"); }
    public Boolean getShowDay() { return flag("showDay"); }
    public RelabelSpecification[] getRelabeling() { return children(RelabelSpecification.class); }
    public String getPrefix() { return str("prefix"); }
    public String getSuffix() { return str("suffix"); }
    public Integer getMinimumFractionDigits() { return integer("minimumFractionDigits"); }
    public Integer getMaximumFractionDigits() { return integer("maximumFractionDigits"); }
    public Boolean getUseGrouping() { return bool("useGrouping"); }
}
