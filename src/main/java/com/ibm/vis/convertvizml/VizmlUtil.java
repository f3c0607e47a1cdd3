package com.ibm.vis.convertvizml;

import com.spss.vis.specification.AbstractSpecification;
import com.spss.vis.specification.GraphSpecification;
import com.spss.vis.specification.LabelFrameSpecification;
import com.spss.vis.specification.Length;
import com.spss.vis.specification.Specification;
import com.spss.vis.specification.VisualizationSpecification;
import com.spss.vis.specification.aesthetic.AestheticSpecification;
import com.spss.vis.specification.axis.AxisSpecification;
import com.spss.vis.specification.coordinate.CoordinatesSpecification;
import com.spss.vis.specification.coordinate.PolarTransformSpecification;
import com.spss.vis.specification.data.ExpressionVariableSpecification;
import com.spss.vis.specification.data.SourceVariableSpecification;
import com.spss.vis.specification.data.VariableSpecification;
import com.spss.vis.specification.dimension.DimensionSpecification;
import com.spss.vis.specification.element.ElementSpecification;
import com.spss.vis.specification.element.IntervalSpecification;
import com.spss.vis.specification.element.PointSpecification;
import com.spss.vis.specification.facet.CrossSpecification;
import com.spss.vis.specification.facet.DotSpecification;
import com.spss.vis.specification.facet.ExpressionSpecification;
import com.spss.vis.specification.facet.ExpressionType;
import com.spss.vis.specification.facet.FacetLayoutSpecification;
import com.spss.vis.specification.facet.FacetLevelSpecification;
import com.spss.vis.specification.facet.FacetingSpecification;
import com.spss.vis.specification.facet.VariableReferenceSpecification;
import com.spss.vis.specification.format.FormatSpecification;
import com.spss.vis.specification.guide.GuideSpecification;
import com.spss.vis.specification.layout.LocationPartType;
import com.spss.vis.specification.layout.LocationSpecification;
import com.spss.vis.specification.statistic.StatisticSpecification;
import com.spss.vis.specification.statistic.SummaryStatisticSpecification;
import com.spss.vis.specification.statistic.SummaryType;

import java.util.Vector;

public class VizmlUtil {

	public static final String VIZ_DATEUNIT_SECONDS = "seconds";
	public static final String VIZ_DATEUNIT_MINUTES = "minutes";
	public static final String VIZ_DATEUNIT_HOURS   = "hours";
	public static final String VIZ_DATEUNIT_DAYS    = "days";

	public static final int EXPRESSION_NONE = 0;
    public static final int EXPRESSION_OVERLAY = 1;
    public static final int EXPRESSION_SPLOM = 2; // Scatterplot Matrix

	/**
	 * Returns axis object (Only for X/Y/Z) of the current specification
	 * @param guideSpec
	 * @param role
	 */
    public static AxisSpecification getAxis(GuideSpecification guideSpec, String role) {
		// When the guide has no coordinates of its own, the first coordinates of the enclosing
		// graph are used. The guide must sit under a GraphSpecification here. The first axis found
		// under the matching dimension wins.
		AxisSpecification axis = null;
		CoordinatesSpecification coords = guideSpec.getCoordinates();
        if (coords == null) {
            GraphSpecification graph = guideSpec.findAncestorOfType(GraphSpecification.class);
            coords = graph.getCoordinatesSpecifications().length > 0 ?
                    graph.getCoordinatesSpecifications()[0] : null;
        }
        if (coords != null) {
            DimensionSpecification dimSpec = getDimensionSpecByRole(coords, role);
            AxisSpecification[] axisList = dimSpec == null ? new AxisSpecification[0] :
                    dimSpec.findDescendantsOfType(AxisSpecification.class);
            axis = axisList.length > 0 ? axisList[0] : null;
        }
		return axis;
	}

	/**
	 * Returns variable specification for the curent axis
	 * @param axis
	 */
	public static VariableSpecification getVariableForAxis(AxisSpecification axis) {
        // Null is returned when no element or no role can be found for the axis, including a null
        // axis.
        VariableSpecification variable = null;
        ElementSpecification element = elementForAxis(axis);
        String role = roleForAxis(axis);
        if (element != null && role != null) {
            variable = getVariableByRole(element, role, true);
        }
		return variable;
	}

