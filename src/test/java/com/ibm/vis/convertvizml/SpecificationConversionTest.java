/*
 * Converts whole VizML charts built on one five-row embedded source and reads the serialized JSON
 * back with Jackson's tree model. Most tests check one feature each: the example file's titles,
 * size and style; coordinate transforms and guides; clusters; axis ticks; legends; facets; and the
 * charts for which convertFromXml returns null. One test checks that the warning log records a
 * dropped footnote. Another checks that VisualizationConverter roots a relative file path at its
 * base directory. path() gives a missing node instead of null, so a wrong path shows up as empty
 * text or zero and fails an equality instead of throwing.
 */
package com.ibm.vis.convertvizml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.json.java.JSONObject;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.data.DelimitedFileSourceSpecification;

/** Conversions of whole VizML documents, through VizJSONConverter, of the chart features the reader carries. */
class SpecificationConversionTest {

    /** Two region/gender/year categories and a sales figure, with the graph's own parts and any top-level extras. */
    private static String chart(String extras, String graph) {
        // All three category columns are marked categorical; region's categories in order of first
        // appearance are North, South, East, West. The extras go before the graph, so styles,
        // label frames and legends sit at the top level of the visualization.
        return """
            <visualization>
              <embeddedSource id="data">region,gender,year,sales
            North,F,2020,120
            South,M,2020,95
            East,F,2021,143
            West,M,2021,78
            North,M,2021,110</embeddedSource>
              <sourceVariable id="region" source="data" sourceName="region" categorical="true"><format/></sourceVariable>
              <sourceVariable id="gender" source="data" sourceName="gender" categorical="true"><format/></sourceVariable>
              <sourceVariable id="year" source="data" sourceName="year" categorical="true"><format/></sourceVariable>
              <sourceVariable id="sales" source="data" sourceName="sales"/>
            """ + extras + "<graph>" + graph + "</graph></visualization>";
    }

    /**
     * The %s at the start of coordinates takes coordinate transforms, or nothing; the first
     * dimension is labelled Region and the second Sales.
     */
    private static final String AXES = "<coordinates>%s<dimension><axis><label><text>Region</text></label></axis></dimension>"
            + "<dimension><axis><label><text>Sales</text></label></axis></dimension></coordinates>";
    private static final String BARS = String.format(AXES, "") + "<interval x=\"region\" y=\"sales\"/>";

    private static JsonNode json(JSONObject converted) throws Exception {
        assertNotNull(converted, "the chart should convert");
        // The chart is checked as JSON text parsed again, so number types and key names are those
        // Jackson reads from the serialized output.
        return new ObjectMapper().readTree(converted.serialize(false));
    }

    private static JsonNode convert(String xml) throws Exception {
        return json(VizJSONConverter.convertFromXml(xml));
    }

    @Test
    void barChartExampleConverts() throws Exception {
        JsonNode chart = json(VizJSONConverter.convertFromXmlFile("examples/barchart.xml"));
        assertEquals("(C) Copyright IBM Corp. 2011", chart.path("copyright").asText());
        assertEquals("6.0", chart.path("version").asText());
        assertEquals(480.0, chart.path("size").path("width").asDouble());
        assertEquals(360.0, chart.path("size").path("height").asDouble());
        assertEquals(255, chart.path("style").path("fill").path("r").asInt());
        assertEquals("title", chart.path("titles").path(0).path("type").asText());
        assertEquals("Sales by region", chart.path("titles").path(0).path("content").path(0).asText());

        JsonNode grammar = chart.path("grammar").path(0);
        JsonNode dimensions = grammar.path("coordinates").path("dimensions");
        assertEquals(2, dimensions.size());
        // the converter puts the second (y) dimension first
        assertEquals("Sales", dimensions.path(0).path("axis").path(0).path("title").path(0).asText());
        assertEquals("Region", dimensions.path(1).path("axis").path(0).path("title").path(0).asText());

        JsonNode elements = grammar.path("elements");
        assertEquals(1, elements.size());
        JsonNode bars = elements.path(0);
        assertEquals("interval", bars.path("type").asText());
        // Positions follow the dimension order of the JSON, y first: the sales field comes before
        // the region field.
        assertEquals("fSales", bars.path("position").path(0).path("field").path("$ref").asText());
        assertEquals("fRegion", bars.path("position").path(1).path("field").path("$ref").asText());
        // The bars draw from the embedded source, whose rows hold the five CSV records without the
        // header.
        assertEquals(chart.path("data").path(0).path("id").asText(), bars.path("data").path("$ref").asText());
        assertEquals(5, chart.path("data").path(0).path("rows").size());
    }

