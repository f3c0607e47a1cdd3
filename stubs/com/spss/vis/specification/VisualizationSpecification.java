// Stand-in for the SPSS VizML specification model: the root <visualization>, and the reader that builds the tree from XML.
package com.spss.vis.specification;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.spss.vis.specification.aesthetic.*;
import com.spss.vis.specification.axis.*;
import com.spss.vis.specification.coordinate.*;
import com.spss.vis.specification.data.*;
import com.spss.vis.specification.dimension.*;
import com.spss.vis.specification.domain.*;
import com.spss.vis.specification.element.*;
import com.spss.vis.specification.facet.*;
import com.spss.vis.specification.format.*;
import com.spss.vis.specification.guide.*;
import com.spss.vis.specification.label.*;
import com.spss.vis.specification.layout.*;
import com.spss.vis.specification.legend.*;
import com.spss.vis.specification.statistic.*;
import com.spss.vis.specification.style.*;

public class VisualizationSpecification extends LocatedSpecification {
    /** The classes a tag can name: the tag is the simple name less "Specification", first letter lower case. */
    private static final List<Class<? extends AbstractSpecification>> CLASSES = List.of(
            GraphSpecification.class, LabelFrameSpecification.class,
            ColorAestheticSpecification.class, SizeAestheticSpecification.class,
            StyleAestheticSpecification.class, LabelingSpecification.class,
            AxisSpecification.class, MajorTicksSpecification.class, MinorTicksSpecification.class,
            GridLinesSpecification.class,
            CoordinatesSpecification.class, PolarTransformSpecification.class, InsetTransformSpecification.class,
            ReflectionCoordinateSpecification.class, TransposeCoordinateSpecification.class,
            EmbeddedSourceSpecification.class, DelimitedFileSourceSpecification.class,
            SourceVariableSpecification.class, ExpressionVariableSpecification.class,
            DimensionSpecification.class, ScaleSpecification.class,
            IntervalDomainSpecification.class, RangeSpecification.class, CategoricalDomainSpecification.class,
            FixedCategorySpecification.class, SimpleSortSpecification.class,
            IntervalSpecification.class, PointSpecification.class, LineSpecification.class,
            AreaSpecification.class, PathSpecification.class, PolygonSpecification.class,
            EdgeSpecification.class, SchemaSpecification.class, PositionSpecification.class,
            FacetingSpecification.class, FacetLayoutSpecification.class, FacetLevelSpecification.class,
            CrossSpecification.class, DotSpecification.class, VariableReferenceSpecification.class,
            FormatSpecification.class, RelabelSpecification.class,
            LineGuideSpecification.class, PointGuideSpecification.class,
            LabelSpecification.class, TextSpecification.class,
            LocationSpecification.class,
            LegendSpecification.class, LegendTargetSpecification.class,
            SummaryStatisticSpecification.class, BinStatisticSpecification.class,
            AggregateStatisticSpecification.class, SmoothStatisticSpecification.class,
            DistributionStatisticSpecification.class,
            StyleSpecification.class, TextStyle.class, FrameStyle.class, Fill.class,
            StyleCycleSpecification.class, CycleSpecification.class);
    private static final String ROOT = "visualization";
    private static final Map<String, Class<? extends AbstractSpecification>> TAGS = new HashMap<>();
    static {
        for (Class<? extends AbstractSpecification> c : CLASSES) {
            String name = c.getSimpleName().replaceFirst("Specification$", "");
            TAGS.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), c);
        }
    }

    private final Document document;
    private final Map<String, AbstractSpecification> ids = new HashMap<>();

    public VisualizationSpecification(Reader reader) throws IOException {
        this(new InputSource(reader));
    }

    public VisualizationSpecification(InputStream in) throws IOException {
        this(new InputSource(in));
    }

    private VisualizationSpecification(InputSource source) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("VizML: cannot read the document: " + e.getMessage(), e);
        }
        Element root = document.getDocumentElement();
        if (!ROOT.equals(tagOf(root))) {
            throw new IllegalArgumentException("VizML: the root must be <" + ROOT + ">, not <" + tagOf(root) + ">");
        }
        build(this, root, null);
        Map<String, Integer> counters = new HashMap<>();
        assignIds(this, counters);
    }

    private void build(AbstractSpecification node, Element element, AbstractSpecification parent) {
        node.bind(element, parent, this);
        String id = element.hasAttribute("id") ? element.getAttribute("id") : null;
        if (id != null) {
            if (ids.containsKey(id)) {
                throw new IllegalArgumentException("VizML: the id \"" + id + "\" is given twice");
            }
            ids.put(id, node);
            node.setId(id);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element childElement = (Element) n;
                String tag = tagOf(childElement);
                Class<? extends AbstractSpecification> type = TAGS.get(tag);
                if (type == null) {
                    throw new IllegalArgumentException("VizML: unknown tag <" + tag + ">");
                }
                try {
                    build(type.getDeclaredConstructor().newInstance(), childElement, node);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("VizML: cannot make " + type.getName(), e);
                }
            }
        }
    }

    /** Gives each node without an id one unique in the document: its tag and a number. */
    private void assignIds(AbstractSpecification node, Map<String, Integer> counters) {
        if (node.getId() == null) {
            String tag = node.getTag();
            String id;
            do {
                int n = counters.merge(tag, 1, Integer::sum);
                id = tag + n;
            } while (ids.containsKey(id));
            ids.put(id, node);
            node.setId(id);
        }
        for (AbstractSpecification child : node.childList()) {
            assignIds(child, counters);
        }
    }

    static String tagOf(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    }

    <T> T byId(String id, Class<T> type, AbstractSpecification from, String attribute) {
        AbstractSpecification found = ids.get(id);
        if (found == null) {
            throw new IllegalArgumentException("VizML: unknown id \"" + id + "\" in " + attribute + " of " + from);
        }
        if (!type.isInstance(found)) {
            throw new IllegalArgumentException("VizML: " + attribute + "=\"" + id + "\" of " + from + " names "
                    + found + ", not a " + type.getSimpleName());
        }
        return type.cast(found);
    }

    /** The document as XML text, with any changes made through setters. */
    public String toXml() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException("VizML: cannot write the document", e);
        }
    }

    public StyleSpecification getStyle() { return ref("style", StyleSpecification.class); }

    public DataSpecification[] getDataSpecifications() { return children(DataSpecification.class); }

    /** The {@code locale} attribute, e.g. {@code en-US} or {@code en_US}. */
    public Locale getLocale() {
        String v = str("locale");
        return v == null ? null : Locale.forLanguageTag(v.replace('_', '-'));
    }
}
