/*
 * Builds small VizML charts around an embedded CSV source and converts each with
 * VizJSONConverter.convertFromXml. The result is read back as nested maps and lists to check field
 * ids, labels, categories, min and max, formats, how cells are encoded in rows, the derived
 * sources that statistics add, and the span a data-driven y scale gets. chart() wraps every case
 * in the same two-dimension graph, and convert() fails the test when no chart comes back. The
 * small cast helpers walk the structure and fail with a message when an array is missing.
 */
package com.ibm.vis.convertvizml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The data sources, derived sources and data-driven scales of charts converted through VizJSONConverter. */
class DataConversionTest {
    /**
     * The repeated b makes the categories come out as b, then a. The empty Weight cell in the
     * second row and the empty Age cell in the third row test null cells and min/max that skip
     * gaps.
     */
    private static final String PEOPLE = """
            Name,Age,Weight
            b,30,1.5
            a,47,
            b,,2
            """;
    /**
     * Name relabels both of its values, Age has an empty format, and Weight has a currency prefix
     * with two fraction digits and grouping, which the test expects as the numeric pattern
     * ###,###.00.
     */
    private static final String PEOPLE_VARIABLES =
            "<sourceVariable id='name' source='src' sourceName='Name' label='Person'>"
            + "<format><relabel from='a' to='Alpha'/><relabel from='b' to='Beta'/></format></sourceVariable>"
            + "<sourceVariable id='age' source='src' sourceName='Age'><format/></sourceVariable>"
            + "<sourceVariable id='weight' source='src' sourceName='Weight'>"
            + "<format prefix='$' minimumFractionDigits='2' useGrouping='true'/></sourceVariable>";
    /**
     * When is out of order, so min and max come from different rows; the second row has no Stamp,
     * so its cell is null and Stamp has a single value.
     */
    private static final String DATES = """
            When,Stamp
            2020-01-11,2020-01-01 06
            2020-01-01,
            """;
    private static final String DAY_FORMAT = "<format baseFormat='date' showDay='true'/>";

    @Test
    void dataSourceGivesItsFieldsAndRowsWithMissingCellsAsNull() {
        // The embedded source's id is its XML id with a d prefix and a capital: src becomes dSrc;
        // fields follow the same rule with f, so name becomes fName.
        Map<String, Object> source = firstSource(convert(chart(PEOPLE, PEOPLE_VARIABLES, "<interval x='name' y='age'/>")));
        assertEquals("dSrc", source.get("id"));

        Map<String, Object> name = field(source, "fName");
        assertEquals("Person", name.get("label"));
        // Categories keep the order of first appearance, b before a, and are shown through their
        // relabels.
        assertEquals(List.of("Beta", "Alpha"), list(name.get("categories")));
        // as many relabels as categories, but not one for each: the categories as they are
        Map<String, Object> partly = field(firstSource(convert(chart(PEOPLE, PEOPLE_VARIABLES.replace("from='b' to='Beta'",
                "from='c' to='Gamma'"), "<interval x='name' y='age'/>"))), "fName");
        assertEquals(List.of("b", "a"), list(partly.get("categories")));
        // A categorical field gets no min or max.
        assertNull(name.get("min"));

        Map<String, Object> age = field(source, "fAge");
        assertEquals("Age", age.get("label"));
        assertNull(age.get("categories"));
        // The empty Age cell is skipped, so the range is just 30 to 47.
        assertEquals(30.0, age.get("min"));
        assertEquals(47.0, age.get("max"));

        Map<String, Object> weight = field(source, "fWeight");
        assertEquals(1.5, weight.get("min"));
        assertEquals(2.0, weight.get("max"));
        Map<String, Object> format = map(weight.get("format"));
        assertEquals("$", format.get("prefix"));
        // Two minimum fraction digits give the .00, and useGrouping gives the ###,### grouping.
        assertEquals("###,###.00", format.get("numericPattern"));

        // Each categorical cell becomes its category index (b is 0, a is 1), numbers stay as
        // parsed (1.5 as a double, 30 and 2 as integers), and empty cells become null.
        assertEquals(List.of(
                Arrays.asList(0, 30, 1.5),
                Arrays.asList(1, 47, null),
                Arrays.asList(0, null, 2)), rows(source));
    }

