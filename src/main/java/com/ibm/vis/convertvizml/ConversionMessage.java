/*
 * Holds one conversion warning as an immutable text and severity pair, which converters compare
 * against SEVERITY_MINOR to decide whether to discard their output.
 */
package com.ibm.vis.convertvizml;

public class ConversionMessage {
    public static final int SEVERITY_MINOR = 1;
    public static final int SEVERITY_MAJOR = 2;
    public static final int SEVERITY_CRITICAL = 3;
    private final String message;
    private final int severity;
    
    public ConversionMessage( String message, int severity ) {
        this.message = message;
        this.severity = severity;
    }
    
    @Override
    public String toString() {
        // The severity number comes first, so a minor footnote warning prints as "1:Footnote is
        // not supported by Rave, Ignored".
        return severity + ":" + message;
    }

    public int getSeverity() {
        return this.severity;
    }
}
