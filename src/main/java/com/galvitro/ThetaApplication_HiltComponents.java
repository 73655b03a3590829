/*
 * Declares the dependency-injection component tree that Hilt builds for the app, as nested
 * abstract classes that Dagger turns into concrete graphs. SingletonC is the root and is created
 * once per application; it is the parent of ActivityRetainedC and ServiceC, ActivityRetainedC is
 * the parent of ActivityC and ViewModelC, ActivityC is the parent of FragmentC and ViewC, and
 * FragmentC is the parent of ViewWithFragmentC. Each parent links to a child through a small
 * builder module that names the child as a subcomponent and binds its Builder to Hilt's matching
 * builder interface. Hilt's runtime managers reach those builders through entry-point interfaces,
 * so a child can only be built after its parent exists. Any binding in a parent is visible to all
 * of its descendants, but never the reverse.
 */
package com.galvitro;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.galvitro.activity.ExternalAppShareActivity_GeneratedInjector;
import com.galvitro.common.worker.ImportWorker_HiltModule;
import com.galvitro.di.module.AppModule;
import com.galvitro.di.module.FacebookModule;
import com.galvitro.di.module.JsonModule;
import com.galvitro.di.module.RoomModule;
import com.galvitro.receiver.DeviceBootReceiver_GeneratedInjector;
import com.galvitro.service.BleAutoConnectionService_GeneratedInjector;
import com.galvitro.service.LocationService_GeneratedInjector;
import com.galvitro.service.ThetaConnectionForegroundService_GeneratedInjector;
import com.galvitro.ui.FullscreenActivity_GeneratedInjector;
import com.galvitro.ui.MainActivity_GeneratedInjector;
import com.galvitro.ui.PluginActivity_GeneratedInjector;
import com.galvitro.ui.SelectConnectionActivity_GeneratedInjector;
import com.galvitro.ui.ServiceActivity_GeneratedInjector;
import com.galvitro.ui.SettingsActivity_GeneratedInjector;
import com.galvitro.ui.ShareActivity_GeneratedInjector;
import com.galvitro.ui.ShootingActivity_GeneratedInjector;
import com.galvitro.ui.SplashActivity_GeneratedInjector;
import com.galvitro.ui.base.LivePreviewViewModel_HiltModules;
import com.galvitro.ui.connection.NewSelectConnectionConnectFragment_GeneratedInjector;
import com.galvitro.ui.connection.NewSelectConnectionListFragment_GeneratedInjector;
import com.galvitro.ui.connection.NewSelectConnectionPagerFragment_GeneratedInjector;
import com.galvitro.ui.connection.NewSelectConnectionSelectRegisterFragment_GeneratedInjector;
import com.galvitro.ui.connection.SelectConnectionRegisterFragment_GeneratedInjector;
import com.galvitro.ui.connection.SelectConnectionViewModel_HiltModules;
import com.galvitro.ui.dialog.AccessPointDialog_GeneratedInjector;
import com.galvitro.ui.dialog.AlertFileSizeDialog_GeneratedInjector;
import com.galvitro.ui.dialog.AnimationMessageDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ApertureDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ColorTemperatureDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ConvertDialog_GeneratedInjector;
import com.galvitro.ui.dialog.CreateAccountDialog_GeneratedInjector;
import com.galvitro.ui.dialog.DeleteDialog_GeneratedInjector;
import com.galvitro.ui.dialog.DeleteFileDialog_GeneratedInjector;
import com.galvitro.ui.dialog.DownloadFileDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ExposureProgramDialog_GeneratedInjector;
import com.galvitro.ui.dialog.FacebookDialog_GeneratedInjector;
import com.galvitro.ui.dialog.FailedBluetoothDialog_GeneratedInjector;
import com.galvitro.ui.dialog.FirmwareDialog_GeneratedInjector;
import com.galvitro.ui.dialog.FirmwareErrorDialog_GeneratedInjector;
import com.galvitro.ui.dialog.IsoDialog_GeneratedInjector;
import com.galvitro.ui.dialog.LockDialog_GeneratedInjector;
import com.galvitro.ui.dialog.LogoutDialog_GeneratedInjector;
import com.galvitro.ui.dialog.MessageDialog_GeneratedInjector;
import com.galvitro.ui.dialog.MessageLinkDialog_GeneratedInjector;
import com.galvitro.ui.dialog.NsdServiceInfoListDialog_GeneratedInjector;
import com.galvitro.ui.dialog.PermissionDialog_GeneratedInjector;
import com.galvitro.ui.dialog.PluginWarningDialog_GeneratedInjector;
import com.galvitro.ui.dialog.PostDialog_GeneratedInjector;
import com.galvitro.ui.dialog.PostFailedDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ProgressHorizontalDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ProgressSpinnerDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ShareDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ShowAlbumDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ShutterSpeedDialog_GeneratedInjector;
import com.galvitro.ui.dialog.SphereDialog_GeneratedInjector;
import com.galvitro.ui.dialog.StoreReviewDialog_GeneratedInjector;
import com.galvitro.ui.dialog.TransferDialog_GeneratedInjector;
import com.galvitro.ui.dialog.UpdateAppDialog_GeneratedInjector;
import com.galvitro.ui.dialog.WechatDialog_GeneratedInjector;
import com.galvitro.ui.dialog.ZenithDialog_GeneratedInjector;
import com.galvitro.ui.firmware.FirmwareDownloadFragment_GeneratedInjector;
import com.galvitro.ui.firmware.FirmwareInfoFragment_GeneratedInjector;
import com.galvitro.ui.firmware.FirmwareProgressFragment_GeneratedInjector;
import com.galvitro.ui.firmware.FirmwareViewModel_HiltModules;
import com.galvitro.ui.fullscreen.FullScreenViewModel_HiltModules;
import com.galvitro.ui.fullscreen.FullscreenImageFragment_GeneratedInjector;
import com.galvitro.ui.fullscreen.FullscreenVideoFragment_GeneratedInjector;
import com.galvitro.ui.license.LicenseFragment_GeneratedInjector;
import com.galvitro.ui.license.LicenseViewModel_HiltModules;
import com.galvitro.ui.license.PluginLicenseFragment_GeneratedInjector;
import com.galvitro.ui.lock.LockViewModel_HiltModules;
import com.galvitro.ui.main.MainFragment_GeneratedInjector;
import com.galvitro.ui.main.MainViewModel_HiltModules;
import com.galvitro.ui.main.SettingsAppFragment_GeneratedInjector;
import com.galvitro.ui.main.camera.CameraAlbumFragment_GeneratedInjector;
import com.galvitro.ui.main.camera.CameraThumbnailFragment_GeneratedInjector;
import com.galvitro.ui.news.NewsFragment_GeneratedInjector;
import com.galvitro.ui.news.NewsViewModel_HiltModules;
import com.galvitro.ui.plugin.PluginFragment_GeneratedInjector;
import com.galvitro.ui.plugin.PluginListFragment_GeneratedInjector;
import com.galvitro.ui.plugin.PluginRunningFragment_GeneratedInjector;
import com.galvitro.ui.plugin.PluginViewModel_HiltModules;
import com.galvitro.ui.service.ServiceFragment_GeneratedInjector;
import com.galvitro.ui.settings.SettingBracketFragment_GeneratedInjector;
import com.galvitro.ui.settings.SettingCameraFragment_GeneratedInjector;
import com.galvitro.ui.settings.SettingMySettingFragment_GeneratedInjector;
import com.galvitro.ui.settings.SettingShootingFragment_GeneratedInjector;
import com.galvitro.ui.settings.SettingsViewModel_HiltModules;
import com.galvitro.ui.settings.camera.CameraAccessPointFragment_GeneratedInjector;
import com.galvitro.ui.settings.camera.CameraBluetoothFragment_GeneratedInjector;
import com.galvitro.ui.settings.camera.CameraClientModeFragment_GeneratedInjector;
import com.galvitro.ui.settings.camera.CameraDigestFragment_GeneratedInjector;
import com.galvitro.ui.settings.camera.CameraWlanPasswordFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareCommonProcessFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareImageFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareSettingsFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareSignInFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareSignUpFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareVideoFragment_GeneratedInjector;
import com.galvitro.ui.share.ShareViewModel_HiltModules;
import com.galvitro.ui.shooting.DownloadFragment_GeneratedInjector;
import com.galvitro.ui.shooting.ShootingControlFragment_GeneratedInjector;
import com.galvitro.ui.shooting.ShootingExecutionFragment_GeneratedInjector;
import com.galvitro.ui.shooting.ShootingFragment_GeneratedInjector;
import com.galvitro.ui.shooting.ShootingInfoFragment_GeneratedInjector;
import com.galvitro.ui.shooting.ShootingViewModel_HiltModules;
import com.galvitro.ui.shooting.SynthesizingFragment_GeneratedInjector;
import com.galvitro.ui.shooting.bracket.BracketListFragment_GeneratedInjector;
import com.galvitro.ui.splash.SplashFragment_GeneratedInjector;
import com.galvitro.ui.splash.SplashViewModel_HiltModules;
import com.galvitro.ui.version.AppLicenseFragment_GeneratedInjector;
import com.galvitro.ui.version.AppVersionFragment_GeneratedInjector;
import com.galvitro.ui.version.CameraVersionFragment_GeneratedInjector;
import com.galvitro.ui.version.VersionViewModel_HiltModules;
import com.galvitro.ui.web.CameraLicenseFragment_GeneratedInjector;
import com.galvitro.ui.web.FaqWebFragment_GeneratedInjector;
import com.galvitro.ui.web.PluginWebViewFragment_GeneratedInjector;
import com.galvitro.ui.web.Theta360Fragment_GeneratedInjector;
import com.galvitro.ui.web.WebFragment_GeneratedInjector;
import com.galvitro.ui.web.WeiboLoginWebFragment_GeneratedInjector;
import com.galvitro.wxapi.WXEntryActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Acts only as a namespace that holds the component classes and their builder modules; nothing in
 * it keeps state.
 */
