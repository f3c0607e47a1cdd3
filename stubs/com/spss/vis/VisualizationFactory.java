// Stand-in for the SPSS chart engine's factory: makes a Visualization for a specification.
package com.spss.vis;

import com.spss.vis.specification.VisualizationSpecification;

public final class VisualizationFactory {
    private static final VisualizationFactory INSTANCE = new VisualizationFactory();

    private VisualizationFactory() {
    }

    public static VisualizationFactory getInstance() {
        return INSTANCE;
    }

    public Visualization makeVisualization(VisualizationSpecification spec) {
        return new Visualization(spec);
    }
}
