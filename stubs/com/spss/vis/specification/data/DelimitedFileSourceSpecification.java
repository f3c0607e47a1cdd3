// Stand-in for the SPSS VizML specification model: <delimitedFileSource>, data in a file.
package com.spss.vis.specification.data;

public class DelimitedFileSourceSpecification extends DataSpecification {
    public String getFilePath() { return str("filePath"); }
    public void setFilePath(String filePath) { setAttribute("filePath", filePath); }
}
