package com.calletro.siren.components;

/**
 * What a Siren request is: the base resource of a service, a link followed from an entity or an
 * action run on an entity, with the link rel or action name.
 */
public class RequestMetaData {

    /**
     * The kinds of Siren requests.
     */
    public enum RequestMetaDataType {
        BASE, LINK, ACTION
    }

    private final RequestMetaDataType type;
    private final String name;

    /**
     * @param type the kind of request
     * @param name the link rel or action name; null for the base resource
     */
    public RequestMetaData(RequestMetaDataType type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return name != null ? type + " " + name : type.toString();
    }
}
