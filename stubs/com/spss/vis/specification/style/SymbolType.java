// Stand-in for the SPSS VizML specification model: a point's symbol; toString() is its name in lower case.
package com.spss.vis.specification.style;

public enum SymbolType {
    NONE, CIRCLE, SQUARE, TRIANGLE, DIAMOND, CROSS, STAR, IBEAM;

    @Override public String toString() { return name().toLowerCase(); }
}
