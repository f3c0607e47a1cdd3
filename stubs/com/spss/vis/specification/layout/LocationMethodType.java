// Stand-in for the SPSS VizML specification model: how a location is given.
package com.spss.vis.specification.layout;

public enum LocationMethodType {
    FIXED, SAME, ATTACH
}
