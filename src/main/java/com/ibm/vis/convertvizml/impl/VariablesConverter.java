/*
 * Gives chart data sources and variables short unique reference ids for the JSON output and
 * answers lookups between specifications, ids, labels and source names. The constructor registers
 * data sources with prefix d and then variables with prefix f, through one shared set of used ids.
 * A source variable is registered only once per source object and source name, and later
 * duplicates resolve to that first entry. It also records, for each element with statistics
 * outside dot plots, the variable in each role. Category numbers, date formats and the output map
 * are stored from outside through setters and must be set before the lookups that read them.
 */
package com.ibm.vis.convertvizml.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.convertvizml.VizmlUtil;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.specification.GraphSpecification;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.aesthetic.AestheticSpecification;
import com.spss.vis.specification.aesthetic.ColorAestheticSpecification;
import com.spss.vis.specification.aesthetic.SizeAestheticSpecification;
import com.spss.vis.specification.data.DataSpecification;
import com.spss.vis.specification.data.ExpressionVariableSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.element.ElementSpecification;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariablesConverter {

    public static final String ROLE_X = "x";
    public static final String ROLE_Y = "y";
    public static final String ROLE_Z = "z";
    public static final String ID = "id";

    /**
     * Variables in the order they were registered, mapped to their ids. This order also indexes
     * dateInputs and sets the order of getSpecs results.
     */
    private final Map<Specification, ReferenceInfo> vars;
    private final Map<Specification, ReferenceInfo> sources;
    /**
     * Element specification mapped to a role name (x, y, z, color or size) and the variable
     * filling that role.
     */
    private final Map<Specification, Map<String, VariableSpecification>> elemWithStatVars;
    /**
     * Holds prefix plus short id, so the same short id can be used once under d and once under f.
     */
    private final Set<String> knownIDs = new HashSet<String>();
    private String[] sourceNames;
    private SimpleDateFormat[] dateInputs;
    /**
     * Variable name mapped to each category label's number.
     */
    private HashMap<String, Map<String, Integer>> categoriesMap = new HashMap<String, Map<String, Integer>>();
    private Map<Specification, Map<String, String>> dSourceOutputMap;

    /**
     * Sources are registered before variables, so any later step that relies on insertion order
     * sees that ordering.
     */
    public VariablesConverter(VisualizationSpecification vizSpec) {
        sources = new LinkedHashMap<Specification, ReferenceInfo>();
        vars = new LinkedHashMap<Specification, ReferenceInfo>();
        elemWithStatVars = new LinkedHashMap<Specification, Map<String, VariableSpecification>>();

        process(vizSpec.findDescendantsOfType(DataSpecification.class), sources, "d");
        process(vizSpec.findDescendantsOfType(VariableSpecification.class), vars, "f");
        processElements(vizSpec.findDescendantsOfType(ElementSpecification.class), elemWithStatVars);
    }

    public HashMap<String, Map<String, Integer>> getCategoriesMap() {
        return categoriesMap;
    }

    public void setCategoriesMap(HashMap<String, Map<String, Integer>> categoriesMap) {
        this.categoriesMap = categoriesMap;
    }

    /**
     * The result always has the same length as categories, with null for each category that has no
     * number.
     */
    public Number[] getCategoriesNums(final String varName, final String[] categories) {
        Number[] result = new Number[categories.length];
        for (int i = 0; i < categories.length; i++) {
            String curCategory = categories[i];
            result[i] = getCategoryNum(varName, curCategory);
        }
        return result;
    }

    /**
     * Returns null when the variable has no category map or the category is not in it.
     */
    public Number getCategoryNum(final String varName, final String category) {
        Number result = null;
        if (categoriesMap.get(varName) != null) {
            Map<String, Integer> curVarMap = categoriesMap.get(varName);
            result = curVarMap.get(category);
        }
        return result;
    }

    /**
     * Numbers are returned in the iteration order of the variable's map. The method returns null
     * rather than an empty array for an unknown variable.
     */
    public Number[] getAllCategoriesNums(String varName) {
        Number[] result = null;
        Map<String, Integer> curVarMap = categoriesMap.get(varName);

        if (curVarMap == null)
            return result;

        result = new Number[curVarMap.size()];
        Iterator<Map.Entry<String, Integer>> it = curVarMap.entrySet().iterator();
        int counter = 0;
        Map.Entry<String, Integer> entry;
        while (it.hasNext()) {
            entry = it.next();
            result[counter] = entry.getValue();
            counter++;
        }
        return result;
    }

    /**
     * Finds, depth-first, the first $ref in the chart whose value is the id of a source variable.
     * It then points the chart's data key at that variable's data source. If no such reference
     * exists, the chart is left unchanged.
     */
    public void attachToData(final JSONObject chart) {
        final Map<Object, VariableSpecification> mapId2Spec = new HashMap<Object, VariableSpecification>();
        for (Map.Entry<Specification, ReferenceInfo> entry : vars.entrySet()) {
            mapId2Spec.put(entry.getValue().newID, (VariableSpecification) entry.getKey());
        }
        final SourceVariableSpecification someVar = searchForReference(chart, mapId2Spec);
        if (someVar != null) {
            JSONObject refObj = BasicFactory.createJSONObject();
            BasicFactory.put(refObj, "$ref", getReference(someVar.getSource()));
            BasicFactory.put(chart, "data", refObj);
        }
    }

    /**
     * Matches the specification's original id, not the generated one. It throws rather than
     * returning null when nothing matches.
     */
    public VariableSpecification getByID(String id) {
        for (Specification spec : vars.keySet()) {
            if (id.equals(spec.getId())) {
                return (VariableSpecification) spec;
            }
        }
        throw new IllegalArgumentException("Cannot find variable spec " + id);
    }

    /**
     * Matches the prefixed id, such as fSales, not the short form.
     */
    public VariableSpecification getByNewID(String id) {
        for (Map.Entry<Specification, ReferenceInfo> entry : vars.entrySet()) {
            if (entry.getValue().newID.equals(id)) {
                return (VariableSpecification) entry.getKey();
            }
        }
        throw new IllegalArgumentException("Cannot find variable spec " + id);
    }

    public ReferenceInfo getSourceReferenceInfo(DataSpecification dspec) {
        return sources.get(dspec);
    }

    /**
     * Each label falls back in order: the variable's label, then its source name, then its
     * original id.
     */
    public String[] getLabels(DataSpecification dataSource) {
        VariableSpecification[] specs = getSpecs(dataSource);
        String[] result = new String[specs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = specs[i].getLabel();
            if ((result[i] == null) && (specs[i] instanceof SourceVariableSpecification)) {
                result[i] = ((SourceVariableSpecification) specs[i]).getSourceName();
            }
            if (result[i] == null) {
                result[i] = specs[i].getId();
            }
        }
        return result;
    }

    /**
     * A duplicate source variable skipped during registration is not a key in vars, so it is
     * resolved through the first registered variable with the same source and source name.
     */
    public String getReference(VariableSpecification varSpec) {
        String res;
        if (vars.get(varSpec) != null) {
            res = vars.get(varSpec).newID;
        } else {
            Specification refVar = getRefVarInMap(vars, varSpec);
            res = vars.get(refVar).newID;
        }
        return res;
    }

    public String getReference(DataSpecification dataSpec) {
        return sources.get(dataSpec).newID;
    }

    /**
     * Direct map lookup is enough here because getSpecs returns only registered keys.
     */
    public String[] getReferences(DataSpecification dataSource) {
        VariableSpecification[] specs = getSpecs(dataSource);
        String[] result = new String[specs.length];
        for (int i = 0; i < result.length; i++) {
            VariableSpecification vspec = specs[i];
            result[i] = (vars.get(vspec)).newID;
        }
        return result;
    }

    /**
     * The cast holds because getSpecs returns only source variables. The result is also kept in
     * sourceNames.
     */
    public String[] getSourceNames(DataSpecification dataSource) {
        VariableSpecification[] specs = getSpecs(dataSource);
        String[] result = new String[specs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((SourceVariableSpecification) specs[i]).getSourceName();
        }
        sourceNames = result;
        return result;
    }

    /**
     * @param dataSource a DataSpecification for which the corresponding VariableSpecification have to be found
     * @return an array of VariableSpecification corresponding to the DataSpecification
     */
    public VariableSpecification[] getSpecs(DataSpecification dataSource) {
        List<VariableSpecification> lst = new LinkedList<VariableSpecification>();
        for (Specification spec : vars.keySet()) {
            if (spec instanceof SourceVariableSpecification) {
                SourceVariableSpecification svs = (SourceVariableSpecification) spec;
                // Uses equals on the source, while registration compares sources by identity.
                // Names already collected are skipped, so each source name appears once, and in
                // registration order.
                if (svs.getSource().equals(dataSource)) {
                    boolean found = false;
                    for (VariableSpecification cspec : lst) {
                        SourceVariableSpecification ssvs = (SourceVariableSpecification) cspec;
                        if (ssvs.getSourceName().equals(svs.getSourceName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        lst.add(svs);
                }
            }
        }
        VariableSpecification[] result = new VariableSpecification[lst.size()];
        return lst.toArray(result);
    }

    /**
     * @param sourceName a variable name
     * @return a VariableSpecification corresponding to the variable name
     */
    public VariableSpecification getVarSpecBySourceName(String sourceName) {
        VariableSpecification result = null;
        for (Specification spec : vars.keySet()) {
            if (spec instanceof SourceVariableSpecification) {
                SourceVariableSpecification svs = (SourceVariableSpecification) spec;
                if (sourceName.equals(svs.getSourceName())) {
                    result = (VariableSpecification) spec;
                    break;
                }
            }
        }
        return result;
    }

    public Map<Specification, Map<String, VariableSpecification>> getElemWithStatVars() {
        return elemWithStatVars;
    }

    public Map<Specification, Map<String, String>> getDSourceOutputMap() {
        return dSourceOutputMap;
    }

    public void setDSourceOutputMap(Map<Specification, Map<String, String>> dSourceOutputMap) {
        this.dSourceOutputMap = dSourceOutputMap;
    }

    /**
     * Returns the id itself if prefix plus id is unused, otherwise the first free numbered form.
     * For example, a third "Sales" under prefix f gives "Sales2" after "Sales" and "Sales1". The
     * id is recorded as used either way. Once suffixes 1 to 999 are all taken, it throws.
     */
    public String getID(String prefix, String id) {
        if (!knownIDs.contains(prefix + id)) {
            knownIDs.add(prefix + id);
            return id;
        }
        for (int suffix = 1; suffix < 1000; suffix++) {
            String idN = id + suffix;
            if (!knownIDs.contains(prefix + idN)) {
                knownIDs.add(prefix + idN);
                return idN;
            }
        }
        throw new IllegalStateException("Too many similar ids");
    }

    public void setDateInputs(SimpleDateFormat[] dateInputs) {
        this.dateInputs = dateInputs;
    }

    /**
     * Returns the format at the variable's position in registration order, comparing by identity.
     * The dateInputs array must be in that same order. A variable that is not a key, such as a
     * skipped duplicate, gives null.
     */
    public SimpleDateFormat getDateInput(VariableSpecification variable) {
        int counter = 0;
        for (Specification spec : vars.keySet()) {
            if (variable == spec) {
                return dateInputs[counter];
            }
            counter++;
        }
        return null;
    }

    private void process(Specification[] specs, Map<Specification, ReferenceInfo> map, String prefix) {
        for (Specification spec : specs) {
            // getRefVarInMap only ever matches source variables, so every other specification,
            // including each data source, is registered.
            if (getRefVarInMap(map, spec) == null) { // this variable is not in map
                String newID = getID(prefix, toNice(spec.getId()));
                // ReferenceInfo keeps the short id and builds the prefixed one. For example,
                // prefix f with "Sales1" gives "fSales1".
                map.put(spec, new ReferenceInfo(spec.getId(), newID, prefix));
            }
        }
    }

    /**
     * @param map an map of variables
     * @param spec a specification of variable to be checked
     * @return a reference on variable from map if the variable is presented in the map or 'null' otherwise
     */
    private Specification getRefVarInMap(Map<Specification, ReferenceInfo> map, Specification spec) {
        Specification refToEquals = null;
        for (Specification keySpec : map.keySet()) {
            // A match needs both specifications to be source variables with the very same source
            // object and equal source names.
            if ((keySpec instanceof SourceVariableSpecification) && (spec instanceof SourceVariableSpecification)) {
                SourceVariableSpecification keyVarSpec = (SourceVariableSpecification) keySpec;
                SourceVariableSpecification varSpec = (SourceVariableSpecification) spec;
                String keyVarSpecName = keyVarSpec.getSourceName();
                String varSpecName = varSpec.getSourceName();
                if ((keyVarSpec.getSource() == varSpec.getSource()) && keyVarSpecName.equals(varSpecName)) {
                    refToEquals = keySpec;
                    break;
                }
            }
        }
        return refToEquals;
    }

    private void processElements(Specification[] elements, Map<Specification, Map<String, VariableSpecification>> map) {
        for (int i = 0; i < elements.length; i++) {
            Specification elSpec = elements[i];
            if (elSpec instanceof ElementSpecification) {
                ElementSpecification elem = (ElementSpecification) elSpec;
                GraphSpecification graph = elSpec.findAncestorOfType(GraphSpecification.class);
                boolean dotPlotChart = VizmlUtil.isDotPlotChart(graph);
                // Elements with no statistics, or inside a dot plot graph, get no entry.
                if ((elem.getStatistics().length != 0) && (!dotPlotChart)) {
                    Map<String, VariableSpecification> roleVarMap = new HashMap<String, VariableSpecification>();
                    VariableSpecification x = elem.getX();
                    // An element whose x is an expression variable gets no entry at all, even if
                    // it has y, z or aesthetics.
                    if ((x instanceof ExpressionVariableSpecification)) {
                        // TODO 'x' is ExpressionVariableSpecification. Can the statistics have ExpressionVariableSpecification as 'x'?
                    } else {
                        if (x != null) {
                            roleVarMap.put(ROLE_X, x);
                        }
                        VariableSpecification y = elem.getY();
                        if (y != null) {
                            roleVarMap.put(ROLE_Y, y);
                        }

                        VariableSpecification z = elem.getZ();
                        if (z != null) {
                            roleVarMap.put(ROLE_Z, z);
                        }

                        AestheticSpecification[] aestSpecs = elem.getAestheticSpecifications();
                        // Only colour and size aesthetics are recorded, and a later aesthetic of
                        // the same kind replaces an earlier one. The variable is stored even if it
                        // is null.
                        for (AestheticSpecification aestSpec : aestSpecs) {
                            String key = null;
                            if (aestSpec instanceof ColorAestheticSpecification) {
                                key = "color";
                            } else if (aestSpec instanceof SizeAestheticSpecification) {
                                key = "size";
                            }
                            if (key != null) {
                                roleVarMap.put(key, aestSpec.getVariable());
                            }
                        }
                        map.put(elSpec, roleVarMap);
                    }
                }
            }
        }
    }

    /**
     * Checks an object's own $ref before searching its nested values and array items. A $ref that
     * maps to no variable, or to a non-source variable, does not stop the search.
     */
    private SourceVariableSpecification searchForReference(JSONArtifact chart,
                                                           Map<? extends Object, VariableSpecification> mapId2Spec) {
        if (chart instanceof JSONObject) {
            final JSONObject jobj = (JSONObject) chart;
            final Object ref = BasicFactory.getItem(jobj, "$ref");
            if (ref != null) {
                VariableSpecification vs = mapId2Spec.get(ref);
                if (vs instanceof SourceVariableSpecification) {
                    return (SourceVariableSpecification) vs;
                }
            }
            for (Object nested : jobj.values()) {
                if (nested instanceof JSONArtifact) {
                    SourceVariableSpecification v = searchForReference((JSONArtifact) nested, mapId2Spec);
                    if (v != null) {
                        return v;
                    }
                }
            }
        } else if (chart instanceof JSONArray) {
            final JSONArray jarr = (JSONArray) chart;
            for (Object nested : jarr) {
                if (nested instanceof JSONArtifact) {
                    SourceVariableSpecification v = searchForReference((JSONArtifact) nested, mapId2Spec);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keep only letters, with the first one upper-cased
     */
    public String toNice(String oldID) {
        // For example, "my_var 2" becomes "Myvar": digits, spaces and punctuation are dropped, and
        // only the first kept letter is upper-cased.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < oldID.length(); i++) {
            char ch = oldID.charAt(i);
            if (Character.isLetter(ch)) {
                if (sb.length() == 0) {
                    sb.append(Character.toUpperCase(ch));
                } else {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Holds the original id, the short unique id and the prefixed id used in $ref values. It can
     * only be built by this converter.
     */
    public static final class ReferenceInfo {

        private final String originalID;
        private final String shortNewID;
        private final String newID;

        private ReferenceInfo(String originalID, String shortNewID, String prefix) {
            this.originalID = originalID;
            this.shortNewID = shortNewID;
            this.newID = prefix + shortNewID;
        }

        @Override
        public String toString() {
            return "ReferenceInfo{"
                    + "originalID='" + originalID + '\''
                    + ", shortNewID='" + shortNewID + '\''
                    + ", newID='" + newID + '\''
                    + '}';
        }
    }

}
