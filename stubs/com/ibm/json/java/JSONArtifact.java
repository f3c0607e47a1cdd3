// Stand-in for JSON4J's JSONArtifact: the common type of JSONObject and JSONArray.
package com.ibm.json.java;

public interface JSONArtifact {
}
