/*
 * Turns a GraphSpecification into one JSON grammar object holding "coordinates", "elements" and,
 * when the graph is faceted, "facet". convert() builds the coordinates first. While doing so,
 * addDimensions records the first cluster variable it finds in clusterVar. Element conversion
 * reads that field later to lay out positions, so the call order inside convert() matters. Every
 * part is resolved through the shared VariablesConverter, either to a "$ref" id or to a
 * data-source entry. Unsupported aesthetics, element types and coordinate transforms are appended
 * to the caller's warnings list and conversion continues without them.
 */
package com.ibm.vis.convertvizml.impl.grammar;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.ConversionMessage;
import com.ibm.vis.convertvizml.VizmlUtil;
import com.ibm.vis.convertvizml.impl.VariablesConverter;
import com.ibm.vis.convertvizml.impl.data.DataConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.DataValue;
import com.spss.vis.specification.GraphSpecification;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.aesthetic.AestheticSpecification;
import com.spss.vis.specification.aesthetic.ColorAestheticSpecification;
import com.spss.vis.specification.aesthetic.ColorAffectType;
import com.spss.vis.specification.aesthetic.LabelingSpecification;
import com.spss.vis.specification.aesthetic.SizeAestheticSpecification;
import com.spss.vis.specification.aesthetic.SizeType;
import com.spss.vis.specification.aesthetic.StyleAestheticSpecification;
import com.spss.vis.specification.axis.AxisSpecification;
import com.spss.vis.specification.axis.MajorTicksSpecification;
import com.spss.vis.specification.axis.MinorTicksSpecification;
import com.spss.vis.specification.coordinate.CoordinateTransformSpecification;
import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.coordinate.InsetTransformSpecification;
import com.spss.vis.specification.coordinate.PolarTransformSpecification;
import com.spss.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.spss.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.spss.vis.specification.data.ExpressionVariableSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.dimension.DimensionSpecification;
import com.spss.vis.specification.element.AreaSpecification;
import com.spss.vis.specification.element.EdgeSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.element.IntervalSpecification;
import com.spss.vis.specification.element.LineSpecification;
import com.spss.vis.specification.element.PathSpecification;
import com.spss.vis.specification.element.PointSpecification;
import com.spss.vis.specification.element.PolygonSpecification;
import com.spss.vis.specification.element.PositionModifierType;
import com.spss.vis.specification.element.PositionSpecification;
import com.spss.vis.specification.facet.CrossSpecification;
import com.spss.vis.specification.facet.FacetLevelSpecification;
import com.spss.vis.specification.facet.FacetingSpecification;
import com.spss.vis.specification.facet.VariableReferenceSpecification;
import com.spss.vis.specification.format.FormatSpecification;
import com.spss.vis.specification.guide.GuideSpecification;
import com.spss.vis.specification.guide.LineGuideSpecification;
import com.spss.vis.specification.guide.PointGuideSpecification;
import com.spss.vis.specification.label.LabelSpecification;
import com.spss.vis.specification.label.TextSpecification;
import com.spss.vis.specification.style.CycleSpecification;
import com.spss.vis.specification.style.StyleCycleSpecification;
import com.spss.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.List;
import java.util.Map;

/**
 * Holds per-graph state, so one instance serves one GraphSpecification; clusterVar is filled
 * during coordinate building and is never cleared afterwards.
 */
public class GrammarConverter {
	
	// Reserved ids for aesthetic specifications
	public static final String COLOR_AESTHETIC_ID = "colorAestheticID";
	public static final String SIZE_AESTHETIC_ID = "sizeAestheticID";

	/**
	 * The warnings list is the caller's own list and is appended to, not copied; the
	 * ScalesConverter shares the same VariablesConverter for its scale lookups.
	 */
	public GrammarConverter(GraphSpecification graph, VariablesConverter varsConverter, List<ConversionMessage> warns){
		graphSpec = graph;
		variablesConverter = varsConverter;
		warnings = warns;
		
		scalesConverter = new ScalesConverter(variablesConverter);
	}
	
	/**
	 * buildCoordinates must run before getElements because it sets clusterVar, which
	 * addPositionInfo uses to choose the x slot of each element.
	 */
	public JSONObject convert() throws VisualizationException{
		JSONObject grammar = BasicFactory.createJSONObject();
		
		//coordinates
		JSONObject coordinates = buildCoordinates();
		
		//style - use the cell style if there is one, otherwise the graph style
		JSONObject styleJSON = StyleConverter.toStyle(graphSpec.getCellStyle(), false);
		// The cell style wins; the graph style is only consulted when the cell style yields no
		// JSON, and the chosen style is stored on the coordinates object rather than at the
		// grammar root.
		if(styleJSON == null){
			styleJSON = StyleConverter.toStyle(graphSpec.getStyle(), false);
		}
		if(styleJSON != null){
			BasicFactory.put(coordinates, "style", styleJSON);
		}
		
		BasicFactory.put(grammar, "coordinates", coordinates);

		//elements
		JSONArray elements = getElements();
		BasicFactory.put(grammar, "elements", elements);
		
		//facet
		JSONObject facet = getFacet();
		// getFacet returns an empty object when the graph has no faceting child, so the "facet"
		// key is simply omitted for unfaceted graphs.
		if(!facet.isEmpty())
			BasicFactory.put(grammar, "facet", facet);
		
		return grammar;
	}

	/**
	 * Data elements come first in specification order, then reference guides; any guide other than
	 * a line or point guide is skipped without a warning.
	 */
	private JSONArray getElements() throws VisualizationException {
		ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
		JSONArray elements = BasicFactory.createSizedJSONArray(elementSpecs.length);
		for(ElementSpecification elem : elementSpecs){
			JSONObject elementJSON = toElement(elem); 
			BasicFactory.add(elements, elementJSON);
		}
		
		//add reference guides
		GuideSpecification[] guideSpecs = graphSpec.getGuideSpecifications();
		for(GuideSpecification guide : guideSpecs){
			if(guide instanceof LineGuideSpecification || guide instanceof PointGuideSpecification){
				JSONObject guideElement = toElement(guide);
				BasicFactory.add(elements, guideElement);
			}
		}
		
		return elements;
	}

	/**
	 * Each variable operand of every cross becomes one entry in "fields", with its facet axis
	 * attached; "sharedAxes" gets that operand's index in the same order. Example: a cross with
	 * operands [a, b] yields fields [b, a] and sharedAxes [1, 0]. Operands that are not variable
	 * references add nothing, so their index never appears. When several crosses exist, all of
	 * them append to the same two arrays.
	 */
	private JSONObject getFacet(){
		JSONObject facet = BasicFactory.createJSONObject();
		FacetingSpecification facetSpec = graphSpec.getFacetingChild();
		if(facetSpec != null){
			JSONArray fields = BasicFactory.createJSONArray();
			BasicFactory.put(facet, "fields", fields);

			CrossSpecification[] crosses = facetSpec.findDescendantsOfType(CrossSpecification.class);
			JSONArray sharedAxes = BasicFactory.createJSONArray();
			
			for(CrossSpecification c : crosses){
				Specification[] operands = c.getOperands();
				// order operands from right to left
				for (int i = operands.length - 1; i >= 0; i--) {
					Specification operand = operands[i];
					if (operand instanceof VariableReferenceSpecification) {
						JSONObject referenceJSON = BasicFactory.createJSONObject();
						VariableSpecification varSpec = ((VariableReferenceSpecification) operand).getReference();
						specifyVariable(referenceJSON, varSpec);
						BasicFactory.put(referenceJSON, "axis", getFacetAxis(varSpec));
						BasicFactory.add(fields, referenceJSON);
						// Records the operand's position within its own cross, not the position
						// within the fields array, so indices can repeat across crosses.
						sharedAxes.add(i);						
					}
				}				
			}
			
			BasicFactory.put(facet, "sharedAxes", sharedAxes);
			BasicFactory.put(facet, "method", "panel");
		}
		return facet;
	}

