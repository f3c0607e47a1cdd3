// Stand-in for the SPSS VizML specification model: <relabel from="" to="">.
package com.spss.vis.specification.format;

import com.spss.vis.specification.AbstractSpecification;

public class RelabelSpecification extends AbstractSpecification {
    public String getFrom() { return str("from"); }
    public String getTo() { return str("to"); }
}
