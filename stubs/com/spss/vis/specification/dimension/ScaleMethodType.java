// Stand-in for the SPSS VizML specification model: a scale's method; toString() in lower case.
package com.spss.vis.specification.dimension;

public enum ScaleMethodType {
    LINEAR, LOG, POWER;

    @Override public String toString() { return name().toLowerCase(); }
}
