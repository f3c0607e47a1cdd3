/*
 * Converts an embedded data specification into a JSON object with an "id", a "fields" array and a
 * "rows" table. convert builds a Source and then makes three separate passes over its rows: one
 * collects distinct category strings, one finds the min and max of non-categorical columns, and
 * one writes the cell values. In the cells, categorical strings become indexes into their category
 * list and date strings become numbers in the variable's date unit. The VariablesConverter
 * supplies per-variable specs, references, labels and source names in matching index order, and
 * receives back the date parsers and the category index maps. Problems are appended to the shared
 * warnings list instead of being thrown to the caller.
 */
package com.ibm.vis.convertvizml.impl.data;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.ConversionMessage;
import com.ibm.vis.convertvizml.VizmlUtil;
import com.ibm.vis.convertvizml.impl.VariablesConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.Row;
import com.spss.vis.Source;
import com.spss.vis.exception.DataNotNumericException;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.model.data.source.Sources;
import com.spss.vis.model.data.source.VariableType;
import com.spss.vis.specification.data.DataSpecification;
import com.spss.vis.specification.data.EmbeddedSourceSpecification;
import com.spss.vis.specification.data.MeasurementLevel;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.format.FormatSpecification;
import com.spss.vis.specification.format.RelabelSpecification;
import com.spss.vis.util.Range;
import com.spss.vis.util.format.DateBaseSynchronization;
import com.spss.vis.util.format.Format;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * convert visualization sources embedded in the specification 
 */
public class DataConverter {
	private final DataSpecification dataSpec;
	private final VariablesConverter variablesConverter;
	/**
	 * Shared with the caller: value-level parse failures are added as minor messages, and failures
	 * that abandon the whole source are added as critical ones.
	 */
	private final List<ConversionMessage> warnings;
	
	public DataConverter(DataSpecification dataSpec, VariablesConverter variablesConverter, List<ConversionMessage> warnings) {
		this.dataSpec = dataSpec;
		this.variablesConverter = variablesConverter;
		this.warnings = warnings;
	}
	
	/**
	 * The result always carries "id"; "fields" and "rows" are added only when a source exists and
	 * no exception escapes. If an exception occurs after "fields" is put, the object is returned
	 * with fields but without rows.
	 */
	public JSONObject convert() {
		JSONObject rs = BasicFactory.createJSONObject();
		BasicFactory.put(rs, "id", variablesConverter.getReference(dataSpec));
		// A null source means the spec was not embedded or creation failed, so only the id is
		// emitted.
		Source source = makeSource();
		if (source != null) {
			try {
				VariableSpecification[] specs = variablesConverter.getSpecs(dataSpec);
				String[] references = variablesConverter.getReferences(dataSpec);
				String[] sourceNames = variablesConverter.getSourceNames(dataSpec);
				// Specs, references, source names, categories and date formats are parallel
				// arrays: index i describes the same variable in each of them.
				String[][] categories = makeCategories(source, sourceNames, specs);
				SimpleDateFormat[] dateFormats = getDateFormats(source, specs);
				variablesConverter.setDateInputs(dateFormats);
				BasicFactory.put(rs, "fields", makeField(references, specs, categories, makeRanges(source, sourceNames, specs, dateFormats), dateFormats));
				// makeRows fills this map, and it is handed to the variables converter only after
				// the rows are built.
				HashMap<String, Map<String, Integer>> categoriesMap = new HashMap<String, Map<String, Integer>>();
				BasicFactory.put(rs, "rows", makeRows(source, categories, dateFormats, sourceNames, categoriesMap));
				variablesConverter.setCategoriesMap(categoriesMap);
			} catch (Exception e) {
				//this is an unrecoverable error, no point trying to continue
				warnings.add(new ConversionMessage("Fatal error reading source " + dataSpec.getId() + ": " + e.toString(), ConversionMessage.SEVERITY_CRITICAL));
			}
		}
		return rs;
	}
	
	/* gets and parses a date string */
	private Number dateToNumber(Row row, String name, DateFormat df) throws VisualizationException {
		String str = row.getString(name);
		if (str == null) {
			return null;
		}
		else {
			try {
				return convertTime(df, str, name);
			} catch (ParseException e) {
				warnings.add(new ConversionMessage("Error parsing date string " + str + "as " + ((SimpleDateFormat)df).toPattern() + ": " + e.toString(), ConversionMessage.SEVERITY_MINOR));
				return null;
			}
		}
	}
	
