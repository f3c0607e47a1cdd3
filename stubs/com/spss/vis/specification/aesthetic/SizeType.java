// Stand-in for the SPSS VizML specification model: what a size aesthetic sizes.
package com.spss.vis.specification.aesthetic;

public enum SizeType {
    WIDTH, HEIGHT, BOTH
}
