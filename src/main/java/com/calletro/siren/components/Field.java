package com.calletro.siren.components;

/**
 * A field of a Siren action: the name of a value the action sends. Requests list the fields they
 * must send (SirenUtil checks that each has a value).
 */
public class Field {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