	/**
	 * A source variable counts as categorical when its type prefers categories or its matching
	 * spec says categorical is true. The flags are indexed like names, and a name absent from the
	 * source gets false.
	 */
	private boolean[] getCategoricalFlag(String[] names, Source source, VariableSpecification[] specs){
		String[] vars = source.getVariables();
		VariableType[] types = source.getType();
		Set<String> categoricals =new HashSet<String>();
		for (int i = 0; i < vars.length; i++) {
			if(types[i].isPreferredCategorical() || isCategoricalInVariableSpec(vars[i], specs)){
				categoricals.add(vars[i]);
			}
		}
		boolean[] rs = new boolean[names.length];
		for (int i = 0; i < rs.length; i++) {
			rs[i] = categoricals.contains(names[i]);
		}
		return rs;
	}
	
	/**
	 * Every spec is scanned and later matches overwrite earlier ones, so the last spec with this
	 * source name decides; a null categorical value counts as false.
	 */
	private boolean isCategoricalInVariableSpec(String name, VariableSpecification[] specs){
		boolean rs = false;
		//search for a match in specs
		for (VariableSpecification varSpec : specs) {
			//all specs should be SourceVariableSpecifications but just incase
			if(varSpec instanceof SourceVariableSpecification && ((SourceVariableSpecification) varSpec).getSourceName().equals(name)){
				rs = Boolean.TRUE.equals(varSpec.getCategorical());
			}
		}
		return rs;
	}

	/**
	 * Each source variable with an input date pattern gets its own parser, using the US locale and
	 * GMT so parsing does not follow host defaults. The result is indexed by spec, with null for
	 * non-date variables.
	 */
	private SimpleDateFormat[] getDateFormats(Source source, VariableSpecification[] specs) {
		String[] vars = source.getVariables();
		String[] dates = source.getDateInputFormats();
		Map<String, SimpleDateFormat> found = new HashMap<String, SimpleDateFormat>();
		for (int i = 0; i < vars.length; i++) {
			if (dates[i] != null) {
				SimpleDateFormat df = new SimpleDateFormat(dates[i], Locale.US);
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				found.put(vars[i], df);
			}
		}
		SimpleDateFormat[] rs = new SimpleDateFormat[specs.length];
		for (int i = 0; i < specs.length; i++) {
			rs[i] = found.get(((SourceVariableSpecification)specs[i]).getSourceName());
		}
		return rs;
	}
	
	/**
	 * An explicit level wins. Otherwise a date display format or an input date pattern gives
	 * interval, categorical true gives nominal and false gives ratio. With none of these, a
	 * warning is added and nominal is assumed.
	 */
	private MeasurementLevel getMeasurementLevel(VariableSpecification var) {
		MeasurementLevel rs = var.getMeasurementLevel();
		if (rs == null) {
			//for numeric dates
			if (var.getDisplayFormatChild() != null && var.getDisplayFormatChild().getBaseFormat() != null) {
				rs = MeasurementLevel.interval;
			}
			//for date strings
			else if (var instanceof SourceVariableSpecification && ((SourceVariableSpecification)var).getInputDateFormatPattern() != null) {
				rs = MeasurementLevel.interval;
			}
			//otherwise check for categoricals
			else if (var.getCategorical() != null) {
				if (var.getCategorical()) {
					rs = MeasurementLevel.nominal;
				}
				else {
					rs = MeasurementLevel.ratio;
				}
			}
			else {
				warnings.add(new ConversionMessage("Could not work out measurement level for variable " + var.getId(), ConversionMessage.SEVERITY_MINOR));
				rs = MeasurementLevel.nominal;
			}
		}
		return rs;
	}
	
	/* create array of distinct categories */
	private String[][] makeCategories(Source source, String[] names, VariableSpecification[] specs) throws VisualizationException {
		ArrayList<String>[] found = new ArrayList[names.length];
		boolean[] categoricals = getCategoricalFlag(names, source, specs);
		for (int i = 0; i < names.length; i++) {
			if (categoricals[i]) {
				found[i] = new ArrayList<String>();
			}
		}
		// Each pass opens a fresh iterator restricted to the named variables.
		Iterator<Row> rows = source.iterator(Arrays.asList(names));
		while (rows.hasNext()) {
			Row row = rows.next();
			for (int i = 0; i < names.length; i++) {
				if (categoricals[i]) {
					String val = row.getString(names[i]); 
					if (val != null && !found[i].contains(val)) {
						found[i].add(val);
					}
				}
			}
		}
		String[][] rs = new String[found.length][];
		for (int i = 0; i < rs.length; i++) {
			if (found[i] != null) {
				rs[i] = found[i].toArray(new String[found[i].size()]);
			}
		}
		return rs;
	}
	