    @Test
    void dateVariableGivesItsPatternUnitAndRowsInThatUnit() {
        String variables = "<sourceVariable id='When' source='src' sourceName='When' inputDateFormatPattern='yyyy-MM-dd'>"
                + DAY_FORMAT + "</sourceVariable>"
                + "<sourceVariable id='Stamp' source='src' sourceName='Stamp' inputDateFormatPattern='yyyy-MM-dd HH'>"
                + "<format baseFormat='dateTime' showDay='true' showHour='true'/></sourceVariable>";
        // A date format gives the unit date with values counted in days; the dateTime format that
        // shows hours gives the unit timestamp with values counted in hours, so 18262 days plus 6
        // hours is 18262 * 24 + 6 = 438294.
        Map<String, Object> source = firstSource(convert(chart(DATES, variables, "<interval x='When' y='Stamp'/>")));

        Map<String, Object> when = field(source, "fWhen");
        assertEquals("yyyy-MM-dd", map(when.get("format")).get("datePattern"));
        assertEquals("date", when.get("unit"));
        assertEquals(18262.0, when.get("min")); // 2020-01-01 in days since 1970
        // The first row's When lies ten days after the second row's, 18262 + 10 = 18272, so the
        // maximum comes from the first row.
        assertEquals(18272.0, when.get("max"));

        Map<String, Object> stamp = field(source, "fStamp");
        assertEquals("yyyy-MM-dd HH", map(stamp.get("format")).get("datePattern"));
        assertEquals("timestamp", stamp.get("unit"));
        assertEquals(18262.0 * 24 + 6, stamp.get("min")); // in hours
        // Only one Stamp cell is filled, so min and max are the same number.
        assertEquals(18262.0 * 24 + 6, stamp.get("max"));

        // Rows keep the file's order, and the missing Stamp becomes null.
        assertEquals(List.of(
                Arrays.asList(18272.0, 18262.0 * 24 + 6),
                Arrays.asList(18262.0, null)), rows(source));
    }

    @Test
    void dateVariableWhoseIdIsNotItsColumnNameConverts() {
        // The variable id day differs from the column name When: the field takes its id from the
        // variable (fDay), while the cells are still read from the When column.
        String variables = "<sourceVariable id='day' source='src' sourceName='When' inputDateFormatPattern='yyyy-MM-dd'>"
                + DAY_FORMAT + "</sourceVariable>";
        Map<String, Object> source = firstSource(convert(chart("When\n2020-01-11\n2020-01-01\n", variables,
                "<interval x='day'/>")));
        Map<String, Object> day = field(source, "fDay");
        assertEquals("yyyy-MM-dd", map(day.get("format")).get("datePattern"));
        assertEquals(List.of(List.of(18272.0), List.of(18262.0)), rows(source));
    }

    @Test
    void categoricalVariableWithoutFormatListsItsCategoriesInRowIndexOrder() {
        // Fruit is marked categorical through the attribute alone, with no format element.
        String variables = "<sourceVariable id='fruit' source='src' sourceName='Fruit' categorical='true'/>"
                + "<sourceVariable id='count' source='src' sourceName='Count'/>";
        Map<String, Object> source = firstSource(convert(chart("Fruit,Count\npear,3\napple,5\npear,2\nfig,1\n",
                variables, "<interval x='fruit' y='count'/>")));
        assertEquals(List.of("pear", "apple", "fig"), list(field(source, "fFruit").get("categories")));
        // pear is 0, apple is 1 and fig is 2 by first appearance, so the four rows give 0, 1, 0,
        // 2.
        assertEquals(List.of(0, 1, 0, 2), column(rows(source), 0));
    }

