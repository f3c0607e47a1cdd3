// Stand-in for the SPSS VizML specification model: a graphic element of a graph.
package com.spss.vis.specification.element;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.aesthetic.AestheticSpecification;
import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.statistic.StatisticSpecification;
import com.spss.vis.specification.style.StyleSpecification;

public abstract class ElementSpecification extends AbstractSpecification {
    public VariableSpecification getX() { return ref("x", VariableSpecification.class); }
    public VariableSpecification getY() { return ref("y", VariableSpecification.class); }
    public VariableSpecification getZ() { return ref("z", VariableSpecification.class); }
    public Double getXLocation() { return dbl("xLocation"); }
    public Double getYLocation() { return dbl("yLocation"); }
    public Double getZLocation() { return dbl("zLocation"); }
    public StatisticSpecification[] getStatistics() { return children(StatisticSpecification.class); }
    public AestheticSpecification[] getAestheticSpecifications() { return children(AestheticSpecification.class); }
    public PositionSpecification[] getPositions() { return children(PositionSpecification.class); }
    public PositionModifierType getPositionModifier() { return enumValue("positionModifier", PositionModifierType.class); }
    public StyleSpecification getMainStyle() { return ref("mainStyle", StyleSpecification.class); }
    public CoordinatesSpecification getCoordinates() { return ref("coordinates", CoordinatesSpecification.class); }
}
