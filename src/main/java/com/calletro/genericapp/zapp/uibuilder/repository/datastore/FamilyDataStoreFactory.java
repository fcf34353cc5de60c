package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import android.content.Context;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.file.FamilyXmlFileApi;

import org.simpleframework.xml.core.Persister;

/**
 * Picks where a family is read from: the cache when it holds the family, otherwise the family's
 * XML file in the assets.
 */
public class FamilyDataStoreFactory {

    private final Context context;
    private final FamilyCache familyCache;
    private final Persister persister;

    public FamilyDataStoreFactory(Context context, FamilyCache familyCache, Persister persister) {
        this.context = context;
        this.familyCache = familyCache;
        this.persister = persister;
    }

    /**
     * Returns a data store that can emit the family with the given name.
     */
    public FamilyDataStore create(String familyName) {
        if (!familyCache.isExpired() && familyCache.isCached(familyName)) {
            return new CacheFamilyDataStore(familyCache);
        }
        return new FileFamilyDataStore(new FamilyXmlFileApi(context, persister), familyCache);
    }
}