	/**
	 * @param var The VariableSpecification which might be used on a facet axis
	 * @return RAVE axis for the variable. An empty axis is created if the
	 *         graphSpec does not contain defined axisSpecs
	 */
	private JSONObject getFacetAxis(VariableSpecification var) {
		// Falls back to an empty axis object when the variable has no facet level; when a level
		// exists it must hold at least one axis, and only the first axis is converted.
		JSONObject axisJSON = BasicFactory.createJSONObject();
		FacetLevelSpecification levelSpec = VizmlUtil.getFacetLevelSpecByVariable(graphSpec, var);
		if (levelSpec != null) {
			AxisSpecification[] axes = levelSpec.getAxis();
			axisJSON = makeFacetAxis(axes[0]);
		}
		return axisJSON;
	}

	/**
	 * Adds information about aesthetics if they exist.
	 *
	 * @param elementJSON
	 * @param aestheticSpecs Any aestheticSpecs
	 * @throws VisualizationException
	 */
	private void addAestheticInfo(JSONObject elementJSON, AestheticSpecification[] aestheticSpecs) throws VisualizationException{
		// The data-source map is keyed by element specification, so each aesthetic is looked up
		// through its nearest ElementSpecification ancestor.
		Map<Specification, Map<String, String>> sourceMap = variablesConverter.getDSourceOutputMap();

		for (AestheticSpecification aestheticSpec : aestheticSpecs) {
			// LabelingSpecification is handled in addLabelingInfo()
			if (aestheticSpec instanceof LabelingSpecification) {
				// Labeling aesthetics are skipped here and converted by addLabelingInfo, which
				// calls back into this method for the label's own nested aesthetics.
				continue;
			}

			Map<String, String> srcMap = sourceMap.get(aestheticSpec.findAncestorOfType(ElementSpecification.class));

			// Color and style aesthetics share one output shape: a single-entry "color" array
			// whose field is tagged with COLOR_AESTHETIC_ID.
			if (aestheticSpec instanceof ColorAestheticSpecification || aestheticSpec instanceof StyleAestheticSpecification) {
				JSONArray colorJSON = BasicFactory.createJSONArray();
				JSONObject fieldJSON = BasicFactory.createJSONObject();
				// When the element was mapped from a data source, the "color" key of that map
				// names the field directly as an id string; otherwise the aesthetic's own variable
				// is resolved to a reference.
				if ((srcMap != null) && (srcMap.get("color") != null)) {
					String input = srcMap.get("color");
					specifyVariable(fieldJSON, input, 0);
				} else {
					specifyVariable(fieldJSON, aestheticSpec.getVariable());
				}

				BasicFactory.put(fieldJSON, "id", COLOR_AESTHETIC_ID);
				// A null dimension and isOpposite=false make this a plain scale; it is attached
				// only when ScalesConverter produces a non-empty one.
				addDomainInfo(fieldJSON, null, aestheticSpec.getDomain(), false);
				addModifies(fieldJSON, aestheticSpec);

				// mapping
				if (aestheticSpec instanceof ColorAestheticSpecification) {
					ColorAestheticSpecification colorAesSpec = (ColorAestheticSpecification) aestheticSpec;
					// A gradient mapping is written only when both ends are set; the low color
					// becomes the stop at 0 and the high color the stop at 1.
					if ((colorAesSpec.getLow() != null) && (colorAesSpec.getHigh() != null)) {
						JSONArray mappingJSON = BasicFactory.createSizedJSONArray(2);
						StyleConverter.addStop(mappingJSON, 0, colorAesSpec.getLow());
						StyleConverter.addStop(mappingJSON, 1, colorAesSpec.getHigh());
						BasicFactory.put(fieldJSON, "mapping", mappingJSON);
					}
				}

				// palette
				StyleCycleSpecification styleCycle = null;
				// The palette comes from the color cycle for color aesthetics and from the style
				// cycle for style aesthetics; with no cycle, no "palette" key is written.
				if (aestheticSpec instanceof ColorAestheticSpecification) {
					styleCycle = ((ColorAestheticSpecification) aestheticSpec).getCycle();
				} else {
					styleCycle = ((StyleAestheticSpecification) aestheticSpec).getStyleCycleSpecification();
				}
				if (styleCycle != null) {
					JSONArray paletteJSON = getColorPalette(styleCycle);
					BasicFactory.put(fieldJSON, "palette", paletteJSON);
				}

				colorJSON.add(fieldJSON);
				BasicFactory.put(elementJSON, "color", colorJSON);
			} else if (aestheticSpec instanceof SizeAestheticSpecification) {
				SizeAestheticSpecification sizeSpec = (SizeAestheticSpecification) aestheticSpec;
				JSONArray sizeJSON = BasicFactory.createJSONArray();
				JSONObject fieldJSON = BasicFactory.createJSONObject();

				// Same data-source shortcut as for color, keyed by "size" instead.
				if ((srcMap != null) && (srcMap.get("size") != null)) {
					String input = srcMap.get("size");
					specifyVariable(fieldJSON, input, 0);
				} else {
					specifyVariable(fieldJSON, sizeSpec.getVariable());
				}
				BasicFactory.put(fieldJSON, "id", SIZE_AESTHETIC_ID);
				addDomainInfo(fieldJSON, null, sizeSpec.getDomain(), false);
				addModifies(fieldJSON, sizeSpec);

				// mapping
				if ((sizeSpec.getLow() != null) && (sizeSpec.getHigh() != null)) {
					JSONArray mappingJSON = BasicFactory.createSizedJSONArray(2);
					// Both ends are converted to pixels with the same argument, so the two stops
					// stay comparable; if either end is missing, no mapping is written.
					StyleConverter.addStop(mappingJSON, 0, "size", sizeSpec.getLow().getValueInPixels(100.0f));
					StyleConverter.addStop(mappingJSON, 1, "size", sizeSpec.getHigh().getValueInPixels(100.0f));
					BasicFactory.put(fieldJSON, "mapping", mappingJSON);
				}

				sizeJSON.add(fieldJSON);
				BasicFactory.put(elementJSON, "size", sizeJSON);
			} else {
				// Any other aesthetic kind is reported as a major warning and left out of the
				// element.
				warnings.add(new ConversionMessage("Unsupported aesthetic in Converter:"+aestheticSpec.getClass(), ConversionMessage.SEVERITY_MAJOR));
			}
		}
	}

