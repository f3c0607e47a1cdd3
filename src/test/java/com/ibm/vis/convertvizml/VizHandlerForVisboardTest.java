/*
 * Checks that VizHandlerForVisboard.handle returns the same JSON as converting the example file
 * directly. It also checks that the StyledDocument taken from makeDocument before handle runs
 * afterwards holds XML that converts to that same chart.
 */
package com.ibm.vis.convertvizml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

class VizHandlerForVisboardTest {
    private static final String EXAMPLE = "examples/barchart.xml";

    @Test
    void answersTheJsonAndLeavesTheXmlInTheDocumentMadeBefore() throws Exception {
        VizHandlerForVisboard handler = new VizHandlerForVisboard();
        StyledDocument doc = handler.makeDocument();
        JSONObject json;
        // Try-with-resources closes the stream once handle has read it.
        try (InputStream in = new FileInputStream(EXAMPLE)) {
            json = handler.handle(in);
        }
        String expected = VizJSONConverter.convertFromXmlFile(EXAMPLE).serialize(true);
        assertEquals(expected, json.serialize(true));
        // the document holds the specification's XML: it converts to the same chart
        assertEquals(expected, VizJSONConverter.convertFromXml(doc.getText(0, doc.getLength())).serialize(true));
    }
}
