// Stand-in for the SPSS StyledXMLDocument: a Swing styled document holding XML text.
package com.spss.vis.support.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class StyledXMLDocument extends DefaultStyledDocument {
    /** Replaces the document's text with the XML that the reader gives. */
    public void setXML(Reader reader) throws IOException, BadLocationException {
        StringWriter xml = new StringWriter();
        reader.transferTo(xml);
        remove(0, getLength());
        insertString(0, xml.toString(), null);
    }
}
