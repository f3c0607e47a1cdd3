// Stand-in for the SPSS VizML specification model: a length as written (12pt, 5px, 1.5cm, 50%), at 96 pixels to the inch.
package com.spss.vis.specification;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Length {
    private static final Pattern FORM = Pattern.compile("\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+))\\s*(px|pt|in|cm|mm|%)?\\s*");
    private final float value;
    private final UnitType unit;

    /** A number and a unit; no unit means pixels. */
    public Length(String text) {
        Matcher m = FORM.matcher(text == null ? "" : text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a length: \"" + text + "\"");
        }
        value = Float.parseFloat(m.group(1));
        unit = m.group(2) == null ? UnitType.PX : UnitType.of(m.group(2));
    }

    private Length(float value, UnitType unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getValue() { return value; }

    public UnitType getUnit() { return unit; }

    public boolean isPercentage() { return unit == UnitType.PERCENT; }

    /** In pixels; a percentage is taken of the reference. */
    public float getValueInPixels(float reference) {
        return isPercentage() ? value * reference / 100f : value * unit.pixels();
    }

    /** In the unit; a percentage (either side) is taken of the reference in pixels. */
    public float getValueInUnits(UnitType target, float reference) {
        float pixels = getValueInPixels(reference);
        return target == UnitType.PERCENT ? pixels * 100f / reference : pixels / target.pixels();
    }

    /** A percentage as a fraction, else the pixels as a fraction of the reference. */
    public float getValueAsFraction(float reference) {
        return isPercentage() ? value / 100f : getValueInPixels(reference) / reference;
    }

    /** This less the other, in this length's unit; a percentage and an absolute length do not mix. */
    public Length subtract(Length other) {
        if (other.unit == unit) {
            return new Length(value - other.value, unit);
        }
        if (isPercentage() || other.isPercentage()) {
            throw new IllegalArgumentException("Cannot subtract " + other + " from " + this);
        }
        return new Length(value - other.getValueInUnits(unit, Float.NaN), unit);
    }

    @Override
    public String toString() {
        return new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value) + unit;
    }
}
