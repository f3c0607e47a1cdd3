// Stand-in for the Visboard host's part (the host program is not rebuilt): loads a VizMLHandler by its
// class name, makes its document, hands it a VizML file, then prints the JSON and the document's text.
package com.ibm.vis.ui.awt.tests.visboard;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.ui.awt.tests.visboard.otherpanels.VizMLHandler;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.StyledDocument;

public class Visboard {
    public static void main(String[] args) throws Exception {
        VizMLHandler handler = (VizMLHandler) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        StyledDocument doc = handler.makeDocument();
        try (InputStream in = new FileInputStream(args[1])) {
            JSONObject json = handler.handle(in);
            System.out.println(json == null ? "null" : json.serialize(true));
        }
        System.out.println(doc.getText(0, doc.getLength()));
    }
}