	/**
	 * Add scale information
	 * @param scaleObj Object to update. Can be a JSONObject or a JSONArray
	 * @throws VisualizationException 
	 */
	private void addDomainInfo(Object scaleObj, DimensionSpecification dim, AbstractSpecification domain, boolean isOpposite) throws VisualizationException{
		
		// The target's type selects the output form: an object receives a "scale" entry, and an
		// array receives one appended span. Spans are used for the second coordinate system of
		// nested dimensions. Any other type is ignored.
		if(scaleObj instanceof JSONObject){
			JSONObject scale = scalesConverter.createScale(dim, domain, isOpposite);
			if(scale != null && !scale.isEmpty()){
				BasicFactory.put((JSONObject)scaleObj, "scale", scale);
			}
		}else if(scaleObj instanceof JSONArray){
			JSONObject span = scalesConverter.createSpan(dim, domain, isOpposite);
			BasicFactory.add((JSONArray)scaleObj, span);
		}
	}
	
	/**
	 * add the aesthetic "modifies" type info
	 * @param aestheticJSON
	 * @param aestheticSpec
	 */
	private void addModifies(JSONObject aestheticJSON, AestheticSpecification aestheticSpec) {
		// Writes "modifies" only when a type was chosen. A color affect of SECONDARY maps to
		// "outline", BOTH to "both", and any other non-null affect to "fill". A size type of
		// HEIGHT maps to "height", and any other non-null size type to "width". Style aesthetics
		// and null affects or types produce no "modifies" entry at all.
		String type = null;
		JSONObject modifiesJSON = BasicFactory.createJSONObject();

		if (aestheticSpec instanceof ColorAestheticSpecification) {
			ColorAffectType affect = ((ColorAestheticSpecification) aestheticSpec).getAffect();
			if (affect != null) {
				type = "fill";
				if (affect == ColorAffectType.SECONDARY) {
					type = "outline";
				}
				if (affect == ColorAffectType.BOTH) {
					type = "both";
				}
			}
		} else {
			if (aestheticSpec instanceof SizeAestheticSpecification) {
				SizeType sizeType = ((SizeAestheticSpecification) aestheticSpec).getType();
				if (sizeType != null) {
					type = "width";
					if (sizeType == SizeType.WIDTH){
						type = "width";
					} else if (sizeType == SizeType.HEIGHT) {
						type = "height";
					}
				}
			}
		}

		// just put "modifies" out if type is not null
		if (type != null) {
			BasicFactory.put(modifiesJSON, "type", type);
			BasicFactory.put(aestheticJSON, "modifies", modifiesJSON);
		}
	}

	/**
	 * Add label information
	 * @param elemSpec
	 * @param elementJSON
	 * @throws VisualizationException
	 */
	private void addLabelingInfo(ElementSpecification elemSpec, JSONObject elementJSON) throws VisualizationException{
		// Each labeling aesthetic becomes a one-entry "label" array whose content is a "$ref" to
		// the labeled variable. The label gets a text style and a background style from its text
		// frame, plus any color or size aesthetics nested under the label.
		for (AestheticSpecification aestheticSpec : elemSpec.getAestheticSpecifications()) {
			if (aestheticSpec instanceof LabelingSpecification) {
				LabelingSpecification labelingSpec = (LabelingSpecification) aestheticSpec;
				JSONArray labelArrJSON = BasicFactory.createJSONArray();
				JSONObject labelJSON = BasicFactory.createJSONObject();

				//content
				JSONArray contentArr = BasicFactory.createSizedJSONArray(1);
				JSONObject fieldJSON = BasicFactory.createJSONObject();
				String id = variablesConverter.getReference(labelingSpec.getVariable());
				BasicFactory.put(fieldJSON, "$ref", id);
				BasicFactory.add(contentArr, fieldJSON);				
				BasicFactory.put(labelJSON, "content", contentArr);
				
				//style
				StyleSpecification labelStyle = labelingSpec.getStyle();
				JSONObject styleJSON = StyleConverter.toStyle(labelStyle, true);
				if(styleJSON != null){
					BasicFactory.put(labelJSON, "style", styleJSON);
				}
				
				labelStyle = labelingSpec.getTextFrameStyle();
				styleJSON = StyleConverter.toStyle(labelStyle, false);
				if(styleJSON != null){
					BasicFactory.put(labelJSON, "backgroundStyle", styleJSON);
				}
				
				//aesthetic
				AestheticSpecification[] aesSpecs = labelingSpec.getAestheticSpecifications();
				addAestheticInfo(labelJSON, aesSpecs);
				
				BasicFactory.add(labelArrJSON, labelJSON);
				// The key is written once per labeling aesthetic, each time with a new single-item
				// array.
				BasicFactory.put(elementJSON, "label", labelArrJSON);
			}
		}
	}
	
	/**
	 * Write out the labels for a guide.
	 * @param guide
	 * @param elementJSON
	 */
	private void addLabelingInfo(GuideSpecification guide, JSONObject elementJSON){
		// Unlike element labels, guide label content is the literal text of each TextSpecification
		// rather than a variable reference.
		JSONArray labelArrJSON = BasicFactory.createJSONArray();
		
		LabelSpecification[] labelSpecs = guide.getLabelSpecifications();
		for(LabelSpecification label : labelSpecs){
			JSONObject labelJSON = BasicFactory.createJSONObject();

			//content
			JSONArray contentArr = BasicFactory.createSizedJSONArray(1);
			
			TextSpecification[] contentSpecs = label.getTextSpecifications();
			for(TextSpecification text : contentSpecs){
				BasicFactory.add(contentArr, text.getText());				
			}			
			
			BasicFactory.put(labelJSON, "content", contentArr);
			
			//style
			StyleSpecification labelStyle = label.getStyle();
			JSONObject styleJSON = StyleConverter.toStyle(labelStyle, true);
			if(styleJSON != null){
				BasicFactory.put(labelJSON, "style", styleJSON);
			}
			
			labelStyle = label.getTextFrameStyle();
			styleJSON = StyleConverter.toStyle(labelStyle, false);
			if(styleJSON != null){
				BasicFactory.put(labelJSON, "backgroundStyle", styleJSON);
			}
			
			BasicFactory.add(labelArrJSON, labelJSON);
			// The same array is re-put on every iteration while it accumulates labels, so the
			// final "label" entry holds all of them; a guide with no labels gets no "label" key.
			BasicFactory.put(elementJSON, "label", labelArrJSON);
		}
	}
	
