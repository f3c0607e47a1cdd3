// Stand-in for the SPSS visualization engine's checked exception: a message, or a message and a cause.
package com.spss.vis.exception;

public class VisualizationException extends Exception {
    private static final long serialVersionUID = 1L;

    public VisualizationException(String message) {
        super(message);
    }
}
