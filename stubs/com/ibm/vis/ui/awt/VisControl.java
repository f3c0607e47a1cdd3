// Stand-in for RAVE's chart view: the renderer is not rebuilt; this view shows a plain text summary
// of the specification it was given: the row count of each data entry, and for each grammar element
// its type and the fields of its position.
package com.ibm.vis.ui.awt;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.interaction.events.RaveListener;

import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

public class VisControl extends JTextArea {
    public VisControl(RaveListener listener, String name) {
        setName(name);
        setEditable(false);
    }

    public void setSpecification(JSONObject spec) {
        StringBuilder text = new StringBuilder("Chart view stand-in (no RAVE renderer)\n");
        for (Object data : list(spec.get("data"))) {
            Map<?, ?> entry = map(data);
            text.append("data ").append(entry.get("id")).append(": ")
                    .append(list(entry.get("rows")).size()).append(" rows\n");
        }
        for (Object grammar : list(spec.get("grammar"))) {
            for (Object element : list(map(grammar).get("elements"))) {
                text.append("element ").append(map(element).get("type")).append(":");
                for (Object position : list(map(element).get("position"))) {
                    Map<?, ?> pos = map(position);
                    Object field = map(pos.get("field")).get("$ref");
                    text.append(' ').append(field != null ? field : pos.get("value"));
                }
                text.append('\n');
            }
        }
        setText(text.toString());
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : List.of();
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : Map.of();
    }
}
