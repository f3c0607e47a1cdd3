/*
 * A Swing window that converts a VizML file to JSON and shows the JSON as editable, indented text
 * on the left with the rendered chart on the right. The File menu's Open item converts a chosen
 * file through VizJSONConverter and replaces both panes. Save writes the text area, including
 * edits not yet applied, to a chosen file. The Update button parses the edited text and re-renders
 * the chart. The static BASE_DIR remembers the last folder used by either dialog, and closing the
 * window flushes the converter's logger before exiting.
 */
package com.ibm.vis.convertvizml;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.ui.VisController;
import com.ibm.vis.ui.awt.VisControl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Receives action events from both menu items and the Update button, and implements RaveListener
 * with an empty update, so chart events are ignored.
 */
public class ConvertApp extends JFrame implements ActionListener, RaveListener {
    private final JButton updateButton = new JButton("Update");

    private final JTextArea area;
    private final VisControl visView;
    /**
     * The specification currently shown; Open and Update replace it.
     */
    private JSONObject topJsonObj;
    /**
     * Start folder for the file dialogs. main seeds it from the command-line argument, and each
     * approved dialog replaces it with the chosen file's parent.
     */
    private static File BASE_DIR;

    /**
     * The conversion must run inside this(...), which has to be the first statement, so the title
     * is set afterwards. A null or empty path, or a failed conversion, gives null, and the window
     * then opens with an empty text area and no chart.
     */
    public ConvertApp( String visDoc ) {
        this( VizJSONConverter.convertFromXmlFile(visDoc) );
        setTitle(visDoc);
    }
    
    public ConvertApp(JSONObject json) {
        topJsonObj = json;
        
        visView = new VisControl(this, "visboard-main");
        JScrollPane visPane = new JScrollPane( visView );
        visPane.setBorder(null);
        
        area = new JTextArea();
        
        try {
            // serialize(true) produces the indented text. The chart is given a specification only
            // when conversion produced one.
            area.setText(topJsonObj != null ? topJsonObj.serialize(true) : "");
            if (topJsonObj != null)
                visView.setSpecification(json);
            repaint();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(area), visPane);
        splitPane.setOneTouchExpandable(true);
        // A 400-pixel divider inside the 1100-pixel-wide frame leaves most of the width to the
        // chart.
        splitPane.setDividerLocation(400);

        updateButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(updateButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setJMenuBar(createMenuBar());
        getContentPane().add(splitPane);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // This listener runs before the EXIT_ON_CLOSE default, so log handlers are flushed and
        // closed before the JVM stops.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                VizJSONConverter.closeLogger();
                System.exit(0);
            }
        });

        setSize(1100, 630);
        setVisible(true);     
    }
  
    /**
     * Menu items are told apart only by label: any item whose text contains "Open" loads a file,
     * and every other menu item saves. All exceptions, including a failed write or parse, are only
     * printed.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            
            Object source = e.getSource();
            if (source instanceof JMenuItem) {
                JFileChooser chooser = new JFileChooser();
                // When BASE_DIR is still null, the chooser starts in its default directory.
                chooser.setCurrentDirectory(BASE_DIR);
                                
                if (((JMenuItem) source).getText().contains("Open")) {
                    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                        File selFile = chooser.getSelectedFile();
                        BASE_DIR = selFile.getParentFile();

                        final JSONObject json = VizJSONConverter.convertFromXmlFile(selFile.getAbsolutePath());
                        // A null or empty result means the chart kind was rejected or conversion
                        // failed. The current text and chart are left untouched, and the warning
                        // is written only when logging is enabled.
                        if (json != null && !json.isEmpty()) {
                            setTitle(selFile.getAbsolutePath());
                            topJsonObj = json;
                            area.setText(topJsonObj.serialize(true));
                            visView.setSpecification(json);
                        } else {
                            Logger logger = VizJSONConverter.getLogger();
                            if(logger != null) 
                                logger.warning( String.format("This chart (%s) cannot be supported by this converter!", selFile.getName()) );
                            // Returning here skips the repaint below, since nothing changed.
                            return;
                        }
                    }
                } else {
                    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                        File selFile = chooser.getSelectedFile();
                        BASE_DIR = selFile.getParentFile();
                        // Creates or truncates the selected file and writes the raw text-area
                        // contents, not topJsonObj.
                        PrintWriter pw = new PrintWriter( selFile );
                        pw.println(area.getText());
                        pw.close();
                    }
                }
            } else if (source == updateButton) {
                // If the text does not parse, the exception skips both assignments, so the
                // previous specification stays displayed.
                topJsonObj = BasicFactory.parse(area.getText());
                visView.setSpecification(topJsonObj);
            }
            
            repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public static void main(String[] args) {
        try {
            // Only the first argument is used; with none, the window opens empty.
            String filePath = args.length > 0 ? args[0] : null;
            BASE_DIR = filePath != null ? new File(filePath) : null;
            new ConvertApp(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(RaveEvent evt, VisController controller) {
    }

    /**
     * Both items share this frame as listener, and actionPerformed separates them by their labels.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menubar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem fileItem = new JMenuItem("Open...");
        fileItem.addActionListener(this);
        fileMenu.add(fileItem);
        
        fileItem = new JMenuItem("Save...");
        fileMenu.add(fileItem);
        fileItem.addActionListener(this);        
        
        menubar.add(fileMenu);
        return menubar;
    }
}
