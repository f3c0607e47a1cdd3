// Stand-in for the SPSS VizML specification model: what a colour aesthetic colours.
package com.spss.vis.specification.aesthetic;

public enum ColorAffectType {
    PRIMARY, SECONDARY, BOTH
}
