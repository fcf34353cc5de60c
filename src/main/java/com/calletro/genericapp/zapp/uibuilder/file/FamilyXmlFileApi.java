/*
 * Loads a family definition by reading the asset named after the family and deserializing it with
 * Simple XML's Persister. Work is deferred until subscription, so each subscriber triggers its own
 * file read and parse. A successful read emits one entity and completes. Any failure ends in
 * onError with a FamilyParsingException.
 */
package com.calletro.genericapp.zapp.uibuilder.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.calletro.genericapp.zapp.uibuilder.exceptions.FamilyParsingException;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

public class FamilyXmlFileApi implements FamilyFileApi {


    private final Context context;
    private final Persister persister;

    public FamilyXmlFileApi(Context context, Persister persister) {
        this.context = context;
        this.persister = persister;
    }

    @Override
    public Observable<FamilyEntity> getFamily(final String familyName) {
        // Observable.create runs this block once per subscriber. Nothing is read until someone
        // subscribes, and two subscribers read the asset twice.
        return  Observable.create(new ObservableOnSubscribe<FamilyEntity>() {
            @Override
            public void subscribe(ObservableEmitter<FamilyEntity> emitter) throws Exception {

                try {
                    AssetManager assetManager = getContext().getAssets();

                    // For example, family "FAMILY_1" opens "FAMILY_1.xml" from the assets root. A
                    // missing file throws here and is handled by the outer catch.
                    InputStream inputStream = assetManager.open(familyName + ".xml");

                    FamilyEntity familyEntity;
                    try {
                        familyEntity = parseXMLInputStream(inputStream);
                    } finally {
                        // The stream is closed whether parsing succeeds or throws, before any
                        // result is emitted.
                        inputStream.close();
                    }
                    // A null result is reported as "Family not found", separately from exceptions.
                    if (familyEntity != null) {
                        emitter.onNext(familyEntity);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new FamilyParsingException("Family not found"));
                    }
                } catch (Exception e) {
                    // The original exception is only printed. The error sent downstream carries a
                    // generic message and no cause, so subscribers cannot tell a missing file from
                    // malformed XML.
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(new FamilyParsingException("There was an error parsing the family"));
                }
            }
        });
    }


    private FamilyEntity parseXMLInputStream(InputStream inputStream) throws Exception{
        // Persister maps the XML onto FamilyEntity's annotations. Parse errors propagate to the
        // caller's catch.
        return persister.read(FamilyEntity.class, inputStream);
    }

    public Context getContext() {
        return context;
    }
}
