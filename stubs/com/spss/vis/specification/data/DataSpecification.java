// Stand-in for the SPSS VizML specification model: a data source.
package com.spss.vis.specification.data;

import com.spss.vis.specification.AbstractSpecification;

public abstract class DataSpecification extends AbstractSpecification {
}
