/*
 * Stand-in for com.urbanairship.json.JsonException of the Urban Airship SDK (not served): the
 * text given to JsonValue.parseString is not JSON.
 */
package com.urbanairship.json;

public class JsonException extends Exception {

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
