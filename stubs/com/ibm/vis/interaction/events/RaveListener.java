// Stand-in for RAVE's RaveListener: told of the chart view's events.
package com.ibm.vis.interaction.events;

import com.ibm.vis.ui.VisController;

public interface RaveListener {
    void update(RaveEvent evt, VisController controller);
}
