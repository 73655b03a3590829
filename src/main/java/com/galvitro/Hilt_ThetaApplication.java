/*
 * Owns the application's singleton component. The manager holds a supplier that builds the
 * component from the generated Dagger builder, with this application as context, and
 * generatedComponent reads it through the manager. onCreate injects the application's fields
 * before passing on to Application.onCreate.
 */
package com.galvitro;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.HiltAndroidApp annotated class. If using the
 * Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_ThetaApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier is called by the manager, not here, so the component is built when it is first
   * asked for.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerThetaApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ThetaApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // This is a known unsafe cast, but is safe in the only correct use case:
    // ThetaApplication extends Hilt_ThetaApplication
    ((ThetaApplication_GeneratedInjector) generatedComponent()).injectThetaApplication(UnsafeCasts.<ThetaApplication>unsafeCast(this));
    super.onCreate();
  }
}
