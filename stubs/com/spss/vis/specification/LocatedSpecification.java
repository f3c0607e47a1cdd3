// Stand-in for the SPSS VizML specification model: a specification placed by <location> children (visualization, titles, legends).
package com.spss.vis.specification;

import com.spss.vis.specification.layout.LocationPartType;
import com.spss.vis.specification.layout.LocationSpecification;

public abstract class LocatedSpecification extends AbstractSpecification {
    public LocationSpecification[] getLocations() { return children(LocationSpecification.class); }

    /** The first location child for the part, null when none. */
    public LocationSpecification getLocation(LocationPartType part) {
        for (LocationSpecification location : getLocations()) {
            if (location.getPart() == part) {
                return location;
            }
        }
        return null;
    }
}
