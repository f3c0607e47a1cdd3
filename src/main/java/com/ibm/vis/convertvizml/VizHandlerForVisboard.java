/*
 * Parses a visualization specification from a stream, copies its XML into a styled document when
 * one has been made, and returns the spec converted to JSON. Calling makeDocument before handle is
 * what makes the XML appear.
 */
package com.ibm.vis.convertvizml;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.ui.awt.tests.visboard.otherpanels.VizMLHandler;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.support.xml.StyledXMLDocument;

import java.io.InputStream;
import java.io.StringReader;

import javax.swing.text.StyledDocument;

public class VizHandlerForVisboard implements VizMLHandler {
    /**
     * Stays null until makeDocument runs, and each call replaces it, so only the latest document
     * receives XML.
     */
    private StyledXMLDocument doc;
    
    public StyledDocument makeDocument() {
        this.doc = new StyledXMLDocument();
        return this.doc;
    }

    public JSONObject handle(InputStream in) throws Exception {
        VisualizationSpecification spec = new VisualizationSpecification(in);
        
        if (this.doc != null)
            this.doc.setXML(new StringReader(spec.toXml()));
        
        return new VisualizationConverter(spec).getCompleteSingle();
    }        
}