	/**
	 * Returns date unit from variable specification
	 * @param variable
	 */
	public static String getVizDateUnit(VariableSpecification variable) {
		return getVizDateUnit(variable.getDisplayFormatChild());
	}

	/**
	 * Returns date unit from format specification
	 * @param format
	 */
	public static String getVizDateUnit(FormatSpecification format) {
	    // The finest part shown wins: a format showing both hours and seconds gives "seconds". A
	    // null format or base format, or one showing none of these parts, gives null.
	    String unit = null;
	    if (format != null && format.getBaseFormat() != null) {
    		if(format.getShowSecond())
    			unit = VIZ_DATEUNIT_SECONDS;
    		else if(format.getShowMinute())
    			unit = VIZ_DATEUNIT_MINUTES;
    		else if(format.getShowHour())
    			unit = VIZ_DATEUNIT_HOURS;
    		else if(format.getShowDay())
    			unit = VIZ_DATEUNIT_DAYS;
	    }
		return unit;
	}

	/**
	 * Converts a millisecond timestamp into the given date unit
	 * @param time
	 * @param dateUnit
	 */
	public static double convertTimeByUnit(long time, String dateUnit) {
	    // The floating-point divisors keep the division from truncating: 90,000 ms gives 1.5
	    // minutes, and one day is 86,400,000 ms. An unrecognised unit gives 0, and dateUnit must
	    // not be null because equals is called on it.
	    double newTime = 0;
		if(dateUnit.equals(VIZ_DATEUNIT_SECONDS))
			newTime = time/1000.0;
		else if(dateUnit.equals(VIZ_DATEUNIT_MINUTES))
			newTime = time/(1000*60.0);
		else if(dateUnit.equals(VIZ_DATEUNIT_HOURS))
			newTime = time/(1000*60*60.0);
		else if(dateUnit.equals(VIZ_DATEUNIT_DAYS))
			newTime = time/(1000*60*60*24.0);
		return newTime;
	}

	/**
	 * See if a chart is a dotPlot chart
	 * @param graphSpec
	 */
	public static boolean isDotPlotChart(GraphSpecification graphSpec) {
		// A dot plot has no polar transform
		PolarTransformSpecification polar = null;
		PolarTransformSpecification[] polars = graphSpec.findDescendantsOfType(PolarTransformSpecification.class);
		if(polars.length > 0) {
			polar = polars[0];
		}

		boolean isSPLOM = isSPLOMChart(graphSpec);

		PointSpecification[] pointList = graphSpec.findDescendantsOfType(PointSpecification.class);
		boolean hasPoints = pointList.length > 0;

		// All four conditions must hold: no polar transform, at least one point element, exactly
		// one dimension with an axis, and not a SPLOM.
		return polar == null && hasPoints && hasSingleAxis(graphSpec) && !isSPLOM;
	}

	/**
	 * See if a chart has single axis
	 * @param graphSpec
	 */
	public static boolean hasSingleAxis(GraphSpecification graphSpec) {
		if(graphSpec == null)
			return false;

		// Axis dimensions are counted across all coordinate sets, so two coordinate sets with one
		// axis each give false.
		int count = 0;
		CoordinatesSpecification[] coordSpecs = graphSpec.getCoordinatesSpecifications();
		for(CoordinatesSpecification coordSpec : coordSpecs) {
			DimensionSpecification[] dimSpecs = coordSpec.getDimensionSpecifications();
			for(DimensionSpecification dimSpec : dimSpecs)
				if(dimSpec.getAxisSpecifications().length > 0)
					count++;
		}
		return count == 1;
	}

    /**
	 * See if a chart is an SPLOM chart.
	 * @param graphSpec - The GraphSpecification
	 * @return A boolean indicating if the specified chart is a SPLOM chart.
	 */
	public static boolean isSPLOMChart(AbstractSpecification graphSpec) {
		boolean splomChart = false;

		// Make sure we have a GraphSpecification.  This could also be a GuideSpecification, in which case, use its
		// parent GraphSpecification.
		GraphSpecification gSpec = graphSpec.findAncestorOfType(GraphSpecification.class);

		if (gSpec != null) {
			splomChart = checkScatterType (gSpec, EXPRESSION_SPLOM);
		}

		return splomChart;
	}

