// Stand-in for the SPSS data source API's row: one line of a Source, read by column name.
package com.spss.vis;

import com.spss.vis.exception.DataNotNumericException;
import com.spss.vis.exception.VisualizationException;

public class Row {
    private final Source source;
    private final String[] cells;

    Row(Source source, String[] cells) {
        this.source = source;
        this.cells = cells;
    }

    /** The cell's text, null when it is missing. */
    public String getString(String name) throws VisualizationException {
        return cells[source.indexOf(name)];
    }

    /** The cell's number, NaN when it is missing. */
    public double getDouble(String name) throws VisualizationException {
        String text = getString(name);
        if (text == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new DataNotNumericException("Value '" + text + "' of " + name + " is not a number");
        }
    }
}
