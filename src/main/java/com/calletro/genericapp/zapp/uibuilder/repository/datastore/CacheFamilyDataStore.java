/*
 * Reads a family from the shared FamilyCache; FamilyDataStoreFactory picks this store only when
 * the cache is unexpired and holds the name.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

/**
 * Serves families that were parsed before from the cache.
 */
public class CacheFamilyDataStore implements FamilyDataStore {

    private final FamilyCache familyCache;

    public CacheFamilyDataStore(FamilyCache familyCache) {
        this.familyCache = familyCache;
    }

    @Override
    public Observable<FamilyEntity> getFamily(String familyName) {
        // The cache may emit several families with one name, so take(1) passes only the first and
        // then completes.
        return familyCache.get(familyName).take(1);
    }
}
