/*
 * Opens the converter window on the bar chart example and finds its JSON text area, chart view and
 * Update button by searching the component tree. It then checks that the area shows the
 * converter's pretty-printed JSON, and that Update redraws the view from text edited in the area.
 * When the text does not parse, the view keeps what it showed before. Every call on the window
 * runs on the event thread through invokeAndWait, and the finally block disposes of the window
 * even when an assertion fails.
 */
package com.ibm.vis.convertvizml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.vis.ui.awt.VisControl;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConvertAppTest {
    private static final String EXAMPLE = "examples/barchart.xml";

    @Test
    void showsTheJsonAndUpdateTakesTheEditedTextIntoTheView() throws Exception {
        // A one-slot array lets the lambda given to invokeAndWait hand back the window, since a
        // lambda cannot assign a local variable.
        ConvertApp[] app = new ConvertApp[1];
        SwingUtilities.invokeAndWait(() -> app[0] = new ConvertApp(EXAMPLE));
        try {
            JTextArea area = (JTextArea) find(app[0], c -> c instanceof JTextArea && !(c instanceof VisControl));
            VisControl view = (VisControl) find(app[0], c -> c instanceof VisControl);
            JButton update = (JButton) find(app[0], c -> c instanceof JButton && "Update".equals(((JButton) c).getText()));
            assertEquals(VizJSONConverter.convertFromXmlFile(EXAMPLE).serialize(true), area.getText());
            assertTrue(view.getText().contains("element interval:"), view.getText());

            SwingUtilities.invokeAndWait(() -> {
                area.setText(area.getText().replace("\"interval\"", "\"point\""));
                update.doClick();
            });
            assertTrue(view.getText().contains("element point:"), view.getText());

            String shown = view.getText();
            SwingUtilities.invokeAndWait(() -> {
                // This is an unterminated array, so the text cannot parse; the view must then
                // still show exactly the text saved just before.
                area.setText("{ \"grammar\": [");
                update.doClick();
            });
            assertEquals(shown, view.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> app[0].dispose());
        }
    }

    /**
     * Depth-first search that tests each child before its own children, so the first match in that
     * order wins; returns null when nothing under root matches.
     */
    private static Component find(Container root, Predicate<Component> match) {
        for (Component child : root.getComponents()) {
            if (match.test(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
