package com.calletro.zapp_automation_agent.modal;

import com.google.gson.JsonElement;

/**
 * A JSON-RPC request to the automation agent: {"jsonrpc": "2.0", "id": 1, "method":
 * "enumerateElements", "params": {...}}.
 */
public class JsonRpcObject {

    /**
     * The automation commands, by their JSON-RPC method names.
     */
    public enum MethodType {
        enumerateElements
    }

    private JsonElement id;
    private MethodType method;
    private JsonElement params;

    public JsonElement getId() {
        return id;
    }

    public MethodType getMethod() {
        return method;
    }

    public JsonElement getParams() {
        return params;
    }
}
