/*
 * Turns visualization style specifications into JSON style objects with keys such as fill,
 * outline, stroke, font and symbol. toStyle is the main path: it reads colors, lengths, symbol,
 * font and stroke from a StyleSpecification and writes each one through small setters that skip
 * null or default values, so an unset attribute leaves no key at all. A gradient fill replaces the
 * plain fill color with an object whose stop array addStop builds. toMarkOrTickStyle picks the
 * mark or tick style from a ticks specification, runs it through toStyle and adds angle and
 * alignment. The remaining public helpers format colors as hex strings and fill in missing keys.
 */
package com.ibm.vis.convertvizml.impl.grammar;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.spss.vis.specification.BoundedLength;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.UnitType;
import com.spss.vis.specification.axis.MajorTicksSpecification;
import com.spss.vis.specification.axis.TickPositionType;
import com.spss.vis.specification.axis.TicksSpecification;
import com.spss.vis.specification.element.IntervalSpecification;
import com.spss.vis.specification.style.Fill;
import com.spss.vis.specification.style.StrokeCapType;
import com.spss.vis.specification.style.StyleSpecification;
import com.spss.vis.specification.style.SymbolType;

import java.awt.Color;
import java.text.DecimalFormat;

/**
 * Converts style specifications into JSON style objects.
 */
public class StyleConverter {

	/**
	 * The stop color is passed as visible with no opacity, so its alpha comes from the Color
	 * itself, and an "a" key appears only when that alpha is below 255.
	 */
	public static void addStop(JSONArray stops, double offset, Color color) {
		JSONObject stop = BasicFactory.createJSONObject();
		setNumber(stop, "offset", offset);
		setColor(stop, "color", color, null, true);
		BasicFactory.add(stops, stop);
	}

	/**
	 * The extra value is stored exactly as given, while the offset is rounded to two decimals by
	 * setNumber.
	 */
	public static void addStop(JSONArray stops, double offset, String name, Number value) {
		JSONObject stop = BasicFactory.createJSONObject();
		setNumber(stop, "offset", offset);
		BasicFactory.put(stop, name, value);
		BasicFactory.add(stops, stop);
	}

