// Stand-in for the SPSS VizML specification model: the unit of a Length; toString() is the unit as written.
package com.spss.vis.specification;

public enum UnitType {
    PX("px", 1f), PT("pt", 96f / 72f), IN("in", 96f), CM("cm", 96f / 2.54f), MM("mm", 96f / 25.4f), PERCENT("%", Float.NaN);

    private final String text;
    private final float pixels;

    UnitType(String text, float pixels) {
        this.text = text;
        this.pixels = pixels;
    }

    /** Pixels in one unit, at 96 pixels to the inch (NaN for a percentage). */
    float pixels() {
        return pixels;
    }

    static UnitType of(String text) {
        for (UnitType unit : values()) {
            if (unit.text.equals(text)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown unit " + text);
    }

    @Override
    public String toString() {
        return text;
    }
}
