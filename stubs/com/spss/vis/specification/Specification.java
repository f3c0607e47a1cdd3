// Stand-in for the SPSS VizML specification model: the common type of every node of a specification tree.
package com.spss.vis.specification;

public interface Specification {
    /** The {@code id} attribute, or one generated unique in the document. */
    String getId();

    Specification getParent();

    Specification[] getChildren();

    /** The visualization at the root of the tree. */
    VisualizationSpecification getTop();

    /** Depth first, in document order, not the node itself. */
    <T> T[] findDescendantsOfType(Class<T> type);

    /** The node itself when it is of the type, else its nearest ancestor of the type, else null. */
    <T> T findAncestorOfType(Class<T> type);
}