public final class ThetaApplication_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated, since every useful member is
   * a nested static type.
   */
  private ThetaApplication_HiltComponents() {
  }

  /**
   * Installing this module in SingletonC makes ActivityRetainedC a child of the singleton graph
   * and puts its Builder into that graph; without it the singleton component could not create
   * activity-retained components.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ActivityRetainedC.class
  )
  abstract static class ActivityRetainedCBuilderModule {
    @Binds
    abstract ActivityRetainedComponentBuilder bind(
        ThetaApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each activity component is created beneath an
   * activity-retained component and can use its retained-scoped bindings and view-model keys.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ActivityC.class
  )
  abstract static class ActivityCBuilderModule {
    /**
     * Lets ActivityComponentManager obtain a builder through the generic ActivityComponentBuilder
     * type when an activity is injected, without knowing the concrete Builder class.
     */
    @Binds
    abstract ActivityComponentBuilder bind(
        ThetaApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a fragment component always hangs off the component of its host
   * activity; a fragment cannot be injected until that activity has its component.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.FragmentC.class
  )
  abstract static class FragmentCBuilderModule {
    /**
     * Maps Hilt's FragmentComponentBuilder onto FragmentC.Builder so FragmentComponentManager can
     * build fragment components through the library type.
     */
    @Binds
    abstract FragmentComponentBuilder bind(
        ThetaApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes views built from an activity context children of that
   * activity's component rather than of any fragment.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ViewC.class
  )
  abstract static class ViewCBuilderModule {
    /**
     * Gives ViewComponentManager the ViewComponentBuilder it requests; the binding resolves to
     * ViewC.Builder.
     */
    @Binds
    abstract ViewComponentBuilder bind(
        ThetaApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in FragmentC, so a view whose context comes from a fragment gets a component that is
   * a child of that fragment's component and can see fragment-level bindings.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ViewWithFragmentC.class
  )
  abstract static class ViewWithFragmentCBuilderModule {
    /**
     * Aliases ViewWithFragmentComponentBuilder to ViewWithFragmentC.Builder for
     * ViewComponentManager's fragment-backed path.
     */
    @Binds
    abstract ViewWithFragmentComponentBuilder bind(
        ThetaApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in SingletonC, so service components sit directly under the application graph and
   * skip the activity levels; services therefore see only singleton and service bindings.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ServiceC.class
  )
  abstract static class ServiceCBuilderModule {
    /**
     * ServiceComponentManager asks for ServiceComponentBuilder; this binding supplies
     * ServiceC.Builder under that type.
     */
    @Binds
    abstract ServiceComponentBuilder bind(
        ThetaApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so a view-model component is a child of the retained component
   * and can survive the same configuration changes as it.
   */
  @Module(
      subcomponents = ThetaApplication_HiltComponents.ViewModelC.class
  )
  abstract static class ViewModelCBuilderModule {
    /**
     * HiltViewModelFactory builds view models through the generic ViewModelComponentBuilder; this
     * binding makes that type resolve to ViewModelC.Builder.
     */
    @Binds
    abstract ViewModelComponentBuilder bind(
        ThetaApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * The module list here fixes what the whole app can inject: the app's own modules for app, JSON,
   * Room and Facebook bindings, the import-worker module plus the WorkManager factory wrapper so
   * workers are built from this graph, the application context, and the two builder modules that
   * open the retained and service branches.
   */
  @Component(
      modules = {
          AppModule.class,
          JsonModule.class,
          RoomModule.class,
          FacebookModule.class,
          ImportWorker_HiltModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ApplicationContextModule.class,
          ThetaApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          ThetaApplication_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements ThetaApplication_GeneratedInjector,
      DeviceBootReceiver_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * The two Hilt wrapper modules supply the activity instance and the default view-model factory
   * hooks for activities; the fragment and view builder modules open the two child branches
   * beneath each activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          ThetaApplication_HiltComponents.FragmentCBuilderModule.class,
          ThetaApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements ExternalAppShareActivity_GeneratedInjector,
      FullscreenActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      PluginActivity_GeneratedInjector,
      SelectConnectionActivity_GeneratedInjector,
      ServiceActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      ShareActivity_GeneratedInjector,
      ShootingActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      WXEntryActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Dagger implements this builder; Hilt's ActivityComponentBuilder adds the activity instance
    // before build, so it must be set before the component is built.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each KeyModule registers a view-model class with the retained graph so the Hilt factory knows
   * which view models it may create; the matching BindsModule sits in ViewModelC. A view model
   * added to one list but not the other cannot be created through the Hilt factory. The lifecycle
   * wrapper module supplies the retained lifecycle that view models and retained bindings can
   * observe.
   */
  @Subcomponent(
      modules = {
          ThetaApplication_HiltComponents.ActivityCBuilderModule.class,
          ThetaApplication_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LivePreviewViewModel_HiltModules.KeyModule.class,
          SelectConnectionViewModel_HiltModules.KeyModule.class,
          PluginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShareViewModel_HiltModules.KeyModule.class,
          ShootingViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          FullScreenViewModel_HiltModules.KeyModule.class,
          LicenseViewModel_HiltModules.KeyModule.class,
          LockViewModel_HiltModules.KeyModule.class,
          VersionViewModel_HiltModules.KeyModule.class,
          NewsViewModel_HiltModules.KeyModule.class,
          FirmwareViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder through which Hilt's retained-component manager creates one of these for each
    // activity, reached via the singleton entry point declared on SingletonC.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The BindsModule list provides the actual view-model instances, each keyed by class, and the
   * factory wrapper module exposes them to HiltViewModelFactory. A component of this type is built
   * for each view-model creation, so bindings here are not shared between view models unless
   * scoped in an ancestor.
   */
  @Subcomponent(
      modules = {
          LivePreviewViewModel_HiltModules.BindsModule.class,
          SelectConnectionViewModel_HiltModules.BindsModule.class,
          PluginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShareViewModel_HiltModules.BindsModule.class,
          ShootingViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          FullScreenViewModel_HiltModules.BindsModule.class,
          LicenseViewModel_HiltModules.BindsModule.class,
          LockViewModel_HiltModules.BindsModule.class,
          VersionViewModel_HiltModules.BindsModule.class,
          NewsViewModel_HiltModules.BindsModule.class,
          FirmwareViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // HiltViewModelFactory sets the SavedStateHandle and retained lifecycle through
    // ViewModelComponentBuilder before calling build, so each view model gets its own saved state.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * No modules are installed, so services see only what SingletonC and ServiceC's parent chain
   * provide. The three injector interfaces mean only those services can be field-injected from
   * this component.
   */
  @Subcomponent
  public abstract static class ServiceC implements BleAutoConnectionService_GeneratedInjector,
      LocationService_GeneratedInjector,
      ThetaConnectionForegroundService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * ServiceComponentBuilder takes the service instance before build; Hilt's service manager
     * calls it once per service.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * The single installed module opens the fragment-backed view branch; fragment-specific bindings
   * otherwise come from the activity, retained and singleton ancestors. FragmentComponent's parent
   * is always the ActivityC of the host activity.
   */
  @Subcomponent(
      modules = ThetaApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements NewSelectConnectionConnectFragment_GeneratedInjector,
      NewSelectConnectionListFragment_GeneratedInjector,
      NewSelectConnectionPagerFragment_GeneratedInjector,
      NewSelectConnectionSelectRegisterFragment_GeneratedInjector,
      SelectConnectionRegisterFragment_GeneratedInjector,
      AccessPointDialog_GeneratedInjector,
      AlertFileSizeDialog_GeneratedInjector,
      AnimationMessageDialog_GeneratedInjector,
      ApertureDialog_GeneratedInjector,
      ColorTemperatureDialog_GeneratedInjector,
      ConvertDialog_GeneratedInjector,
      CreateAccountDialog_GeneratedInjector,
      DeleteDialog_GeneratedInjector,
      DeleteFileDialog_GeneratedInjector,
      DownloadFileDialog_GeneratedInjector,
      ExposureProgramDialog_GeneratedInjector,
      FacebookDialog_GeneratedInjector,
      FailedBluetoothDialog_GeneratedInjector,
      FirmwareDialog_GeneratedInjector,
      FirmwareErrorDialog_GeneratedInjector,
      IsoDialog_GeneratedInjector,
      LockDialog_GeneratedInjector,
      LogoutDialog_GeneratedInjector,
      MessageDialog_GeneratedInjector,
      MessageLinkDialog_GeneratedInjector,
      NsdServiceInfoListDialog_GeneratedInjector,
      PermissionDialog_GeneratedInjector,
      PluginWarningDialog_GeneratedInjector,
      PostDialog_GeneratedInjector,
      PostFailedDialog_GeneratedInjector,
      ProgressHorizontalDialog_GeneratedInjector,
      ProgressSpinnerDialog_GeneratedInjector,
      ShareDialog_GeneratedInjector,
      ShowAlbumDialog_GeneratedInjector,
      ShutterSpeedDialog_GeneratedInjector,
      SphereDialog_GeneratedInjector,
      StoreReviewDialog_GeneratedInjector,
      TransferDialog_GeneratedInjector,
      UpdateAppDialog_GeneratedInjector,
      WechatDialog_GeneratedInjector,
      ZenithDialog_GeneratedInjector,
      FirmwareDownloadFragment_GeneratedInjector,
      FirmwareInfoFragment_GeneratedInjector,
      FirmwareProgressFragment_GeneratedInjector,
      FullscreenImageFragment_GeneratedInjector,
      FullscreenVideoFragment_GeneratedInjector,
      LicenseFragment_GeneratedInjector,
      PluginLicenseFragment_GeneratedInjector,
      MainFragment_GeneratedInjector,
      SettingsAppFragment_GeneratedInjector,
      CameraAlbumFragment_GeneratedInjector,
      CameraThumbnailFragment_GeneratedInjector,
      NewsFragment_GeneratedInjector,
      PluginFragment_GeneratedInjector,
      PluginListFragment_GeneratedInjector,
      PluginRunningFragment_GeneratedInjector,
      ServiceFragment_GeneratedInjector,
      SettingBracketFragment_GeneratedInjector,
      SettingCameraFragment_GeneratedInjector,
      SettingMySettingFragment_GeneratedInjector,
      SettingShootingFragment_GeneratedInjector,
      CameraAccessPointFragment_GeneratedInjector,
      CameraBluetoothFragment_GeneratedInjector,
      CameraClientModeFragment_GeneratedInjector,
      CameraDigestFragment_GeneratedInjector,
      CameraWlanPasswordFragment_GeneratedInjector,
      ShareCommonProcessFragment_GeneratedInjector,
      ShareImageFragment_GeneratedInjector,
      ShareSettingsFragment_GeneratedInjector,
      ShareSignInFragment_GeneratedInjector,
      ShareSignUpFragment_GeneratedInjector,
      ShareVideoFragment_GeneratedInjector,
      DownloadFragment_GeneratedInjector,
      ShootingControlFragment_GeneratedInjector,
      ShootingExecutionFragment_GeneratedInjector,
      ShootingFragment_GeneratedInjector,
      ShootingInfoFragment_GeneratedInjector,
      SynthesizingFragment_GeneratedInjector,
      BracketListFragment_GeneratedInjector,
      SplashFragment_GeneratedInjector,
      AppLicenseFragment_GeneratedInjector,
      AppVersionFragment_GeneratedInjector,
      CameraVersionFragment_GeneratedInjector,
      CameraLicenseFragment_GeneratedInjector,
      FaqWebFragment_GeneratedInjector,
      PluginWebViewFragment_GeneratedInjector,
      Theta360Fragment_GeneratedInjector,
      WebFragment_GeneratedInjector,
      WeiboLoginWebFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // FragmentComponentBuilder takes the fragment instance before build, so the component can hand
    // that fragment to bindings that ask for it.
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * No modules and no injector interfaces beyond ViewComponent, so no view is a member-injection
   * target here; it exists so the activity-context view branch is complete for Hilt's view
   * manager.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * ViewComponentBuilder receives the view instance before build; ViewComponentManager reaches
     * it through the entry point on ActivityC.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Like ViewC but parented by FragmentC, so views built with a fragment context can see
   * fragment-level bindings; nothing is installed or injected directly here.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Reached through the builder entry point on FragmentC; the view must be set before build,
     * which happens only after the owning fragment's component exists.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
