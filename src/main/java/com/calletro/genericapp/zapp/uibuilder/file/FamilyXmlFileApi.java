package com.calletro.genericapp.zapp.uibuilder.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.calletro.genericapp.zapp.uibuilder.exceptions.FamilyParsingException;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.google.a.a.a.a.a.a_2;

import io.reactivex.c_2;
import io.reactivex.d;
import io.reactivex.e;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

/**
 * Loads a family definition from the app's assets and parses it with the given Simple XML
 * Persister.
 */
public class FamilyXmlFileApi implements FamilyFileApi {


    private final Context context;
    private final Persister persister;

    public FamilyXmlFileApi(Context context, Persister persister) {
        this.context = context;
        this.persister = persister;
    }

    @Override
    public c_2<FamilyEntity> getFamily(final String familyName) {
        return  c_2.a(new e<FamilyEntity>() {
            @Override
            public void subscribe(d<FamilyEntity> emitter) throws Exception {

                try {
                    AssetManager assetManager = getContext().getAssets();

                    // The asset name is the family name plus ".xml", so FAMILY_1 opens
                    // FAMILY_1.xml. A missing file throws and ends up in the catch below.
                    InputStream inputStream = assetManager.open(familyName + ".xml");

                    FamilyEntity familyEntity = parseXMLInputStream(inputStream);
                    if (familyEntity != null) {
                        emitter.a(familyEntity);
                        emitter.x_();
                    } else {
                        emitter.a(new FamilyParsingException("Family not found"));
                    }
                } catch (Exception e) {
                    a_2.a(e);
                    emitter.a(new FamilyParsingException("There was an error parsing the family"));
                }
            }
        });
    }


    private FamilyEntity parseXMLInputStream(InputStream inputStream) throws Exception{
        return persister.read(FamilyEntity.class, inputStream);
    }

    public Context getContext() {
        return context;
    }
}
