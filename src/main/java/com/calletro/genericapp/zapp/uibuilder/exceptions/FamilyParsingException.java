package com.calletro.genericapp.zapp.uibuilder.exceptions;

/**
 * Emitted when a family XML file is missing or cannot be parsed.
 */
public class FamilyParsingException extends Exception {

    public FamilyParsingException(String message) {
        super(message);
    }
}
