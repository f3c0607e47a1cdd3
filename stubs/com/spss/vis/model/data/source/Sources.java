// Stand-in for the SPSS data source factory: reads an embedded source's CSV text into a Source.
package com.spss.vis.model.data.source;

import com.spss.vis.Source;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.specification.data.EmbeddedSourceSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;

import java.util.ArrayList;
import java.util.List;

public final class Sources {
    private Sources() {
    }

    /**
     * The first non-blank line of the text holds the column names, each further non-blank line a row;
     * cells are comma-separated and trimmed, an empty cell is missing. A column is a date when a
     * sourceVariable of this source with that sourceName has an inputDateFormatPattern.
     */
    public static Source makeEmbedded(EmbeddedSourceSpecification spec) throws VisualizationException {
        String text = spec.getText();
        String[] columns = null;
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : (text == null ? "" : text).split("\r?\n|\r")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cells[i].trim().isEmpty() ? null : cells[i].trim();
            }
            if (columns == null) {
                columns = cells;
            } else if (cells.length != columns.length) {
                throw new VisualizationException("Row " + (rows.size() + 1) + " of source " + spec.getId()
                        + " has " + cells.length + " cells for " + columns.length + " columns");
            } else {
                rows.add(cells);
            }
        }
        if (columns == null) {
            throw new VisualizationException("Source " + spec.getId() + " has no column names");
        }
        String[] dates = new String[columns.length];
        for (SourceVariableSpecification var : spec.getTop().findDescendantsOfType(SourceVariableSpecification.class)) {
            for (int i = 0; i < columns.length; i++) {
                if (var.getSource() == spec && String.valueOf(columns[i]).equals(var.getSourceName())
                        && var.getInputDateFormatPattern() != null) {
                    dates[i] = var.getInputDateFormatPattern();
                }
            }
        }
        return new Source(columns, dates, rows);
    }
}
