// Stand-in for the SPSS VizML specification model: <schema>, a box plot element.
package com.spss.vis.specification.element;

public class SchemaSpecification extends ElementSpecification {
}