	/**
	 * See if a chart is a 3D chart
	 * @param vizSpec
	 * @param isContainAxis
	 */
	public static boolean is3DChart(VisualizationSpecification vizSpec, boolean isContainAxis) {
		// Only the first graph is inspected. With isContainAxis, a third dimension without an axis
		// does not count as 3-D.
		boolean is3D = false;
		GraphSpecification[] graphs = vizSpec.findDescendantsOfType(GraphSpecification.class);
        if (graphs.length == 0) {
            return false;
        }
		CoordinatesSpecification[] coordSpecs = graphs[0].getCoordinatesSpecifications();
		for(CoordinatesSpecification coordSpec : coordSpecs) {
			DimensionSpecification[] dimensions = coordSpec.getDimensionSpecifications();
			if(dimensions.length == 3) {
				if(!isContainAxis || dimensions[2].getAxisSpecifications().length != 0) {
					is3D = true;
					break;
				}
			}
		}
		return is3D;
	}

    /**
	 * Check the scatter type - overlay or SPLOM (Scatterplot Matrix).
	 * @param grammar - The GraphSpecification to be checked
	 * @param expressionType - The expected expression type, EXPRESSION_SPLOM or EXPRESSION_OVERLAY
	 * @return A boolean indicating if the specified expression type is found in the GraphSpecification.
	 */
	private static boolean checkScatterType (GraphSpecification grammar, int expressionType) {
		// Only the first element, in list order, whose X variable has the requested type counts.
		// Range-summary elements are skipped, so a range interval's X expression never decides the
		// scatter type.
		boolean retVal = false;
		ElementSpecification[] elements = grammar.getElementSpecifications();
		for (int i = 0; i < elements.length; i++) {
			if (!isIntervalRangeElement(elements[i])) {
				VariableSpecification varSpec = elements[i].getX();
				if (varSpec != null) {
					if (expressionType == getVariableExpressionType(varSpec)) {
						retVal = true;
						break;
					}
				}
			}
		}
		return retVal;
	}

    /**
	 * Return the variable expression type - overlay or SPLOM (Scatterplot Matrix).
	 * @param variable - The VariableSpecification
	 * @return The variable expression type that is found.  EXPRESSION_NONE, EXPRESSION_OVERLAY or EXPRESSION_SPLOM
	 */
	private static int getVariableExpressionType (VariableSpecification variable) {
		// The two types exclude each other: "a+b" is overlay, "a/b+c/d" is SPLOM, and "a/b" with
		// no '+' stays EXPRESSION_NONE. A '+' or '/' at position 0 is ignored because the index
		// must be greater than 0.
		int expressionType = EXPRESSION_NONE;
		if (variable instanceof ExpressionVariableSpecification) {
			String expression = ((ExpressionVariableSpecification)variable).getExpression();
			if (expression != null) {
				// Find the + character for overlay or SPLOM.
				int index = expression.indexOf('+');
				if (index > 0) {
					expressionType = EXPRESSION_OVERLAY;

					// Check for / character for SPLOM within the overlay expression
					index = expression.indexOf('/');
					if (index > 0) {
						expressionType = EXPRESSION_SPLOM;
					}
				}
			}
		}
		return expressionType;
	}
	
	private static boolean isIntervalRangeElement(ElementSpecification elementSpecification) {
		boolean retVal = false;
		
		// Only the first summary statistic found decides the answer.
		SummaryStatisticSpecification[] stats = elementSpecification.findDescendantsOfType(SummaryStatisticSpecification.class);
		if (stats.length > 0) {
		    retVal = SummaryType.RANGE == stats[0].getMethod();
		}
		
		return retVal;
	}
	
	/**
	 * Return the variable for role.
	 * @param element - The ElementSpecification
	 * @param role - 'x', 'y' or 'z'
	 * @param depth - If true, look for the facet (cluster) variable of the role first.
	 * @return The variable that is referenced with the specified role.
	 */
	private static VariableSpecification getVariableByRole(ElementSpecification element, String role, 
	        boolean depth) {
	    // With depth set, a cluster variable on the graph's dimension for the role takes
	    // precedence over the element's own x, y or z.
	    VariableSpecification var = null;
	    if(depth) {
	        // Get facet variables first
	        GraphSpecification graph = element.findAncestorOfType(GraphSpecification.class);
	        var = getFacetVariable(graph, role);
	    }
	    if (var == null) {
	        if ("x".equals(role)) {
	            var = element.getX();
	        } else if ("y".equals(role)) {
	            var = element.getY();
	        } else if ("z".equals(role)) {
	            var = element.getZ();
	        }
	    }
		return var;
	}
	
