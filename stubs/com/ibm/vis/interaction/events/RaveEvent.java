// Stand-in for RAVE's RaveEvent: an event of the chart view (the stand-in view sends none).
package com.ibm.vis.interaction.events;

public class RaveEvent {
}
