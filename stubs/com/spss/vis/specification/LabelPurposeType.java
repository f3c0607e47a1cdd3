// Stand-in for the SPSS VizML specification model: what a label is for.
package com.spss.vis.specification;

public enum LabelPurposeType { TITLE, SUB_TITLE, SUB_SUB_TITLE, FOOTNOTE }