	private static VariableSpecification getFacetVariable(GraphSpecification graphSpec, String role) {
	    VariableSpecification var = null;
        DimensionSpecification dimSpec = getDimensionSpecByRole(graphSpec, role);
        if (dimSpec != null) {
            VariableSpecification clusterVar = dimSpec.getClusterVariable();
            if(clusterVar != null)
                var = clusterVar;
        }
        return var;
	}
	
	/**
	 * Find a DimensionSpecification for a specified role
	 * @param graph - The GraphSpecification
	 * @param role - the string value for a role. ('x', 'y', 'z')
	 * @return The DimensionSpecification that is defined in the CoordinatesSpecification and has the specified dimension role.
	 */
	public static DimensionSpecification getDimensionSpecByRole(GraphSpecification graph, String role) {
        // Only the first coordinates of the graph are consulted. A null graph or empty coordinates
        // give null.
        DimensionSpecification dimSpec = null;
        if(graph != null) {
            CoordinatesSpecification[] coordSpecs = graph.getCoordinatesSpecifications();
            if(coordSpecs != null && coordSpecs.length > 0) {
                dimSpec = getDimensionSpecByRole(coordSpecs[0], role);
            }
        }
		return dimSpec;
	}
	
    private static DimensionSpecification getDimensionSpecByRole(CoordinatesSpecification coordSpec, String role) {
        // A role whose dimension does not exist, such as "z" on a 2-D coordinate set, or any role
        // other than x, y or z, gives null.
        DimensionSpecification dimSpec = null;
        DimensionSpecification dimensions[] = coordSpec.getDimensionSpecifications();
        if (dimensions.length > 0 && "x".equals(role)) {
            dimSpec = dimensions[0];
        } else if (dimensions.length > 1 && "y".equals(role)) {
            dimSpec = dimensions[1];
        } else if (dimensions.length > 2 && "z".equals(role)) {
            dimSpec = dimensions[2];
        }
        return dimSpec;
    }

	/**
	 * Returns the element with the related axis and role
	 * @param axis
	 */
	private static ElementSpecification elementForAxis(AxisSpecification axis) {
	    // Only elements that share the axis's coordinates, or have none of their own, are
	    // candidates. The first one whose variable for the role is a source variable wins, so
	    // expression variables never pick the element.
	    ElementSpecification result = null;
	    if (axis == null) {
			return result;
		}
	    String role = roleForAxis(axis);
	    CoordinatesSpecification coordinates = axis.findAncestorOfType(CoordinatesSpecification.class);
        GraphSpecification graph = axis.findAncestorOfType(GraphSpecification.class);
		ElementSpecification[] elements = graph.getElementSpecifications();
		for (int i = 0; i < elements.length; i++) {
		    if(elements[i].getCoordinates() == null || elements[i].getCoordinates() == coordinates) {
    			VariableSpecification varSpec = getVariableByRole(elements[i], role, true);
    			if (varSpec != null && (varSpec instanceof SourceVariableSpecification)) {// pick the first source variable
    				result = elements[i];
    				break;
    			}
		    }
		}
		return result;
	}

    /**
	 * Return the role for an axis
	 * @param axis - The Axis specification
	 * @return The role for the axis, or null
	 */
	public static String roleForAxis (AxisSpecification axis) {
		// A facet-level parent takes its role from the faceting expression. A dimension parent
		// takes it from its position under the coordinates: index 0, 1, 2 give x, y, z, and a
		// fourth or later dimension gives null.
		String role = null;
		if(axis == null) {
			return role;
		}
		Specification parent = axis.getParent();

		if (parent instanceof FacetLevelSpecification) {
			Integer level = ((FacetLevelSpecification)parent).getLevel();
			if (level != null) {
				role = roleForFacetLevel (axis, level);
			}
		}
		else if (parent instanceof DimensionSpecification && parent.getParent() instanceof CoordinatesSpecification) {
		    CoordinatesSpecification coordinatesSpecification = (CoordinatesSpecification)parent.getParent();
			DimensionSpecification dimensions[] = coordinatesSpecification.getDimensionSpecifications();
			for (int i = 0; i < dimensions.length; i++) {
				if (dimensions[i] == parent) {
					if (i == 0) {
						role = "x";
					}
					else if (i == 1) {
						role = "y";
					}
					else if (i == 2) {
						role = "z";
					}
					break;
				}
			}
		}
		return role;
	}

