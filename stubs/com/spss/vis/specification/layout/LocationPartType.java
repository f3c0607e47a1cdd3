// Stand-in for the SPSS VizML specification model: the side or extent a location places.
package com.spss.vis.specification.layout;

public enum LocationPartType {
    LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT
}
