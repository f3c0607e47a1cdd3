// Stand-in for the SPSS VizML specification model: <text>, its text is getText().
package com.spss.vis.specification.label;

import com.spss.vis.specification.AbstractSpecification;

public class TextSpecification extends AbstractSpecification {
}
