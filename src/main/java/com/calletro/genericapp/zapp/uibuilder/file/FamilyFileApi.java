package com.calletro.genericapp.zapp.uibuilder.file;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

/**
 * Reads a family definition from a file.
 */
public interface FamilyFileApi {

    /**
     * Emits the family with the given name once, or an error when it cannot be read.
     */
    Observable<FamilyEntity> getFamily(String familyName);
}
