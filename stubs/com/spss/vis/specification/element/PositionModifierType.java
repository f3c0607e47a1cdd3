// Stand-in for the SPSS VizML specification model: how an element's graphics are moved.
package com.spss.vis.specification.element;

public enum PositionModifierType {
    STACK, PILE, DODGE, JITTER
}
