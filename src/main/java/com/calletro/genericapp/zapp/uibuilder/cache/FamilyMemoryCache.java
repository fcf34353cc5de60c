/*
 * Holds family entities in memory in an unbounded list, in insertion order. Entries can be found
 * by name and never expire.
 */
package com.calletro.genericapp.zapp.uibuilder.cache;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;

public class FamilyMemoryCache  implements FamilyCache{

    private Collection<FamilyEntity> familyEntityCollection = new ArrayList<>();

    /**
     * The constructor is package-private, so instances can only be created from this package.
     */
    FamilyMemoryCache() {
    }

    @Override
    public Observable<FamilyEntity> get(final String familyName) {
        // The list is read when a subscriber subscribes, not when get is called. Every stored
        // entity with the matching name is emitted, including duplicates, since put does not check
        // for them.
        return Observable.fromIterable(familyEntityCollection).filter(new Predicate<FamilyEntity>() {
            @Override
            public boolean test(FamilyEntity familyEntity) {
                return familyEntity.getName().equals(familyName);
            }
        });
    }

    @Override
    public void put(FamilyEntity familyEntity) {
        familyEntityCollection.add(familyEntity);
    }

    @Override
    public boolean isCached(String familyName) {
        boolean isCached = false;
        for (FamilyEntity familyEntity : familyEntityCollection){
            // The loop visits every entry even after a match. The result is true if any name
            // equals familyName.
            isCached = (familyEntity.getName().equals(familyName)) ? true : isCached;
        }

        return isCached;
    }

    @Override
    public boolean isExpired() {
        // Always false, so the cached entries never go stale.
        return false;
    }

}