	/**
	 * Add position info
	 * @param elemSpec
	 * @param elementJSON
	 */
	private void addPositionInfo(ElementSpecification elemSpec, JSONObject elementJSON){
		// Three sources of position are tried. The first is a data-source mapping for this
		// element, which emits field refs for whichever of z, y, x are present, in that order. The
		// second is explicit PositionSpecifications, each converted by toPosition. The third is
		// the element's x, y and z variables or fixed locations.
		PositionSpecification[] positions = elemSpec.getPositions();
		JSONArray positionArrJSON;
		Map<String, String> sourceMap = variablesConverter.getDSourceOutputMap().get(elemSpec);
		if (sourceMap == null) {
			if (positions.length > 0) {
				positionArrJSON = BasicFactory.createSizedJSONArray(positions.length);
				BasicFactory.put(elementJSON, "position", positionArrJSON);
				for (PositionSpecification pos : positions) {
					JSONObject posJSON = toPosition(pos);
					BasicFactory.add(positionArrJSON, posJSON);
				}
			} else {
				//a cluster variable takes the place of x
				VariableSpecification v_x = clusterVar != null ? clusterVar : elemSpec.getX();
				VariableSpecification v_y = elemSpec.getY();
				VariableSpecification v_z = elemSpec.getZ();
				Double l_x = elemSpec.getXLocation();
				Double l_y = elemSpec.getYLocation();
				Double l_z = elemSpec.getZLocation();

				//element bound by z
				if (v_z != null || l_z != null) {
					// Slots are emitted y first, then x: a 3D element gives [y, x, z] and a 2D
					// element gives [y, x].
					positionArrJSON = BasicFactory.createSizedJSONArray(3);
					addToPosition("y", v_y, l_y, positionArrJSON);
					addToPosition("x", v_x, l_x, positionArrJSON);
					addToPosition("z", v_z, l_z, positionArrJSON);
				} else if (v_y != null || l_y != null) {
					//element bound by y
					positionArrJSON = BasicFactory.createSizedJSONArray(2);
					// Only the y slot of a 2D element carries the coordinate-system index, so an
					// element drawn in the second coordinate system gets "span": 1 on y; every
					// other slot uses index 0.
					addToPosition("y", v_y, l_y, positionArrJSON, getCoordinatesSpanIndex(elemSpec));
					addToPosition("x", v_x, l_x, positionArrJSON);
				} else if (v_x != null || l_x != null ) {
					//element bound by just x
					positionArrJSON = BasicFactory.createSizedJSONArray(1);
					addToPosition("x", v_x, l_x, positionArrJSON);
				} else {
					//unbounded element
					positionArrJSON = BasicFactory.createSizedJSONArray(0);
				}

				// Runs for every bound case and even for the unbounded one. Example: a clustered
				// 2D element yields [y, clusterVar, x].
				if (clusterVar != null) {
					//element bound by x (get the actual x of the element)
					addToPosition("x", elemSpec.getX(), null, positionArrJSON);
				}
				BasicFactory.put(elementJSON, "position", positionArrJSON);
			}
		} else {
			//position from implicit mapping of data entry
			String dataKeyZ = sourceMap.get("z");
			String dataKeyY = sourceMap.get("y");
			String dataKeyX = sourceMap.get("x");

			positionArrJSON = BasicFactory.createJSONArray();
			if (dataKeyZ != null) {
				addToPosition(dataKeyZ, positionArrJSON);
			}
			if (dataKeyY != null) {
				addToPosition(dataKeyY, positionArrJSON);
			}
			if (dataKeyX != null) {
				addToPosition(dataKeyX, positionArrJSON);
			}

			// An empty array means the data-source map named no position keys, and then no
			// "position" key is written at all.
			if (!positionArrJSON.isEmpty()) {
				BasicFactory.put(elementJSON, "position", positionArrJSON);
			}
		}
	}	
	
	/**
	 * Add positions for guides.
	 * @param guide
	 * @param elementJSON
	 */
	private void addPositionInfo(GuideSpecification guide, JSONObject elementJSON){
		// The "position" array is attached before it is filled, so a guide with neither x nor y
		// still carries an empty array.
		DataValue x = null; 
		DataValue y = null; 
		
		JSONArray positions = BasicFactory.createJSONArray();
		BasicFactory.put(elementJSON, "position", positions);
		
		//line spec has ref to x and/or y
		if(guide instanceof LineGuideSpecification || guide instanceof PointGuideSpecification){
			// A y value is emitted as a literal "value" entry. Line guides then add a field
			// reference to the x-axis variable so the line spans that axis; point guides add no
			// reference.
			y = (guide instanceof LineGuideSpecification) ?
					((LineGuideSpecification)guide).getY() : ((PointGuideSpecification)guide).getY();
			
			// for a categorical axis, need to convert to internal values
			if (y != null) {
				y = convertCategoryValue(guide, y, "y");
			}

			if(y!=null){
				JSONObject yJSON = BasicFactory.createJSONObject();
				BasicFactory.put(yJSON, "value", y.toString());
				BasicFactory.add(positions, yJSON);
				// For 2d lines, currently always need an x value
				if (guide instanceof LineGuideSpecification) {
					addToPosition(getVarReferenceId(guide, "x"), positions);
				}
			}
			
			// For x the reference comes first and the literal second. Example: a line guide with
			// only y set gives [{value:y}, {field:x-ref}], and one with only x set gives
			// [{field:y-ref}, {value:x}].
			x = (guide instanceof LineGuideSpecification) ?
					((LineGuideSpecification)guide).getX() : ((PointGuideSpecification)guide).getX();
			
			// for a categorical axis, need to convert to internal values
			if (x != null) {
				x = convertCategoryValue(guide, x, "x");
			}

			if(x!=null){
				// For 2d lines, currently always need a y value
				if (guide instanceof LineGuideSpecification) {
					addToPosition(getVarReferenceId(guide, "y"), positions);
				}
				
				JSONObject xJSON = BasicFactory.createJSONObject();
				BasicFactory.put(xJSON, "value", x.toString());
				BasicFactory.add(positions, xJSON);
			}
		}
	}

	/**
	 * Converts category DataValue axis values to internal category values.
	 */
	private DataValue convertCategoryValue(GuideSpecification guide, DataValue value, String side) {
		// The axis variable on the given side must be a SourceVariableSpecification or null,
		// because of the cast. On a categorical axis the value's text is replaced by its category
		// number; for example, if "B" maps to 1, the guide value becomes "1". Non-categorical or
		// unresolved axes leave the value unchanged.
		DataValue retVal = value;
		SourceVariableSpecification v = (SourceVariableSpecification) getVariable(guide, side);
		if (v != null && Boolean.TRUE.equals(v.getCategorical())) {
			Number categoryNum = variablesConverter.getCategoryNum(v.getSourceName(), value.toString());
			retVal = new DataValue(categoryNum.toString());
		}
		return retVal;
	}

	/**
	 * Returns the VariableSpecification for the axis on the given side of this guide.
	 */
	private VariableSpecification getVariable(GuideSpecification guide, String side) {
		// Resolves the guide's axis for the side first, then the variable that axis displays.
		return VizmlUtil.getVariableForAxis(VizmlUtil.getAxis(guide, side));
	}

	/**
	 * Returns the reference ID for the side of this guide.
	 * Can return null.
	 */
	private String getVarReferenceId(GuideSpecification gSpec, String side) {
		return variablesConverter.getReference(getVariable(gSpec, side));
	}