	/* create array of field objects */
	private JSONArray makeField(String[] names, VariableSpecification[] specs, String[][] categories, Range[] ranges, SimpleDateFormat[] dateFormats) {
		String[] labels = variablesConverter.getLabels(dataSpec);
		JSONArray rs = BasicFactory.createSizedJSONArray(specs.length);
		for (int i = 0; i < names.length; i++) {
			JSONObject field = BasicFactory.createJSONObject();
			BasicFactory.put(field, "id", names[i]);
			BasicFactory.put(field, "label", labels[i]);
			if (categories[i] != null) {
				BasicFactory.put(field, "categories", toArray(categories[i], specs[i]));
			}
			if (ranges[i] != null) {
				BasicFactory.put(field, "min", ranges[i].getMin());
				BasicFactory.put(field, "max", ranges[i].getMax());
			}
			JSONObject format = getFormat(specs[i], dateFormats[i], field);
			if (format != null && !format.isEmpty()) {
				BasicFactory.put(field, "format", format);
			}
			BasicFactory.add(rs, field);
		}
		return rs;
	}
	
	/* set minima and maxima for axes */
	private Range[] makeRanges(Source source, String[] names, VariableSpecification[] specs, SimpleDateFormat[] dateInputs) throws VisualizationException {
		Range[] rs = new Range[names.length];
		boolean[] categoricals = getCategoricalFlag(names,source,specs);
		Iterator<Row> rows = source.iterator(Arrays.asList(names));
		while (rows.hasNext()) {
			Row row = rows.next();
			for (int i = 0; i < names.length; i++) {
				if (!categoricals[i]) {
					try {
						double val = row.getDouble(names[i]);
						if (!Double.isNaN(val)) {
							if(rs[i]==null){
								rs[i] = new Range(val, val);
							} else {
								rs[i] = rs[i].union(val);
							}
						}
					}
					catch (DataNotNumericException e) {
						String str = row.getString(names[i]);
						try {
							double val = convertTime(dateInputs[i], str, names[i]);
							if (!Double.isNaN(val)) {
								if (rs[i] == null) {
									rs[i] = new Range(val, val);
								} else {
									rs[i] = rs[i].union(val);
								}
							}
						} catch (ParseException e1) {
							warnings.add(new ConversionMessage("Error parsing date string " + str + "as " + dateInputs[i].toPattern() + ": " + e1.toString(), ConversionMessage.SEVERITY_MINOR));
						}
					}
				}
			}
		}
		return rs;
	}
	
	/*create table of cell values*/
	private JSONArray makeRows(Source source, String[][] categories, DateFormat[] dateFormats, String[] names,HashMap<String, Map<String, Integer>> categoriesMap) throws VisualizationException {
		setCategoriesMap(categories, names, categoriesMap);
		Iterator<Row> rows = source.iterator(Arrays.asList(names));
		JSONArray rs = BasicFactory.createSizedJSONArray(source.size());
		while (rows.hasNext()) {
			JSONArray row = BasicFactory.createSizedJSONArray(names.length);
			Row nextRow = rows.next();
			for (int i = 0; i < names.length; i++) {
				if (dateFormats[i] != null) {
					BasicFactory.add(row, dateToNumber(nextRow, names[i], dateFormats[i]));
				}
				else if (categoriesMap.get(names[i]) != null) {
					String val = nextRow.getString(names[i]);
					if (val == null) {
						BasicFactory.add(row, null);
					}
					else {
						// The index is the position in the category list: with categories
						// ["b","a"], the value "a" becomes 1.
						BasicFactory.add(row, categoriesMap.get(names[i]).get(val));
					}
				}
				else {
					double val = nextRow.getDouble(names[i]);
					if (Double.isNaN(val)) {
						BasicFactory.add(row, null);
					}
					else if ((int)val == val) {
						BasicFactory.add(row, (int)val);
					}
					else {
						BasicFactory.add(row, val);
					}
				}
			}
			BasicFactory.add(rs, row);
		}
		return rs;
	}
	
	/* maps categories to their index */
	private void setCategoriesMap(String[][] categories, String[] names,HashMap<String, Map<String, Integer>> categoriesMap) {
		for (int i = 0; i < names.length; i++) {
			HashMap<String, Integer> map = null;
			if (categories[i] != null) {
				map = new HashMap<String, Integer>();
				for (int j = 0; j < categories[i].length; j++) {
					map.put(categories[i][j], j);
				}
			}
			categoriesMap.put(names[i], map);
		}
	}
	
	/* makes a visualisation source */
	private Source makeSource() {
		Source src = null;
		try {
			if (dataSpec instanceof EmbeddedSourceSpecification) {
				src = Sources.makeEmbedded((EmbeddedSourceSpecification)dataSpec);
			}
		} catch (Exception e) {
			warnings.add(new ConversionMessage("Fatal error creating source " + dataSpec.getId() + ": " + e.toString(), ConversionMessage.SEVERITY_CRITICAL));
		}
		
		return src;
	}
	