    @Test
    void transformsAndGuidesConvert() throws Exception {
        // Three coordinate transforms are placed before the dimensions, and the interval adds a
        // stack through its position modifier.
        String transforms = "<transposeCoordinate/><reflectionCoordinate/><polarTransform startAngle=\"30\"/>";
        JsonNode grammar = convert(chart("", String.format(AXES, transforms)
                + "<interval x=\"region\" y=\"sales\" positionModifier=\"stack\"/>"
                + "<lineGuide y=\"100\"/><pointGuide x=\"East\" y=\"50\"/>")).path("grammar").path(0);

        JsonNode list = grammar.path("coordinates").path("transforms");
        // The element's stack comes first, then the coordinate transforms in document order.
        assertEquals(4, list.size());
        assertEquals("stack", list.path(0).path("type").asText());
        assertEquals("transpose", list.path(1).path("type").asText());
        assertEquals("reflect", list.path(2).path("type").asText());
        assertEquals("polar", list.path(3).path("type").asText());
        // A start angle of 30 in the XML appears as 120 in the polar parameters.
        assertEquals(120.0, list.path(3).path("polarParameters").path("startAngle").asDouble());

        JsonNode elements = grammar.path("elements");
        assertEquals(3, elements.size());
        JsonNode line = elements.path(1);
        assertEquals("line", line.path("type").asText());
        // The line guide gets its y as a constant value, kept as a string, and takes region as its
        // field for the other position.
        assertEquals("100", line.path("position").path(0).path("value").asText());
        assertEquals("fRegion", line.path("position").path(1).path("field").path("$ref").asText());
        JsonNode point = elements.path(2);
        assertEquals("point", point.path("type").asText());
        assertEquals("50", point.path("position").path(0).path("value").asText());
        // East is the third category of region
        assertEquals("2", point.path("position").path(1).path("value").asText());

        // a guide's y on a chart of one dimension has no axis to look up
        JsonNode guide = convert(chart("", "<coordinates><dimension><axis/></dimension></coordinates>"
                + "<point x=\"region\"/><lineGuide y=\"2\"/>"))
                .path("grammar").path(0).path("elements").path(1);
        // With one dimension, the guide's y value goes into the first position and the element's
        // region field into the second.
        assertEquals("2", guide.path("position").path(0).path("value").asText());
        assertEquals("fRegion", guide.path("position").path(1).path("field").path("$ref").asText());
    }

    @Test
    void clusterKeepsItsTransformAndOneDimension() throws Exception {
        // The %s in the coordinates tag lets a second system carry an id; the first dimension
        // clusters by gender, and the second has major ticks.
        String coordinates = "<coordinates%s><dimension clusterVariable=\"gender\"><axis/></dimension><dimension><axis><majorTicks/></axis></dimension></coordinates>";
        JsonNode stacked = convert(chart("", String.format(coordinates, "")
                + "<interval x=\"region\" y=\"sales\" positionModifier=\"stack\"/>")).path("grammar").path(0).path("coordinates");
        // The cluster transform is listed before the element's stack.
        assertEquals("cluster", stacked.path("transforms").path(0).path("type").asText());
        assertEquals("stack", stacked.path("transforms").path(1).path("type").asText());

        JsonNode twoSystems = convert(chart("", String.format(coordinates, "") + String.format(coordinates, " id=\"second\"")
                + "<interval x=\"region\" y=\"sales\"/>")).path("grammar").path(0).path("coordinates");
        // Two systems of two dimensions each must give three dimensions in all; the coordinates
        // are printed on failure.
        assertEquals(3, twoSystems.path("dimensions").size(), twoSystems.toString());
    }

