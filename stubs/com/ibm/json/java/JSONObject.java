// Stand-in for JSON4J's JSONObject: a map that keeps insertion order; Jackson writes its text.
package com.ibm.json.java;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> implements JSONArtifact {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The JSON text, indented when verbose. */
    public String serialize(boolean verbose) throws IOException {
        return verbose ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(this)
                : MAPPER.writeValueAsString(this);
    }
}
