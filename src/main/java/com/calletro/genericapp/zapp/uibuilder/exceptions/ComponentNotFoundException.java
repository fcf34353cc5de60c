package com.calletro.genericapp.zapp.uibuilder.exceptions;

/**
 * Thrown when a screen names a component type that its family XML does not define.
 */
public class ComponentNotFoundException extends RuntimeException {

    public ComponentNotFoundException(String message) {
        super(message);
    }
}