	/**
	 * Returns the coordinates index related to the given element
	 * @param e
	 * @return
	 */
	private int getCoordinatesSpanIndex(ElementSpecification e) {
		// Matches the element's coordinates by identity against the graph's list and returns their
		// index. It returns 0 when the element has no coordinates or they are not in the list,
		// which is the same index as the first coordinate system.
		int sharedAxisIndex = 0;
		
		CoordinatesSpecification[] coords = this.graphSpec.getCoordinatesSpecifications();
		for(int i = 0; i< coords.length; i++){
			CoordinatesSpecification coord = e.getCoordinates();

			if(coord != null && coord == coords[i]){
				sharedAxisIndex = i;
				break;
			}
		}
		
		return sharedAxisIndex;
	}
	
	private void addToPosition(String varType, VariableSpecification var, Double location, JSONArray positions) {
		// Index 0 means no "span" key is written.
		addToPosition(varType, var, location, positions, 0);
	}
	
	/**
	 * Appends one slot per call, except for expression variables. A null variable yields a "value"
	 * slot when a location is given; with neither, it still adds an empty object so that the slot
	 * order is kept. Source variables are formatted using the dimension whose role matches
	 * varType.
	 */
	private void addToPosition(String varType, VariableSpecification var, Double location, JSONArray positions, int sharedAxisIndex) {
		JSONObject type = BasicFactory.createJSONObject();
		if (var == null) {
			if (location != null) {
				BasicFactory.put(type, "value", location);
			}
		} else {
			if (var instanceof SourceVariableSpecification) {
				// Passes varType so that specifyVariable can look up a format by role.
				specifyVariable(varType, type, var, sharedAxisIndex);
			} else if (var instanceof ExpressionVariableSpecification) {
				// Can only handle var1_position + var2_position.  Will need
				// to process separately for other expressions
				ExpressionVariableSpecification exprVar = (ExpressionVariableSpecification) var;
				// The expression must be a sum of exactly two terms. The second term is added
				// first, then the first term only when it resolves to a different variable.
				// Example: "a/2 + b" adds [b, a]; "a + a" adds just [a].
				String expr = exprVar.getExpression();
				VariableSpecification[] vars = getExpressionVariables(expr);

				specifyVariable(type, vars[1]);
				BasicFactory.add(positions, type);

				if (vars[0] != vars[1]) {
					type = BasicFactory.createJSONObject();
					specifyVariable(type, vars[0]);
					BasicFactory.add(positions, type);
				}
				// Returns early because the slots were already added above.
				return;
			} else {
				// Any variable kind other than source or expression stops conversion with an
				// exception.
				throw new UnsupportedOperationException("Unhandled variable " + var);
			}
		}
		BasicFactory.add(positions, type);
	}

	/**
	 * Builds a slot that references a field only by id, with no format and no span.
	 */
	private void addToPosition(String id, JSONArray positions) {
		JSONObject type = BasicFactory.createJSONObject();
		JSONObject field = BasicFactory.createJSONObject();
		BasicFactory.put(field, "$ref", id);
		BasicFactory.put(type, "field", field);
		BasicFactory.add(positions, type);
	}

	/**
	 * Guide types share element types: line guides become "line" and point guides become "point".
	 * An interval recognised as a drop line is also typed "line". Anything unmatched gets a major
	 * warning and no "type" key.
	 */
	private void addTypeInfo(Specification elemSpec, JSONObject elementJSON){
		if(elemSpec instanceof PathSpecification){
			BasicFactory.put(elementJSON, "type", "path");
		} else if (elemSpec instanceof PolygonSpecification) {
			BasicFactory.put(elementJSON, "type", "polygon");
		}else if(elemSpec instanceof LineSpecification || elemSpec instanceof LineGuideSpecification){
			BasicFactory.put(elementJSON, "type", "line");
		} else if(elemSpec instanceof AreaSpecification){
			BasicFactory.put(elementJSON, "type", "area");
		} else if(elemSpec instanceof EdgeSpecification){
			BasicFactory.put(elementJSON, "type", "edge");
		} else if(elemSpec instanceof IntervalSpecification){
			String type = "interval";

			//special case of drop line
			if(VizmlUtil.isDropLineElement((IntervalSpecification) elemSpec)){
				type = "line";
			}
			BasicFactory.put(elementJSON, "type", type);
		} else if(elemSpec instanceof PointSpecification || elemSpec instanceof PointGuideSpecification){
			BasicFactory.put(elementJSON, "type", "point");
		} else {
			warnings.add(new ConversionMessage("Unsupported element type"+elemSpec, ConversionMessage.SEVERITY_MAJOR));
		}
	}
	
	/**
	 * getDimensions runs first and may set clusterVar; a cluster transform is then written first
	 * so that it always precedes the other transforms.
	 */
	private JSONObject buildCoordinates() throws VisualizationException{
		JSONObject coordinates = BasicFactory.createJSONObject();
		
		//build dimensions
		JSONArray dimensions = getDimensions();
		BasicFactory.put(coordinates, "dimensions", dimensions);
		if (clusterVar != null) {
			JSONArray transforms = BasicFactory.createJSONArray();
			JSONObject cluster = BasicFactory.createJSONObject();
			BasicFactory.put(cluster, "type", "cluster");
			BasicFactory.add(transforms, cluster);
			BasicFactory.put(coordinates,  "transforms", transforms);
		}
		
		//other transforms
		JSONArray transforms = getTransforms();
		if(transforms != null){
			if (clusterVar != null) {
				// The cluster entry is moved to the head of the new array before it replaces the
				// old one. Example: a cluster plus a polar transform gives [cluster, polar]. When
				// getTransforms returns null, the cluster-only array written above is kept.
				transforms.addAll(0, (JSONArray) BasicFactory.getItem(coordinates, "transforms"));
			}
			BasicFactory.put(coordinates,  "transforms", transforms);
		}
		return coordinates;
	}
	
	private JSONArray getDimensions() throws VisualizationException{
		
		CoordinatesSpecification[] cList = graphSpec.getCoordinatesSpecifications();
		// Despite the warning text, the loop below still passes every coordinate system on, and
		// each one after the first is treated as opposite.
		if(cList.length>2){
			warnings.add(new ConversionMessage("Ignored all but the first 2 coordinate system", ConversionMessage.SEVERITY_MAJOR));
		}
		if(cList.length == 0){
			// An empty dimensions array is returned with a minor warning, and no cluster variable
			// can be found in that case.
			warnings.add(new ConversionMessage("No coordinates were declared", ConversionMessage.SEVERITY_MINOR));
			return BasicFactory.createSizedJSONArray(0);
		}
		JSONArray dimensions = BasicFactory.createJSONArray();
		for(int j=0; j<cList.length;j++){
			addDimensions(dimensions, cList[j], j>0);
		}
		return dimensions;
	}
	