    @Test
    void eachHandledStatisticGivesItsDerivedSourceAndAnUnsupportedOneGivesNull() {
        // histogram: bin + count summary, grouped by the binned variable
        JSONObject histogram = convert(chart(PEOPLE, PEOPLE_VARIABLES,
                "<interval x='age'><summaryStatistic method='count'/><binStatistic/></interval>"));
        // The summary refers back to the embedded source dSrc, groups by the binned field fAge and
        // puts the count on the y role; the element then takes its data from the summary's id
        // instead of the embedded source.
        Map<String, Object> summary = derivedSource(histogram);
        assertEquals("summary", summary.get("type"));
        assertEquals("dSrc", map(summary.get("source")).get("$ref"));
        Map<String, Object> group = map(list(summary.get("group")).get(0));
        assertEquals("fAge", map(group.get("input")).get("$ref"));
        Map<String, Object> count = map(list(summary.get("output")).get(0));
        assertEquals("count", map(count.get("parameters")).get("summaryFunction"));
        assertEquals("y", count.get("role"));
        assertEquals(summary.get("id"), elementDataRef(histogram));

        // A linear smooth becomes a smooth.regression source that takes both the x and the y field
        // as inputs.
        JSONObject smooth = convert(chart(PEOPLE, PEOPLE_VARIABLES,
                "<line x='age' y='weight'><smoothStatistic method='linear'/></line>"));
        Map<String, Object> regression = derivedSource(smooth);
        assertEquals("smooth.regression", regression.get("type"));
        assertEquals(Map.of("x", "fAge", "y", "fWeight"), inputs(regression));
        assertEquals(regression.get("id"), elementDataRef(smooth));

        // A mean summary with no bin becomes an integrate source over x and y, not a summary
        // source.
        JSONObject mean = convert(chart(PEOPLE, PEOPLE_VARIABLES,
                "<interval x='name' y='age'><summaryStatistic method='mean'/></interval>"));
        Map<String, Object> integrate = derivedSource(mean);
        assertEquals("integrate", integrate.get("type"));
        assertEquals(Map.of("x", "fName", "y", "fAge"), inputs(integrate));

        // A normal distribution takes only the x field, yet outputs both an x and a y role.
        Map<String, Object> normal = derivedSource(convert(chart(PEOPLE, PEOPLE_VARIABLES,
                "<line x='age'><distributionStatistic distributionType='normal'/></line>")));
        assertEquals("distribution.normal", normal.get("type"));
        assertEquals(Map.of("x", "fAge"), inputs(normal));
        List<Object> roles = new ArrayList<Object>();
        for (Object output : list(normal.get("output"))) {
            roles.add(map(output).get("role"));
        }
        assertEquals(List.of("x", "y"), roles); // the fitted curve's y beside the input's x

        // A summary method with no mapping makes convertFromXml return null for the whole chart;
        // the statistic is not just dropped.
        assertNull(VizJSONConverter.convertFromXml(chart(PEOPLE, PEOPLE_VARIABLES,
                "<interval x='name' y='age'><summaryStatistic method='range'/></interval>")));
    }

    @Test
    void axisWithScaleAndMajorTicksGivesSpanAndTickDeltaFromTheData() {
        // The data's min and max widen to a span on round numbers with an evenly spaced tick step:
        // 3 to 47 becomes 0 to 50 in steps of 10, and 120 to 1870 becomes 0 to 2000 in steps of
        // 500.
        assertEquals(List.of(0.0, 50.0, 10.0), yScale("3", "47", "20"));
        assertEquals(List.of(0.0, 2000.0, 500.0), yScale("120", "1870", "1000"));
        // ticks of 0.1 are not evenly spaced as doubles: no tickDelta
        assertEquals(Arrays.asList(0.1, 0.5, null), yScale("0.1", "0.5", "0.3"));
    }

