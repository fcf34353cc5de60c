package com.calletro.bridge;

/**
 * The way back from a bridge command to the code that sent it (a web page or a React Native
 * module): callbacks and errors go out to it, internal messages go to its native host.
 */
public interface NativeToExternalBridge {

    /**
     * Sends a command's result to the caller's callback.
     */
    void invokeExternalCallback(String data);

    /**
     * Tells the caller that a command failed.
     */
    void invokeExternalErrorHandler(Throwable throwable);

    /**
     * Hands a message (one of the JSInterface constants) to the native host of the caller.
     */
    void invokeInternalHandler(int what, Object obj);
}
