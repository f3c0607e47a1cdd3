// Stand-in for the SPSS VizML specification model: <embeddedSource>, its data as the element's text (getText()).
package com.spss.vis.specification.data;

public class EmbeddedSourceSpecification extends DataSpecification {
}