    @Test
    void axisTicksAndCategoricalDomainConvertWithoutStyleOrVariable() throws Exception {
        // The x dimension has angled inside major ticks and a categorical domain with fixed
        // categories and a sort order, but no style element and no variable on the domain.
        String x = "<dimension><axis><majorTicks labelAngle=\"45\" position=\"inside\"/></axis>"
                + "<categoricalDomain><fixedCategory categories=\"East,North\"/><simpleSort categoryOrder=\"North,East\"/></categoricalDomain>"
                + "</dimension>";
        JsonNode xDimension = convert(chart("", "<coordinates>" + x + "<dimension><axis/></dimension></coordinates>"
                + "<interval x=\"region\" y=\"sales\"/>")).path("grammar").path(0).path("coordinates").path("dimensions").path(1);
        JsonNode axis = xDimension.path("axis").path(0);
        assertEquals(45.0, axis.path("tickStyle").path("angle").asDouble(), xDimension.toString());
        // Major ticks placed inside come out as end alignment of the axis marks.
        assertEquals("end", axis.path("markStyle").path("align").asText());
        // The categorical domain's categories are not written into the scale's span.
        assertTrue(xDimension.path("scale").path("spans").path(0).path("categories").isMissingNode(), xDimension.toString());
    }

    @Test
    void legendConverts() throws Exception {
        // The legend is fixed from 80% to 98% horizontally; its top and bottom are taken from
        // titleFrame, which is fixed at 2% and 10%.
        String extras = """
            <textStyle id="legendText" fontSize="9pt"/>
            <labelFrame id="titleFrame">
              <location part="top" method="fixed" fixedValue="2%"/>
              <location part="bottom" method="fixed" fixedValue="10%"/>
              <label labelPurpose="title"><text>Sales</text></label>
            </labelFrame>
            <legend tickTextStyle="legendText">
              <location part="left" method="fixed" fixedValue="80%"/>
              <location part="right" method="fixed" fixedValue="98%"/>
              <location part="top" method="same" attachedTo="titleFrame"/>
              <location part="bottom" method="same" attachedTo="titleFrame"/>
              <label><text>Gender</text></label>
              <legendTarget aesthetic="genderColor"/>
            </legend>
            """;
        JsonNode chart = convert(chart(extras, String.format(AXES, "")
                + "<interval x=\"region\" y=\"sales\"><colorAesthetic id=\"genderColor\" variable=\"gender\"/></interval>"));
        JsonNode legend = chart.path("legends").path(0);
        assertEquals("Gender", legend.path("title").path(0).asText());
        // The legend refers to the color aesthetic by the id colorAestheticID, not by the XML id
        // genderColor, and the element's color uses the same id.
        assertEquals("colorAestheticID", legend.path("aesthetics").path(0).path("aesthetic").path("$ref").asText());
        // The width is 98 - 80 = 18%, and the height is 10 - 2 = 8%, from the locations copied
        // from titleFrame.
        assertEquals("18%", legend.path("location").path("width").asText());
        assertEquals("8%", legend.path("location").path("height").asText());
        // The legend's tickTextStyle reference resolves to the legendText style, so its labels
        // take that style's font size.
        assertEquals("9pt", legend.path("labelStyle").path("font").path("size").asText());
        JsonNode color = chart.path("grammar").path(0).path("elements").path(0).path("color").path(0);
        assertEquals("colorAestheticID", color.path("id").asText());
        assertEquals("fGender", color.path("field").path("$ref").asText());
    }

    @Test
    void facetedChartConverts() throws Exception {
        // Facets cross region and year, and each facet level gets an axis title; the second
        // level's axis is on the opposite side.
        String facets = """
            <faceting><cross><variableReference reference="region"/><variableReference reference="year"/></cross></faceting>
            <facetLayout>
              <facetLevel level="1"><axis><label><text>Region panels</text></label></axis></facetLevel>
              <facetLevel level="2"><axis opposite="true"><label><text>Year panels</text></label></axis></facetLevel>
            </facetLayout>
            """;
        JsonNode facet = convert(chart("", facets + String.format(AXES, "") + "<interval x=\"gender\" y=\"sales\"/>"))
                .path("grammar").path(0).path("facet");
        assertEquals("panel", facet.path("method").asText());
        JsonNode fields = facet.path("fields");
        assertEquals(2, fields.size());
        // operands from right to left
        assertEquals("fYear", fields.path(0).path("field").path("$ref").asText());
        assertEquals("Year panels", fields.path(0).path("axis").path("title").path(0).asText());
        assertTrue(fields.path(0).path("axis").path("opposite").asBoolean());
        assertEquals("fRegion", fields.path(1).path("field").path("$ref").asText());
        assertEquals("Region panels", fields.path(1).path("axis").path("title").path(0).asText());
        // The shared axes are compared as compact JSON text.
        assertEquals("[1,0]", facet.path("sharedAxes").toString());
    }

