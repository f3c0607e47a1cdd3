// Stand-in for the SPSS chart engine's picking information: the properties of one part of a chart item, by key.
package com.spss.vis;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemInfo {
    public static final String ID_KEY = "id";
    public static final String PART_KEY = "part";
    public static final String SCALE_MINIMUM_KEY = "scaleMinimum";
    public static final String SCALE_MAXIMUM_KEY = "scaleMaximum";
    public static final String DATA_MINIMUM_KEY = "dataMinimum";
    public static final String DATA_MAXIMUM_KEY = "dataMaximum";
    public static final String ALL_TICKS_KEY = "allTicks";
    public static final String UNITS_KEY = "units";

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    private ItemInfo() {
    }

    /** The information about the specification with this id, holding only the id. */
    public static ItemInfo makeItemInfo(String id) {
        ItemInfo info = new ItemInfo();
        info.put(ID_KEY, id);
        return info;
    }

    public String getId() {
        return (String) properties.get(ID_KEY);
    }

    public Map<String, Object> getAll() {
        return properties;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    /** Sets a property; the engine fills items this way. */
    public void put(String key, Object value) {
        properties.put(key, value);
    }
}
