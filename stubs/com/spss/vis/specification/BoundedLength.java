// Stand-in for the SPSS VizML specification model: a length between bounds, written min..max (e.g. 5px..20px; one side may be empty).
package com.spss.vis.specification;

public class BoundedLength extends Length {
    private final Length min;
    private final Length max;

    public BoundedLength(String text) {
        super(side(text, 0).isEmpty() ? side(text, 1) : side(text, 0));
        min = side(text, 0).isEmpty() ? null : new Length(side(text, 0));
        max = side(text, 1).isEmpty() ? null : new Length(side(text, 1));
    }

    private static String side(String text, int index) {
        String[] parts = text.split("\\.\\.", -1);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a bounded length: \"" + text + "\"");
        }
        return parts[index].trim();
    }

    public Length getMin() { return min; }

    public Length getMax() { return max; }
}
