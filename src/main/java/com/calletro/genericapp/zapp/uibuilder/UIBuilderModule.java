package com.calletro.genericapp.zapp.uibuilder;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;
import com.calletro.genericapp.zapp.uibuilder.repository.ComponentMetadataRepository;
import com.calletro.util.OSUtil;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import org.simpleframework.xml.core.Persister;

/**
 * Dagger module of the UI builder: the component repository, the screen size and the XML reader.
 */
@Module
public abstract class UIBuilderModule {

    @Binds
    abstract ComponentRepository bindComponentRepository(ComponentMetadataRepository componentMetadataRepository);

    @Provides
    static ScreenSizeHelper providesScreenSizeHelper() {
        return new ScreenSizeHelper(OSUtil.isTablet());
    }

    @Provides
    static Persister providesSimpleXMLPersister() {
        return new Persister();
    }
}
