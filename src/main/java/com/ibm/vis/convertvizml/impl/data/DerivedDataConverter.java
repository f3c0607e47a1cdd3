/*
 * Builds one JSON derived data source for a single chart element. The source is either a count
 * summary for histogram-like elements, or a regression or kernel smooth, an integrate for a mean,
 * or a normal distribution fit when the element has exactly one statistic. convert() picks the
 * type, then createADerivedSource assembles the id, type, either groups or inputs, the outputs and
 * a $ref to the data source of the first variable. Along the way it records role-to-field-id
 * pairs, plus "id" mapped to the source id, in a map that getOutputFieldMap returns, so read that
 * map only after convert().
 */
package com.ibm.vis.convertvizml.impl.data;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.ConversionMessage;
import com.ibm.vis.convertvizml.impl.VariablesConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.specification.data.DataSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.element.PointSpecification;
import com.spss.vis.specification.statistic.AggregateStatisticSpecification;
import com.spss.vis.specification.statistic.BinStatisticSpecification;
import com.spss.vis.specification.statistic.DistributionStatisticSpecification;
import com.spss.vis.specification.statistic.DistributionType;
import com.spss.vis.specification.statistic.SmoothMethodType;
import com.spss.vis.specification.statistic.SmoothStatisticSpecification;
import com.spss.vis.specification.statistic.StatisticSpecification;
import com.spss.vis.specification.statistic.SummaryStatisticSpecification;
import com.spss.vis.specification.statistic.SummaryType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is for creating the RAVE derived data section.
 * 
 */
public class DerivedDataConverter {
	public static final String INTEGRATE = "integrate";
	public static final String SMOOTH_REGRESSION = "smooth.regression";
	private static final String SMOOTH_KERNEL = "smooth.kernel";
	private static final String ORDER = "order";
	public static final String SUMMARY = "summary";
	private static final String DENSITY_KERNEL = "density.kernel";
	private static final String DISTRIBUTION_NORMAL = "distribution.normal";
	private final VariablesConverter variablesConverter;
	/**
	 * Keyed by role; its iteration order sets the order of inputs, outputs and groups, and its
	 * first entry supplies the data source reference.
	 */
	private Map<String, VariableSpecification> roleVarIdMap;
	private final ElementSpecification elemSpec;
	// key = output role or "id", value = field id or data source id
	private Map<String, String> dSourceOutputInfoMap = new HashMap<String, String>();
	/**
	 * Caller-owned list; convert appends a major-severity message when a lone statistic has no
	 * matching derived type.
	 */
	private final List<ConversionMessage> warnings;

	/**
	 * Stores the given references as they are; nothing is validated here, so a null or empty
	 * roleVarIdMap only fails later in convert().
	 */
	public DerivedDataConverter(ElementSpecification elemSpec, VariablesConverter variablesConverter, List<ConversionMessage> warnings,
			Map<String, VariableSpecification> roleVarIdMap) {
		this.elemSpec = elemSpec;
		this.variablesConverter = variablesConverter;
		this.warnings = warnings;
		this.roleVarIdMap = roleVarIdMap;
	}

	/**
	 * Convert histogram counts, smooth, mean integral and normal distribution to RAVE derived data
	 * 
	 * 
	 * @return
	 */
	public JSONObject convert() {
		// roleVarIdMap must hold at least one entry, because iterator().next() below throws
		// NoSuchElementException on an empty map.
		JSONObject dataSource = null;
		String type = null;
		String dSourceType = null;
		//use the first in VariableSpecification as source
		DataSpecification srcSpec = roleVarIdMap.entrySet().iterator().next().getValue().getSource();
		String srcRef = variablesConverter.getReference(srcSpec);
		// bin Element
		if (isHistogramElement(elemSpec)) {
			type = SUMMARY;
			dSourceType = "count";
			// "count" is passed as the summary function, which makes createADerivedSource build
			// groups instead of inputs.
			dataSource = createADerivedSource(type, srcRef, dSourceType);
		} else {
			//This converter only supports single statistic
			if (elemSpec.getStatistics().length == 1) {
				// Reached only with exactly one statistic; zero or several statistics return null
				// without any warning.
				StatisticSpecification stat = elemSpec.getStatistics()[0];
				if (stat instanceof SmoothStatisticSpecification) {
					SmoothMethodType method = ((SmoothStatisticSpecification) stat).getMethod();
					// LINEAR maps to "smooth.regression" and POLYNOMIAL to "smooth.kernel".
					if (method == SmoothMethodType.LINEAR)
						type = SMOOTH_REGRESSION;
					else if (method == SmoothMethodType.POLYNOMIAL)
						type = SMOOTH_KERNEL;
					else //any other method falls back to regression
						type = SMOOTH_REGRESSION;
				} else if (stat instanceof SummaryStatisticSpecification) {
					SummaryType summaryType = ((SummaryStatisticSpecification)stat).getMethod();
					// Summary methods other than MEAN leave type null, which leads to the warning
					// below.
					if (summaryType == SummaryType.MEAN) {
						type = INTEGRATE;
					}
				} else if (stat instanceof DistributionStatisticSpecification) {
					DistributionStatisticSpecification distributionSpec = (DistributionStatisticSpecification) stat;
					if (distributionSpec.getDistributionType() == DistributionType.NORMAL) {
						type = DISTRIBUTION_NORMAL;
					}
				}
				if (type != null) {
					// A null summary function selects the input branch, so each role becomes an
					// input field reference.
					dataSource = createADerivedSource(type, srcRef, null);
				} else {
					String msg = "With Statistics "+ stat.getClass() +" but cannot be supported by this converter!";
					warnings.add(new ConversionMessage(msg, ConversionMessage.SEVERITY_MAJOR));
				}
			}
		}
		return dataSource;
	}