	/**
	 * The first dimension with a cluster variable sets clusterVar, and only when none was set
	 * before. The flag captured up front makes sure the placeholder cluster dimension is added
	 * just once, in the call that discovered the variable.
	 */
	private void addDimensions(JSONArray dimensions, CoordinatesSpecification coordSpec, boolean opposite) throws VisualizationException{
		DimensionSpecification[] dimSpecs = coordSpec.findDescendantsOfType(DimensionSpecification.class);
		boolean clustered = clusterVar != null;
			
		for(int i=0; i<dimSpecs.length; i++){
			DimensionSpecification dimSpec = dimSpecs[i];
			if(clusterVar == null){
				clusterVar = dimSpec.getClusterVariable();
			}
			addDimension(dimensions, dimSpec, opposite);
		}
		
		// The placeholder is a non-opposite dimension with no scale or axis, appended after this
		// system's dimensions.
		if (clusterVar != null && !clustered) {
			//add an empty dimension for the cluster variable
			addDimension(dimensions, null, false);
		}				
		
		//ensure order for nested case
		if(dimSpecs.length > 1 && !opposite){
			Object oX = BasicFactory.getArrayItem(dimensions, 0);
			dimensions.set(0, BasicFactory.getArrayItem(dimensions, 1));
			dimensions.set(1, oX);
		}
	}
	
	private VariableSpecification[] getExpressionVariables(String expr) {
		// The argument to split is a regular expression, so the plus sign is escaped; more or
		// fewer than two terms raise an exception.
		String[] exprVars = expr.split("\\+");
		if (exprVars.length != 2)
			throw new UnsupportedOperationException("Cannot handle expression " + expr);

		// Each term is cut at "/" and trimmed before lookup by id. Example: "a/2 + b" looks up "a"
		// and "b".
		String outerVar = getVariablePart(exprVars[0]).trim();
		VariableSpecification outer = variablesConverter.getByID(outerVar);

		String innerVar = getVariablePart(exprVars[1]).trim();
		VariableSpecification inner = variablesConverter.getByID(innerVar);

		return new VariableSpecification[] { outer, inner };
		}

	/**
	 * Extracts the base variable name from an expression term, which is either a variable ID or variable ID / integer constant
	 * @param term part of expression as a string
	 * @return base variable name (portion to left of "/")
	 */
	private String getVariablePart(String term) {
		// Keeps only the text left of the first "/". Example: "x/3" gives "x", and "x" is returned
		// unchanged; trimming is left to the caller.
		String varPart = term;
		if (term.contains("/")) {
			String[] varFactor = term.split("/");
			varPart = varFactor[0];
		}
		return varPart;
	}

	/**
	 * Gets the list of transforms.  Returns null if there are no transforms.
	 * @return
	 */
	private JSONArray getTransforms(){
		// Returns null when there are no coordinate systems or when nothing was added, so callers
		// must check for null rather than for an empty array.
		CoordinatesSpecification[] cList = graphSpec.getCoordinatesSpecifications();
		if(cList.length == 0){
			return null;
		}
		JSONArray transformsJSON = BasicFactory.createJSONArray();	
		
		boolean isPolar = false;
		boolean isTransposed = false;

		//handle stack adjustments
		ElementSpecification[] elemArr = graphSpec.getElementSpecifications();
		// A single "stack" entry is added if any element stacks, however many elements stack.
		for(ElementSpecification elem : elemArr){
			if(elem.getPositionModifier() == PositionModifierType.STACK){
				JSONObject stackJSON = BasicFactory.createJSONObject();
				BasicFactory.put(stackJSON, "type", "stack");
				BasicFactory.add(transformsJSON, stackJSON);
				break;
			}
		}
		
		final double START_ANGLE_DEG = 90.0;

		//handle transforms for the default coordinate system only
		CoordinateTransformSpecification[] transSpecArr = cList[0].getCoordinateTransformSpecifications();
		for (CoordinateTransformSpecification trans : transSpecArr) {
			if (trans instanceof TransposeCoordinateSpecification) {
				JSONObject transposeJSON = BasicFactory.createJSONObject();
				BasicFactory.put(transposeJSON, "type", "transpose");
				BasicFactory.add(transformsJSON, transposeJSON);
				isTransposed = true;

			} else if (trans instanceof ReflectionCoordinateSpecification) {
				JSONObject reflectionJSON = BasicFactory.createJSONObject();
				BasicFactory.put(reflectionJSON, "type", "reflect");
				BasicFactory.add(transformsJSON, reflectionJSON);

			} else if (trans instanceof PolarTransformSpecification) {
				Double startAngle = ((PolarTransformSpecification)trans).getStartAngle();
				JSONObject polarJSON = BasicFactory.createJSONObject();
				BasicFactory.put(polarJSON, "type", "polar");

				JSONObject polarParameters = BasicFactory.createJSONObject();
				// Start angles are shifted by 90 degrees: a missing angle becomes 90.0, and a
				// start angle of 30.0 becomes 120.0.
				double startAngleDeg = startAngle != null ? startAngle.doubleValue() + START_ANGLE_DEG : START_ANGLE_DEG;
				BasicFactory.put(polarParameters, "startAngle", startAngleDeg);
				BasicFactory.put(polarJSON, "polarParameters", polarParameters);
				BasicFactory.add(transformsJSON, polarJSON);
				isPolar = true;

			} else if (trans instanceof InsetTransformSpecification) {
				InsetTransformSpecification insetSpec = (InsetTransformSpecification) trans;

				JSONObject insetJSON = BasicFactory.createJSONObject();
				BasicFactory.put(insetJSON, "type", "inset");
				// The inset's min and max on each axis map to left/right and bottom/top in that
				// order.
				BasicFactory.put(insetJSON, "left", insetSpec.getMinX());
				BasicFactory.put(insetJSON, "right", insetSpec.getMaxX());
				BasicFactory.put(insetJSON, "bottom", insetSpec.getMinY());
				BasicFactory.put(insetJSON, "top", insetSpec.getMaxY());

				BasicFactory.add(transformsJSON, insetJSON);
			} else {
				warnings.add(new ConversionMessage("Ignored coordinate trasnsform"+trans, ConversionMessage.SEVERITY_MAJOR));
			}
		}

		// default transform if nothing else
		if (cList[0].getDimensionSpecifications().length < 2 && !isPolar && !isTransposed) {
			//default setting of rect transpose
			JSONObject transposeJSON = BasicFactory.createJSONObject();
			BasicFactory.put(transposeJSON, "type", "transpose");
			BasicFactory.add(transformsJSON, transposeJSON);
		}

		//if array is empty, return null
		if(transformsJSON.isEmpty()){
			transformsJSON = null;
		}
		return transformsJSON;
	}
	
