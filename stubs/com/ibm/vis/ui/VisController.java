// Stand-in for RAVE's VisController: the controller handed on with a RaveEvent.
package com.ibm.vis.ui;

public interface VisController {
}
