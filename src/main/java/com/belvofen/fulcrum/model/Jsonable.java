/*
 * Marks a type whose toJSON map Jackson serializes in place of the object, through @JsonValue.
 */
package com.belvofen.fulcrum.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public interface Jsonable {
    @JsonValue
    HashMap<String, Object> toJSON();
}