	/**
	 * Builds one axis object. markStyle and tickStyle both come from the major ticks, differing
	 * only in the flag passed to toMarkOrTickStyle; gridStyle comes from the major ticks'
	 * grid-lines child. Each style key is written only when its conversion returns non-null.
	 */
	private JSONObject makeAxis(AxisSpecification axisSpec) {
		StyleSpecification style = axisSpec.getStyle();
		StyleSpecification gridStyleSpec = null;
		LabelSpecification label = axisSpec.getLabel();
		MajorTicksSpecification majorTicks = axisSpec.getMajorTickChild();
		MinorTicksSpecification minorTicks = axisSpec.getMinorTickChild();
		
		if (majorTicks != null) {
			if (majorTicks.getGridLinesChild() != null) {
				gridStyleSpec = majorTicks.getGridLinesChild().getStyle();
			}
		}
		
		JSONObject lineStyleJSON = StyleConverter.toStyle(style, false);
		JSONObject markStyleJSON = StyleConverter.toMarkOrTickStyle(majorTicks, false);
		JSONObject tickStyleJSON = StyleConverter.toMarkOrTickStyle(majorTicks, true);
		JSONObject gridStyleJSON = StyleConverter.toStyle(gridStyleSpec, false);
		JSONObject minorTicksJSON = StyleConverter.toMarkOrTickStyle(minorTicks, false);

		JSONObject axisJSON = BasicFactory.createJSONObject();
		
		// Add the axis label
		if(label != null){
			TextSpecification[] labels = label.getTextSpecifications();
			JSONObject labelStyleJSON = StyleConverter.toStyle(label.getStyle(), true);
			StyleConverter.toStyle(label.getTextFrameStyle(), false);
			JSONArray titleJSON = BasicFactory.createJSONArray();
			// The title is an array holding the text of each TextSpecification, in order.
			for(TextSpecification lbl : labels){
				titleJSON.add(lbl.getText());
			}
			BasicFactory.put(axisJSON, "title", titleJSON);
			if(labelStyleJSON != null){
				BasicFactory.put(axisJSON, "titleStyle", labelStyleJSON);
			}
		}

		if(lineStyleJSON != null){
			BasicFactory.put(axisJSON, "lineStyle", lineStyleJSON);
		}
		if(markStyleJSON != null){
			BasicFactory.put(axisJSON, "markStyle", markStyleJSON);
		}
		if(tickStyleJSON != null){
			BasicFactory.put(axisJSON, "tickStyle", tickStyleJSON);
		}
		if(gridStyleJSON != null){
			BasicFactory.put(axisJSON, "gridStyle", gridStyleJSON);
		}
		if(minorTicksJSON != null){
			BasicFactory.put(axisJSON, "minorStyle", minorTicksJSON);
		}
		
		return axisJSON;
	}

	/**
	 * Converts an AxisSpecification for a facet side into a RAVE facet axis.  The
	 * facet axis does not have an lineStyle or markStyle.
	 * 
	 * RAVE
	 * "axis": [
     *    {
	 *      "title": [ "myTitle" ],		// title of the axis
	 *      "titleStyle": {...},		// style for the title
	 *      "tickStyle": {...},			// style for the facet group label
	 *      "opposite": false			// whether axis is on top/left (true) or bottom/right (false)
     *    }
     *  ]
     *  
	 * @param as
	 * @return the JSON for the axis
	 */
	private JSONObject makeFacetAxis(AxisSpecification as) {
		// The tick style here describes the facet group labels, again taken from the major ticks.
		Boolean opposite = as.getOpposite();
		LabelSpecification label = as.getLabel();
		MajorTicksSpecification majorTicks = as.getMajorTickChild();
		JSONObject tickJSON = StyleConverter.toMarkOrTickStyle(majorTicks, true);
		JSONObject axisJSON = BasicFactory.createJSONObject();
		// Add the axis label
		if (label != null) {
			TextSpecification[] labels = label.getTextSpecifications();
			JSONObject titleStyleJSON = StyleConverter.toStyle(label.getStyle(), true);
			JSONArray titleJSON = BasicFactory.createJSONArray();
			for (TextSpecification lbl : labels) {
				titleJSON.add(lbl.getText());
			}
			// "opposite" is written only inside the label branch, so an unlabeled facet axis never
			// carries it.
			if (opposite != null) {
				BasicFactory.put(axisJSON, "opposite", opposite);
			}							
			BasicFactory.put(axisJSON, "title", titleJSON);
			if (titleStyleJSON != null) {
				BasicFactory.put(axisJSON, "titleStyle", titleStyleJSON);
			}
		}
		if (tickJSON != null) {
			BasicFactory.put(axisJSON, "tickStyle", tickJSON);
		}
		return axisJSON;
	}
	
	/**
	 * Adds the reference info for the variable
	 * @param typeJSON Object to add 
	 * @param var the VariableSpecification in question
	 */
	private void specifyVariable(JSONObject typeJSON, VariableSpecification var) {
		specifyVariable(null, typeJSON, var, 0);
	}

	private void specifyVariable(String varType, JSONObject typeJSON, VariableSpecification var) {
		specifyVariable(varType, typeJSON, var, 0);
	}

	/**
	 * A null variable is ignored, while a variable with no registered reference throws. The format
	 * is looked up only when varType names a role. It comes from the first FormatSpecification
	 * under the matching dimension of the first graph found beneath the variable's top
	 * specification. "span" is written only for a positive index.
	 */
	private void specifyVariable(String varType, JSONObject typeJSON, VariableSpecification var, int sharedAxisIndex) {
		if (var == null)
			return;

		JSONObject fieldJSON = BasicFactory.createJSONObject();
		String id = variablesConverter.getReference(var);
		if (id == null) {
			throw new NullPointerException("No variable found for " + var);
		}
		BasicFactory.put(fieldJSON, "$ref", id);

		// The format is taken from the dimension spec of the same role,
		// found in the graph at the top of the variable's tree
		GraphSpecification[] graphs = var.getTop().findDescendantsOfType(GraphSpecification.class);

		// if varType is null, don't format it
		if (varType != null) {
			// Requires at least one GraphSpecification below the variable's top specification
			// whenever varType is given.
			DimensionSpecification dimSpec = VizmlUtil.getDimensionSpecByRole(graphs[0], varType);
			if (dimSpec != null) {
				FormatSpecification[] formatSpec = dimSpec.findDescendantsOfType(FormatSpecification.class);
				if (formatSpec.length > 0) {
					BasicFactory.put(fieldJSON, "format",
							DataConverter.getFormat(formatSpec[0], variablesConverter.getDateInput(var), fieldJSON));
				}
			}
		}

		BasicFactory.put(typeJSON, "field", fieldJSON);
		
		if (sharedAxisIndex > 0) {
			BasicFactory.put(typeJSON, "span", sharedAxisIndex);
		}
	}

	/**
	 * Used when a data-source map already supplies the field id; a null or empty id writes
	 * nothing.
	 */
	private void specifyVariable(JSONObject typeJSON, String id, int sharedAxisIndex) {
		if (id == null || id.length() == 0)
			return;

		JSONObject fieldJSON = BasicFactory.createJSONObject();
		BasicFactory.put(fieldJSON, "$ref", id);
		BasicFactory.put(typeJSON, "field", fieldJSON);

		if (sharedAxisIndex > 0) {
			BasicFactory.put(typeJSON, "span", sharedAxisIndex);
		}
	}
	
