// Stand-in for Visboard's VizMLHandler: the interface by which the Visboard host calls a VizML handler.
package com.ibm.vis.ui.awt.tests.visboard.otherpanels;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;

import javax.swing.text.StyledDocument;

public interface VizMLHandler {
    StyledDocument makeDocument();

    JSONObject handle(InputStream in) throws Exception;
}
