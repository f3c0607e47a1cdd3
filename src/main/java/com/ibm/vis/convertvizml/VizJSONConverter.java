/*
 * Static entry points that take VizML as a file, a string or a parsed specification and return the
 * JSON built by VisualizationConverter. They return null when the chart kind is rejected, when
 * warnings exist before conversion, or when anything throws. Exceptions and collected warnings go
 * to an optional file logger. That logger is created on demand when the system property "logger"
 * is "true" and is released by closeLogger.
 */
package com.ibm.vis.convertvizml;

import com.ibm.json.java.JSONObject;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.element.SchemaSpecification;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class VizJSONConverter {
    private static Logger sLogger;

    /**
     * A null or empty name returns null without touching the file system. The reader is closed by
     * try-with-resources even if parsing throws.
     */
    public static JSONObject convertFromXmlFile( String fileName ) {
        JSONObject topJsonObj = null;
        try {
            if ( fileName != null && fileName.length() > 0 ) {
                try ( FileReader reader = new FileReader(fileName) ) {
                    VisualizationSpecification visSpec = new VisualizationSpecification(reader);
                    topJsonObj = convertFromVisSpec(visSpec);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleWarningError( e.toString() );
        }
        return topJsonObj;
    }
    
    /**
     * Any parse or conversion failure is caught, printed and logged, and the method returns null.
     */
    public static JSONObject convertFromXml( String vizMLXml ) {
        JSONObject topJsonObj = null;
        try {
            VisualizationSpecification visSpec = new VisualizationSpecification(
                    new StringReader(vizMLXml));
            topJsonObj = convertFromVisSpec(visSpec);
        } catch (Exception e) {
            e.printStackTrace();
            handleWarningError( e.toString() );
        }
        return  topJsonObj;
    }
    
    public static JSONObject convertFromVisSpec( VisualizationSpecification visSpec ) {
        JSONObject topJsonObj = null;
        try {
            if ( isConverterSupporting(visSpec) ) {
                VisualizationConverter converter = new VisualizationConverter(visSpec);
                // getCompleteSingle runs only while the warning list is empty. Afterwards every
                // collected warning is logged, including minor ones that still allowed a non-null
                // result.
                topJsonObj = converter.getWarnings().size() == 0 ? converter.getCompleteSingle() : null;
                for ( ConversionMessage warning : converter.getWarnings() ) {
                    handleWarningError(warning.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleWarningError( e.toString() );
        }
        return topJsonObj;
    }
    
    /**
     * Creates the logger lazily on the first call made while the property equals "true"; until
     * then it returns null. Parent handlers are turned off so output goes only to a fixed log
     * file, which is overwritten rather than appended. An IOException here is printed, and the
     * logger is still returned, without a file handler.
     */
    public static Logger getLogger() {
        String logAttrs = System.getProperty("logger");
        if ( sLogger == null && logAttrs != null && logAttrs.equals("true") ) {
            sLogger = Logger.getLogger("global");
            try {
                sLogger.setUseParentHandlers(false);
                FileHandler fileHandle = new FileHandler("C:\\JsonConverterLogFile.log", false);
                sLogger.addHandler(fileHandle);
                sLogger.setLevel( Level.ALL );
                fileHandle.setFormatter(new SimpleFormatter());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sLogger;
    }
    
    /**
     * Flushes and closes each handler but keeps the logger instance.
     */
    public static void closeLogger() {
        if ( sLogger != null ) {
            for ( Handler handler : sLogger.getHandlers() ) {
                handler.flush();
                handler.close();
            }
        }
    }
    
    public static void handleWarningError( String msg ) {
        Logger logger = getLogger();
        if ( logger != null )
            logger.warning(msg);
    }
    
    /**
     * Only the first element found is inspected, and a specification with no elements counts as
     * supported.
     */
    private static boolean isConverterSupporting( VisualizationSpecification visSpec ) {
        boolean bSupport = true;

        ElementSpecification[] eleSpecs = visSpec.findDescendantsOfType(ElementSpecification.class);
        if ( eleSpecs.length > 0 && isOneOfCharts(visSpec, eleSpecs[0]) ) {
            bSupport = false;
        }
        
        return bSupport;
    }
    
    /**
     * Rejects population pyramids, schema elements, SPLOM charts, and 3D charts, with the 3D test
     * run for both flag values.
     */
    private static boolean isOneOfCharts( VisualizationSpecification spec, ElementSpecification eleSpec ) {
        return VizmlUtil.isPopulationPyramidElement(eleSpec) ||
                (eleSpec instanceof SchemaSpecification) ||
                VizmlUtil.is3DChart(spec, true) ||
                VizmlUtil.is3DChart(spec, false) ||
                VizmlUtil.isSPLOMChart(eleSpec);
    }
}
