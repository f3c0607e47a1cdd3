/*
 * Gathers string constants that name the keys of a visualization grammar: top-level sections,
 * element kinds, encoding channels and style entries.
 */
package com.ibm.vis.convertvizml;

public final class GrammarKeys {

    
    public static final String COORDINATES = "coordinates";
    public static final String TRANSFORMS = "transforms";
    public static final String ELEMENTS = "elements";

    public static final String FACET = "facet";

    /**
     * The key text is singular, "scale", unlike the plural constant name.
     */
    public static final String SCALES = "scale";
    public static final String POSITION = "position";
    public static final String COLOR = "color";
    public static final String LABEL = "label";
    public static final String SIZE = "size";
    public static final String INTERVAL = "interval";
    public static final String POINT = "point";
    public static final String AREA = "area";
    public static final String EDGE = "edge";
    public static final String PATH = "path";
    public static final String POLYGON = "polygon";
    public static final String LINE = "line";
    public static final String AXIS ="axis";

    public static final String STYLE = "style";
    
    /**
     * These two background style keys are camel case, unlike the single lower-case words used by
     * every key above.
     */
    public static final String TEXTBACKGROUND_STYLE = "textBackgroundStyle";
    public static final String BACKGROUND_STYLE = "backgroundStyle";
}
