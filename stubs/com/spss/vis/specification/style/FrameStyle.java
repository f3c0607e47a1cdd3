// Stand-in for the SPSS VizML specification model: <frameStyle>.
package com.spss.vis.specification.style;

public class FrameStyle extends StyleSpecification {
}