    @Test
    void chartsTheConverterCannotDrawAreRefused() throws Exception {
        // Each pair differs in one feature: a third dimension, an expression variable used as x,
        // faceting by gender on a colored chart, or a schema element in place of the bars.
        String third = "<dimension><axis/></dimension>";
        String threeD = "<coordinates><dimension><axis/></dimension><dimension><axis/></dimension>%s</coordinates>"
                + "<interval x=\"region\" y=\"sales\" z=\"%s\"/>";
        String splom = "<expressionVariable id=\"matrix\" source=\"data\" expression=\"region+sales/2\"/>";
        String pyramid = "<faceting><cross><variableReference reference=\"gender\"/></cross></faceting>";
        String colored = String.format(AXES, "") + "<interval x=\"region\" y=\"sales\"><colorAesthetic variable=\"gender\"/></interval>";
        String[][] refusedAndConverting = {
            { chart("", String.format(threeD, third, "year")), chart("", String.format(threeD, "", "year")) },
            { chart(splom, String.format(AXES, "") + "<point x=\"matrix\" y=\"sales\"/>"),
              chart(splom, String.format(AXES, "") + "<point x=\"region\" y=\"sales\"/>") },
            { chart("", pyramid + colored), chart("", colored) },
            { chart("", String.format(AXES, "") + "<schema x=\"region\" y=\"sales\"/>"), chart("", BARS) },
        };
        // The first chart of each pair must be refused and the second must convert, so the refusal
        // comes from the feature that differs.
        for (String[] pair : refusedAndConverting) {
            assertNull(VizJSONConverter.convertFromXml(pair[0]), pair[0]);
            assertNotNull(VizJSONConverter.convertFromXml(pair[1]), pair[1]);
        }
    }

    @Test
    void severeWarningRefusesButFootnoteIsDroppedAndLogged() throws Exception {
        String titles = """
            <labelFrame><label labelPurpose="title"><text>Sales</text></label></labelFrame>
            <labelFrame><label labelPurpose="footnote"><text>Source: survey</text></label></labelFrame>
            """;
        // With the logger property set to true, the converter writes its warnings to this fixed
        // log file; the logger is closed before the file is read.
        File log = new File("C:\\JsonConverterLogFile.log");
        System.setProperty("logger", "true");
        JsonNode chart;
        try {
            chart = convert(chart(titles, BARS));
            VizJSONConverter.closeLogger();
            assertTrue(Files.readString(log.toPath()).contains("Footnote is not supported"));
        } finally {
            System.clearProperty("logger");
            log.delete();
        }
        assertEquals(1, chart.path("titles").size());
        assertEquals("Sales", chart.path("titles").path(0).path("content").path(0).asText());
        // No text from the footnote appears anywhere in the JSON.
        assertFalse(chart.toString().contains("survey"));

        // a schema element after the interval is unsupported: a severe warning, no chart
        assertNull(VizJSONConverter.convertFromXml(chart(titles, BARS + "<schema x=\"region\" y=\"sales\"/>")));
    }

    @Test
    void baseDirRootsDelimitedFilePath(@TempDir Path dir) throws Exception {
        // The specification is parsed straight from XML, with no JSON conversion involved.
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(
                "<visualization><delimitedFileSource id=\"file\" filePath=\"data/sales.csv\"/></visualization>"));
        VisualizationConverter converter = new VisualizationConverter(spec);
        // setBaseDir rewrites the delimited source's filePath inside the same specification to a
        // canonical path under dir, and it adds no warning even though the file does not exist.
        converter.setBaseDir(dir.toFile());
        DelimitedFileSourceSpecification file = (DelimitedFileSourceSpecification) spec.getDataSpecifications()[0];
        assertEquals(new File(dir.toFile(), "data/sales.csv").getCanonicalPath(), file.getFilePath());
        assertTrue(converter.getWarnings().isEmpty());
    }
}