	public Map<String, String> getOutputFieldMap() {
		return dSourceOutputInfoMap;
	}

	/**
	 * True only for a non-point element whose descendants include both a bin and a summary
	 * statistic but no aggregate statistic; for example, bin plus summary is true, and adding an
	 * aggregate makes it false.
	 */
	private boolean isHistogramElement(ElementSpecification elem) {
		boolean isHistogram = false;
		if (elem == null || elem instanceof PointSpecification) {
			return false;
		}
		BinStatisticSpecification[] binStatSpecs = elem.findDescendantsOfType(BinStatisticSpecification.class);
		SummaryStatisticSpecification[] summaryStatSpecs = elem.findDescendantsOfType(SummaryStatisticSpecification.class);
		AggregateStatisticSpecification[] aggregateStatSpecs = elem.findDescendantsOfType(AggregateStatisticSpecification.class);
		if (binStatSpecs.length > 0 && summaryStatSpecs.length > 0 && aggregateStatSpecs.length == 0) {
			isHistogram = true;
		}
		return isHistogram;
	}

	/**
	 * the inputs, outputs and groups(input/output) properties
	 * 
	 * @param type
	 * @param srcRef
	 * @param summaryFunction
	 */
	private JSONObject createADerivedSource(String type, String srcRef, String summaryFunction) {
		JSONObject dataSource = BasicFactory.createJSONObject();
		String dSourceId = getDSourceId(type);
		BasicFactory.put(dataSource, "id", dSourceId);
		// Fields are recorded in the shared map as well as written to the JSON, so callers can
		// find the generated ids without reparsing the output.
		dSourceOutputInfoMap.put("id", dSourceId);
		BasicFactory.put(dataSource, "type", type);
		if(summaryFunction != null) {
			JSONArray groups = BasicFactory.createJSONArray();
			setGroups(groups, type, summaryFunction);
			if(!groups.isEmpty())
			BasicFactory.put(dataSource, "group",groups);
		} else {
			JSONArray inputArr = specifyInputs();
			if (!inputArr.isEmpty())
				BasicFactory.put(dataSource, "input", inputArr);
		}
		// Outputs are built after groups, so for a count summary the group field ids are already
		// in the map before the "y" entry is added.
		JSONArray outputArr = specifyOutputs(type, dSourceId, summaryFunction);
		if (!outputArr.isEmpty())
			BasicFactory.put(dataSource, "output", outputArr);
		JSONObject source = BasicFactory.createJSONObject();
		BasicFactory.put(source, "$ref", srcRef);
		BasicFactory.put(dataSource, "source", source);
		return dataSource;
	}

	/**
	 * The inputs properties
	 * 
	 * @return 
	 */
	private JSONArray specifyInputs() {
		JSONArray inputArr = BasicFactory.createJSONArray();
		// Adds one input per role entry; the "role" key is omitted when the map key is null.
		for (Iterator<Entry<String, VariableSpecification>> iter = roleVarIdMap.entrySet().iterator(); iter.hasNext();) {
			JSONObject input = BasicFactory.createJSONObject();
			Entry<String, VariableSpecification> entry = iter.next();
			String role = entry.getKey();
			VariableSpecification var = entry.getValue();
			JSONObject field = BasicFactory.createJSONObject();
			BasicFactory.put(field, "$ref", variablesConverter.getReference(var));
			BasicFactory.put(input, "field", field);
			if (role != null)
				BasicFactory.put(input, "role", role);
			BasicFactory.add(inputArr, input);
		}
		return inputArr;
	}

