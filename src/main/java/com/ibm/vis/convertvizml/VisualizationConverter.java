/*
 * Turns one parsed VizML specification into a single JSON object with data, grammar, legends,
 * style, size, titles and version entries. Each part is delegated to a specialised converter, and
 * all of them share one VariablesConverter and one warnings list. The constructor gathers graph
 * and data specifications and the fixed size up front. getCompleteSingle then converts the base
 * source, then derived sources, then grammars. addDerivedSource stores the derived field mapping
 * in the shared VariablesConverter before the grammar step runs. If any warning above minor exists
 * at that point, the whole result becomes null.
 */
package com.ibm.vis.convertvizml;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.impl.LegendConverter;
import com.ibm.vis.convertvizml.impl.VariablesConverter;
import com.ibm.vis.convertvizml.impl.data.DataConverter;
import com.ibm.vis.convertvizml.impl.data.DerivedDataConverter;
import com.ibm.vis.convertvizml.impl.grammar.GrammarConverter;
import com.ibm.vis.convertvizml.impl.grammar.StyleConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Dim;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.specification.GraphSpecification;
import com.spss.vis.specification.LabelFrameSpecification;
import com.spss.vis.specification.LabelPurposeType;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.data.DataSpecification;
import com.spss.vis.specification.data.DelimitedFileSourceSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.label.TextSpecification;
import com.spss.vis.specification.layout.LocationPartType;
import com.spss.vis.specification.layout.LocationSpecification;
import com.spss.vis.specification.legend.LegendSpecification;
import com.spss.vis.specification.style.FrameStyle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VisualizationConverter {
    private final static String CURRENT_VERSION = "6.0";
    private final static String COPYRIGHT = "(C) Copyright IBM Corp. 2011";
    private final VisualizationSpecification visSpec;
    private final GraphSpecification graphSpecs[];
    private final DataSpecification sourceSpecs[];
    /**
     * The shared list that every sub-converter receives and may append to. getCompleteSingle
     * inspects it to decide whether to give up.
     */
    private final List<ConversionMessage> warnings;
    /**
     * One instance is passed to every sub-converter and updated by addDerivedSource.
     */
    private final VariablesConverter variablesConverter;
    /**
     * Null unless both a width and a height were found as fixed values; in that case no "size" key
     * is written.
     */
    private final Dim vizSize;


    public VisualizationConverter (VisualizationSpecification vs) {
        // getDefinedSize takes the specification as a parameter, so it does not depend on visSpec
        // being assigned yet.
        this.vizSize = getDefinedSize(vs);
        this.visSpec = vs;
        this.graphSpecs = vs.findDescendantsOfType(GraphSpecification.class);
        this.sourceSpecs = vs.findDescendantsOfType(DataSpecification.class);
        this.warnings = new LinkedList<ConversionMessage>();
        variablesConverter = new VariablesConverter(vs);
    }

    public List<ConversionMessage> getWarnings () {
        return warnings;
    }

    /**
     * Accepts exactly one graph and one data source. Zero or several of either throws
     * IllegalArgumentException before anything is converted.
     */
    public JSONObject getCompleteSingle () throws VisualizationException {
        if (graphSpecs.length != 1) {
            throw new IllegalArgumentException ("Multiple graphSpecs ("+graphSpecs.length+") defined");
        }
        if (sourceSpecs.length != 1) {
            throw new IllegalArgumentException ("Multiple sourceSpecs ("+sourceSpecs.length+") defined");
        }
        JSONArray dataArray = BasicFactory.createJSONArray();
        for (int i = 0; i < sourceSpecs.length; i++) {
            dataArray.add(getSource (i));
        }
        // Derived sources are appended after the base source, at most one for each element that
        // carries statistics.
        addDerivedSource(dataArray);

        JSONArray grammarArray = BasicFactory.createJSONArray();
        for (int i = 0; i < graphSpecs.length; i++) {
            grammarArray.add (getGrammar (i));
        }
        
        // This check covers only the data and grammar steps. Warnings added later by legend or
        // title conversion do not affect the result. For example, a major warning from a failed
        // setBaseDir (severity 2) makes this method return null.
        if (warnings.size() > 0) {
            for (ConversionMessage msg :warnings) {
                if (msg.getSeverity() > ConversionMessage.SEVERITY_MINOR) {
                    return null;
                }
            }
        }

        JSONArray legendsArray = BasicFactory.createJSONArray();

        LegendSpecification specs[] = visSpec.findDescendantsOfType(LegendSpecification.class);
        for (LegendSpecification spec : specs) {
            legendsArray.add(new LegendConverter(spec, this.variablesConverter, this.warnings).convert());
        }
        
        JSONObject toReturn = BasicFactory.createJSONObject();
        BasicFactory.put(toReturn,"copyright", COPYRIGHT);
        BasicFactory.put(toReturn,"data",dataArray);
        BasicFactory.put(toReturn,"grammar",grammarArray);
        // Legends and titles are omitted when empty, while data, grammar, style and version are
        // always written.
        if ( !legendsArray.isEmpty() ) {
            BasicFactory.put(toReturn,"legends",legendsArray);
        }
        BasicFactory.put(toReturn,"style",StyleConverter.toStyle(visSpec.getStyle(),false));
        if (vizSize != null) {
            BasicFactory.put(toReturn,"size",sizeToJSON(vizSize));
        }
        
        JSONArray titlesArray = BasicFactory.createJSONArray();
        setupTitles(titlesArray);
        if ( !titlesArray.isEmpty() ) {
            BasicFactory.put(toReturn,"titles",titlesArray);
        }
        
        BasicFactory.put(toReturn,"version", CURRENT_VERSION);
        
        return toReturn;
    }

    /**
     * Checks the index range, then builds a new GrammarConverter on every call, so calling it
     * twice repeats the conversion against the same warnings list.
     */
    public JSONObject getGrammar (int graphNumber) throws VisualizationException {
        if ((graphNumber < 0) || (graphNumber >= graphSpecs.length)) {
            throw new IllegalArgumentException ("Cannot reference graph number "+graphNumber+" when there are "+graphSpecs.length+" graphSpecs defined");
        }

        return new GrammarConverter(graphSpecs[graphNumber], variablesConverter, warnings ).convert();

    }

    public int getGraphCount () {
        return graphSpecs.length;
    }
    
    /**
     * Same pattern as getGrammar, but for data sources, using DataConverter.
     */
    public JSONObject getSource (int sourceNumber) {
        if ((sourceNumber < 0) || (sourceNumber >= sourceSpecs.length)) {
            throw new IllegalArgumentException ("Cannot reference source number "+sourceNumber+" when there are "+sourceSpecs.length+" sourceSpecs defined");
        }

        return new DataConverter(sourceSpecs[sourceNumber], variablesConverter, warnings ).convert();

    }

    public int getSourceCount () {
        return sourceSpecs.length;
    }
    
    
    /**
     * Resolves each delimited-file source path against baseDir and canonicalises it. For example,
     * baseDir /data with the path sales.csv becomes /data/sales.csv. Per java.io.File, a null
     * baseDir leaves the path resolved on its own, and an absolute child path is still joined
     * under baseDir. Other source types are skipped.
     */
    public void setBaseDir(File baseDir) {
        DataSpecification[] dataSpecs = this.visSpec.getDataSpecifications();
        for(DataSpecification dataSpec: dataSpecs) {
            if(!(dataSpec instanceof DelimitedFileSourceSpecification))
                continue;
            
            DelimitedFileSourceSpecification dfsSpec = (DelimitedFileSourceSpecification)dataSpec;
            String filePath = dfsSpec.getFilePath();
            try {
                dfsSpec.setFilePath(new File(baseDir, filePath).getCanonicalPath());
            } catch (IOException e) {
                // Recorded as major, which later makes getCompleteSingle return null.
                warnings.add(new ConversionMessage("Could not change file location for " + filePath, ConversionMessage.SEVERITY_MAJOR));
            }
        }
    }

    /**
     * Uses WIDTH and HEIGHT first and falls back to RIGHT and BOTTOM only when neither gave a
     * value. Both numbers are needed. For example, a fixed width of 500 with no height finds one
     * value, so the fallback is skipped, and the method returns null.
     */
    private Dim getDefinedSize( VisualizationSpecification visSpec ) {
        Double width = null;
        Double height = null;
        
        LocationSpecification widthLoc = visSpec.getLocation(LocationPartType.WIDTH);
        LocationSpecification heightLoc = visSpec.getLocation(LocationPartType.HEIGHT);
        
        if ( widthLoc != null )
            width = getValue( widthLoc );
        if ( heightLoc != null )
            height = getValue( heightLoc );
        if ( height==null && width==null ) {
            widthLoc = visSpec.getLocation(LocationPartType.RIGHT);
            heightLoc = visSpec.getLocation(LocationPartType.BOTTOM);

            if ( widthLoc != null )
                width = getValue( widthLoc );
            if ( heightLoc != null )
                height = getValue( heightLoc );
        }
        
        if ( width != null && height != null )
            return new Dim(width, height);
        
        return null;
    }
    
    /**
     * Only locations with a fixed value convert. Any other location, or a null one, yields null,
     * which getDefinedSize treats as undefined.
     */
    private Double getValue( LocationSpecification loc ) {
        if ( loc != null && loc.getFixedValue() != null ) {
            // suppose the height is 400 point in windows.
            return (double) loc.getFixedValue().getValueInPixels(400f);
        }
        return null;
    }
    
    /**
     * Writes the dimensions under the keys "height" and "width".
     */
    private JSONObject sizeToJSON( Dim dim ) {
        JSONObject obj = BasicFactory.createJSONObject();
        BasicFactory.put(obj, "height", dim.getHeight());
        BasicFactory.put(obj, "width", dim.getWidth());
        return obj;
    }
    
    /**
     * Each label frame becomes at most one title. Frames that produce an empty object are dropped:
     * footnotes, hidden frames, or frames whose text is all empty.
     */
    private void setupTitles( JSONArray titlesArray ) {
        LabelFrameSpecification[] specs = visSpec.findDescendantsOfType(LabelFrameSpecification.class);
        for ( LabelFrameSpecification titleSpec : specs ) {
            JSONObject title = BasicFactory.createJSONObject();
            setupTitle(titleSpec, title);
            if ( !title.isEmpty() )
                BasicFactory.add(titlesArray, title);
        }
    }
    
    private void setupTitle( LabelFrameSpecification titleSpec, JSONObject title) {
        LabelSpecification labelSpec = titleSpec.getLabelChild();
        // The footnote test runs before the visibility test, so even a hidden footnote adds its
        // minor warning.
        if ( labelSpec.getLabelPurpose() == LabelPurposeType.FOOTNOTE ||
                VizmlUtil.isFootnote(titleSpec) ) {
            warnings.add( new ConversionMessage("Footnote is not supported by Rave, Ignored", ConversionMessage.SEVERITY_MINOR));
            return;
        }
        
        FrameStyle frameStyle = titleSpec.getStyle();
        // Only an explicit false hides the frame; a null visibility counts as shown.
        if ( frameStyle.getVisible() != null && frameStyle.getVisible() == false)
            return;
        
        JSONArray content = BasicFactory.createJSONArray();
        TextSpecification[] txtSpecs = labelSpec.getTextSpecifications();
        for ( TextSpecification txt : txtSpecs ) {
            String txtVal = txt.getText();
            // Empty strings are skipped. A label whose texts are all empty leaves the title empty,
            // and the caller then discards it.
            if ( txtVal.length() > 0 )
                content.add( txtVal );
        }
        if ( !content.isEmpty() ) {
            BasicFactory.put(title, "content", content);
            // TITLE maps to "title", SUB_TITLE and SUB_SUB_TITLE map to "subtitle", and any other
            // purpose also falls back to "title".
            if ( LabelPurposeType.TITLE == labelSpec.getLabelPurpose() ) {
                BasicFactory.put(title, "type", "title");
            } else if ( LabelPurposeType.SUB_TITLE == labelSpec.getLabelPurpose() ||
                    LabelPurposeType.SUB_SUB_TITLE == labelSpec.getLabelPurpose() ) {
                BasicFactory.put(title, "type", "subtitle");
            } else {
                BasicFactory.put(title, "type", "title");
            }
            // Content and type were just written, so this holds here. The style entries are added
            // only when StyleConverter returns non-null.
            if ( !title.isEmpty() ) {
                JSONObject textStyle = StyleConverter.toStyle(labelSpec.getStyle(), true);
                if ( textStyle != null )
                    BasicFactory.put(title,"style",textStyle);
                JSONObject textBackgroundStyle = StyleConverter.toStyle(labelSpec.getTextFrameStyle(), false);
                if ( textBackgroundStyle != null )
                    BasicFactory.put(title,"backgroundStyle",textBackgroundStyle);
            }
        }
    }
    
    /**
     * For each element that has statistic variables, runs DerivedDataConverter. It keeps the
     * element's output field map when that map is non-empty, and appends the data object when it
     * is non-null and non-empty.
     */
    private void addDerivedSource(JSONArray dataArray) {
        Map<Specification, Map<String, VariableSpecification>> mapping = variablesConverter.getElemWithStatVars();
        Map<Specification, Map<String, String>> newMapping = new HashMap<Specification, Map<String, String>>();
        for(Map.Entry<Specification, Map<String, VariableSpecification>> entry : mapping.entrySet()) {
            Specification elemSpec = entry.getKey();
            Map<String, VariableSpecification> roleVarMap = entry.getValue();
            // check if this element apply any statistics
            if(!(elemSpec instanceof ElementSpecification) || ((ElementSpecification)elemSpec).getStatistics().length <= 0) {
                // Keys that are not elements, and elements without any statistics, produce neither
                // a source nor a mapping entry.
                continue;
            }
            
            DerivedDataConverter derivedDataConverter = new DerivedDataConverter((ElementSpecification)elemSpec, variablesConverter, warnings, roleVarMap);
            JSONObject dataObj = derivedDataConverter.convert();
            
            if(derivedDataConverter.getOutputFieldMap() != null && derivedDataConverter.getOutputFieldMap().size() > 0)
                newMapping.put(elemSpec, derivedDataConverter.getOutputFieldMap());
            
            if(dataObj != null && !dataObj.isEmpty()) {
                BasicFactory.add(dataArray, dataObj);
            }
        }
        
        // Always called, so any earlier mapping is replaced, even by an empty one.
        variablesConverter.setDSourceOutputMap(newMapping);
    }
    
    
}
