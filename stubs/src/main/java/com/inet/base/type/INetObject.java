/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.type;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named, typed object whose values are kept as fields by name and serialized with it.
 */
public class INetObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String type;

    private final Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * @param name name of the object
     * @param type type of the object
     */
    public INetObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @param key name of the field
     * @return the stored value or null
     */
    public Object getField(String key) {
        return fields.get(key);
    }

    /**
     * @param key name of the field
     * @param value the value to store
     */
    public void setField(String key, Object value) {
        fields.put(key, value);
    }
}
