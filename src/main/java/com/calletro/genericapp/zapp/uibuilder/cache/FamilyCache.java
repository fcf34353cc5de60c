package com.calletro.genericapp.zapp.uibuilder.cache;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

/**
 * A store of parsed families, looked up by family name.
 */
public interface FamilyCache {

    /**
     * Emits every cached family with the given name.
     */
    Observable<FamilyEntity> get(String familyName);

    void put(FamilyEntity familyEntity);

    boolean isCached(String familyName);

    boolean isExpired();
}
