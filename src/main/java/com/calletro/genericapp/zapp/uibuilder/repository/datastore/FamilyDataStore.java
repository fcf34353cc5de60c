/*
 * Implemented by the cache-backed and file-backed stores that FamilyDataStoreFactory chooses
 * between.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

/**
 * A source of parsed families.
 */
public interface FamilyDataStore {

    Observable<FamilyEntity> getFamily(String familyName);
}
