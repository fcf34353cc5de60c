/*
 * Declares the injection entry points and the application context exposed by the dependency graph,
 * together with a builder that must be given the application before build is called.
 */
package com.calletro.genericapp.internal.di.components;

import android.content.Context;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.views.pager.CarouselAdapter;
import com.calletro.genericapp.zapp.ScreensManager;

public interface GenericApplicationComponent {

  void inject(ScreensManager screenManager);

  void inject(CompositeComponentListLayout compositeLayoutList);

  void inject(CarouselAdapter carouselAdapter);

  /**
   * Returns the application that was supplied to the builder.
   */
  Context context();

  interface Builder {
    GenericApplicationComponent build();

    Builder application(GenericApplication application);
  }
}
