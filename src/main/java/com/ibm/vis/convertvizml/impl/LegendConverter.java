/*
 * Builds the JSON object for a chart legend from a LegendSpecification. The legend gets its title
 * text and style, its tick label style, one aesthetic reference per legend target, its bounds
 * style, a size derived from fixed edge locations and a constant item style. convert creates the
 * object and setupLegend fills it in one pass. determineLocations relies on getFixedValue, which
 * can follow SAME locations into the specification they are attached to.
 */
package com.ibm.vis.convertvizml.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.ConversionMessage;
import com.ibm.vis.convertvizml.impl.grammar.GrammarConverter;
import com.ibm.vis.convertvizml.impl.grammar.StyleConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.aesthetic.AestheticSpecification;
import com.spss.vis.specification.aesthetic.ColorAestheticSpecification;
import com.spss.vis.specification.aesthetic.SizeAestheticSpecification;
import com.spss.vis.specification.aesthetic.StyleAestheticSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.label.TextSpecification;
import com.spss.vis.specification.layout.LocationMethodType;
import com.spss.vis.specification.layout.LocationPartType;
import com.spss.vis.specification.layout.LocationSpecification;
import com.spss.vis.specification.legend.LegendSpecification;
import com.spss.vis.specification.legend.LegendTargetSpecification;
import com.spss.vis.specification.style.StyleSpecification;
import com.spss.vis.specification.style.TextStyle;

import java.util.List;

/**
 * Convert SPSS model for diagram legend to JSON.
 */
public class LegendConverter {

    private final LegendSpecification legendSpec;
    private final VariablesConverter variablesConverter;
    private final List<ConversionMessage> warnings;

    public LegendConverter(LegendSpecification legendSpec, VariablesConverter variablesConverter, List<ConversionMessage> warnings) {
        this.legendSpec = legendSpec;
        this.variablesConverter = variablesConverter;
        this.warnings = warnings;
    }

    /**
     * Each call returns a new object, so repeated calls rebuild the legend from the specification
     * rather than sharing state.
     */
    public JSONObject convert() {
        JSONObject legend = BasicFactory.createJSONObject();
        setupLegend(legend);
        return legend;
    }

    private void setupLegend(final JSONObject legend) {
        final LabelSpecification childTitle = legendSpec.getTitleChild();
        // Title text and title style are checked separately, so a title can get a style without
        // text, or text without a style.
        if (childTitle != null) {
            if (childTitle.getTextSpecifications() != null) {
                BasicFactory.put(legend, "title", createTextJSONArray(childTitle.getTextSpecifications()));
            }
            final StyleSpecification style = childTitle.getStyle();
            if (style != null) {
                JSONObject titleStyleObj = StyleConverter.toStyle(style, true);
                // The alignment is set to start after toStyle has built the object, whatever
                // alignment the title style carries.
                BasicFactory.put(titleStyleObj, "align", "start");
                BasicFactory.put(legend, "titleStyle", titleStyleObj);
            }
        }

        final TextStyle legendStyle = legendSpec.getTickTextStyle();
        if (legendStyle != null) {
            BasicFactory.put(legend, "labelStyle", StyleConverter.toStyle(legendStyle, true));
        }

        //aesthetics
        final JSONArray aesArray = BasicFactory.createJSONArray();
        // A target whose aesthetic is null gets no entry. Colour and style aesthetics both point
        // at the colour aesthetic id, and size aesthetics point at the size id. Any other
        // aesthetic kind still adds an entry, but its aesthetic object has no $ref.
        for (LegendTargetSpecification legendTarget : legendSpec.getLegendTargetSpecifications()) {
            final JSONObject aesObj = BasicFactory.createJSONObject();
            final JSONObject refObj = BasicFactory.createJSONObject();
            final AestheticSpecification aes = legendTarget.getAesthetic();

            if (aes != null) {
                if (aes instanceof ColorAestheticSpecification || aes instanceof StyleAestheticSpecification)
                    BasicFactory.put(refObj, "$ref", GrammarConverter.COLOR_AESTHETIC_ID);
                else if (aes instanceof SizeAestheticSpecification)
                    BasicFactory.put(refObj, "$ref", GrammarConverter.SIZE_AESTHETIC_ID);
                BasicFactory.put(aesObj, "aesthetic", refObj);
                BasicFactory.add(aesArray, aesObj);
            }
        }
        // The aesthetics key is written even when no target produced an entry, leaving an empty
        // array.
        BasicFactory.put(legend, "aesthetics", aesArray);

        StyleSpecification boundsStyle = legendSpec.getStyle();
        if (boundsStyle != null) {
            JSONObject boundsStyleObj = StyleConverter.toStyle(boundsStyle, false);
            StyleConverter.checkAttribute(boundsStyleObj, "padding", 5);

            BasicFactory.put(legend, "boundsStyle", boundsStyleObj);
        }

        // The location object stays empty unless a full left/right or top/bottom pair resolves to
        // fixed lengths.
        BasicFactory.put(legend, "location", determineLocations());

        // The item style does not depend on the specification: every legend gets size 11 and
        // padding 3.
        JSONObject itemStyle = BasicFactory.createJSONObject();
        BasicFactory.put(itemStyle, "size", 11);
        BasicFactory.put(itemStyle, "padding", 3);

        BasicFactory.put(legend, "itemStyle", itemStyle);
    }

    private JSONArray createTextJSONArray(TextSpecification[] textsSpec) {
        JSONArray textJSON = BasicFactory.createJSONArray();
        for (TextSpecification ts : textsSpec) {
            textJSON.add(ts.getText());
        }
        return textJSON;
    }

    /**
     * Width and height are written only when both opposite edges resolve, as the string form of
     * their difference. For example, a left of 10 and a right of 110 give a width of 100. If only
     * top resolves, no height is written.
     */
    private JSONObject determineLocations() {
        LocationSpecification[] locations = legendSpec.getLocations();
        Length left = getFixedValue(locations, LocationPartType.LEFT);
        Length right = getFixedValue(locations, LocationPartType.RIGHT);
        Length top = getFixedValue(locations, LocationPartType.TOP);
        Length bottom = getFixedValue(locations, LocationPartType.BOTTOM);

        JSONObject result = BasicFactory.createJSONObject();
        if (left != null && right != null) {
            BasicFactory.put(result, "width", right.subtract(left).toString());
        }
        if (top != null && bottom != null) {
            BasicFactory.put(result, "height", bottom.subtract(top).toString());
        }
        return result;
    }

    /**
     * Returns the first location of the given part that decides a value. A FIXED location with a
     * null value is passed over and the scan goes on. A SAME location resolves the same part in
     * the locations of the specification it is attached to, and it ends the scan even when that
     * gives null. Other methods are ignored, and null means no edge was found.
     */
    private Length getFixedValue(LocationSpecification[] locations, LocationPartType part) {
        Length result = null;
        for (LocationSpecification ls : locations) {
            LocationPartType locationPart = ls.getPart();
            LocationMethodType locationMethod = ls.getMethod();
            if (locationPart == part) {
                if (locationMethod == LocationMethodType.FIXED) {
                    Length value = ls.getFixedValue();
                    if (value != null) {
                        result = value;
                        break;
                    }
                } else if (locationMethod == LocationMethodType.SAME) {
                    LocationSpecification[] locationSpecs = ls.getAttachedTo().getLocations();
                    result = getFixedValue(locationSpecs, part);
                    break;
                }
            }
        }
        return result;
    }

}
