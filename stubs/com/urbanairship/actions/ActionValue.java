/*
 * Stand-in for com.urbanairship.actions.ActionValue of the Urban Airship SDK (not served): the
 * argument of one action of a push, a JSON value.
 */
package com.urbanairship.actions;

import com.urbanairship.json.JsonValue;

public class ActionValue {

    private final JsonValue value;

    public ActionValue(JsonValue value) {
        this.value = value;
    }

    /** The value as JSON text. */
    @Override
    public String toString() {
        return value.toString();
    }
}