	/** return the category labels as a JSON array, relabelled when every category has an entry */
	private JSONArray toArray(String[] arr, VariableSpecification var) {
		JSONArray rs = BasicFactory.createSizedJSONArray(arr.length);
		FormatSpecification fs = var.getDisplayFormatChild();
		if(fs != null){
			RelabelSpecification[] relabel = fs.getRelabeling();
			String[] newStrings = new String[arr.length];
			//if there is an entry for every category, set the new labels
			if(relabel.length >= arr.length){
				for (int i = 0; i < arr.length; i++) {
					for(RelabelSpecification r: relabel){
						if(r.getFrom().equals(arr[i])){
							newStrings[i] = r.getTo();
						}
					}
				}
				if(!Arrays.asList(newStrings).contains(null)){
					rs.addAll(Arrays.asList(newStrings));
				} else {
					rs.addAll(Arrays.asList(arr));
				}
			} else {
				rs.addAll(Arrays.asList(arr));
			}
		} else {
			rs.addAll(Arrays.asList(arr));
		}
		return rs;
	}
	
	/* creates a JSON object containing information about the format of a value*/
	public static JSONObject getFormat(VariableSpecification var, SimpleDateFormat dateInput, JSONObject field) {
		FormatSpecification spec = var.getDisplayFormatChild();
		if (spec == null) {
			//if no format was specified
			return null;
		}
		else {
			return getFormat(spec, dateInput, field);
		}
	}
	
	/**
	 * Numbers and dates are handled exclusively of each other. Without a date input, a numeric
	 * pattern is built: grouping on, minimum 1 and maximum 3 fraction digits give "###,###.0##"
	 * with the US separator. A maximum below the minimum is raised to it, so minimum 2 and maximum
	 * 1 give ".00". With a date input, a date pattern is written, and the field's "unit" is set
	 * when a field is given.
	 */
	public static JSONObject getFormat(FormatSpecification spec, SimpleDateFormat dateInput, JSONObject field) {
		JSONObject rs = BasicFactory.createJSONObject();
		// The spec's top-level locale, or US when it has none, only decides the decimal separator
		// character.
		Locale locale = spec.getTop().getLocale() != null ? spec.getTop().getLocale() : Locale.US;
		String str = spec.getPrefix();
		if (str != null) {
			BasicFactory.put(rs, "prefix", str);
		}
		str = spec.getSuffix();
		if (str != null) {
			BasicFactory.put(rs, "suffix", str);
		}
		Integer minDigits = spec.getMinimumFractionDigits();
		Integer maxDigits = spec.getMaximumFractionDigits();
		Boolean usegrouping = spec.getUseGrouping();
		DecimalFormatSymbols symb = new DecimalFormatSymbols(locale);
		if (dateInput == null) {
			StringBuilder pattern = new StringBuilder("###"); 
			if (usegrouping != null && usegrouping) {
				pattern.insert(0, "###,");
			}
			int min = minDigits != null ? minDigits : 0;
			int max = maxDigits != null ? Math.max(maxDigits, min) : min;
			if (max > 0) {
				pattern.append(symb.getDecimalSeparator());
				for (int i = 0; i < max; i++) {
					pattern.append(i < min ? '0' : '#');
				}
			}
			if (pattern.length() > 0) {
				BasicFactory.put(rs, "numericPattern", pattern.toString());
			}
		}
		if (dateInput != null) {
			Format format = new Format(spec, Locale.US, new DateBaseSynchronization(), null);
			BasicFactory.put(rs, "datePattern", format.getDatePattern());
			if(field!=null){
				BasicFactory.put(field, "unit", convertDateUnit(VizmlUtil.getVizDateUnit(spec)));
			}
		}
		return rs;
	}
	
	/* parses a date string and converts it to the date unit of the source variable */
	private double convertTime(DateFormat dateInput, String str, String sourceName) throws ParseException {
		VariableSpecification var = variablesConverter.getVarSpecBySourceName(sourceName);
		String unit = VizmlUtil.getVizDateUnit(var);
		//get the time since the epoch in milliseconds
		long time = dateInput.parse(str).getTime();
		return VizmlUtil.convertTimeByUnit(time,unit);
	}
	
	/* convert viz unit to live unit */
	private static String convertDateUnit(String vizUnit){
		String unit;
		if(vizUnit.equals(VizmlUtil.VIZ_DATEUNIT_DAYS)){
			unit = "date";
		} else {
			// all other units
			unit = "timestamp";
		}
		return unit;
	}
}