	/**
	 * The outputs properties
	 * @param type
	 * @param dSourceId
	 * @param summaryFunction
	 * @return
	 */
	private JSONArray specifyOutputs(String type, String dSourceId, String summaryFunction) {
		JSONArray outputArr = BasicFactory.createJSONArray();
		// With a summary function, every role yields an output with the same role "y", and the map
		// stores the function name (e.g. "count") under "y" rather than the generated field id.
		for (Iterator<Entry<String, VariableSpecification>> iter = roleVarIdMap.entrySet().iterator(); iter.hasNext();) {
			JSONObject output = BasicFactory.createJSONObject();
			String role = iter.next().getKey();
			String fieldId;
			if (summaryFunction != null) {
				fieldId = variablesConverter.getID("", summaryFunction);
			} else {
				fieldId = getRoleNewId(dSourceId, role);
			}
			String outputRole = summaryFunction != null ? "y" : role;
			if(summaryFunction != null) {
				dSourceOutputInfoMap.put(outputRole, summaryFunction);
			}else {
				dSourceOutputInfoMap.put(outputRole, fieldId);
			}
			JSONObject field = BasicFactory.createJSONObject();
			BasicFactory.put(field, "id", fieldId);
			BasicFactory.put(output, "field", field);
			// A null role still produces a map entry under a null key, which HashMap permits, but
			// the JSON output gets no role.
			if (role != null) {
				BasicFactory.put(output, "role", outputRole);
			}
			if (summaryFunction != null) {
				JSONObject parameters = BasicFactory.createJSONObject();
				BasicFactory.put(parameters, "summaryFunction", summaryFunction);
				BasicFactory.put(output, "parameters", parameters);
			}
			BasicFactory.add(outputArr, output);
		}

		// The normal fit adds one extra "y" output after the per-role outputs, overwriting any "y"
		// entry already in the map.
		if (type.equals(DISTRIBUTION_NORMAL)) {
			JSONObject fitDistribution = BasicFactory.createJSONObject();
			JSONObject field = BasicFactory.createJSONObject();
			String role = "y";
			String fieldId = getRoleNewId(dSourceId, role);
			BasicFactory.put(field, "id" ,fieldId);
			dSourceOutputInfoMap.put(role, fieldId);
			BasicFactory.put(fitDistribution, "field", field);
			BasicFactory.put(fitDistribution, "role", role);
			BasicFactory.add(outputArr, fitDistribution);
		}
		return outputArr;
	}

	/**
	 * Prefixes the new id with the first character of the data source id; for example, if
	 * dSourceId starts with 'n', the result is "n" + getID("n", toNice(role)). An empty id throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getRoleNewId(String dSourceId, String role) {
		String prefix = String.valueOf(dSourceId.charAt(0));
		String id = variablesConverter.getID(prefix, variablesConverter.toNice(role));
		return prefix + id;
	}

	private void setGroups(JSONArray groupArr, String type, String summaryFunction) {
		// Only count summaries produce groups; any other type and function leave groupArr empty,
		// so no "group" key is written.
		if(type.equals(SUMMARY) && summaryFunction.equals("count")) {
			for (Iterator<Entry<String, VariableSpecification>> iterVar = roleVarIdMap.entrySet().iterator(); iterVar.hasNext();) {
				JSONObject group = BasicFactory.createJSONObject();
				Entry<String, VariableSpecification> entry = iterVar.next();
				VariableSpecification varSpec=entry.getValue();
				String varId=variablesConverter.getReference(varSpec);
				String attributeName = entry.getKey();
				// A role named "id" is skipped so it cannot overwrite the data source id recorded
				// under "id".
				if(attributeName.equals("id"))
					continue;
				JSONObject input = BasicFactory.createJSONObject();
				input.put("$ref",varId);
				BasicFactory.put(group, "input",input);
				JSONObject output = BasicFactory.createJSONObject();
				// The output field id is built from the variable reference minus its first
				// character.
				String fieldId = variablesConverter.getID("",varId.substring(1));
				output.put("id",fieldId);
				dSourceOutputInfoMap.put(attributeName, fieldId);
				JSONObject format = DataConverter.getFormat(varSpec,null, null);
				if (!format.isEmpty())
					BasicFactory.put(output, "format", format);
				BasicFactory.put(group, "output", output);
				groupArr.add(group);
			}
		}
	}

	/**
	 * DataSource ID
	 * 
	 * @param derivedType
	 * @return
	 */
	private String getDSourceId(String derivedType) {
		// Only the text after the first dot is kept, so "smooth.kernel" gives getID("", "kernel")
		// and "integrate" is used whole.
		String idString;
		int typeIdx = derivedType.indexOf('.');
		if (typeIdx >= 0) {
			idString = derivedType.substring(typeIdx + 1);
		} else {
			idString = derivedType;
		}
		return variablesConverter.getID("", idString);
	}

}
