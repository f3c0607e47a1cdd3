// Stand-in for the SPSS data source API: a table of named columns, each with a type and, for dates, an input pattern.
package com.spss.vis;

import com.spss.vis.exception.VisualizationException;
import com.spss.vis.model.data.source.VariableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Source {
    private final String[] variables;
    private final String[] dateInputFormats;
    private final List<String[]> rows;

    /** Columns, the date input pattern of each (null when not a date) and the rows' cells (null when missing). */
    public Source(String[] variables, String[] dateInputFormats, List<String[]> rows) {
        this.variables = variables;
        this.dateInputFormats = dateInputFormats;
        this.rows = rows;
    }

    public String[] getVariables() {
        return variables.clone();
    }

    public String[] getDateInputFormats() {
        return dateInputFormats.clone();
    }

    /** A date column has its pattern; a column any of whose filled cells is not a number is text; others are numbers. */
    public VariableType[] getType() {
        VariableType[] types = new VariableType[variables.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = dateInputFormats[i] != null ? VariableType.DATE : VariableType.NUMERIC;
            for (String[] row : rows) {
                if (types[i] == VariableType.NUMERIC && row[i] != null && !isNumber(row[i])) {
                    types[i] = VariableType.STRING;
                }
            }
        }
        return types;
    }

    public int size() {
        return rows.size();
    }

    /** Walks the rows; every named column must exist. */
    public Iterator<Row> iterator(List<String> names) throws VisualizationException {
        for (String name : names) {
            indexOf(name);
        }
        List<Row> result = new ArrayList<Row>();
        for (String[] cells : rows) {
            result.add(new Row(this, cells));
        }
        return result.iterator();
    }

    int indexOf(String name) throws VisualizationException {
        int index = Arrays.asList(variables).indexOf(name);
        if (index < 0) {
            throw new VisualizationException("No column " + name + " in the source");
        }
        return index;
    }

    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