	/**
	 * A non-opposite dimension appends a new entry with a scale and an axis array; a null dim
	 * gives an empty placeholder object. An opposite dimension adds nothing new. It appends a span
	 * to the "spans" array of the first entry's scale, and its axes to that entry's "axis" array.
	 * Those arrays must already exist there.
	 */
	private void addDimension(JSONArray dimensions, DimensionSpecification dim, boolean opposite) throws VisualizationException{
		if(!opposite){
			//scale
			JSONObject scaleJSON = BasicFactory.createJSONObject();
			//axis
			if(dim != null){
				addDomainInfo(scaleJSON, dim, dim.getDomain(), false);
				JSONArray axis = BasicFactory.createJSONArray();
				addAxis(axis, dim);
				BasicFactory.put(scaleJSON, "axis", axis);
			}
			BasicFactory.add(dimensions, scaleJSON);
		}else{
			//opposite describes 2nd region(s) for nested dimension
			JSONObject dim0 = (JSONObject) BasicFactory.getArrayItem(dimensions, 0);
			JSONObject spanJSON = (JSONObject) BasicFactory.getItem(dim0, "scale");
			JSONArray spans = (JSONArray) BasicFactory.getItem(spanJSON, "spans");
			addDomainInfo(spans, dim, dim.getDomain(), true);
			JSONArray array = (JSONArray) BasicFactory.getItem(dim0, "axis");
			addAxis(array, dim);
		}
	}
	
	/**
	 * One axis JSON per AxisSpecification, in declaration order; a null dimension adds nothing.
	 */
	private void addAxis(JSONArray axisArr, DimensionSpecification dim){
		if(dim != null){
			AxisSpecification[] axisSpecArr = dim.getAxisSpecifications();
			for(AxisSpecification axis : axisSpecArr){
				JSONObject axisJSON = makeAxis(axis);
				BasicFactory.add(axisArr, axisJSON);
			}
		}
	}

	/**
	 * Builds an element in a fixed order: type, position, aesthetics, split, labels, position
	 * modifier, style, and finally data. Only PILE is handled as a per-element modifier; STACK
	 * becomes a coordinate transform in getTransforms.
	 */
	private JSONObject toElement(ElementSpecification elementSpec) throws VisualizationException {
		boolean piled = false;

		JSONObject element = BasicFactory.createJSONObject();
		//add type info
		addTypeInfo(elementSpec, element);
		
		//add position data
		addPositionInfo(elementSpec, element);

		//add aesthetic info
		AestheticSpecification[] aestheticSpecs = elementSpec.getAestheticSpecifications();
		addAestheticInfo(element, aestheticSpecs);
		
		//add split info
		addSplitInfo(element, elementSpec);
		
		//add labeling info
		addLabelingInfo(elementSpec, element);
		
		//handle position modifier
		PositionModifierType posModifier = elementSpec.getPositionModifier();
		if(posModifier != null){
			if(posModifier == PositionModifierType.PILE){
				// A PILE modifier is written as "dodge" and marks the element for the default
				// style below.
				BasicFactory.put(element, "positionModifier", "dodge");
				piled = true;
			}
		}
		
		// add style info.  Piled elements with no style need a default style
		StyleSpecification mainStyle = elementSpec.getMainStyle();
		JSONObject styleJSON = StyleConverter.toStyle(elementSpec, mainStyle, false);
		// A piled element with an empty style gets a transparent fill, a black outline and an 8pt
		// size.
		if (piled && styleJSON.isEmpty()) {
			BasicFactory.put(styleJSON, "fill", "transparent");
			BasicFactory.put(styleJSON, "outline", StyleConverter.colorToHex(Color.black));
			BasicFactory.put(styleJSON, "size", "8.0pt");
		}		
		
		if(styleJSON != null && !styleJSON.isEmpty()){
			BasicFactory.put(element, "style", styleJSON);
		}
		
		//attach data, or reference the data set the element was mapped to
		Map<Specification, Map<String, String>> inputElemToDatasetIDMap = variablesConverter.getDSourceOutputMap();
		Map<String, String> inputElemDatasetIDMap = inputElemToDatasetIDMap.get(elementSpec);
		// Elements without a data-source mapping are attached to the shared data by the
		// VariablesConverter; mapped elements instead reference the data set named by the map's
		// "id" key.
		if (inputElemDatasetIDMap == null) {
			variablesConverter.attachToData(element);
		} else {
			JSONObject dataJSON = BasicFactory.createJSONObject();
			BasicFactory.put(dataJSON, "$ref", inputElemDatasetIDMap.get("id"));
			BasicFactory.put(element, "data", dataJSON);
		}
		
		return element;
	}
	
	/**
	 * Guides get type, position, labels and style only; they never carry aesthetics, split or a
	 * position modifier, and they are always attached to the shared data.
	 */
	private JSONObject toElement(GuideSpecification guide){
		JSONObject element = BasicFactory.createJSONObject();
		//add type info
		addTypeInfo(guide, element);
		
		//add position data
		addPositionInfo(guide, element);
		
		//add labeling info
		addLabelingInfo(guide, element);
		
		//add style info
		JSONObject styleJSON = StyleConverter.toStyle(guide.getMainStyle(), false);
		if(styleJSON != null && !styleJSON.isEmpty()){
			BasicFactory.put(element, "style", styleJSON);
		}
		
		variablesConverter.attachToData(element);
		
		return element;
	}
	
	/**
	 * A null variable gives an empty position object; no varType is passed, so explicit positions
	 * are never formatted.
	 */
	private JSONObject toPosition(PositionSpecification posSpec) {
		JSONObject position = BasicFactory.createJSONObject();

		VariableSpecification var = posSpec.getVariable();
		if (var != null) {
			specifyVariable(null, position, var);
		}
		return position;
	}
	
	/**
	 * Styles from all cycles are flattened in order. Each contributes its primary color, or
	 * failing that its secondary color, as hex. A style with neither adds nothing, so the palette
	 * can be shorter than the total number of styles.
	 */
	private JSONArray getColorPalette(StyleCycleSpecification scSpec){
		JSONArray palette = BasicFactory.createJSONArray();
		
		CycleSpecification[] cycleList = scSpec.getCycles();
		int size = cycleList.length;
		for(int i=0;i<size;i++){
			StyleSpecification[] styleList = cycleList[i].getStyles();
			for(StyleSpecification style : styleList){
				if(style.getColor() != null){
					palette.add(StyleConverter.colorToHex(style.getColor()));
				}else if(style.getSecondaryColor() != null){
					palette.add(StyleConverter.colorToHex(style.getSecondaryColor()));
				}
			}
		}
		
		return palette;
	}

	/**
	 * Only drop-line elements are split, by their x variable; for every other element, no "split"
	 * key is written.
	 */
	private void addSplitInfo(JSONObject element, ElementSpecification elemSpec) {
			JSONArray splitJSON = BasicFactory.createJSONArray();

			if(VizmlUtil.isDropLineElement(elemSpec)){
				VariableSpecification varSpec = elemSpec.getX();

				JSONObject data = BasicFactory.createJSONObject();
				specifyVariable(data, varSpec);

				splitJSON.add(data);
			}
			if (! splitJSON.isEmpty()) {
				BasicFactory.put(element, "split", splitJSON);
			}
	}

	private final ScalesConverter scalesConverter;
	private final GraphSpecification graphSpec;
	private final List<ConversionMessage> warnings;
	private final VariablesConverter variablesConverter;
	/**
	 * Null until addDimensions finds a dimension with a cluster variable; read by buildCoordinates
	 * and addPositionInfo.
	 */
	private VariableSpecification clusterVar = null;
}
