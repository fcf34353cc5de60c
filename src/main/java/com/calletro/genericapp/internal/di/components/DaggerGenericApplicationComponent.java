/*
 * Builds the app's dependency graph with Dagger's runtime helpers and injects the shared component
 * metadata repository into the screens manager, composite component list layouts and carousel
 * adapters. A builder must be given the application before build. initialize then wires the
 * providers in dependency order, from the memory cache and data store factory through the cell,
 * component and screen mappers up to the repository. Every provider except the application one is
 * wrapped in DoubleCheck, so each object is created once per component on first use and is then
 * reused by every injection.
 */
package com.calletro.genericapp.internal.di.components;

import android.content.Context;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.components.views.CompositeComponentListLayout_MembersInjector;
import com.calletro.genericapp.views.pager.CarouselAdapter;
import com.calletro.genericapp.views.pager.CarouselAdapter_MembersInjector;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.ScreensManager_MembersInjector;
import com.calletro.genericapp.zapp.uibuilder.UIBuilderModule_ProvidesScreenSizeHelperFactory;
import com.calletro.genericapp.zapp.uibuilder.UIBuilderModule_ProvidesSimpleXMLPersisterFactory;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyMemoryCache;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyMemoryCache_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.CellDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.CellDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;
import com.calletro.genericapp.zapp.uibuilder.mapper.WebUrlDecoder;
import com.calletro.genericapp.zapp.uibuilder.mapper.WebUrlDecoder_Factory;
import com.calletro.genericapp.zapp.uibuilder.repository.ComponentMetadataRepository;
import com.calletro.genericapp.zapp.uibuilder.repository.ComponentMetadataRepository_Factory;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerGenericApplicationComponent implements GenericApplicationComponent {
  /**
   * Supplies the application instance passed to the builder; the data store factory also receives
   * it as its Context.
   */
  private Provider<GenericApplication> applicationProvider;

  private Provider<FamilyMemoryCache> familyMemoryCacheProvider;

  private Provider<FamilyDataStoreFactory> familyDataStoreFactoryProvider;

  private Provider<ScreenSizeHelper> providesScreenSizeHelperProvider;

  private Provider<CellDataMapper> cellDataMapperProvider;

  private Provider<WebUrlDecoder> webUrlDecoderProvider;

  private Provider<ComponentDataMapper> componentDataMapperProvider;

  private Provider<ScreenDataMapper> screenDataMapperProvider;

  private Provider<ComponentMetadataRepository> componentMetadataRepositoryProvider;

  private GenericApplication application;

  /**
   * Private, so instances come only from the builder, which has already checked that an
   * application was supplied.
   */
  private DaggerGenericApplicationComponent(ComponentBuilder builder) {
    initialize(builder);
  }

  public static GenericApplicationComponent.Builder builder() {
    return new ComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ComponentBuilder builder) {

    // InstanceFactory returns the same supplied object on every get, so no caching wrapper is
    // needed here.
    this.applicationProvider = InstanceFactory.create(builder.application);

    // DoubleCheck.provider creates the object on the first get and returns that same object
    // afterwards, making it a single instance for the life of this component.
    this.familyMemoryCacheProvider =
        DoubleCheck.provider(FamilyMemoryCache_Factory.create());

    // The factory needs the application as a Context, the memory cache as a FamilyCache and an XML
    // persister from the UI builder module; the raw Provider double casts only re-type the
    // existing providers to those supertypes.
    this.familyDataStoreFactoryProvider =
        DoubleCheck.provider(
            FamilyDataStoreFactory_Factory.create(
                (Provider<Context>) (Provider) applicationProvider,
                (Provider<FamilyCache>) (Provider) familyMemoryCacheProvider,
                UIBuilderModule_ProvidesSimpleXMLPersisterFactory.create()));

    // Shared by the cell data mapper and the screen data mapper below, so both receive the same
    // ScreenSizeHelper instance.
    this.providesScreenSizeHelperProvider =
        DoubleCheck.provider(UIBuilderModule_ProvidesScreenSizeHelperFactory.create());

    this.cellDataMapperProvider =
        DoubleCheck.provider(
            CellDataMapper_Factory.create(
                providesScreenSizeHelperProvider));

    this.webUrlDecoderProvider = DoubleCheck.provider(WebUrlDecoder_Factory.create());

    // Depends on the two providers above, so it has to be assigned after them; assigning it
    // earlier would pass null providers into the factory.
    this.componentDataMapperProvider =
        DoubleCheck.provider(
            ComponentDataMapper_Factory.create(
                cellDataMapperProvider, webUrlDecoderProvider));

    this.screenDataMapperProvider =
        DoubleCheck.provider(
            ScreenDataMapper_Factory.create(
                componentDataMapperProvider,
                providesScreenSizeHelperProvider));

    // Built last because it depends on both the data store factory and the mapper chain; every
    // inject method hands out this same repository instance.
    this.componentMetadataRepositoryProvider =
        DoubleCheck.provider(
            ComponentMetadataRepository_Factory.create(
                familyDataStoreFactoryProvider, screenDataMapperProvider));

    // Kept as a plain field so context() can return the application without going through a
    // provider.
    this.application = builder.application;
  }

  @Override
  public void inject(ScreensManager screensManager) {
    // The overload is chosen at compile time by argument type; each inject sets only the component
    // repository on the given object.
    injectScreensManager(screensManager);
  }

  @Override
  public void inject(CompositeComponentListLayout compositeLayoutList) {
    injectCompositeComponentListLayout(compositeLayoutList);
  }

  @Override
  public void inject(CarouselAdapter carouselAdapter) {
    injectCarouselAdapter(carouselAdapter);
  }

  @Override
  public Context context() {
    return this.application;
  }

  private ScreensManager injectScreensManager(ScreensManager instance) {
    // The first get on the repository provider creates the whole chain behind it (cache, data
    // store factory, mappers), and later injections reuse that instance.
    ScreensManager_MembersInjector.injectComponentRepository(
        instance, componentMetadataRepositoryProvider.get());
    return instance;
  }

  private CompositeComponentListLayout injectCompositeComponentListLayout(
      CompositeComponentListLayout instance) {
    CompositeComponentListLayout_MembersInjector.injectComponentRepository(
        instance, componentMetadataRepositoryProvider.get());
    return instance;
  }

  private CarouselAdapter injectCarouselAdapter(CarouselAdapter instance) {
    CarouselAdapter_MembersInjector.injectComponentRepository(
        instance, componentMetadataRepositoryProvider.get());
    return instance;
  }

  private static final class ComponentBuilder implements GenericApplicationComponent.Builder {
    private GenericApplication application;

    @Override
    public GenericApplicationComponent build() {
      // Fails fast with IllegalStateException when application was never called, since the graph
      // needs it as its Context.
      if (application == null) {
        throw new IllegalStateException(GenericApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerGenericApplicationComponent(this);
    }

    @Override
    public ComponentBuilder application(GenericApplication application) {
      // Rejects null right away, so the error in build only appears when this setter was never
      // called.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
