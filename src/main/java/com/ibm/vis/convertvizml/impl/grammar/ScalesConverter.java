package com.ibm.vis.convertvizml.impl.grammar;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.VizmlUtil;
import com.ibm.vis.convertvizml.impl.VariablesConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.ItemInfo;
import com.spss.vis.Visualization;
import com.spss.vis.VisualizationFactory;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.processors.picking.InformationProcessor;
import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.axis.AxisSpecification;
import com.spss.vis.specification.axis.MajorTicksSpecification;
import com.spss.vis.specification.axis.MinorTicksSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.dimension.DimensionSpecification;
import com.spss.vis.specification.dimension.ScaleMethodType;
import com.spss.vis.specification.dimension.ScaleSpecification;
import com.spss.vis.specification.domain.CategoricalDomainSpecification;
import com.spss.vis.specification.domain.FixedCategorySpecification;
import com.spss.vis.specification.domain.IntervalDomainSpecification;
import com.spss.vis.specification.domain.RangeSpecification;
import com.spss.vis.specification.domain.SimpleSortSpecification;
import com.spss.vis.specification.domain.SortSpecification;
import com.spss.vis.specification.facet.VariableReferenceSpecification;
import com.spss.vis.util.Range;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * convert VizML axes spec to RAVE scales
 * 
 */
public class ScalesConverter {
	private VariablesConverter varsConverter;
	private Visualization visualization;
	private VisualizationSpecification visSpec;
	
	public ScalesConverter(VariablesConverter varsConverter) {
		this.varsConverter = varsConverter;
	}
	
	/**
	 * convert axes
	 * 
	 * @param axesSpec
	 * @param scalableSpec
	 * @param checkDataSource when true, queries the evaluation engine for the 
	 *        min and max for this scale  
	 * @return
	 */
	public JSONObject createScale(DimensionSpecification axesSpec, AbstractSpecification scalableSpec, boolean checkDataSource) throws VisualizationException {
		// Returns null when axesSpec has no axis descendants. A null axesSpec still yields a
		// scale, built only from the domain.
		JSONObject scale = BasicFactory.createJSONObject();
		JSONArray spans = null;

		Length clusterGap = null;
		AxisSpecification[] axisSpecs = null;

		if (axesSpec != null) {
			axisSpecs = axesSpec.findDescendantsOfType(AxisSpecification.class);
			clusterGap = axesSpec.getClusterGap();
			// Margins become padding only without a cluster gap; a gap produces a
			// categoryStructure instead.
			if (clusterGap == null) {
				// optional categoryStucture doesn't show margins
				Length lowerMargin = axesSpec.getLowerMargin();
				Length upperMargin = axesSpec.getUpperMargin();

				JSONObject padding = BasicFactory.createJSONObject();

				if (lowerMargin != null) {
					BasicFactory.put(padding, "left", lowerMargin.toString());
				}

				if (upperMargin != null) {
					BasicFactory.put(padding, "right", upperMargin.toString());
				}
				if (!padding.isEmpty())
					BasicFactory.put(scale, "padding", padding);
			}
		}

		// this means they do not expect axes
		if (axisSpecs != null && axisSpecs.length == 0) {
			return null;
		}

		spans = BasicFactory.createJSONArray();
		// createSpan returns null under the same condition that already returned above, so span is
		// never null here.
		JSONObject span = createSpan(axesSpec, scalableSpec, checkDataSource);
		if (!span.isEmpty())
			BasicFactory.add(spans,span);
		if (clusterGap != null) {
			JSONObject categoryStructure = BasicFactory.createJSONObject();
			BasicFactory.put(categoryStructure, "gap",clusterGap.toString());
			BasicFactory.put(categoryStructure, "nest",true);
			BasicFactory.put(scale, "categoryStructure", categoryStructure);

			// categoryStructure forces axes not to be 'local,' i.e. we have to
			// share an axis
			BasicFactory.put(scale, "local", false);
		}
		if (!spans.isEmpty())
				BasicFactory.put(scale, "spans",spans);

		return scale;
	}

