// Stand-in for the SPSS data source API's exception for a cell read as a number that holds text.
package com.spss.vis.exception;

public class DataNotNumericException extends VisualizationException {
    private static final long serialVersionUID = 1L;

    public DataNotNumericException(String message) {
        super(message);
    }
}
