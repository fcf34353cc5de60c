package com.calletro.model.interfaces;

/**
 * Marks a model that can be an item of a collection (APCollection results). A collection mixes
 * several model kinds, so the concrete class is chosen while parsing.
 */
public interface Collectable {
}
