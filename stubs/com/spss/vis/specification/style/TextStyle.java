// Stand-in for the SPSS VizML specification model: <textStyle>.
package com.spss.vis.specification.style;

public class TextStyle extends StyleSpecification {
}