	/**
	 * convert span
	 * 
	 * @param axesSpec
	 * @param scalableSpec
	 * @param checkDataSource
	 * @return
	 */
	public JSONObject createSpan(DimensionSpecification axesSpec, AbstractSpecification scalableSpec, boolean checkDataSource) throws VisualizationException {
		AxisSpecification[] axisSpecs = null;
		if (axesSpec != null) {
			axisSpecs = axesSpec.findDescendantsOfType(AxisSpecification.class);
		}
		// this means they do not expect axes
		if (axisSpecs != null && axisSpecs.length == 0) {
			return null;
		}
		ItemInfo axisitemInfo = null;
		JSONObject span = BasicFactory.createJSONObject();
		double minValue = Double.NaN;
		double maxValue = Double.NaN;

		if (axesSpec != null) {
			ScaleSpecification scaleSpec = axesSpec.getScaleChild();
			axisitemInfo = getAxisItemInfo(axesSpec);
			MajorTicksSpecification[] majorTicks = axesSpec.findDescendantsOfType(MajorTicksSpecification.class);
			MinorTicksSpecification[] minorTicks = axesSpec.findDescendantsOfType(MinorTicksSpecification.class);
			if (scaleSpec != null) {
				// Scale bounds come from the engine's item info as strings. They become the
				// fallback when a range is the 0..0 default.
				minValue = Double.parseDouble((String) axisitemInfo.get(ItemInfo.SCALE_MINIMUM_KEY));
				maxValue = Double.parseDouble((String) axisitemInfo.get(ItemInfo.SCALE_MAXIMUM_KEY));
				ScaleMethodType method = scaleSpec.getMethod();
				if (method != null)
					BasicFactory.put(span, "method", method.toString());
			}
			if (majorTicks.length > 0) {
				// An explicit major tick delta wins; the computed spacing is used only when it is
				// not NaN.
				Double automatedDelta = getAutoDelta(axisitemInfo);
				Double delta = majorTicks[0].getDelta();
				if (delta != null) {
					BasicFactory.put(span, "tickDelta", delta);
				} else if (!automatedDelta.isNaN()) {
					// no explicit delta, so use the computed tick spacing
					BasicFactory.put(span, "tickDelta", automatedDelta);
				}
			}
			if (minorTicks.length > 0) {
				Integer number = minorTicks[0].getNumber();
				if (number != null)
					BasicFactory.put(span, "minorDivisions", number);
			}
		}
		if (scalableSpec instanceof IntervalDomainSpecification) {
			IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) scalableSpec;

			// let's initialize the values to nan
			double startValue = Double.NaN;
			double endValue = Double.NaN;

			for (Object object : domainSpec.getIntervalsAndReferences()) {
				if (object instanceof RangeSpecification) {
					RangeSpecification rangeSpecification = (RangeSpecification) object;
					if (rangeSpecification.getMin() != null) { 
						startValue = rangeSpecification.getMin().toDouble();
					}
					if (rangeSpecification.getMax() != null) {
						endValue = rangeSpecification.getMax().toDouble();  
					}
					// startValue and endValue are declared outside the loop, so a bound missing
					// from a later range keeps the value from an earlier one.
					boolean isVizMLDefault = startValue == 0.0 && endValue == startValue;
					
					// put outrange
					JSONObject outRange = BasicFactory.createJSONObject();
					BasicFactory.put(outRange, "min", 0.0);
					BasicFactory.put(outRange, "max", 1.0);
					BasicFactory.put(span, "outRange", outRange);
					if (isVizMLDefault) {
						// a 0..0 range is treated as the default,
						// so use the scale's min and max instead
						startValue = minValue;  
						endValue = maxValue; 
					}
					// if we are looking at the data, queries the evaluation engine for min and max
					if (axisitemInfo != null) {
						// Data min and max are used only when both bounds are still unknown and
						// checkDataSource is set. A single missing bound stays NaN and is left
						// out.
						if (Double.isNaN(startValue) && Double.isNaN(endValue) && checkDataSource) {
							// use the data min and max, not the tick min and max
							startValue = Double.parseDouble((String) axisitemInfo.get(ItemInfo.DATA_MINIMUM_KEY));
							endValue = Double.parseDouble((String) axisitemInfo.get(ItemInfo.DATA_MAXIMUM_KEY));        
						} 
					}
					
					// now ensure not drawing "nan range"
					if (Double.isNaN(startValue) && Double.isNaN(endValue)) {
						continue;
					} 
					Range spanRange = new Range(startValue, endValue);
					double low = spanRange.getMin();
					double high = spanRange.getMax();
					
					// Each bound is written only when known; a later range overwrites "min" and
					// "max" from an earlier one.
					if (!Double.isNaN(startValue)) {
						BasicFactory.put(span, "min", low);
					}
					if (!Double.isNaN(endValue)) {
						BasicFactory.put(span, "max", high);
					}
				}
			}
		} else if (scalableSpec instanceof CategoricalDomainSpecification) {
			CategoricalDomainSpecification domainSpec = (CategoricalDomainSpecification) scalableSpec;
			VariableReferenceSpecification[] varRefSpec = domainSpec.getVariableReferences();
			SourceVariableSpecification srcVariableSpec = null;
			// Only the last variable reference is kept.
			for (VariableReferenceSpecification varRef : varRefSpec) {
				srcVariableSpec = (SourceVariableSpecification) varRef.getReference();
			}
			for (int i = 0; i < domainSpec.getCategoriesAndReferences().size(); i++) {
				Object object = domainSpec.getCategoriesAndReferences().get(i);
				if (object instanceof FixedCategorySpecification) {
					String[] categories = ((FixedCategorySpecification) object).getCategories();
					boolean remove = ((FixedCategorySpecification) object).getRemove();
					// With remove set, the span lists every category not named. For example, all
					// {1,2,3,4} with {2,4} named gives {1,3}.
					if (remove) {
						// The category include all of the categories as the category of
						// the variable that not contained in the specification categories.
						// Get all categories and extract categories in this variable to use
						if (srcVariableSpec != null) {
							Number[] allCategories = varsConverter.getAllCategoriesNums(srcVariableSpec.getSourceName());
							Number[] excludeCates = getRemovedCategories(allCategories, varsConverter.getCategoriesNums(srcVariableSpec.getSourceName(), categories));
							if (excludeCates.length > 0 && excludeCates[0] != null) {
								JSONArray categorieArray = BasicFactory.createJSONArray();
								categorieArray.addAll(Arrays.asList(excludeCates));
								BasicFactory.put(span, "categories", categorieArray);
							}
						}
					} else {
						Number[] categorieNumbers;
						if (categories.length > 0 && srcVariableSpec != null) {
							categorieNumbers = varsConverter.getCategoriesNums(srcVariableSpec.getSourceName(), categories);
							if (categorieNumbers.length > 0) {
								JSONArray categorieArray = BasicFactory.createJSONArray();
								categorieArray.addAll(Arrays.asList(categorieNumbers));
								BasicFactory.put(span, "categories", categorieArray);
							}
						}
					}
				}

			}
			// A simple sort order is written last, so it replaces any "categories" set from fixed
			// categories.
			SortSpecification sort = domainSpec.getSortChild();
			if (sort instanceof SimpleSortSpecification) {
				String[] categoryOrder = ((SimpleSortSpecification) sort).getCategoryOrder();
				if (categoryOrder.length > 0 && srcVariableSpec != null) {
					Number[] categorieNumbers = varsConverter.getCategoriesNums(srcVariableSpec.getSourceName(), categoryOrder);
					if (categorieNumbers.length > 0) {
						JSONArray categorieArray = BasicFactory.createJSONArray();
						categorieArray.addAll(Arrays.asList(categorieNumbers));
						BasicFactory.put(span, "categories", categorieArray);
					}
				}
			}
		}
		return span;
	}

	/**
	 * get the axis item info of the given DimensionSpecification
	 * 
	 * @param axis The DimensionSpecification
	 * @return
	 */
	private ItemInfo getAxisItemInfo(DimensionSpecification axis) throws VisualizationException {
		ItemInfo result =null;
		AxisSpecification[] axisSpecs = axis.findDescendantsOfType(AxisSpecification.class);
		if (axisSpecs.length > 0) {
			// Uses the first axis only and its "majorTicks" part; returns null when no part
			// matches.
			result = getItemInfo(axisSpecs[0], "majorTicks");
		}
		return result;
	}

	/**
	 * get the ItemInfo of the given node and part type
	 * 
	 * @param spec
	 * @param part
	 * @return
	 */
	private ItemInfo getItemInfo(Specification spec, String part) throws VisualizationException {
		ItemInfo result = null;
		Visualization vis = getVisualization(spec);
		Object partMatch;
		// Each call runs an InformationProcessor over the whole visualization for this spec's id.
		ItemInfo base = ItemInfo.makeItemInfo(spec.getId());
		InformationProcessor infoProcessor = InformationProcessor.getInfoProcessor(base.getId(), base.getAll());
		vis.runProcessor(infoProcessor);
		for(ItemInfo info : infoProcessor.getItems()) {
			partMatch = info.get(ItemInfo.PART_KEY);
			// A null part matches an item with no part or with part "main"; otherwise parts must
			// be equal. The first match wins.
			if ((partMatch == null && part == null) ||
					(part != null && partMatch != null && part.equals(partMatch)) ||
					(part == null && "main".equals(partMatch))) {
				result = info;
				break;
			}
		}
		return result;
	}

	/**
	 * get identification of removed categories
	 * 
	 * @param allCategories
	 * @param categories categories has been excluded
	 * @return
	 */
	private Number[] getRemovedCategories(Number[] allCategories, Number[] categories) {
		ArrayList<Number> reNumberList = new ArrayList<Number>();
		for (Number number : allCategories) {
			boolean exclude = false;
			for (Number number2 : categories) {
				if (number.equals(number2)) {
					exclude = true;
					break;
				}
			}
			if (!exclude) {
				reNumberList.add(number);
			}
		}
		return reNumberList.toArray(new Number[reNumberList.size()]);
	}

	/**
	 * get visualization, cached per top-level specification
	 * 
	 * @param s
	 * @return
	 */
	private Visualization getVisualization(Specification s) {
		// Rebuilds the visualization whenever the top specification is a different object
		// (identity, not equals).
		if (visualization == null) {
			visSpec = s.getTop();
			visualization = VisualizationFactory.getInstance().makeVisualization(visSpec);

		} else if (s.getTop() != visSpec) {
			visSpec = s.getTop();
			visualization = VisualizationFactory.getInstance().makeVisualization(visSpec);
		}
		return visualization;
	}

	/**
	 * check that axes ticks are uniformly spaced
	 * 
	 * @param axisInfo
	 * @return the uniform tick spacing, or NaN if the ticks are not uniformly
	 *         spaced or unavailable, there is no info or a tick
	 *         cannot be parsed
	 */
	private double getAutoDelta(ItemInfo axisInfo) {
		double result = Double.NaN;
		if(axisInfo == null)
			return Double.NaN;
		Object allTicksObj = axisInfo.getAll().get(ItemInfo.ALL_TICKS_KEY);
		String tickUnits = (String) axisInfo.get(ItemInfo.UNITS_KEY);
		boolean go = true;
		if (allTicksObj instanceof Object[]) {
			Object[] allTicks = (Object[]) allTicksObj;
			// lastValue starts at 0, so the first delta is the first tick itself. That delta is
			// never compared, because checks start at the third tick.
			double value = 0;
			double lastValue = 0;
			double thisDelta = 0;
			double lastDelta = 0;
			boolean isTime = false;
			for (int i = 0; i < allTicks.length; i++) {
				lastDelta = thisDelta;
				lastValue = value;

				// A tick that is neither Double nor String keeps the previous value, giving a zero
				// delta that becomes 1.
				if (allTicks[i] instanceof Double) {
					value = (Double) allTicks[i];
				} else if (allTicks[i] instanceof String) {
					// might be a date -- returned in ISO 8601 format
					try {
						// A string that does not parse as a date is retried as a number; if both
						// fail, there is no delta.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						Date date = format.parse((String) allTicks[i]);
						long msTime = date.getTime();
						value = VizmlUtil.convertTimeByUnit(msTime, tickUnits);
						// Once one tick is a date, every later comparison uses the time tolerance.
						isTime = true;
					} catch (ParseException e) {
						//try to see if it will parse to number, then do the rest as if it were a number...
						try {
							value = Double.parseDouble((String)allTicks[i]);
						}catch (NumberFormatException nfe){
							//stop -- no ticks
							return Double.NaN;
						}
					}
				}
				thisDelta = value - lastValue;
				// Repeated tick values count as a spacing of 1.
				if (thisDelta == 0) // avoid a zero delta
					thisDelta = 1;
				if (i > 1) {
					// dates are not always evenly spaced (months and years
					// differ in length), so accept deltas within 3% of each other
					if (isTime) {
						// For example, a previous delta of 100 accepts 102 (difference 2 < 3) but
						// rejects 104.
						go = Math.abs(thisDelta - lastDelta) < .03 * lastDelta;
					} else {
						// other values must be exactly evenly spaced
						go = thisDelta == lastDelta;
					}
				}
				if (!go)
					break;
			}
			// Two ticks never get compared, so their difference is returned. Ticks 0, 10, 20 give
			// 10; ticks 0, 10, 25 give NaN.
			if (go) {
				// Only an empty tick array reaches here with 0, so it returns 1.
				if (thisDelta == 0)
					thisDelta = 1;
				result = thisDelta;
			}
		}
		return result;
	}
}
