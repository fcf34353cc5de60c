/*
 * Serves a family by reading it through the file API and writing every entity that read emits into
 * the cache, so the cache fills as a side effect of the read.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.file.FamilyFileApi;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Reads a family from its file and puts it in the cache, so the next request is served from
 * there.
 */
public class FileFamilyDataStore implements FamilyDataStore {

    private final FamilyFileApi familyFileApi;
    private final FamilyCache familyCache;

    public FileFamilyDataStore(FamilyFileApi familyFileApi, FamilyCache familyCache) {
        this.familyFileApi = familyFileApi;
        this.familyCache = familyCache;
    }

    @Override
    public Observable<FamilyEntity> getFamily(String familyName) {
        // doOnNext writes each entity before the subscriber receives it, so nothing is cached
        // until the returned Observable is subscribed to, and a read that fails caches nothing.
        return familyFileApi.getFamily(familyName).doOnNext(new Consumer<FamilyEntity>() {
            @Override
            public void accept(FamilyEntity familyEntity) {
                familyCache.put(familyEntity);
            }
        });
    }
}
