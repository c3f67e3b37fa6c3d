/*
 * Stand-in for the JSON converter of an outside common library that cannot be had here: only the
 * members this project calls, handing on to Jackson 1.x.
 */
package com.al.common.json;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonConverter {

    private final ObjectMapper mapper = new ObjectMapper();

    public static JsonConverter buildNormalConverter() {
        return new JsonConverter();
    }

    public ObjectMapper getMapper() {
        return mapper;
    }
}