    /** Min, max and tickDelta of the span of a y axis with a scale over the given Value column. */
    private static List<Object> yScale(String... values) {
        // Every value becomes one row of the single group g; for example, 3, 47 and 20 give a
        // header line, then g,3, g,47 and g,20.
        String data = "Group,Value\n" + "g," + String.join("\ng,", values) + "\n";
        String variables = "<sourceVariable id='group' source='src' sourceName='Group'/>"
                + "<sourceVariable id='value' source='src' sourceName='Value'/>";
        // The replace matches the exact markup chart() writes for its second dimension, adding
        // major ticks, a scale and an interval domain with a zero range. If chart() writes that
        // markup differently, nothing is replaced and the method ends in the AssertionError below.
        String xml = chart(data, variables, "<interval x='group' y='value'/>").replace(
                "<dimension><axis/></dimension></coordinates>",
                "<dimension><axis><majorTicks/></axis><scale/>"
                + "<intervalDomain><range min='0' max='0'/></intervalDomain></dimension></coordinates>");
        Map<String, Object> grammar = map(list(convert(xml).get("grammar")).get(0));
        // The first dimension whose scale has spans is taken, whatever its position in the JSON; a
        // dimension with no scale gives a null map and is skipped.
        for (Object dimension : list(map(grammar.get("coordinates")).get("dimensions"))) {
            Map<String, Object> scale = map(map(dimension).get("scale"));
            if (scale != null && scale.get("spans") != null) {
                Map<String, Object> span = map(list(scale.get("spans")).get(0));
                return Arrays.asList(span.get("min"), span.get("max"), span.get("tickDelta"));
            }
        }
        throw new AssertionError("no dimension with a span in " + grammar);
    }

    /** A chart of the embedded source 'src' with the variables and a graph of two dimensions around the element. */
    private static String chart(String data, String variables, String element) {
        // Every chart has exactly two dimensions with empty axes, around a graph with no id on its
        // element, and yScale relies on that markup.
        return "<visualization id='viz'><embeddedSource id='src'>" + data + "</embeddedSource>" + variables
                + "<graph id='graph'><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
                + element + "</graph></visualization>";
    }

    private static JSONObject convert(String xml) {
        // convertFromXml answers null when it refuses a chart, as it does for the range summary
        // above.
        JSONObject chart = VizJSONConverter.convertFromXml(xml);
        assertNotNull(chart, "the chart did not convert");
        return chart;
    }

    private static Map<String, Object> firstSource(JSONObject chart) {
        return map(list(chart.get("data")).get(0));
    }

    /** The one source after the embedded one. */
    private static Map<String, Object> derivedSource(JSONObject chart) {
        List<Object> data = list(chart.get("data"));
        // A statistic adds exactly one derived source, listed after the embedded one.
        assertEquals(2, data.size(), "embedded and derived source");
        return map(data.get(1));
    }

    private static Object elementDataRef(JSONObject chart) {
        Map<String, Object> grammar = map(list(chart.get("grammar")).get(0));
        // The first element's data reference names the source the element draws from.
        return map(map(list(grammar.get("elements")).get(0)).get("data")).get("$ref");
    }

    /** Input role to field reference. */
    private static Map<Object, Object> inputs(Map<String, Object> derived) {
        Map<Object, Object> inputs = new HashMap<Object, Object>();
        for (Object input : list(derived.get("input"))) {
            // Each input is keyed by its role and mapped to its field's $ref; if two inputs share
            // a role, the later one overwrites the earlier.
            inputs.put(map(input).get("role"), map(map(input).get("field")).get("$ref"));
        }
        return inputs;
    }

    private static Map<String, Object> field(Map<String, Object> source, String id) {
        for (Object field : list(source.get("fields"))) {
            // Fields are matched by id; a missing id fails with the whole source in the message.
            if (id.equals(map(field).get("id"))) {
                return map(field);
            }
        }
        throw new AssertionError("no field " + id + " in " + source);
    }

    private static List<List<Object>> rows(Map<String, Object> source) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (Object row : list(source.get("rows"))) {
            // Each row is copied into a plain list so it can be compared with List.of and
            // Arrays.asList values.
            rows.add(new ArrayList<Object>(list(row)));
        }
        return rows;
    }

    private static List<Object> column(List<List<Object>> rows, int index) {
        List<Object> column = new ArrayList<Object>();
        for (List<Object> row : rows) {
            column.add(row.get(index));
        }
        return column;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        // The cast is unchecked and lets null through, which yScale uses to skip dimensions that
        // have no scale.
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        // A missing array fails here with a message, not later with a NullPointerException.
        assertFalse(value == null, "missing array");
        return (List<Object>) value;
    }
}
