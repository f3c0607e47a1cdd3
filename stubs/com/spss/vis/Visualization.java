// Stand-in for the SPSS chart engine's evaluated chart: answers an axis's data extent, nice scale and major ticks, computed from the document's own data on each request.
package com.spss.vis;

import com.spss.vis.exception.DataNotNumericException;
import com.spss.vis.exception.VisualizationException;
import com.spss.vis.model.data.source.Sources;
import com.spss.vis.processors.picking.InformationProcessor;
import com.spss.vis.specification.GraphSpecification;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.axis.AxisSpecification;
import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.data.EmbeddedSourceSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.dimension.DimensionSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.format.FormatSpecification;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Visualization {
    private static final double MS_PER_DAY = 86400000.0;
    private final VisualizationSpecification spec;

    Visualization(VisualizationSpecification spec) {
        this.spec = spec;
    }

    /** Gives the processor, for the axis with its id, one item whose part is {@code majorTicks}; nothing for other ids. */
    public void runProcessor(InformationProcessor processor) throws VisualizationException {
        for (AxisSpecification axis : spec.findDescendantsOfType(AxisSpecification.class)) {
            if (axis.getId().equals(processor.getId())) {
                processor.addItem(evaluateAxis(axis));
            }
        }
    }

    /**
     * Data minimum and maximum of the axis's variable (NaN when it has no numeric data), a scale rounded out to a nice
     * step and the ticks at that step: numbers, or for a date variable {@code yyyy-MM-dd} text with the date unit.
     */
    private ItemInfo evaluateAxis(AxisSpecification axis) throws VisualizationException {
        ItemInfo info = ItemInfo.makeItemInfo(axis.getId());
        info.put(ItemInfo.PART_KEY, "majorTicks");
        VariableSpecification var = variableOf(axis);
        String unit = var instanceof SourceVariableSpecification
                && ((SourceVariableSpecification) var).getInputDateFormatPattern() != null ? dateUnit(var) : null;
        double min = Double.NaN;
        double max = Double.NaN;
        for (double value : values(var, unit)) {
            min = Double.isNaN(min) ? value : Math.min(min, value);
            max = Double.isNaN(max) ? value : Math.max(max, value);
        }
        info.put(ItemInfo.DATA_MINIMUM_KEY, String.valueOf(min));
        info.put(ItemInfo.DATA_MAXIMUM_KEY, String.valueOf(max));
        if (Double.isNaN(min)) {
            info.put(ItemInfo.SCALE_MINIMUM_KEY, "NaN");
            info.put(ItemInfo.SCALE_MAXIMUM_KEY, "NaN");
            info.put(ItemInfo.ALL_TICKS_KEY, new Object[0]);
            return info;
        }
        // dates step in whole days (perDay units each), numbers in their own values
        double perDay = unit == null ? 1 : unitsPerDay(unit);
        BigDecimal step = niceStep((max - min) / perDay, min / perDay);
        if (unit != null && step.compareTo(BigDecimal.ONE) < 0) {
            step = BigDecimal.ONE;
        }
        long low = BigDecimal.valueOf(min / perDay).divide(step, 0, RoundingMode.FLOOR).longValue();
        long high = Math.max(low + 1, BigDecimal.valueOf(max / perDay).divide(step, 0, RoundingMode.CEILING).longValue());
        Object[] ticks = new Object[(int) (high - low + 1)];
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (long k = low; k <= high; k++) {
            double tick = step.multiply(BigDecimal.valueOf(k)).doubleValue();
            ticks[(int) (k - low)] = unit == null ? (Object) tick : day.format((long) (tick * MS_PER_DAY));
        }
        info.put(ItemInfo.SCALE_MINIMUM_KEY, String.valueOf(step.multiply(BigDecimal.valueOf(low)).doubleValue() * perDay));
        info.put(ItemInfo.SCALE_MAXIMUM_KEY, String.valueOf(step.multiply(BigDecimal.valueOf(high)).doubleValue() * perDay));
        info.put(ItemInfo.ALL_TICKS_KEY, ticks);
        if (unit != null) {
            info.put(ItemInfo.UNITS_KEY, unit);
        }
        return info;
    }

    /** A step of 1, 2 or 5 times a power of ten giving about five intervals over the span. */
    private static BigDecimal niceStep(double span, double value) {
        if (span == 0) {
            span = value == 0 ? 1 : Math.abs(value);
        }
        double rough = span / 5;
        int exponent = (int) Math.floor(Math.log10(rough));
        double fraction = rough / Math.pow(10, exponent);
        int nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return BigDecimal.valueOf(nice).scaleByPowerOfTen(exponent);
    }

    /** The variable in the axis's role (x, y, z by its dimension's place) of the graph's first element that has one. */
    private static VariableSpecification variableOf(AxisSpecification axis) {
        DimensionSpecification dim = axis.findAncestorOfType(DimensionSpecification.class);
        CoordinatesSpecification coords = dim == null ? null : dim.findAncestorOfType(CoordinatesSpecification.class);
        GraphSpecification graph = axis.findAncestorOfType(GraphSpecification.class);
        if (coords == null || graph == null) {
            return null;
        }
        int role = Arrays.asList(coords.getDimensionSpecifications()).indexOf(dim);
        for (ElementSpecification element : graph.getElementSpecifications()) {
            if (element.getCoordinates() != null && element.getCoordinates() != coords) {
                continue;
            }
            VariableSpecification var = role == 0 ? element.getX() : role == 1 ? element.getY() : role == 2 ? element.getZ() : null;
            if (var != null) {
                return var;
            }
        }
        return null;
    }

    /** The variable's numbers (dates in the unit); none when it is not a numeric column of an embedded source. */
    private static List<Double> values(VariableSpecification var, String unit) throws VisualizationException {
        List<Double> values = new ArrayList<Double>();
        if (!(var instanceof SourceVariableSpecification) || Boolean.TRUE.equals(var.getCategorical())
                || !(var.getSource() instanceof EmbeddedSourceSpecification)) {
            return values;
        }
        SourceVariableSpecification sourceVar = (SourceVariableSpecification) var;
        String name = sourceVar.getSourceName();
        SimpleDateFormat input = null;
        if (unit != null) {
            input = new SimpleDateFormat(sourceVar.getInputDateFormatPattern(), Locale.US);
            input.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        Source source = Sources.makeEmbedded((EmbeddedSourceSpecification) var.getSource());
        for (Iterator<Row> rows = source.iterator(List.of(name)); rows.hasNext();) {
            Row row = rows.next();
            try {
                if (input == null) {
                    double value = row.getDouble(name);
                    if (!Double.isNaN(value)) {
                        values.add(value);
                    }
                } else if (row.getString(name) != null) {
                    values.add(input.parse(row.getString(name)).getTime() / MS_PER_DAY * unitsPerDay(unit));
                }
            } catch (DataNotNumericException e) {
                return new ArrayList<Double>(); // text: a categorical axis
            } catch (ParseException e) {
                // a date that does not parse is left out
            }
        }
        return values;
    }

    /** The date unit by the display format's show flags: seconds, minutes, hours or days (days when none is set). */
    private static String dateUnit(VariableSpecification var) {
        FormatSpecification format = var.getDisplayFormatChild();
        if (format != null && Boolean.TRUE.equals(format.getShowSecond())) {
            return "seconds";
        } else if (format != null && Boolean.TRUE.equals(format.getShowMinute())) {
            return "minutes";
        } else if (format != null && Boolean.TRUE.equals(format.getShowHour())) {
            return "hours";
        }
        return "days";
    }

    private static double unitsPerDay(String unit) {
        switch (unit) {
            case "seconds":
                return 86400;
            case "minutes":
                return 1440;
            case "hours":
                return 24;
            default:
                return 1;
        }
    }
}
