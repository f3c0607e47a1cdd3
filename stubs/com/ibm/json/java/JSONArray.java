// Stand-in for JSON4J's JSONArray: a list of JSON values.
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements JSONArtifact {
    public JSONArray() {
    }

    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }
}
