/*
 * Turns a JSON-RPC request string into an answer string. answer parses the request with Gson,
 * picks a handler by method and lets it write inside a "result" object, while start writes the
 * jsonrpc and id envelope that success and error answers share. Any exception, including
 * unparseable text or an unknown method, becomes an error answer instead of escaping the receiver.
 */
package com.calletro.zapp_automation_agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calletro.util.APLogger;
import com.calletro.zapp_automation_agent.modal.JsonRpcObject;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Where the automation agent's requests arrive: an ordered broadcast with the action REQUEST and
 * a JSON-RPC request in the "request" extra, e.g. {"jsonrpc": "2.0", "id": 1, "method":
 * "enumerateElements"}. The answer is the broadcast's result data: {"jsonrpc": "2.0", "id": 1,
 * "result": {...}}, or {"jsonrpc": "2.0", "id": 1, "error": {"code": -32603, "message": "..."}}
 * when the request cannot be carried out. It runs on the main thread, where the views are read.
 */
public class AutomationRequestReceiver extends BroadcastReceiver {

    private static final String TAG = AutomationRequestReceiver.class.getSimpleName();

    public static final String ACTION_REQUEST = "com.calletro.zapp_automation_agent.REQUEST";
    public static final String EXTRA_REQUEST = "request";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The answer becomes the ordered broadcast's result data for the sender; it is null when
        // even the error answer cannot be written.
        setResultData(answer(intent.getStringExtra(EXTRA_REQUEST)));
    }

    /**
     * The JSON-RPC answer to the request.
     */
    static String answer(String request) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(JsonRpcObject.MethodType.class, new AutomationRequests.MethodTypeDeserializer())
                .create();
        // Declared outside the try so the error answer can echo the id once parsing has worked; if
        // parsing threw, or the request was null, it stays null and the answer's id is null.
        JsonRpcObject rpc = null;
        try {
            rpc = gson.fromJson(request, JsonRpcObject.class);
            StringWriter out = new StringWriter();
            JsonGenerator generator = start(out, rpc);
            generator.writeObjectFieldStart("result");
            handlerOf(rpc.getMethod()).executeWithParams(rpc.getParams(), generator);
            // The first call closes the "result" object, the second closes the envelope opened in
            // start.
            generator.writeEndObject();
            generator.writeEndObject();
            generator.close();
            return out.toString();
        } catch (Exception e) {
            APLogger.error(TAG, "automation request failed: " + request, e);
            try {
                // A fresh writer, so any half-written result from the failed attempt is dropped.
                StringWriter out = new StringWriter();
                JsonGenerator generator = start(out, rpc);
                generator.writeObjectFieldStart("error");
                generator.writeNumberField("code", -32603);
                generator.writeStringField("message", String.valueOf(e.getMessage()));
                generator.writeEndObject();
                generator.writeEndObject();
                generator.close();
                return out.toString();
            } catch (IOException ioe) {
                return null;
            }
        }
    }

    private static JsonGenerator start(StringWriter out, JsonRpcObject rpc) throws IOException {
        JsonGenerator generator = new JsonFactory().createGenerator(out);
        generator.writeStartObject();
        generator.writeStringField("jsonrpc", "2.0");
        generator.writeFieldName("id");
        if (rpc != null && rpc.getId() != null) {
            // The id's raw JSON is copied, so an id of 1 comes back as 1 and "a" as "a", keeping
            // the type the caller sent.
            generator.writeRawValue(rpc.getId().toString());
        } else {
            generator.writeNull();
        }
        return generator;
    }

    private static AutomationRequests.AutomationRequestHandler handlerOf(JsonRpcObject.MethodType method) {
        if (method == JsonRpcObject.MethodType.enumerateElements) {
            return new AutomationRequests.EnumerateElements();
        }
        // Caught in answer, so an unknown or missing method yields code -32603 with this message.
        throw new IllegalArgumentException("Method not found: " + method);
    }
}