	/**
	 * Convert a Color to an RGB Hex string
	 * 
	 * @param c
	 *            A Color to convert
	 * @return A string representation of a hex value
	 */
	public static String colorToHex(Color c) {
		return toHex(c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Creates a HexColor string from red, green and blue.
	 * 
	 * @param aR
	 *            red component
	 * @param aG
	 *            green component
	 * @param aB
	 *            blue component
	 * @return hexColor in the format #RRGGBB, e.g. #FE9232
	 */
	public static String toHex(int aR, int aG, int aB) {
		StringBuilder hexCol = new StringBuilder();
		hexCol.append("#").append(toBrowserHexValue(aR)).append(toBrowserHexValue(aG)).append(toBrowserHexValue(aB));
		return hexCol.toString();
	}

	private static String toBrowserHexValue(int number) {
		// Masking keeps only the low byte, so values outside 0..255 wrap: 10 gives "a", padded to
		// "0A", and 256 gives "0", padded to "00".
		StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
		while (builder.length() < 2) {
			builder.insert(0, "0");
		}
		return builder.toString().toUpperCase();
	}

	/**
	 * Writes only when the key is absent or maps to null, so a value already present always wins.
	 */
	public static void checkAttribute(JSONObject object, String attr, String value) {
		Object obj = object.get(attr);
		if (obj == null) {
			BasicFactory.put(object, attr, value);
		}
	}

	public static void checkAttribute(JSONObject object, String attr, int value) {
		Object obj = object.get(attr);
		if (obj == null) {
			BasicFactory.put(object, attr, value);
		}
	}

	public static JSONObject toStyle(StyleSpecification spec, boolean isTick) {

		return toStyle(null, spec, isTick, null);
	}

	public static JSONObject toStyle(Specification s, StyleSpecification spec, boolean isTick) {

		return toStyle(s, spec, isTick, null);
	}

	/**
	 * A null spec gives null. A role other than null or "backgroundStyle" also adds an explicit
	 * "visible" flag.
	 */
	public static JSONObject toStyle(Specification s, StyleSpecification spec, boolean isTick, String role) {

		if (spec == null)
			return null;

		JSONObject labelStyle = BasicFactory.createJSONObject();
		Color col = spec.getColor();
		// An unset visibility counts as visible. A hidden style still writes its colors, but with
		// alpha 0.
		boolean isVisible = spec.getVisible() == null || spec.getVisible();
		// This "fill" color is replaced further down by a gradient object when the spec has a
		// Fill.
		setColor(labelStyle, "fill", col, spec.getOpacity(), isVisible);
		if (!isTick)
			setColor(labelStyle, "outline", spec.getSecondaryColor(), spec.getSecondaryOpacity(), isVisible);
		if (role != null && !"backgroundStyle".equals(role)) {
			setBoolean(labelStyle, "visible", spec.getVisible());
		}
		setColor(labelStyle, "shadow-color", spec.getShadowColor(), spec.getShadowOpacity(), isVisible);
		setLength(labelStyle, "shadow-dx", spec.getShadowDx(), Double.NaN);
		setLength(labelStyle, "shadow-dy", spec.getShadowDy(), Double.NaN);
		setLength(labelStyle, "size", spec.getSize(), Double.NaN);
		setLength(labelStyle, "width", spec.getWidth(), Double.NaN);
		setLength(labelStyle, "height", spec.getHeight(), Double.NaN);
		// With a default of 0, a zero-pixel margin writes no padding key.
		setLength(labelStyle, "padding", spec.getMargin(), 0);
		SymbolType symbol = spec.getSymbol();
		// Interval elements never get a symbol. A null or NONE symbol reaches setString as null
		// and so writes nothing.
		if (!(s instanceof IntervalSpecification)) {
			setString(labelStyle, "symbol", symbol == null || symbol == SymbolType.NONE ? null : toJsonSymbol(symbol));
		}
		// Font and text angle are written only for tick styles.
		if (isTick) {
			JSONObject font = makeFont(spec);
			if (font != null)
				BasicFactory.put(labelStyle, "font", font);
			Double textAngle = spec.getTextAngle();
			if (textAngle != null)
				BasicFactory.put(labelStyle, "angle", textAngle);
		}
		JSONObject stroke = BasicFactory.createJSONObject();
		// A 1-pixel stroke width is the default and is omitted, so the stroke object can stay
		// empty and is then dropped below.
		setLength(stroke, "width", spec.getStrokeWidth(), 1.0);
		String lineDashStyle = toLineDashStyle(spec.getStrokeDashing());
		if (lineDashStyle != null) {
			setString(stroke, "style", lineDashStyle);
		}
		StrokeCapType strokeCap = spec.getStrokeCap();
		if (strokeCap != null) {
			// The same cap value is written for both join and cap.
			setString(stroke, "join", strokeCap.toString().toLowerCase());
			setString(stroke, "cap", strokeCap.toString().toLowerCase());
		}
		if (!stroke.isEmpty()) {
			BasicFactory.put(labelStyle, "stroke", stroke);
		}
		// If reading the fill throws, the exception is swallowed and the style keeps whatever keys
		// were already written, including a partly filled gradient object.
		try {
			Fill fill = spec.getFill();
			if (fill != null) {
				JSONObject fillStyle = BasicFactory.createJSONObject();
				BasicFactory.put(labelStyle, "fill", fillStyle);
				Color color = fill.getGradientColor();
				setString(fillStyle, "type", fill.getMethod());
				setNumber(fillStyle, "angle", fill.getAngle());
				// Inverting swaps the base color and the gradient color, so the stops run in the
				// opposite direction.
				if (Boolean.TRUE.equals(fill.isInverted())) {
					Color toggle = color;
					color = col;
					col = toggle;
				}
				double focus = fill.getFocus();
				// a size outside (0,1] falls back to the full range
				double gradientSize = fill.getSize();
				if (gradientSize <= 0 || gradientSize > 1) {
					gradientSize = 1;
				}
				JSONArray colors = BasicFactory.createJSONArray();
				// With focus outside (0,1) there are two stops: the base color at 0 and the
				// gradient color at gradientSize. Otherwise there are three stops centred on the
				// focus and clamped to [0,1]. For example, focus 0.3 and size 0.8 give stops at 0
				// (clamped from -0.1), 0.3 and 0.7.
				if (focus <= 0 || focus >= 1) {
					addStop(colors, 0, col);
					addStop(colors, gradientSize, color);
				} else {
					double begin = (focus - gradientSize / 2) > 0 ? (focus - gradientSize / 2) : 0;
					addStop(colors, begin, color);
					addStop(colors, focus, col);
					addStop(colors, (focus + gradientSize / 2) < 1 ? (focus + gradientSize / 2) : 1, color);
				}
				BasicFactory.put(fillStyle, "colors", colors);
			}
		} catch (Exception ignore) {
		}
		return labelStyle;
	}

	public static JSONObject toMarkOrTickStyle(TicksSpecification specification, boolean isTick) {

		if (specification == null)
			return null;
		StyleSpecification style = null;
		// Non-tick styles use the mark style. Tick styles come only from a
		// MajorTicksSpecification; otherwise the style stays null and toStyle returns null.
		if (!isTick) {
			style = specification.getMarkStyle();
		} else if (specification instanceof MajorTicksSpecification) {
			style = ((MajorTicksSpecification) specification).getStyle();
		}
		JSONObject strStyle = toStyle(style, isTick);

		Double labelAngle = null;
		TickPositionType position = null;
		if (isTick && specification instanceof MajorTicksSpecification) {
			labelAngle = ((MajorTicksSpecification) specification).getLabelAngle();
		}
		if (!isTick)
			position = specification.getPosition();
		// An object is created only when an angle or alignment needs a home, so the result can
		// still be null.
		if (strStyle == null && (labelAngle != null || position != null))
			strStyle = BasicFactory.createJSONObject();
		if (labelAngle != null)
			BasicFactory.put(strStyle, "angle", labelAngle);
		if (position != null) {
			// INSIDE maps to "end", OUTSIDE to "start" and any other position to "middle".
			BasicFactory.put(strStyle, "align", position == TickPositionType.INSIDE ? "end" : position == TickPositionType.OUTSIDE ? "start"
					: "middle");
		}
		return strStyle;
	}

	/**
	 * Create the font JSONObject for a style specification, falling back to
	 * the parent style for family and size.
	 * 
	 * @param style
	 * @return the font object, or null if no font attribute is set
	 */
	private static JSONObject makeFont(StyleSpecification style) {

		// pull out attributes:
		String fontFamily = style.getFontFamily();
		// A missing family or size is taken from the parent when the parent is a
		// StyleSpecification. Bold and italic are not inherited.
		StyleSpecification parentSS = getParentStyleSpec(style);
		if (fontFamily == null && parentSS != null)
			fontFamily = parentSS.getFontFamily();

		Length fontSize = style.getFontSize();
		if (fontSize == null && parentSS != null)
			fontSize = parentSS.getFontSize();

		boolean bold = Boolean.TRUE.equals(style.getFontBold());
		boolean italics = Boolean.TRUE.equals(style.getFontItalic());

		// Returns null only when no font attribute is set. Otherwise the defaults are SansSerif
		// and 10pt.
		if (fontFamily == null && fontSize == null && !bold && !italics) {
			return null;
		}
		if (fontFamily == null) {
			fontFamily = "SansSerif";
		}
		if (fontSize == null) {
			fontSize = new Length("10pt");
		}
		JSONObject font = BasicFactory.createJSONObject();

		BasicFactory.put(font, "family", convertToWebFontFamily(fontFamily));
		// The size is converted to points and printed with at most two decimals, so 10.5 gives
		// "10.5pt" and 12.0 gives "12pt".
		double size = fontSize.getValueInUnits(UnitType.PT, 10.0f);
		BasicFactory.put(font, "size", format(size) + "pt");
		BasicFactory.put(font, "weight", bold ? "bold" : "normal");
		if (italics)
			BasicFactory.put(font, "style", "italic");
		return font;
	}

	private static String convertToWebFontFamily(String spsscssFontFamily) {

		if (spsscssFontFamily.equals("SansSerif"))
			return "sans-serif";
		if (spsscssFontFamily.equals("Serif"))
			return "serif";
		if (spsscssFontFamily.equals("Monospaced"))
			return "monospace";
		// Any other family is quoted and followed by a generic fallback, so Arial becomes
		// "'Arial', sans-serif".
		return '\'' + spsscssFontFamily + '\'' + ", " + "sans-serif";
	}

	private static StyleSpecification getParentStyleSpec(StyleSpecification style) {

		Specification parent = style.getParent();
		StyleSpecification parentSS = null;
		if (parent instanceof StyleSpecification) {
			parentSS = (StyleSpecification) parent;
		}
		return parentSS;
	}

	/**
	 * Only the first two dash lengths count, and the name is chosen from their ratio. For example,
	 * 1 and 2 give Dot; 3 and 3 give ShortDash, since 3 < 3.6; 8 and 3 give LongDash, since 8 >
	 * 7.5; 5 and 3 give Dash.
	 */
	private static String toLineDashStyle(Length[] lengths) {

		if (lengths == null || lengths.length < 2)
			return null;
		double pattern1 = lengths[0].getValueAsFraction(1.0f);
		double pattern2 = lengths[1].getValueAsFraction(1.0f);

		String customStyle = null;

		if (pattern1 < pattern2) {
			customStyle = "Dot";
		} else if (pattern1 < 1.2 * pattern2) {
			customStyle = "ShortDash";
		} else if (pattern1 > 2.5 * pattern2) {
			customStyle = "LongDash";
		} else {
			customStyle = "Dash";
		}

		return customStyle;
	}

	private static void setNumber(JSONObject obj, String key, Number number) {

		// Rounds to two decimals, so 0.456 is stored as 0.46.
		if (number != null)
			BasicFactory.put(obj, key, Math.round(100D * number.doubleValue()) / 100D);
	}

	private static void setString(JSONObject obj, String key, String s) {

		if (s != null)
			BasicFactory.put(obj, key, s);
	}

	private static void setLength(JSONObject obj, String key, Length l, double def) {

		if (l == null)
			return;

		// A bounded length becomes an object holding min and max as strings. It is omitted when
		// both bounds are null.
		if (l instanceof BoundedLength) {
			JSONObject size = BasicFactory.createJSONObject();
			BoundedLength bl = (BoundedLength) l;
			Length min = bl.getMin();
			Length max = bl.getMax();
			if (min != null)
				BasicFactory.put(size, "min", min.toString());
			if (max != null)
				BasicFactory.put(size, "max", max.toString());
			if (!size.isEmpty())
				BasicFactory.put(obj, key, size);
		} else {
			// A percentage is written as its value followed by its unit string. Any other length
			// is converted to pixels and skipped when it equals the default or cannot be converted
			// (NaN).
			if (l.isPercentage()) {
				BasicFactory.put(obj, key, l.getValue() + l.getUnit().toString());
			} else {
				float val = l.getValueInPixels(Float.NaN);
				if (val != def && !Float.isNaN(val)) {
					BasicFactory.put(obj, key, val);
				}
			}
		}
	}

	private static void setBoolean(JSONObject obj, String key, Boolean b) {

		if (b == null) {
			return;
		}
		BasicFactory.put(obj, key, b);
	}

	/**
	 * 
	 * @param obj
	 *            - the json object to add the color object to
	 * @param attr
	 *            - the name of the color attribute, e.g. "fill"
	 * @param col
	 *            - the java color
	 * @param opacity
	 * @param visible
	 */
	static void setColor(JSONObject obj, String attr, Color col, Float opacity, boolean visible) {

		// Nothing is written only when both color and opacity are null. An opacity without a color
		// produces black.
		if (col == null && opacity == null)
			return;

		JSONObject color = BasicFactory.createJSONObject();

		if (col == null) {
			col = Color.black;
		}

		BasicFactory.put(color, "r", col.getRed());
		BasicFactory.put(color, "g", col.getGreen());
		BasicFactory.put(color, "b", col.getBlue());

		if (!visible) {
			BasicFactory.put(color, "a", 0);
			BasicFactory.put(obj, attr, color);
		} else {
			double opacityValue;
			if (opacity == null) {
				// Without an explicit opacity the Color's own alpha is used, so alpha 128 gives
				// 0.502. Full opacity writes no "a" key.
				opacityValue = col.getAlpha() / 255D;
			} else {
				opacityValue = opacity.floatValue();
			}
			if (opacityValue < 1.0) {
				BasicFactory.put(color, "a", roundToThousandth(opacityValue));
			}
			BasicFactory.put(obj, attr, color);
		}
	}

	private static double roundToThousandth(double value) {
		return Math.round(value * 1000.0) / 1000.0;
	}

	private static String format(double value) {
		// DecimalFormat built this way takes its decimal separator from the default locale and
		// rounds half-even.
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}

	private static String toJsonSymbol(SymbolType symbol) {

		String result = symbol.toString();
		// IBEAM is written as "i-beam". Every other symbol uses its enum toString.
		if (symbol == SymbolType.IBEAM) {
			result = "i-beam";
		}
		return result;
	}
}