    /**
	 * Return true if the ElementSpecification specifies an interval with drop lines
	 * @param elementSpec - The ElementSpecification to be checked
	 * @return True if the specified element is an interval with drop lines
	 */
	public static boolean isDropLineElement(ElementSpecification elementSpec) {
		boolean isDrop = false;

		// A drop-line interval is a range-summary interval with a point element in the same graph
		// that has equal X and Y variables.
		if (!(elementSpec instanceof IntervalSpecification)) return isDrop;

		IntervalSpecification interval = (IntervalSpecification)elementSpec;
		if (!isBarWithMethod (interval, SummaryType.RANGE)) return false;

		VariableSpecification varX = interval.getX();
		VariableSpecification varY = interval.getY();

		GraphSpecification graph = interval.findAncestorOfType(GraphSpecification.class);
		ElementSpecification[] elements = graph.getElementSpecifications();

		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof PointSpecification) {
				if (varX != null && varX.equals(elements[i].getX()) && varY != null && elements[i].getY().equals(varY)) {
					isDrop = true;
					break;
				}
			}
		}
		return isDrop;
	}

	/**
	 * Return true if you have a bar element with the specified method
	 * @param bar - The IntervalSpecification to test
	 * @param method - the enumeration to compare to the summary specification
	 * @return True if the statistic specification is a summary of the specified type
	 */
	public static boolean isBarWithMethod (IntervalSpecification bar, SummaryType method) {
		// Only the first statistic is tested, and a non-summary first statistic gives false.
		StatisticSpecification statistic = bar.getStatistics().length > 0 ? bar.getStatistics()[0] : null;
		if (statistic instanceof SummaryStatisticSpecification) {
			return ((SummaryStatisticSpecification)statistic).getMethod() == method;
		}
		return false;
	}

    /**
	 * Return the FacetSpecification based on a VariableSpecification's position in the corresponding FacetingSpecification child.
	 * @param graph - The GraphSpecification
	 * @param var - The VariableSpecification
	 * @return The FacetLevelSpecification that corresponds to the specified VariableSpecifiction
	 */
	public static FacetLevelSpecification getFacetLevelSpecByVariable (GraphSpecification graph, VariableSpecification var) {
		// A variable not found among the faceting references keeps index 0, so it maps to the
		// first level. A level maps to its index as level minus the base level: with base 3, level
		// 4 is index 1. The match is by identity, not equals.
		FacetLevelSpecification levelSpec = null;

		FacetingSpecification facetingSpec = graph.getFacetingChild();
		int index = 0;
		if (facetingSpec != null) {
			VariableReferenceSpecification[] refs = facetingSpec.findDescendantsOfType(VariableReferenceSpecification.class);
			for (int i = 0; i < refs.length; i++) {
				if (var == refs[i].getReference()) {
					index = i;
					break;
				}
			}
		}

		int baseLevel = getPanelBaseLevel (graph, graph.getFacetLayoutChild());

		FacetLevelSpecification[] levels = graph.findDescendantsOfType(FacetLevelSpecification.class);
		for (FacetLevelSpecification level : levels) {
			int levelSpecIndex = level.getLevel().intValue() - baseLevel;
			if (index == levelSpecIndex) {
				levelSpec = level;
				break;
			}
		}

		return levelSpec;
	}

	/**
	 * Return the base level to be used for interpreting panel level numbering
	 * @param graph
	 * @param facetLayout
	 */
	public static int getPanelBaseLevel (GraphSpecification graph, FacetLayoutSpecification facetLayout) {
		// Panel numbering starts just above the highest r level. With r levels 1 and 2 the base is
		// 3. With no r levels, or no layout, it stays 1.
		int baseLevel = 1;
		FacetLevelSpecification[] theLevels = getTheFacetLevels(graph, facetLayout, false);
		if (theLevels != null && theLevels.length > 0) {
			baseLevel = getMaxLevel(theLevels) + 1;
		}
		return baseLevel;
	}

	/**
	 * Return the facet level specifications with matching location.
	 * @param graph - The GraphSpecification
	 * @param facetLayout - The FacetLayoutSpecification to search
	 * @param isTheta - If true, return theta levels, otherwise return r levels
	 * @return An array with the FacetLevelSpecifications to be displayed for the theta location.
	 */
	public static FacetLevelSpecification[] getTheFacetLevels (GraphSpecification graph, FacetLayoutSpecification facetLayout, boolean isTheta) {
		// Levels are split at splomLevel: 2 for a SPLOM chart, 0 otherwise. With SPLOM levels 1, 2
		// and 3, the r call returns 1 and 2 and the theta call returns 3. Without SPLOM, every
		// positive level goes to theta. A null layout returns null rather than an empty array.
		FacetLevelSpecification[] result = null;
		Vector<FacetLevelSpecification> v = new Vector<FacetLevelSpecification>();

		if (facetLayout == null) return result;

		FacetLevelSpecification[] layoutLevels = facetLayout.getFacetLevels();
		boolean isSplom = VizmlUtil.isSPLOMChart(graph);
		for (int i = 0; i < layoutLevels.length; i++) {
			int layoutLevel = layoutLevels[i].getLevel().intValue();
			int splomLevel = isSplom ? 2 : 0;
			if ((isTheta && (layoutLevel > splomLevel)) || (!isTheta && (layoutLevel <= splomLevel))) {
				v.add(layoutLevels[i]);
			}
		}

		result = new FacetLevelSpecification[v.size()];
		for (int i = 0; i < v.size(); i++) {
			result[i] = v.get(i);
		}

		return result;
	}

	/**
	 * See if an ElementSpecification creates a population pyramid
	 * @param elementSpec - The ElementSpecification to be check
	 * @return A boolean indicating if the specified ElementSpecification creates a population pyramid
	 */
	public static boolean isPopulationPyramidElement (ElementSpecification elementSpec) {
		boolean isPopPyramid = false;
		if (elementSpec == null) return false;

		AestheticSpecification[] aesSpecs = elementSpec.getAestheticSpecifications();
		for (AestheticSpecification aesSpec : aesSpecs) {
			if(isStyleAesForPopPyramid(aesSpec)) {
				isPopPyramid = true;
				break;
			}
		}

		return isPopPyramid;
	}

	/**
	 * Return true if the LabelFrameSpecification specifies a footnote.
	 * @param frameSpec - The LabelFrameSpecification to be checked
	 * @return boolean - True if the specified LabelFrameSpecification is for a footnote
	 */
	public static boolean isFootnote (LabelFrameSpecification frameSpec) {
		// A bottom location fixed at a percentage above 80 marks a footnote: 85% qualifies, while
		// exactly 80% does not. A non-percentage length never qualifies.
		LocationSpecification[] locations = frameSpec.getLocations();
		for (LocationSpecification loc : locations) {
			if (loc.getPart() == LocationPartType.BOTTOM) {
				Length fixedValue = loc.getFixedValue();
				if (fixedValue.isPercentage() && (fixedValue.getValue() > 80)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return true if an AestheticSpecification relates to a population pyramid.
	 * @param aesSpec - The AestheticSpecification to be checked
	 * @return boolean - True if the specified AestheticSpecification relates to a population pyramid
	 */
	private static boolean isStyleAesForPopPyramid (AestheticSpecification aesSpec) {
		// The first faceting anywhere under the top of the tree is used, not necessarily one in
		// this element's graph. Only cross and dot expressions can mark a pyramid.
		if (aesSpec != null) {
		    FacetingSpecification[] faceting = aesSpec.getTop().
			findDescendantsOfType(FacetingSpecification.class);
			if (faceting != null && faceting.length > 0) {
			    Specification expressionChild = faceting[0].getExpressionChild();
			    if (expressionChild instanceof CrossSpecification || expressionChild instanceof DotSpecification) {
			        return findVariableReference ((ExpressionSpecification)expressionChild, aesSpec.getVariable());
			    }
			}
		}
		return false;
	}
	
	private static boolean findVariableReference(ExpressionSpecification expression, VariableSpecification var) {
	    // Find whether the expression has the specified variable as an operand
	    boolean found = false;
        // A direct reference match returns at once. Nested expressions are searched recursively,
        // and a match may be by identity or by equal source name.
        Specification[] children = expression.getChildren();
        for (Specification specification : children) {
            if (specification instanceof VariableReferenceSpecification) {
                VariableSpecification aesVar = ((VariableReferenceSpecification)specification).getReference();
                if (aesVar != null && (aesVar == var || isSameSourceName(aesVar, var))) {
                    return true;
                }
            } else if (specification instanceof ExpressionSpecification) {
                found = found || findVariableReference((ExpressionSpecification)specification, var);
            }
        }
        return found;
	}

    private static boolean isSameSourceName(VariableSpecification var1,
            VariableSpecification var2) {
        // Both variables must be source variables. A null source name never matches, even when
        // both names are null.
        if (var1 instanceof SourceVariableSpecification &&
                var2 instanceof SourceVariableSpecification) {
            SourceVariableSpecification s1 = (SourceVariableSpecification)var1;
            SourceVariableSpecification s2 = (SourceVariableSpecification)var2;
            String name1 = s1.getSourceName();
            String name2 = s2.getSourceName();
            return (name1 != null) ? name1.equals(name2) : false;
        }
        return false;
    }

	private static int getMaxLevel(FacetLevelSpecification[] levels) {
		// Starting at 0 means negative or zero levels never raise the result, so an array of only
		// such levels yields 0.
		int maxLevel = 0;

		for (FacetLevelSpecification spec : levels) {
			int level = spec.getLevel().intValue();
			if (level > maxLevel) maxLevel = level;
		}

		return maxLevel;
	}

    /**
	 * Return the axis role for a facet level
	 * @param level Facet level (level=1,2..)
	 * @return The role for the dimension, or null
	 */
	private static String roleForFacetLevel (AbstractSpecification axis, int level) {
		// Levels are 1-based: level 1 reads variables[0]. Level 0, or a level past the number of
		// references, leaves the role null.
		String role = null;
		FacetingSpecification faceting = null;

		// Get the FacetingSpecification to determine if there are variable references (facet expression)  
		GraphSpecification graph = axis.findAncestorOfType(GraphSpecification.class);
		FacetingSpecification[] facetings = graph.findDescendantsOfType(FacetingSpecification.class);
		if(facetings.length > 0)
			faceting = facetings[0];

		Specification[] variables;
		if (faceting != null) {
			variables = faceting.findDescendantsOfType(VariableReferenceSpecification.class); 
			if (level > 0 && variables.length > level-1) {
				// Interpret the panel level numbering based on the current ExpressionType specification
				if (!(variables[level-1] instanceof VariableReferenceSpecification)) {
                    return null;
                }
				VariableReferenceSpecification var = (VariableReferenceSpecification)variables[level-1];
                Specification expressionSpec = faceting.getExpressionChild();
                ExpressionType method = faceting.getMethod();
				// NEST gives no role, and CROSS and DOT go on to operand counting. Any other
				// method throws, so callers of roleForAxis can see this exception.
				if (method != ExpressionType.CROSS && method != ExpressionType.DOT) {
					// NEST leaves the role undetermined
					if (method != ExpressionType.NEST) {
						throw new UnsupportedOperationException ("Unsupported paneling expression type");
					}
				} else {
                        // Operands are counted only when they are variable references. The first
                        // reference becomes "x" and every later one "y", so a cross of three
                        // variables maps the third to "y" too.
                        int rOperand = 0;                     
					    Specification parent = var.getParent();
					    if (parent instanceof ExpressionSpecification) {
					        ExpressionSpecification exprSpec = (ExpressionSpecification)parent;
					        Specification[] operands = exprSpec.getOperands(); 
					    	for (int operandIndex = 0; operandIndex < operands.length; operandIndex++) {
					    	    if (operands[operandIndex] instanceof VariableReferenceSpecification) {
					    		rOperand++;
					    		if (((VariableReferenceSpecification)operands[operandIndex]).getReference() == var.getReference()) {
					    		    role = rOperand == 1 ? "x" : "y";
					    			break;
					    		}
					    	    } else if (operands[operandIndex] instanceof ExpressionSpecification && operands[operandIndex] == exprSpec) {
                                    role = rOperand == 1 ? "x" : "y";
	                                break;
	                            }
					        }
					    } else if(parent instanceof FacetingSpecification && expressionSpec != null) {
					        // A single paneling variable directly under the faceting is treated as
					        // x, but only when the faceting has an expression child.
					        role = "x"; // One level paneling variable as x or y
					    }
				}
			}
		}
		return role;
	}
}
