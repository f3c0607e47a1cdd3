// Stand-in for RAVE's Dim: a width and a height.
package com.ibm.vis.geom;

public class Dim {
    private final double width;
    private final double height;

    public Dim(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
