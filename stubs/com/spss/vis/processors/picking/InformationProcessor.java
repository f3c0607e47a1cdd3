// Stand-in for the SPSS chart engine's information processor: collects the items that an evaluation finds for one specification id.
package com.spss.vis.processors.picking;

import com.spss.vis.ItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationProcessor {
    private final String id;
    private final List<ItemInfo> items = new ArrayList<ItemInfo>();

    private InformationProcessor(String id) {
        this.id = id;
    }

    /** A processor asking about the specification with this id; the stand-in matches on the id alone, not on the properties. */
    public static InformationProcessor getInfoProcessor(String id, Map<String, Object> properties) {
        return new InformationProcessor(id);
    }

    /** The id of the specification asked about. */
    public String getId() {
        return id;
    }

    /** Adds an item found by the evaluation. */
    public void addItem(ItemInfo item) {
        items.add(item);
    }

    public List<ItemInfo> getItems() {
        return items;
    }
}
