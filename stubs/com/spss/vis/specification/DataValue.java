// Stand-in for the SPSS VizML specification model: a data value as written (a number or a category).
package com.spss.vis.specification;

public class DataValue {
    private final String text;

    public DataValue(String text) {
        this.text = text;
    }

    public double toDouble() {
        return Double.parseDouble(text.trim());
    }

    @Override
    public String toString() {
        return text;
    }
}
