package com.calletro.zapp_automation_agent.modal;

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

    private String jsonrpc;
    private Object id;
    private MethodType method;
    private Object params;

    public Object getId() {
        return id;
    }

    public MethodType getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }
}
