// Stand-in for the SPSS data source API's column type: numbers, dates or text (text is categorical).
package com.spss.vis.model.data.source;

public enum VariableType {
    NUMERIC, DATE, STRING;

    public boolean isPreferredCategorical() {
        return this == STRING;
    }
}
