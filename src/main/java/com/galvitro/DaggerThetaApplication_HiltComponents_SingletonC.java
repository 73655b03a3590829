/*
 * Assembles the app's Dagger/Hilt object graph: Builder collects the modules and creates
 * SingletonCImpl, which holds one lazily built provider per app-wide binding, and the nested
 * builder and impl pairs create the activity-retained, activity, fragment, view-with-fragment,
 * ViewModel and service components on demand. Each child component keeps references to its
 * ancestors and takes every dependency from the singleton's providers, so the activities,
 * fragments, services and ViewModels that ask for a repository all receive the same object.
 * Singleton providers are wrapped in DoubleCheck, except the ImportWorker assisted factory, which
 * uses SingleCheck. Each component assigns its provider fields in its constructor, and
 * SwitchingProvider classes choose what to build from an integer id, resolving their own
 * dependencies only when get() is first called. Builder.build() needs an ApplicationContextModule
 * before anything else can run.
 */
package com.galvitro;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.moshi.Moshi;
import com.galvitro.activity.ExternalAppShareActivity;
import com.galvitro.activity.ExternalAppShareActivity_MembersInjector;
import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.common.live.LocationLiveData;
import com.galvitro.common.worker.ImportWorker;
import com.galvitro.common.worker.ImportWorker_AssistedFactory;
import com.galvitro.db.ThetaDatabase;
import com.galvitro.db.V2Database;
import com.galvitro.db.dao.RssDao;
import com.galvitro.db.dao.ThetaDao;
import com.galvitro.db.dao.V2Dao;
import com.galvitro.di.module.AppModule;
import com.galvitro.di.module.AppModule_ProvideAssetManagerFactory;
import com.galvitro.di.module.AppModule_ProvideBluetoothManagerFactory;
import com.galvitro.di.module.AppModule_ProvideConnectivityLiveDataFactory;
import com.galvitro.di.module.AppModule_ProvideConnectivityManagerFactory;
import com.galvitro.di.module.AppModule_ProvideContentResolverFactory;
import com.galvitro.di.module.AppModule_ProvideFirebaseAnalyticsFactory;
import com.galvitro.di.module.AppModule_ProvideFusedLocationLiveDataFactory;
import com.galvitro.di.module.AppModule_ProvideFusedLocationProviderClientFactory;
import com.galvitro.di.module.AppModule_ProvideInputMethodManagerFactory;
import com.galvitro.di.module.AppModule_ProvideLocationManagerFactory;
import com.galvitro.di.module.AppModule_ProvideNotificationManagerFactory;
import com.galvitro.di.module.AppModule_ProvideNsdManagerFactory;
import com.galvitro.di.module.AppModule_ProvideSharedPreferencesFactory;
import com.galvitro.di.module.AppModule_ProvideStorageManagerFactory;
import com.galvitro.di.module.AppModule_ProvideWifiManagerFactory;
import com.galvitro.di.module.FacebookModule;
import com.galvitro.di.module.FacebookModule_ProvideCallbackManagerFactory;
import com.galvitro.di.module.FacebookModule_ProvideLoginManagerFactory;
import com.galvitro.di.module.JsonModule;
import com.galvitro.di.module.JsonModule_ProvideMoshiFactory;
import com.galvitro.di.module.RoomModule;
import com.galvitro.di.module.RoomModule_ProvideRssDaoFactory;
import com.galvitro.di.module.RoomModule_ProvideThetaDaoFactory;
import com.galvitro.di.module.RoomModule_ProvideThetaDatabaseFactory;
import com.galvitro.di.module.RoomModule_ProvideV2DaoFactory;
import com.galvitro.di.module.RoomModule_ProvideV2DatabaseFactory;
import com.galvitro.di.repository.AgpsRepository;
import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.DisconnectRepository;
import com.galvitro.di.repository.ExternalRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.FirmwareRepository;
import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.MigrateRepository;
import com.galvitro.di.repository.MoshiRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.NotificationRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.PtpipRepository;
import com.galvitro.di.repository.RssRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.TransitionRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WebSocketRepository;
import com.galvitro.di.repository.WifiRepository;
import com.galvitro.receiver.DeviceBootReceiver;
import com.galvitro.receiver.DeviceBootReceiver_MembersInjector;
import com.galvitro.service.BleAutoConnectionService;
import com.galvitro.service.BleAutoConnectionService_MembersInjector;
import com.galvitro.service.LocationService;
import com.galvitro.service.LocationService_MembersInjector;
import com.galvitro.service.ThetaConnectionForegroundService;
import com.galvitro.service.ThetaConnectionForegroundService_MembersInjector;
import com.galvitro.ui.FullscreenActivity;
import com.galvitro.ui.FullscreenActivity_MembersInjector;
import com.galvitro.ui.MainActivity;
import com.galvitro.ui.MainActivity_MembersInjector;
import com.galvitro.ui.PluginActivity;
import com.galvitro.ui.SelectConnectionActivity;
import com.galvitro.ui.SelectConnectionActivity_MembersInjector;
import com.galvitro.ui.ServiceActivity;
import com.galvitro.ui.ServiceActivity_MembersInjector;
import com.galvitro.ui.SettingsActivity;
import com.galvitro.ui.SettingsActivity_MembersInjector;
import com.galvitro.ui.ShareActivity;
import com.galvitro.ui.ShareActivity_MembersInjector;
import com.galvitro.ui.ShootingActivity;
import com.galvitro.ui.ShootingActivity_MembersInjector;
import com.galvitro.ui.SplashActivity;
import com.galvitro.ui.SplashActivity_MembersInjector;
import com.galvitro.ui.base.LivePreviewViewModel;
import com.galvitro.ui.base.LivePreviewViewModel_Factory;
import com.galvitro.ui.base.LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.base.LivePreviewViewModel_MembersInjector;
import com.galvitro.ui.connection.NewSelectConnectionConnectFragment;
import com.galvitro.ui.connection.NewSelectConnectionConnectFragment_MembersInjector;
import com.galvitro.ui.connection.NewSelectConnectionListFragment;
import com.galvitro.ui.connection.NewSelectConnectionListFragment_MembersInjector;
import com.galvitro.ui.connection.NewSelectConnectionPagerFragment;
import com.galvitro.ui.connection.NewSelectConnectionPagerFragment_MembersInjector;
import com.galvitro.ui.connection.NewSelectConnectionSelectRegisterFragment;
import com.galvitro.ui.connection.NewSelectConnectionSelectRegisterFragment_MembersInjector;
import com.galvitro.ui.connection.SelectConnectionRegisterFragment;
import com.galvitro.ui.connection.SelectConnectionRegisterFragment_MembersInjector;
import com.galvitro.ui.connection.SelectConnectionViewModel;
import com.galvitro.ui.connection.SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.dialog.AccessPointDialog;
import com.galvitro.ui.dialog.AlertFileSizeDialog;
import com.galvitro.ui.dialog.AlertFileSizeDialog_MembersInjector;
import com.galvitro.ui.dialog.AnimationMessageDialog;
import com.galvitro.ui.dialog.AnimationMessageDialog_MembersInjector;
import com.galvitro.ui.dialog.ApertureDialog;
import com.galvitro.ui.dialog.ColorTemperatureDialog;
import com.galvitro.ui.dialog.ConvertDialog;
import com.galvitro.ui.dialog.ConvertDialog_MembersInjector;
import com.galvitro.ui.dialog.CreateAccountDialog;
import com.galvitro.ui.dialog.DeleteDialog;
import com.galvitro.ui.dialog.DeleteFileDialog;
import com.galvitro.ui.dialog.DownloadFileDialog;
import com.galvitro.ui.dialog.ExposureProgramDialog;
import com.galvitro.ui.dialog.FacebookDialog;
import com.galvitro.ui.dialog.FailedBluetoothDialog;
import com.galvitro.ui.dialog.FirmwareDialog;
import com.galvitro.ui.dialog.FirmwareErrorDialog;
import com.galvitro.ui.dialog.IsoDialog;
import com.galvitro.ui.dialog.LockDialog;
import com.galvitro.ui.dialog.LockDialog_MembersInjector;
import com.galvitro.ui.dialog.LogoutDialog;
import com.galvitro.ui.dialog.MessageDialog;
import com.galvitro.ui.dialog.MessageLinkDialog;
import com.galvitro.ui.dialog.NsdServiceInfoListDialog;
import com.galvitro.ui.dialog.PermissionDialog;
import com.galvitro.ui.dialog.PluginWarningDialog;
import com.galvitro.ui.dialog.PostDialog;
import com.galvitro.ui.dialog.PostFailedDialog;
import com.galvitro.ui.dialog.ProgressHorizontalDialog;
import com.galvitro.ui.dialog.ProgressSpinnerDialog;
import com.galvitro.ui.dialog.ShareDialog;
import com.galvitro.ui.dialog.ShareDialog_MembersInjector;
import com.galvitro.ui.dialog.ShowAlbumDialog;
import com.galvitro.ui.dialog.ShutterSpeedDialog;
import com.galvitro.ui.dialog.SphereDialog;
import com.galvitro.ui.dialog.StoreReviewDialog;
import com.galvitro.ui.dialog.StoreReviewDialog_MembersInjector;
import com.galvitro.ui.dialog.TransferDialog;
import com.galvitro.ui.dialog.UpdateAppDialog;
import com.galvitro.ui.dialog.WechatDialog;
import com.galvitro.ui.dialog.ZenithDialog;
import com.galvitro.ui.firmware.FirmwareDownloadFragment;
import com.galvitro.ui.firmware.FirmwareDownloadFragment_MembersInjector;
import com.galvitro.ui.firmware.FirmwareInfoFragment;
import com.galvitro.ui.firmware.FirmwareInfoFragment_MembersInjector;
import com.galvitro.ui.firmware.FirmwareProgressFragment;
import com.galvitro.ui.firmware.FirmwareViewModel;
import com.galvitro.ui.firmware.FirmwareViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.fullscreen.FullScreenViewModel;
import com.galvitro.ui.fullscreen.FullScreenViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.fullscreen.FullscreenImageFragment;
import com.galvitro.ui.fullscreen.FullscreenImageFragment_MembersInjector;
import com.galvitro.ui.fullscreen.FullscreenVideoFragment;
import com.galvitro.ui.fullscreen.FullscreenVideoFragment_MembersInjector;
import com.galvitro.ui.license.LicenseFragment;
import com.galvitro.ui.license.LicenseFragment_MembersInjector;
import com.galvitro.ui.license.LicenseViewModel;
import com.galvitro.ui.license.LicenseViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.license.PluginLicenseFragment;
import com.galvitro.ui.license.PluginLicenseFragment_MembersInjector;
import com.galvitro.ui.lock.LockViewModel;
import com.galvitro.ui.lock.LockViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.main.MainFragment;
import com.galvitro.ui.main.MainFragment_MembersInjector;
import com.galvitro.ui.main.MainViewModel;
import com.galvitro.ui.main.MainViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.main.SettingsAppFragment;
import com.galvitro.ui.main.SettingsAppFragment_MembersInjector;
import com.galvitro.ui.main.camera.CameraAlbumFragment;
import com.galvitro.ui.main.camera.CameraAlbumFragment_MembersInjector;
import com.galvitro.ui.main.camera.CameraThumbnailFragment;
import com.galvitro.ui.main.camera.CameraThumbnailFragment_MembersInjector;
import com.galvitro.ui.news.NewsFragment;
import com.galvitro.ui.news.NewsFragment_MembersInjector;
import com.galvitro.ui.news.NewsViewModel;
import com.galvitro.ui.news.NewsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.plugin.PluginFragment;
import com.galvitro.ui.plugin.PluginFragment_MembersInjector;
import com.galvitro.ui.plugin.PluginListFragment;
import com.galvitro.ui.plugin.PluginListFragment_MembersInjector;
import com.galvitro.ui.plugin.PluginRunningFragment;
import com.galvitro.ui.plugin.PluginRunningFragment_MembersInjector;
import com.galvitro.ui.plugin.PluginViewModel;
import com.galvitro.ui.plugin.PluginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.service.ServiceFragment;
import com.galvitro.ui.service.ServiceFragment_MembersInjector;
import com.galvitro.ui.settings.SettingBracketFragment;
import com.galvitro.ui.settings.SettingBracketFragment_MembersInjector;
import com.galvitro.ui.settings.SettingCameraFragment;
import com.galvitro.ui.settings.SettingCameraFragment_MembersInjector;
import com.galvitro.ui.settings.SettingMySettingFragment;
import com.galvitro.ui.settings.SettingMySettingFragment_MembersInjector;
import com.galvitro.ui.settings.SettingShootingFragment;
import com.galvitro.ui.settings.SettingShootingFragment_MembersInjector;
import com.galvitro.ui.settings.SettingsViewModel;
import com.galvitro.ui.settings.SettingsViewModel_Factory;
import com.galvitro.ui.settings.SettingsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.settings.camera.CameraAccessPointFragment;
import com.galvitro.ui.settings.camera.CameraAccessPointFragment_MembersInjector;
import com.galvitro.ui.settings.camera.CameraBluetoothFragment;
import com.galvitro.ui.settings.camera.CameraBluetoothFragment_MembersInjector;
import com.galvitro.ui.settings.camera.CameraClientModeFragment;
import com.galvitro.ui.settings.camera.CameraDigestFragment;
import com.galvitro.ui.settings.camera.CameraDigestFragment_MembersInjector;
import com.galvitro.ui.settings.camera.CameraWlanPasswordFragment;
import com.galvitro.ui.settings.camera.CameraWlanPasswordFragment_MembersInjector;
import com.galvitro.ui.share.ShareCommonProcessFragment;
import com.galvitro.ui.share.ShareCommonProcessFragment_MembersInjector;
import com.galvitro.ui.share.ShareImageFragment;
import com.galvitro.ui.share.ShareImageFragment_MembersInjector;
import com.galvitro.ui.share.ShareSettingsFragment;
import com.galvitro.ui.share.ShareSettingsFragment_MembersInjector;
import com.galvitro.ui.share.ShareSignInFragment;
import com.galvitro.ui.share.ShareSignInFragment_MembersInjector;
import com.galvitro.ui.share.ShareSignUpFragment;
import com.galvitro.ui.share.ShareSignUpFragment_MembersInjector;
import com.galvitro.ui.share.ShareVideoFragment;
import com.galvitro.ui.share.ShareVideoFragment_MembersInjector;
import com.galvitro.ui.share.ShareViewModel;
import com.galvitro.ui.share.ShareViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.shooting.DownloadFragment;
import com.galvitro.ui.shooting.ShootingControlFragment;
import com.galvitro.ui.shooting.ShootingControlFragment_MembersInjector;
import com.galvitro.ui.shooting.ShootingExecutionFragment;
import com.galvitro.ui.shooting.ShootingExecutionFragment_MembersInjector;
import com.galvitro.ui.shooting.ShootingFragment;
import com.galvitro.ui.shooting.ShootingFragment_MembersInjector;
import com.galvitro.ui.shooting.ShootingInfoFragment;
import com.galvitro.ui.shooting.ShootingInfoFragment_MembersInjector;
import com.galvitro.ui.shooting.ShootingViewModel;
import com.galvitro.ui.shooting.ShootingViewModel_Factory;
import com.galvitro.ui.shooting.ShootingViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.shooting.SynthesizingFragment;
import com.galvitro.ui.shooting.bracket.BracketListFragment;
import com.galvitro.ui.shooting.bracket.BracketListFragment_MembersInjector;
import com.galvitro.ui.splash.SplashFragment;
import com.galvitro.ui.splash.SplashViewModel;
import com.galvitro.ui.splash.SplashViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.version.AppLicenseFragment;
import com.galvitro.ui.version.AppLicenseFragment_MembersInjector;
import com.galvitro.ui.version.AppVersionFragment;
import com.galvitro.ui.version.AppVersionFragment_MembersInjector;
import com.galvitro.ui.version.CameraVersionFragment;
import com.galvitro.ui.version.VersionViewModel;
import com.galvitro.ui.version.VersionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galvitro.ui.web.CameraLicenseFragment;
import com.galvitro.ui.web.CameraLicenseFragment_MembersInjector;
import com.galvitro.ui.web.FaqWebFragment;
import com.galvitro.ui.web.PluginWebViewFragment;
import com.galvitro.ui.web.PluginWebViewFragment_MembersInjector;
import com.galvitro.ui.web.Theta360Fragment;
import com.galvitro.ui.web.Theta360Fragment_MembersInjector;
import com.galvitro.ui.web.WebFragment;
import com.galvitro.ui.web.WebFragment_MembersInjector;
import com.galvitro.ui.web.WeiboLoginWebFragment;
import com.galvitro.ui.web.WeiboLoginWebFragment_MembersInjector;
import com.galvitro.wxapi.WXEntryActivity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Entry point to the graph. The private constructor leaves builder() as the only way in, and each
 * component implementation is a private nested class reached through SingletonCImpl and the
 * builders it hands out. The suppressed unchecked and raw-type warnings cover the raw Provider
 * casts used to fill the ViewModel map and the worker map.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerThetaApplication_HiltComponents_SingletonC {
  // Never instantiated; the class only serves as a holder for builder() and the nested component
  // classes.
  private DaggerThetaApplication_HiltComponents_SingletonC() {
  }

  // Returns a fresh Builder on each call, so two calls that each end in build() give two separate
  // graphs, each with its own copy of every singleton repository.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the modules that SingletonCImpl reads bindings from. Setters can be called in any
  // order and repeated, with the last call winning. build() fills in defaults for the four modules
  // it can create with a no-argument constructor, so only the application context module has to be
  // supplied.
  public static final class Builder {
    /**
     * Required module: it holds the Context that every Context-taking binding reads through
     * ApplicationContextModule_ProvideContextFactory, and build() fails while it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * Source of the system-service and LiveData bindings such as WifiManager, ContentResolver,
     * NsdManager and ConnectivityLiveData; build() replaces null with a new AppModule.
     */
    private AppModule appModule;

    /**
     * Supplies CallbackManager and LoginManager; build() replaces null with a new FacebookModule.
     */
    private FacebookModule facebookModule;

    /**
     * Supplies the Moshi instance that MoshiRepository wraps; build() replaces null with a new
     * JsonModule.
     */
    private JsonModule jsonModule;

    /**
     * Supplies ThetaDatabase, V2Database and their DAOs; build() replaces null with a new
     * RoomModule.
     */
    private RoomModule roomModule;

    private Builder() {
    }

    /**
     * Replaces the default AppModule. A null argument throws from checkNotNull instead of falling
     * back to the default, because defaults are only applied inside build().
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * The one module that build() cannot create on its own, so this call has to happen before
     * build(); null is rejected immediately.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Same contract as appModule(): null is rejected, and any earlier value is overwritten.
     */
    public Builder facebookModule(FacebookModule facebookModule) {
      this.facebookModule = Preconditions.checkNotNull(facebookModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      // The module is discarded, but the argument is still null-checked, so passing null throws
      // here even though the call otherwise changes nothing.
      Preconditions.checkNotNull(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder hiltWrapper_WorkerFactoryModule(
        HiltWrapper_WorkerFactoryModule hiltWrapper_WorkerFactoryModule) {
      // As with the method above, null is rejected and any non-null value is ignored, and the same
      // builder is returned unchanged.
      Preconditions.checkNotNull(hiltWrapper_WorkerFactoryModule);
      return this;
    }

    /**
     * Null is rejected. The Moshi this module provides is only created the first time
     * MoshiRepository, or something that needs it, is requested.
     */
    public Builder jsonModule(JsonModule jsonModule) {
      this.jsonModule = Preconditions.checkNotNull(jsonModule);
      return this;
    }

    /**
     * Null is rejected. Supplying the module does no database work; neither database is created
     * until a DAO or a repository that needs one is first requested.
     */
    public Builder roomModule(RoomModule roomModule) {
      this.roomModule = Preconditions.checkNotNull(roomModule);
      return this;
    }

    /**
     * Applies the defaults, checks the required module, then constructs SingletonCImpl, whose
     * constructor assigns every provider field but builds no repository yet. Calling build() twice
     * on one builder returns two independent components that share the same module objects.
     */
    public ThetaApplication_HiltComponents.SingletonC build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // Throws when applicationContextModule() was never called. The AppModule default assigned
      // just above stays on the builder, so setting the context module and calling build() again
      // succeeds.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if (facebookModule == null) {
        this.facebookModule = new FacebookModule();
      }
      if (jsonModule == null) {
        this.jsonModule = new JsonModule();
      }
      if (roomModule == null) {
        this.roomModule = new RoomModule();
      }
      // The argument order must match SingletonCImpl's constructor: app, application context,
      // facebook, json, then room.
      return new SingletonCImpl(appModule, applicationContextModule, facebookModule, jsonModule, roomModule);
    }
  }

  // Creates activity-retained components. It takes no input, so each build() returns a new
  // ActivityRetainedCImpl with its own ActivityRetainedLifecycle, all sharing the one singleton
  // component.
  private static final class ActivityRetainedCBuilder implements ThetaApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ThetaApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  // Collects the Activity for a new activity component. The builder is created from an
  // ActivityRetainedCImpl and passes it on, so the activity component can hand that same retained
  // parent to the ViewModel builders it creates.
  private static final class ActivityCBuilder implements ThetaApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Set through activity(); it stays null until then, and build() rejects the null.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.ActivityC build() {
      // Throws when activity() was not called, so ActivityCImpl is constructed here only with a
      // non-null Activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Collects the Fragment for a fragment component. It carries all three ancestor components, so
  // fragment injection and ViewModel lookup reach the same singleton and retained parents as the
  // hosting activity.
  private static final class FragmentCBuilder implements ThetaApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.FragmentC build() {
      // Like the activity builder, this rejects a build() without a prior fragment() call.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Collects the View for a view component that sits under the given activity component, carrying
  // the same three ancestors as the fragment builder.
  private static final class ViewCBuilder implements ThetaApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.ViewC build() {
      // Fails when view() was not called before build().
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builds ViewModel components. ActivityCImpl creates instances of it directly, and fragments
  // reach them through the activity. The builder holds only the singleton and activity-retained
  // components, never an ActivityCImpl, so the resulting ViewModel component has no link to a
  // particular Activity instance.
  private static final class ViewModelCBuilder implements ThetaApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * The SavedStateHandle for the ViewModel component about to be created; build() requires it.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.ViewModelC build() {
      // Fails when savedStateHandle() was not called.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle);
    }
  }

  // Builds components for views inside a fragment. It carries all four ancestors so that the
  // resulting component can reach the fragment's parents as well as the fragment itself.
  private static final class ViewWithFragmentCBuilder implements ThetaApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.ViewWithFragmentC build() {
      // Fails when view() was not called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builds service components. Services sit directly under the singleton, with no activity or
  // retained parent, so only the singleton reference is carried.
  private static final class ServiceCBuilder implements ThetaApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ThetaApplication_HiltComponents.ServiceC build() {
      // Fails when service() was not called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Component for views inside fragments. It stores its ancestors but declares no injection
  // methods or providers of its own, so it adds no bindings beyond what its parents hold.
  private static final class ViewWithFragmentCImpl extends ThetaApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference kept in the same style as the other components, which use theirs to pass
     * themselves to child builders.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Fragment component. It has no providers of its own: each inject method copies objects out of
  // SingletonCImpl's cached providers into the fragment, so fragments share repository instances
  // with activities, services and ViewModels.
  private static final class FragmentCImpl extends ThetaApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the hosting activity's component, so a fragment's ViewModel factory uses the
     * same key set and the same activity-retained parent as the activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Returns a new builder on each call, bound to this fragment component and its three
     * ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Each non-empty public inject method follows this pattern: it forwards to a private method
     * with a 2 suffix, which sets the fields and returns the instance, and the return value is
     * dropped here.
     */
    @Override
    public void injectNewSelectConnectionConnectFragment(
        NewSelectConnectionConnectFragment newSelectConnectionConnectFragment) {
      injectNewSelectConnectionConnectFragment2(newSelectConnectionConnectFragment);
    }

    @Override
    public void injectNewSelectConnectionListFragment(
        NewSelectConnectionListFragment newSelectConnectionListFragment) {
      injectNewSelectConnectionListFragment2(newSelectConnectionListFragment);
    }

    @Override
    public void injectNewSelectConnectionPagerFragment(
        NewSelectConnectionPagerFragment newSelectConnectionPagerFragment) {
      injectNewSelectConnectionPagerFragment2(newSelectConnectionPagerFragment);
    }

    @Override
    public void injectNewSelectConnectionSelectRegisterFragment(
        NewSelectConnectionSelectRegisterFragment newSelectConnectionSelectRegisterFragment) {
      injectNewSelectConnectionSelectRegisterFragment2(newSelectConnectionSelectRegisterFragment);
    }

    @Override
    public void injectSelectConnectionRegisterFragment(
        SelectConnectionRegisterFragment selectConnectionRegisterFragment) {
      injectSelectConnectionRegisterFragment2(selectConnectionRegisterFragment);
    }

    @Override
    public void injectAlertFileSizeDialog(AlertFileSizeDialog alertFileSizeDialog) {
      injectAlertFileSizeDialog2(alertFileSizeDialog);
    }

    @Override
    public void injectAnimationMessageDialog(AnimationMessageDialog animationMessageDialog) {
      injectAnimationMessageDialog2(animationMessageDialog);
    }

    @Override
    public void injectConvertDialog(ConvertDialog convertDialog) {
      injectConvertDialog2(convertDialog);
    }

    @Override
    public void injectLockDialog(LockDialog lockDialog) {
      injectLockDialog2(lockDialog);
    }

    @Override
    public void injectShareDialog(ShareDialog shareDialog) {
      injectShareDialog2(shareDialog);
    }

    @Override
    public void injectStoreReviewDialog(StoreReviewDialog storeReviewDialog) {
      injectStoreReviewDialog2(storeReviewDialog);
    }

    @Override
    public void injectFirmwareDownloadFragment(FirmwareDownloadFragment firmwareDownloadFragment) {
      injectFirmwareDownloadFragment2(firmwareDownloadFragment);
    }

    @Override
    public void injectFirmwareInfoFragment(FirmwareInfoFragment firmwareInfoFragment) {
      injectFirmwareInfoFragment2(firmwareInfoFragment);
    }

    @Override
    public void injectFullscreenImageFragment(FullscreenImageFragment fullscreenImageFragment) {
      injectFullscreenImageFragment2(fullscreenImageFragment);
    }

    @Override
    public void injectFullscreenVideoFragment(FullscreenVideoFragment fullscreenVideoFragment) {
      injectFullscreenVideoFragment2(fullscreenVideoFragment);
    }

    @Override
    public void injectLicenseFragment(LicenseFragment licenseFragment) {
      injectLicenseFragment2(licenseFragment);
    }

    @Override
    public void injectPluginLicenseFragment(PluginLicenseFragment pluginLicenseFragment) {
      injectPluginLicenseFragment2(pluginLicenseFragment);
    }

    @Override
    public void injectMainFragment(MainFragment mainFragment) {
      injectMainFragment2(mainFragment);
    }

    @Override
    public void injectSettingsAppFragment(SettingsAppFragment settingsAppFragment) {
      injectSettingsAppFragment2(settingsAppFragment);
    }

    @Override
    public void injectCameraAlbumFragment(CameraAlbumFragment cameraAlbumFragment) {
      injectCameraAlbumFragment2(cameraAlbumFragment);
    }

    @Override
    public void injectCameraThumbnailFragment(CameraThumbnailFragment cameraThumbnailFragment) {
      injectCameraThumbnailFragment2(cameraThumbnailFragment);
    }

    @Override
    public void injectNewsFragment(NewsFragment newsFragment) {
      injectNewsFragment2(newsFragment);
    }

    @Override
    public void injectPluginFragment(PluginFragment pluginFragment) {
      injectPluginFragment2(pluginFragment);
    }

    @Override
    public void injectPluginListFragment(PluginListFragment pluginListFragment) {
      injectPluginListFragment2(pluginListFragment);
    }

    @Override
    public void injectPluginRunningFragment(PluginRunningFragment pluginRunningFragment) {
      injectPluginRunningFragment2(pluginRunningFragment);
    }

    @Override
    public void injectServiceFragment(ServiceFragment serviceFragment) {
      injectServiceFragment2(serviceFragment);
    }

    @Override
    public void injectSettingBracketFragment(SettingBracketFragment settingBracketFragment) {
      injectSettingBracketFragment2(settingBracketFragment);
    }

    @Override
    public void injectSettingCameraFragment(SettingCameraFragment settingCameraFragment) {
      injectSettingCameraFragment2(settingCameraFragment);
    }

    @Override
    public void injectSettingMySettingFragment(SettingMySettingFragment settingMySettingFragment) {
      injectSettingMySettingFragment2(settingMySettingFragment);
    }

    @Override
    public void injectSettingShootingFragment(SettingShootingFragment settingShootingFragment) {
      injectSettingShootingFragment2(settingShootingFragment);
    }

    @Override
    public void injectCameraAccessPointFragment(
        CameraAccessPointFragment cameraAccessPointFragment) {
      injectCameraAccessPointFragment2(cameraAccessPointFragment);
    }

    @Override
    public void injectCameraBluetoothFragment(CameraBluetoothFragment cameraBluetoothFragment) {
      injectCameraBluetoothFragment2(cameraBluetoothFragment);
    }

    @Override
    public void injectCameraDigestFragment(CameraDigestFragment cameraDigestFragment) {
      injectCameraDigestFragment2(cameraDigestFragment);
    }

    @Override
    public void injectCameraWlanPasswordFragment(
        CameraWlanPasswordFragment cameraWlanPasswordFragment) {
      injectCameraWlanPasswordFragment2(cameraWlanPasswordFragment);
    }

    @Override
    public void injectShareCommonProcessFragment(
        ShareCommonProcessFragment shareCommonProcessFragment) {
      injectShareCommonProcessFragment2(shareCommonProcessFragment);
    }

    @Override
    public void injectShareImageFragment(ShareImageFragment shareImageFragment) {
      injectShareImageFragment2(shareImageFragment);
    }

    @Override
    public void injectShareSettingsFragment(ShareSettingsFragment shareSettingsFragment) {
      injectShareSettingsFragment2(shareSettingsFragment);
    }

    @Override
    public void injectShareSignInFragment(ShareSignInFragment shareSignInFragment) {
      injectShareSignInFragment2(shareSignInFragment);
    }

    @Override
    public void injectShareSignUpFragment(ShareSignUpFragment shareSignUpFragment) {
      injectShareSignUpFragment2(shareSignUpFragment);
    }

    @Override
    public void injectShareVideoFragment(ShareVideoFragment shareVideoFragment) {
      injectShareVideoFragment2(shareVideoFragment);
    }

    @Override
    public void injectShootingControlFragment(ShootingControlFragment shootingControlFragment) {
      injectShootingControlFragment2(shootingControlFragment);
    }

    @Override
    public void injectShootingExecutionFragment(ShootingExecutionFragment shootingExecutionFragment) {
      injectShootingExecutionFragment2(shootingExecutionFragment);
    }

    @Override
    public void injectShootingFragment(ShootingFragment shootingFragment) {
      injectShootingFragment2(shootingFragment);
    }

    @Override
    public void injectShootingInfoFragment(ShootingInfoFragment shootingInfoFragment) {
      injectShootingInfoFragment2(shootingInfoFragment);
    }

    @Override
    public void injectBracketListFragment(BracketListFragment bracketListFragment) {
      injectBracketListFragment2(bracketListFragment);
    }

    @Override
    public void injectAppLicenseFragment(AppLicenseFragment appLicenseFragment) {
      injectAppLicenseFragment2(appLicenseFragment);
    }

    @Override
    public void injectAppVersionFragment(AppVersionFragment appVersionFragment) {
      injectAppVersionFragment2(appVersionFragment);
    }

    @Override
    public void injectCameraLicenseFragment(CameraLicenseFragment cameraLicenseFragment) {
      injectCameraLicenseFragment2(cameraLicenseFragment);
    }

    @Override
    public void injectPluginWebViewFragment(PluginWebViewFragment pluginWebViewFragment) {
      injectPluginWebViewFragment2(pluginWebViewFragment);
    }

    @Override
    public void injectTheta360Fragment(Theta360Fragment theta360Fragment) {
      injectTheta360Fragment2(theta360Fragment);
    }

    @Override
    public void injectWebFragment(WebFragment webFragment) {
      injectWebFragment2(webFragment);
    }

    @Override
    public void injectWeiboLoginWebFragment(WeiboLoginWebFragment weiboLoginWebFragment) {
      injectWeiboLoginWebFragment2(weiboLoginWebFragment);
    }

    /**
     * Injection targets with nothing to set get an empty body, so calling this leaves the dialog
     * unchanged. The same holds for each empty inject method down to injectZenithDialog.
     */
    @Override
    public void injectAccessPointDialog(AccessPointDialog accessPointDialog) {
    }

    @Override
    public void injectApertureDialog(ApertureDialog apertureDialog) {
    }

    @Override
    public void injectCameraClientModeFragment(
        CameraClientModeFragment cameraClientModeFragment) {
    }

    @Override
    public void injectCameraVersionFragment(CameraVersionFragment cameraVersionFragment) {
    }

    @Override
    public void injectColorTemperatureDialog(ColorTemperatureDialog colorTemperatureDialog) {
    }

    @Override
    public void injectCreateAccountDialog(CreateAccountDialog createAccountDialog) {
    }

    @Override
    public void injectDeleteDialog(DeleteDialog deleteDialog) {
    }

    @Override
    public void injectDeleteFileDialog(DeleteFileDialog deleteFileDialog) {
    }

    @Override
    public void injectDownloadFileDialog(DownloadFileDialog downloadFileDialog) {
    }

    @Override
    public void injectDownloadFragment(DownloadFragment downloadFragment) {
    }

    @Override
    public void injectExposureProgramDialog(ExposureProgramDialog exposureProgramDialog) {
    }

    @Override
    public void injectFacebookDialog(FacebookDialog facebookDialog) {
    }

    @Override
    public void injectFailedBluetoothDialog(FailedBluetoothDialog failedBluetoothDialog) {
    }

    @Override
    public void injectFaqWebFragment(FaqWebFragment faqWebFragment) {
    }

    @Override
    public void injectFirmwareDialog(FirmwareDialog firmwareDialog) {
    }

    @Override
    public void injectFirmwareErrorDialog(FirmwareErrorDialog firmwareErrorDialog) {
    }

    @Override
    public void injectFirmwareProgressFragment(FirmwareProgressFragment firmwareProgressFragment) {
    }

    @Override
    public void injectIsoDialog(IsoDialog isoDialog) {
    }

    @Override
    public void injectLogoutDialog(LogoutDialog logoutDialog) {
    }

    @Override
    public void injectMessageDialog(MessageDialog messageDialog) {
    }

    @Override
    public void injectMessageLinkDialog(MessageLinkDialog messageLinkDialog) {
    }

    @Override
    public void injectNsdServiceInfoListDialog(NsdServiceInfoListDialog nsdServiceInfoListDialog) {
    }

    @Override
    public void injectPermissionDialog(PermissionDialog permissionDialog) {
    }

    @Override
    public void injectPluginWarningDialog(PluginWarningDialog pluginWarningDialog) {
    }

    @Override
    public void injectPostDialog(PostDialog postDialog) {
    }

    @Override
    public void injectPostFailedDialog(PostFailedDialog postFailedDialog) {
    }

    @Override
    public void injectProgressHorizontalDialog(
        ProgressHorizontalDialog progressHorizontalDialog) {
    }

    @Override
    public void injectProgressSpinnerDialog(ProgressSpinnerDialog progressSpinnerDialog) {
    }

    @Override
    public void injectShowAlbumDialog(ShowAlbumDialog showAlbumDialog) {
    }

    @Override
    public void injectShutterSpeedDialog(ShutterSpeedDialog shutterSpeedDialog) {
    }

    @Override
    public void injectSphereDialog(SphereDialog sphereDialog) {
    }

    @Override
    public void injectSplashFragment(SplashFragment splashFragment) {
    }

    @Override
    public void injectSynthesizingFragment(SynthesizingFragment synthesizingFragment) {
    }

    @Override
    public void injectTransferDialog(TransferDialog transferDialog) {
    }

    @Override
    public void injectUpdateAppDialog(UpdateAppDialog updateAppDialog) {
    }

    @Override
    public void injectWechatDialog(WechatDialog wechatDialog) {
    }

    @Override
    public void injectZenithDialog(ZenithDialog zenithDialog) {
    }

    /**
     * Sets seven fields from singleton providers in the order written. The first get() on a
     * provider in the app's lifetime builds that object and its whole dependency chain on the
     * calling thread. For example, the first BleRepository request also triggers the
     * BluetoothManager lookup through AppModule. Later calls return the cached objects, so the
     * order here only decides which object is built first.
     */
    private NewSelectConnectionConnectFragment injectNewSelectConnectionConnectFragment2(NewSelectConnectionConnectFragment instance) {
      // This is the same cached WifiManager that MainActivity, the pager and register fragments,
      // WifiRepository and SelectConnectionViewModel receive.
      NewSelectConnectionConnectFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      NewSelectConnectionConnectFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * Unlike the connect and pager fragments, this one needs no WifiManager or BleRepository; only
     * the shared, progress, toast and url repositories are set.
     */
    private NewSelectConnectionListFragment injectNewSelectConnectionListFragment2(NewSelectConnectionListFragment instance) {
      NewSelectConnectionListFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      NewSelectConnectionListFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      NewSelectConnectionListFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      NewSelectConnectionListFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private NewSelectConnectionPagerFragment injectNewSelectConnectionPagerFragment2(NewSelectConnectionPagerFragment instance) {
      NewSelectConnectionPagerFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      NewSelectConnectionPagerFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      NewSelectConnectionPagerFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      NewSelectConnectionPagerFragment_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      NewSelectConnectionPagerFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      NewSelectConnectionPagerFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private NewSelectConnectionSelectRegisterFragment injectNewSelectConnectionSelectRegisterFragment2(NewSelectConnectionSelectRegisterFragment instance) {
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      NewSelectConnectionSelectRegisterFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives both the raw WifiManager and WifiRepository. WifiRepository is built from the same
     * cached WifiManager and ConnectivityManager, so both paths to Wi-Fi state use one
     * system-service object.
     */
    private SelectConnectionRegisterFragment injectSelectConnectionRegisterFragment2(SelectConnectionRegisterFragment instance) {
      SelectConnectionRegisterFragment_MembersInjector.injectInputMethodManager(instance, singletonCImpl.provideInputMethodManagerProvider.get());
      SelectConnectionRegisterFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      SelectConnectionRegisterFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SelectConnectionRegisterFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      return instance;
    }

    /**
     * Single-field injection. If SharedRepository does not exist yet, this request builds it
     * together with SharedPreferences, MoshiRepository and Moshi.
     */
    private AlertFileSizeDialog injectAlertFileSizeDialog2(AlertFileSizeDialog instance) {
      AlertFileSizeDialog_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    private AnimationMessageDialog injectAnimationMessageDialog2(AnimationMessageDialog instance) {
      AnimationMessageDialog_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * The first PhotoRepository request builds ContentResolver, SharedRepository,
     * StorageRepository and ThetaDao, and ThetaDao in turn builds ThetaDatabase through
     * RoomModule. A dialog shown early can therefore be the place where the database object is
     * first created.
     */
    private ConvertDialog injectConvertDialog2(ConvertDialog instance) {
      ConvertDialog_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets the toast and progress repositories; both are built from the application context alone,
     * so injecting them pulls in no other objects.
     */
    private LockDialog injectLockDialog2(LockDialog instance) {
      LockDialog_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      LockDialog_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    private ShareDialog injectShareDialog2(ShareDialog instance) {
      ShareDialog_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      return instance;
    }

    private StoreReviewDialog injectStoreReviewDialog2(StoreReviewDialog instance) {
      StoreReviewDialog_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * The firmware download and info fragments share the ThetaRepository, WifiRepository and
     * UrlRepository instances; only the info fragment also gets ProgressRepository.
     */
    private FirmwareDownloadFragment injectFirmwareDownloadFragment2(
        FirmwareDownloadFragment instance) {
      FirmwareDownloadFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      FirmwareDownloadFragment_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      FirmwareDownloadFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      FirmwareDownloadFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private FirmwareInfoFragment injectFirmwareInfoFragment2(FirmwareInfoFragment instance) {
      FirmwareInfoFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      FirmwareInfoFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      FirmwareInfoFragment_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      FirmwareInfoFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      FirmwareInfoFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * Injects seven fields. Among fragments, only this one receives ExternalRepository, which is
     * built on first request from the application context plus FirebaseRepository.
     */
    private FullscreenImageFragment injectFullscreenImageFragment2(FullscreenImageFragment instance) {
      FullscreenImageFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      FullscreenImageFragment_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      FullscreenImageFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      FullscreenImageFragment_MembersInjector.injectExternalRepository(instance, singletonCImpl.externalRepositoryProvider.get());
      FullscreenImageFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      FullscreenImageFragment_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      FullscreenImageFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives the same set as the image fragment minus ExternalRepository, in a different order.
     * The order has no effect on the result because each provider returns its cached instance.
     */
    private FullscreenVideoFragment injectFullscreenVideoFragment2(FullscreenVideoFragment instance) {
      FullscreenVideoFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      FullscreenVideoFragment_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      FullscreenVideoFragment_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      FullscreenVideoFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      FullscreenVideoFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      FullscreenVideoFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * The license fragments need only ProgressRepository.
     */
    private LicenseFragment injectLicenseFragment2(LicenseFragment instance) {
      LicenseFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    private PluginLicenseFragment injectPluginLicenseFragment2(PluginLicenseFragment instance) {
      PluginLicenseFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    /**
     * Injects six repositories. ShareRepository depends on NetworkRepository, whose first
     * construction also builds MoshiRepository, UrlRepository and WifiRepository if they do not
     * exist yet.
     */
    private MainFragment injectMainFragment2(MainFragment instance) {
      MainFragment_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      MainFragment_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      MainFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      MainFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      MainFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      MainFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * The largest fragment injection, with eleven fields. These include the StorageManager and
     * LocationManager system services and ThetaRepository, whose first construction creates the
     * network, BLE, disconnect, Wi-Fi and Ptpip repositories it depends on.
     */
    private SettingsAppFragment injectSettingsAppFragment2(SettingsAppFragment instance) {
      SettingsAppFragment_MembersInjector.injectStorageManager(instance, singletonCImpl.provideStorageManagerProvider.get());
      SettingsAppFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      SettingsAppFragment_MembersInjector.injectStorageRepository(instance, singletonCImpl.storageRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectLocationManager(instance, singletonCImpl.provideLocationManagerProvider.get());
      SettingsAppFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      SettingsAppFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets the shared, toast, progress and Firebase repositories. Unlike the thumbnail fragment
     * below, it receives no network or storage repository.
     */
    private CameraAlbumFragment injectCameraAlbumFragment2(CameraAlbumFragment instance) {
      CameraAlbumFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      CameraAlbumFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      CameraAlbumFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      CameraAlbumFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * Adds NetworkRepository and StorageRepository to the shared, toast, progress and Firebase set
     * used by the album fragment.
     */
    private CameraThumbnailFragment injectCameraThumbnailFragment2(CameraThumbnailFragment instance) {
      CameraThumbnailFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      CameraThumbnailFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      CameraThumbnailFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      CameraThumbnailFragment_MembersInjector.injectNetworkRepository(instance, singletonCImpl.networkRepositoryProvider.get());
      CameraThumbnailFragment_MembersInjector.injectStorageRepository(instance, singletonCImpl.storageRepositoryProvider.get());
      CameraThumbnailFragment_MembersInjector.injectFireBaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    private NewsFragment injectNewsFragment2(NewsFragment instance) {
      NewsFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * The plugin fragment and plugin list fragment both receive progress and toast repositories.
     * The running fragment below receives url, Wi-Fi, Firebase and progress repositories instead.
     */
    private PluginFragment injectPluginFragment2(PluginFragment instance) {
      PluginFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      PluginFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private PluginListFragment injectPluginListFragment2(PluginListFragment instance) {
      PluginListFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      PluginListFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private PluginRunningFragment injectPluginRunningFragment2(PluginRunningFragment instance) {
      PluginRunningFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      PluginRunningFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      PluginRunningFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      PluginRunningFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    private ServiceFragment injectServiceFragment2(ServiceFragment instance) {
      ServiceFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets three fields, all taken from cached singleton providers.
     */
    private SettingBracketFragment injectSettingBracketFragment2(SettingBracketFragment instance) {
      SettingBracketFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SettingBracketFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SettingBracketFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    /**
     * This LocationManager is the same instance that MainActivity, SettingsAppFragment and
     * CameraBluetoothFragment receive and that ThetaRepository is constructed with.
     */
    private SettingCameraFragment injectSettingCameraFragment2(SettingCameraFragment instance) {
      SettingCameraFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SettingCameraFragment_MembersInjector.injectStorageRepository(instance, singletonCImpl.storageRepositoryProvider.get());
      SettingCameraFragment_MembersInjector.injectLocationManager(instance, singletonCImpl.provideLocationManagerProvider.get());
      SettingCameraFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SettingCameraFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    private SettingMySettingFragment injectSettingMySettingFragment2(
        SettingMySettingFragment instance) {
      SettingMySettingFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SettingMySettingFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SettingMySettingFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * MoshiRepository is injected directly here. It wraps the Moshi that JsonModule builds, and
     * that Moshi is also used by SharedRepository, NetworkRepository and the others that receive
     * MoshiRepository.
     */
    private SettingShootingFragment injectSettingShootingFragment2(SettingShootingFragment instance) {
      SettingShootingFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SettingShootingFragment_MembersInjector.injectMoshiRepository(instance, singletonCImpl.moshiRepositoryProvider.get());
      SettingShootingFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private CameraAccessPointFragment injectCameraAccessPointFragment2(
        CameraAccessPointFragment instance) {
      CameraAccessPointFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets seven fields. LocationRepository, which may be built here for the first time, is
     * constructed from the FusedLocationProviderClient that AppModule provides.
     */
    private CameraBluetoothFragment injectCameraBluetoothFragment2(CameraBluetoothFragment instance) {
      CameraBluetoothFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      CameraBluetoothFragment_MembersInjector.injectLocationManager(instance, singletonCImpl.provideLocationManagerProvider.get());
      CameraBluetoothFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      CameraBluetoothFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      CameraBluetoothFragment_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      CameraBluetoothFragment_MembersInjector.injectLocationRepository(instance, singletonCImpl.locationRepositoryProvider.get());
      CameraBluetoothFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * InputMethodManager is injected into the digest, WLAN password, register, share image and
     * sign-up fragments, and all five receive the one instance built from the application context.
     */
    private CameraDigestFragment injectCameraDigestFragment2(CameraDigestFragment instance) {
      CameraDigestFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      CameraDigestFragment_MembersInjector.injectInputMethodManager(instance, singletonCImpl.provideInputMethodManagerProvider.get());
      return instance;
    }

    private CameraWlanPasswordFragment injectCameraWlanPasswordFragment2(
        CameraWlanPasswordFragment instance) {
      CameraWlanPasswordFragment_MembersInjector.injectInputMethodManager(instance, singletonCImpl.provideInputMethodManagerProvider.get());
      CameraWlanPasswordFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      CameraWlanPasswordFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private ShareCommonProcessFragment injectShareCommonProcessFragment2(
        ShareCommonProcessFragment instance) {
      ShareCommonProcessFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShareCommonProcessFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareCommonProcessFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets nine fields, the most of any share fragment, including both the raw WifiManager and the
     * InputMethodManager.
     */
    private ShareImageFragment injectShareImageFragment2(ShareImageFragment instance) {
      ShareImageFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      ShareImageFragment_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      ShareImageFragment_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      ShareImageFragment_MembersInjector.injectInputMethodManager(instance, singletonCImpl.provideInputMethodManagerProvider.get());
      return instance;
    }

    private ShareSettingsFragment injectShareSettingsFragment2(ShareSettingsFragment instance) {
      ShareSettingsFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShareSettingsFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareSettingsFragment_MembersInjector.injectLocationRepository(instance, singletonCImpl.locationRepositoryProvider.get());
      return instance;
    }

    /**
     * CallbackManager comes from FacebookModule through a cached provider, so this fragment and
     * ShareViewModel hold the same CallbackManager instance.
     */
    private ShareSignInFragment injectShareSignInFragment2(ShareSignInFragment instance) {
      ShareSignInFragment_MembersInjector.injectCallbackManager(instance, singletonCImpl.provideCallbackManagerProvider.get());
      ShareSignInFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShareSignInFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareSignInFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private ShareSignUpFragment injectShareSignUpFragment2(ShareSignUpFragment instance) {
      ShareSignUpFragment_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      ShareSignUpFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareSignUpFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShareSignUpFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      ShareSignUpFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      ShareSignUpFragment_MembersInjector.injectInputMethodManager(instance, singletonCImpl.provideInputMethodManagerProvider.get());
      return instance;
    }

    private ShareVideoFragment injectShareVideoFragment2(ShareVideoFragment instance) {
      ShareVideoFragment_MembersInjector.injectContentResolver(instance, singletonCImpl.provideContentResolverProvider.get());
      ShareVideoFragment_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      ShareVideoFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShareVideoFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      ShareVideoFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    /**
     * Every shooting fragment receives SharedRepository. Only this one and ShootingFragment also
     * get ToastRepository, and only ShootingFragment adds progress and Firebase.
     */
    private ShootingControlFragment injectShootingControlFragment2(
        ShootingControlFragment instance) {
      ShootingControlFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShootingControlFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private ShootingExecutionFragment injectShootingExecutionFragment2(
        ShootingExecutionFragment instance) {
      ShootingExecutionFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    private ShootingFragment injectShootingFragment2(ShootingFragment instance) {
      ShootingFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShootingFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShootingFragment_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      ShootingFragment_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    private ShootingInfoFragment injectShootingInfoFragment2(ShootingInfoFragment instance) {
      ShootingInfoFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    private BracketListFragment injectBracketListFragment2(BracketListFragment instance) {
      BracketListFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * AssetManager comes from AppModule using the application context; VersionViewModel receives
     * the same cached instance.
     */
    private AppLicenseFragment injectAppLicenseFragment2(AppLicenseFragment instance) {
      AppLicenseFragment_MembersInjector.injectAssetManager(instance, singletonCImpl.provideAssetManagerProvider.get());
      return instance;
    }

    private AppVersionFragment injectAppVersionFragment2(AppVersionFragment instance) {
      AppVersionFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private CameraLicenseFragment injectCameraLicenseFragment2(CameraLicenseFragment instance) {
      CameraLicenseFragment_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      CameraLicenseFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      CameraLicenseFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private PluginWebViewFragment injectPluginWebViewFragment2(PluginWebViewFragment instance) {
      PluginWebViewFragment_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      PluginWebViewFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private Theta360Fragment injectTheta360Fragment2(Theta360Fragment instance) {
      Theta360Fragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    private WebFragment injectWebFragment2(WebFragment instance) {
      WebFragment_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      return instance;
    }

    /**
     * Only ToastRepository is set.
     */
    private WeiboLoginWebFragment injectWeiboLoginWebFragment2(WeiboLoginWebFragment instance) {
      WeiboLoginWebFragment_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }
  }

  // Activity component. Like the fragment component, it keeps no bindings of its own: its inject
  // methods copy from SingletonCImpl. It serves as the parent for fragment and view builders and
  // supplies the inputs for the ViewModel factory.
  private static final class ActivityCImpl extends ThetaApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object on each call from the Application, the ViewModel key set and a
      // fresh ViewModelCBuilder tied to the activity-retained component. Nothing is cached, so
      // repeated calls return distinct factories built from the same inputs.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Set<String> getViewModelKeys() {
      // Returns a new ImmutableSet of the fourteen keys supplied by each ViewModel's KeyModule.
      // The map in ViewModelCImpl lists the same fourteen ViewModel classes.
      return ImmutableSet.<String>of(FirmwareViewModel_HiltModules_KeyModule_ProvideFactory.provide(), FullScreenViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LicenseViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LockViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MainViewModel_HiltModules_KeyModule_ProvideFactory.provide(), NewsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PluginViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SettingsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ShareViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ShootingViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SplashViewModel_HiltModules_KeyModule_ProvideFactory.provide(), VersionViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a fresh builder on each call, and each build() on it yields a separate
      // ViewModelCImpl with its own providers.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Returns a new fragment builder on each call, bound to this activity component and its
      // retained parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Forwards to the private variant, which gives ExternalAppShareActivity the shared, Firebase,
     * photo and toast repositories.
     */
    @Override
    public void injectExternalAppShareActivity(
        ExternalAppShareActivity externalAppShareActivity) {
      injectExternalAppShareActivity2(externalAppShareActivity);
    }

    @Override
    public void injectFullscreenActivity(FullscreenActivity fullscreenActivity) {
      injectFullscreenActivity2(fullscreenActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Empty: PluginActivity receives nothing from this component, and the same is true of
     * WXEntryActivity below.
     */
    @Override
    public void injectPluginActivity(PluginActivity pluginActivity) {
    }

    @Override
    public void injectSelectConnectionActivity(
        SelectConnectionActivity selectConnectionActivity) {
      injectSelectConnectionActivity2(selectConnectionActivity);
    }

    @Override
    public void injectServiceActivity(ServiceActivity serviceActivity) {
      injectServiceActivity2(serviceActivity);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
      injectSettingsActivity2(settingsActivity);
    }

    @Override
    public void injectShareActivity(ShareActivity shareActivity) {
      injectShareActivity2(shareActivity);
    }

    @Override
    public void injectShootingActivity(ShootingActivity shootingActivity) {
      injectShootingActivity2(shootingActivity);
    }

    @Override
    public void injectSplashActivity(SplashActivity splashActivity) {
      injectSplashActivity2(splashActivity);
    }

    @Override
    public void injectWXEntryActivity(WXEntryActivity wXEntryActivity) {
    }

    private ExternalAppShareActivity injectExternalAppShareActivity2(
        ExternalAppShareActivity instance) {
      ExternalAppShareActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ExternalAppShareActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      ExternalAppShareActivity_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      ExternalAppShareActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private FullscreenActivity injectFullscreenActivity2(FullscreenActivity instance) {
      FullscreenActivity_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      FullscreenActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets ten fields, the most of any activity. The first ThetaRepository request here builds the
     * connection repositories, and PhotoRepository builds the ThetaDatabase chain if no earlier
     * caller has.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectWifiManager(instance, singletonCImpl.provideWifiManagerProvider.get());
      MainActivity_MembersInjector.injectLocationManager(instance, singletonCImpl.provideLocationManagerProvider.get());
      MainActivity_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      MainActivity_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      MainActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      MainActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      MainActivity_MembersInjector.injectShareRepository(instance, singletonCImpl.shareRepositoryProvider.get());
      MainActivity_MembersInjector.injectPhotoRepository(instance, singletonCImpl.photoRepositoryProvider.get());
      MainActivity_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      MainActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      return instance;
    }

    private SelectConnectionActivity injectSelectConnectionActivity2(
        SelectConnectionActivity instance) {
      SelectConnectionActivity_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      SelectConnectionActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SelectConnectionActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SelectConnectionActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      SelectConnectionActivity_MembersInjector.injectUrlRepository(instance, singletonCImpl.urlRepositoryProvider.get());
      SelectConnectionActivity_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      return instance;
    }

    private ServiceActivity injectServiceActivity2(ServiceActivity instance) {
      ServiceActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
      SettingsActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      SettingsActivity_MembersInjector.injectProgressRepository(instance, singletonCImpl.progressRepositoryProvider.get());
      return instance;
    }

    private ShareActivity injectShareActivity2(ShareActivity instance) {
      ShareActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      return instance;
    }

    private ShootingActivity injectShootingActivity2(ShootingActivity instance) {
      ShootingActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      ShootingActivity_MembersInjector.injectToastRepository(instance, singletonCImpl.toastRepositoryProvider.get());
      ShootingActivity_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      ShootingActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      ShootingActivity_MembersInjector.injectStorageRepository(instance, singletonCImpl.storageRepositoryProvider.get());
      return instance;
    }

    /**
     * DisconnectRepository is the same cached instance that ConnectivityLiveData, ThetaRepository
     * and MainViewModel receive, and it holds the same PtpipRepository and BleRepository as the
     * rest of the app.
     */
    private SplashActivity injectSplashActivity2(SplashActivity instance) {
      SplashActivity_MembersInjector.injectDisconnectRepository(instance, singletonCImpl.disconnectRepositoryProvider.get());
      SplashActivity_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      SplashActivity_MembersInjector.injectFirebaseRepository(instance, singletonCImpl.firebaseRepositoryProvider.get());
      SplashActivity_MembersInjector.injectWifiRepository(instance, singletonCImpl.wifiRepositoryProvider.get());
      return instance;
    }
  }

  // ViewModel component. Unlike the singleton's providers, its providers are not wrapped in
  // DoubleCheck, so each get() builds a new ViewModel, and keeping one instance per screen is left
  // to whoever calls the provider. Its parents are only the singleton and activity-retained
  // components.
  private static final class ViewModelCImpl extends ThetaApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * One provider field per ViewModel; initialize() assigns all fourteen from the constructor
     * before getHiltViewModelMap can read them.
     */
    private Provider<FirmwareViewModel> firmwareViewModelProvider;

    private Provider<FullScreenViewModel> fullScreenViewModelProvider;

    private Provider<LicenseViewModel> licenseViewModelProvider;

    private Provider<LivePreviewViewModel> livePreviewViewModelProvider;

    private Provider<LockViewModel> lockViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<NewsViewModel> newsViewModelProvider;

    private Provider<PluginViewModel> pluginViewModelProvider;

    private Provider<SelectConnectionViewModel> selectConnectionViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<ShareViewModel> shareViewModelProvider;

    private Provider<ShootingViewModel> shootingViewModelProvider;

    private Provider<SplashViewModel> splashViewModelProvider;

    private Provider<VersionViewModel> versionViewModelProvider;

    /**
     * The constructor ends with every ViewModel provider assigned, so the component is usable as
     * soon as build() returns it.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam);

    }

    /**
     * Used by case 3. The ViewModel is created with no arguments, and then NetworkRepository and
     * SharedRepository are set on it, so those two fields are still unset while its constructor
     * runs.
     */
    private LivePreviewViewModel injectLivePreviewViewModel(LivePreviewViewModel instance) {
      LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, singletonCImpl.networkRepositoryProvider.get());
      LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * Fills the same two fields through the LivePreviewViewModel members injector, after
     * SettingsViewModel_Factory has already run the constructor with its ten arguments, so the
     * constructor cannot see those fields.
     */
    private SettingsViewModel injectSettingsViewModel(SettingsViewModel instance) {
      LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, singletonCImpl.networkRepositoryProvider.get());
      LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * Same two-step pattern for ShootingViewModel: it is constructed with ten arguments first, and
     * then the network and shared repositories are set through the LivePreviewViewModel injector.
     */
    private ShootingViewModel injectShootingViewModel(ShootingViewModel instance) {
      LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, singletonCImpl.networkRepositoryProvider.get());
      LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * Each field gets a SwitchingProvider with its own id from 0 to 13. The id alone decides which
     * ViewModel get() constructs, so it must match the case labels in SwitchingProvider.get() and
     * the field's type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.firmwareViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.fullScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.licenseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.livePreviewViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.lockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.newsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.pluginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.selectConnectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.shareViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.shootingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.splashViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.versionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // Maps each ViewModel's fully qualified class name to its provider, with the raw cast
      // widening each typed provider to Provider of ViewModel. builderWithExpectedSize(14) only
      // presizes the builder; Guava's build() throws on a duplicate key, so each name may appear
      // only once. A new map is built on each call, but its values are the same provider objects.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(14).put("com.galvitro.ui.firmware.FirmwareViewModel", ((Provider) firmwareViewModelProvider)).put("com.galvitro.ui.fullscreen.FullScreenViewModel", ((Provider) fullScreenViewModelProvider)).put("com.galvitro.ui.license.LicenseViewModel", ((Provider) licenseViewModelProvider)).put("com.galvitro.ui.base.LivePreviewViewModel", ((Provider) livePreviewViewModelProvider)).put("com.galvitro.ui.lock.LockViewModel", ((Provider) lockViewModelProvider)).put("com.galvitro.ui.main.MainViewModel", ((Provider) mainViewModelProvider)).put("com.galvitro.ui.news.NewsViewModel", ((Provider) newsViewModelProvider)).put("com.galvitro.ui.plugin.PluginViewModel", ((Provider) pluginViewModelProvider)).put("com.galvitro.ui.connection.SelectConnectionViewModel", ((Provider) selectConnectionViewModelProvider)).put("com.galvitro.ui.settings.SettingsViewModel", ((Provider) settingsViewModelProvider)).put("com.galvitro.ui.share.ShareViewModel", ((Provider) shareViewModelProvider)).put("com.galvitro.ui.shooting.ShootingViewModel", ((Provider) shootingViewModelProvider)).put("com.galvitro.ui.splash.SplashViewModel", ((Provider) splashViewModelProvider)).put("com.galvitro.ui.version.VersionViewModel", ((Provider) versionViewModelProvider)).build();
    }

    /**
     * One provider class serves all fourteen ViewModels. It holds the component references and
     * reads their provider fields at get() time rather than when it is constructed.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Selects the branch in get(): 0 is FirmwareViewModel and 13 is VersionViewModel, in the
       * same order in which initialize() assigns them.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each branch takes its constructor arguments from the singleton providers, so creating a
        // ViewModel may be what first builds a repository. The unchecked cast to T is correct only
        // because initialize() pairs each id with the matching field type.
        switch (id) {
          case 0: // com.galvitro.ui.firmware.FirmwareViewModel 
          return (T) new FirmwareViewModel(singletonCImpl.provideConnectivityLiveDataProvider.get(), singletonCImpl.firmwareRepositoryProvider.get(), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get());

          case 1: // com.galvitro.ui.fullscreen.FullScreenViewModel 
          return (T) new FullScreenViewModel(singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.provideContentResolverProvider.get(), singletonCImpl.wifiRepositoryProvider.get());

          case 2: // com.galvitro.ui.license.LicenseViewModel 
          return (T) new LicenseViewModel(singletonCImpl.networkRepositoryProvider.get());

          case 3: // com.galvitro.ui.base.LivePreviewViewModel 
          // The only case that uses a no-argument factory; the two repository fields are set
          // afterwards by injectLivePreviewViewModel.
          return (T) viewModelCImpl.injectLivePreviewViewModel(LivePreviewViewModel_Factory.newInstance());

          case 4: // com.galvitro.ui.lock.LockViewModel 
          return (T) new LockViewModel(singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get());

          case 5: // com.galvitro.ui.main.MainViewModel 
          // The largest constructor here: the application context plus fourteen singleton objects.
          // Its first call may build TransitionRepository, which first needs NetworkRepository,
          // ThetaRepository, PtpipRepository and SharedRepository.
          return (T) new MainViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideConnectivityLiveDataProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.notificationRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.firmwareRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get(), singletonCImpl.disconnectRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.toastRepositoryProvider.get(), singletonCImpl.agpsRepositoryProvider.get(), singletonCImpl.ptpipRepositoryProvider.get());

          case 6: // com.galvitro.ui.news.NewsViewModel 
          return (T) new NewsViewModel(singletonCImpl.rssRepositoryProvider.get());

          case 7: // com.galvitro.ui.plugin.PluginViewModel 
          return (T) new PluginViewModel(singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get());

          case 8: // com.galvitro.ui.connection.SelectConnectionViewModel 
          // Receives both the raw WifiManager, ConnectivityManager and NsdManager services and the
          // repositories built on top of them. NsdManager is requested nowhere else in this graph.
          return (T) new SelectConnectionViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideWifiManagerProvider.get(), singletonCImpl.provideConnectivityManagerProvider.get(), singletonCImpl.provideNsdManagerProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.bleRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.provideConnectivityLiveDataProvider.get());

          case 9: // com.galvitro.ui.settings.SettingsViewModel 
          return (T) viewModelCImpl.injectSettingsViewModel(SettingsViewModel_Factory.newInstance(singletonCImpl.provideConnectivityLiveDataProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.bleRepositoryProvider.get(), singletonCImpl.moshiRepositoryProvider.get(), singletonCImpl.ptpipRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.agpsRepositoryProvider.get(), singletonCImpl.urlRepositoryProvider.get(), singletonCImpl.webSocketRepositoryProvider.get()));

          case 10: // com.galvitro.ui.share.ShareViewModel 
          // LoginManager and CallbackManager both come from FacebookModule through cached
          // providers, so the same CallbackManager instance is also held by ShareSignInFragment.
          return (T) new ShareViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.shareRepositoryProvider.get(), singletonCImpl.provideLoginManagerProvider.get(), singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.provideCallbackManagerProvider.get(), singletonCImpl.provideContentResolverProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.urlRepositoryProvider.get());

          case 11: // com.galvitro.ui.shooting.ShootingViewModel 
          return (T) viewModelCImpl.injectShootingViewModel(ShootingViewModel_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.ptpipRepositoryProvider.get(), singletonCImpl.bleRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.provideFusedLocationLiveDataProvider.get(), singletonCImpl.provideConnectivityLiveDataProvider.get(), singletonCImpl.webSocketRepositoryProvider.get()));

          case 12: // com.galvitro.ui.splash.SplashViewModel 
          // MigrateRepository is requested only here. Building it creates V2Database and V2Dao
          // through RoomModule, which are separate from the ThetaDatabase behind PhotoRepository.
          return (T) new SplashViewModel(singletonCImpl.rssRepositoryProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.migrateRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get(), singletonCImpl.transitionRepositoryProvider.get(), singletonCImpl.agpsRepositoryProvider.get(), singletonCImpl.urlRepositoryProvider.get(), singletonCImpl.networkRepositoryProvider.get());

          case 13: // com.galvitro.ui.version.VersionViewModel 
          return (T) new VersionViewModel(singletonCImpl.provideAssetManagerProvider.get());

          // Reached only for an id outside 0 to 13; the AssertionError carries the id it received.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Activity-retained component. Its one scoped binding is the ActivityRetainedLifecycle. It is
  // the parent handed to activity and ViewModel builders, so ViewModel components share it with
  // the activities created from it.
  private static final class ActivityRetainedCImpl extends ThetaApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so getActivityRetainedLifecycle returns the same lifecycle object
     * for the life of this component.
     */
    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // This component's SwitchingProvider has a single case, and id 0 is it.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle through
      // ActivityRetainedComponentManager_Lifecycle_Factory, and later calls return that object.
      return lifecycleProvider.get();
    }

    /**
     * Uses the same id-switch scheme as the other providers, with a single case.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          // Any id other than 0 fails here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service component. It adds no bindings; its three inject methods copy singleton instances into
  // the services, so BleAutoConnectionService and LocationService share LocationRepository and
  // NotificationRepository with the UI.
  private static final class ServiceCImpl extends ThetaApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectBleAutoConnectionService(
        BleAutoConnectionService bleAutoConnectionService) {
      injectBleAutoConnectionService2(bleAutoConnectionService);
    }

    @Override
    public void injectLocationService(LocationService locationService) {
      injectLocationService2(locationService);
    }

    @Override
    public void injectThetaConnectionForegroundService(
        ThetaConnectionForegroundService thetaConnectionForegroundService) {
      injectThetaConnectionForegroundService2(thetaConnectionForegroundService);
    }

    /**
     * When a service is injected before any screen has asked for them, LocationRepository and
     * NotificationRepository are built here for the first time, along with the
     * FusedLocationProviderClient and NotificationManager they need.
     */
    private BleAutoConnectionService injectBleAutoConnectionService2(
        BleAutoConnectionService instance) {
      BleAutoConnectionService_MembersInjector.injectLocationRepository(instance, singletonCImpl.locationRepositoryProvider.get());
      BleAutoConnectionService_MembersInjector.injectBleRepository(instance, singletonCImpl.bleRepositoryProvider.get());
      BleAutoConnectionService_MembersInjector.injectSharedRepository(instance, singletonCImpl.sharedRepositoryProvider.get());
      BleAutoConnectionService_MembersInjector.injectNotificationRepository(instance, singletonCImpl.notificationRepositoryProvider.get());
      return instance;
    }

    private LocationService injectLocationService2(LocationService instance) {
      LocationService_MembersInjector.injectLocationRepository(instance, singletonCImpl.locationRepositoryProvider.get());
      LocationService_MembersInjector.injectThetaRepository(instance, singletonCImpl.thetaRepositoryProvider.get());
      LocationService_MembersInjector.injectNotificationRepository(instance, singletonCImpl.notificationRepositoryProvider.get());
      return instance;
    }

    private ThetaConnectionForegroundService injectThetaConnectionForegroundService2(
        ThetaConnectionForegroundService instance) {
      ThetaConnectionForegroundService_MembersInjector.injectNotificationRepository(instance, singletonCImpl.notificationRepositoryProvider.get());
      return instance;
    }
  }

  // Root component. It owns the five modules and one provider per app-wide binding, and every
  // child component reaches its dependencies through these fields. Each DoubleCheck provider
  // builds its object once and returns that object afterwards.
  private static final class SingletonCImpl extends ThetaApplication_HiltComponents.SingletonC {
    private final AppModule appModule;

    private final ApplicationContextModule applicationContextModule;

    private final JsonModule jsonModule;

    private final RoomModule roomModule;

    private final FacebookModule facebookModule;

    /**
     * Self-reference passed to each SwitchingProvider and child builder so that they can read this
     * component's fields.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Provider fields are not final because initialize() assigns them after the constructor has
     * stored the modules; all of them are non-null once the constructor returns.
     */
    private Provider<ContentResolver> provideContentResolverProvider;

    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    private Provider<Moshi> provideMoshiProvider;

    private Provider<MoshiRepository> moshiRepositoryProvider;

    private Provider<SharedRepository> sharedRepositoryProvider;

    private Provider<StorageManager> provideStorageManagerProvider;

    private Provider<StorageRepository> storageRepositoryProvider;

    private Provider<ThetaDatabase> provideThetaDatabaseProvider;

    private Provider<ThetaDao> provideThetaDaoProvider;

    private Provider<PhotoRepository> photoRepositoryProvider;

    private Provider<NotificationManager> provideNotificationManagerProvider;

    private Provider<NotificationRepository> notificationRepositoryProvider;

    private Provider<FirebaseAnalytics> provideFirebaseAnalyticsProvider;

    private Provider<FirebaseRepository> firebaseRepositoryProvider;

    /**
     * The only singleton-level provider wrapped in SingleCheck rather than DoubleCheck. It caches
     * the first assisted factory but without locking, so concurrent first calls may create more
     * than one factory object.
     */
    private Provider<ImportWorker_AssistedFactory> importWorker_AssistedFactoryProvider;

    private Provider<WifiManager> provideWifiManagerProvider;

    private Provider<ConnectivityManager> provideConnectivityManagerProvider;

    private Provider<WifiRepository> wifiRepositoryProvider;

    private Provider<PtpipRepository> ptpipRepositoryProvider;

    private Provider<BluetoothManager> provideBluetoothManagerProvider;

    private Provider<BleRepository> bleRepositoryProvider;

    private Provider<DisconnectRepository> disconnectRepositoryProvider;

    private Provider<FusedLocationProviderClient> provideFusedLocationProviderClientProvider;

    private Provider<LocationRepository> locationRepositoryProvider;

    private Provider<ConnectivityLiveData> provideConnectivityLiveDataProvider;

    private Provider<ToastRepository> toastRepositoryProvider;

    private Provider<UrlRepository> urlRepositoryProvider;

    private Provider<NetworkRepository> networkRepositoryProvider;

    private Provider<ShareRepository> shareRepositoryProvider;

    private Provider<LocationManager> provideLocationManagerProvider;

    private Provider<ThetaRepository> thetaRepositoryProvider;

    private Provider<ProgressRepository> progressRepositoryProvider;

    private Provider<InputMethodManager> provideInputMethodManagerProvider;

    private Provider<ExternalRepository> externalRepositoryProvider;

    private Provider<CallbackManager> provideCallbackManagerProvider;

    private Provider<AssetManager> provideAssetManagerProvider;

    private Provider<FirmwareRepository> firmwareRepositoryProvider;

    private Provider<TransitionRepository> transitionRepositoryProvider;

    private Provider<AgpsRepository> agpsRepositoryProvider;

    private Provider<RssDao> provideRssDaoProvider;

    private Provider<RssRepository> rssRepositoryProvider;

    private Provider<NsdManager> provideNsdManagerProvider;

    private Provider<WebSocketRepository> webSocketRepositoryProvider;

    private Provider<LoginManager> provideLoginManagerProvider;

    private Provider<LocationLiveData> provideFusedLocationLiveDataProvider;

    private Provider<V2Database> provideV2DatabaseProvider;

    private Provider<V2Dao> provideV2DaoProvider;

    private Provider<MigrateRepository> migrateRepositoryProvider;

    /**
     * The modules are stored before initialize() runs, and initialize() only creates provider
     * objects, so no module method is invoked while the component is being constructed.
     */
    private SingletonCImpl(AppModule appModuleParam,
        ApplicationContextModule applicationContextModuleParam,
        FacebookModule facebookModuleParam, JsonModule jsonModuleParam,
        RoomModule roomModuleParam) {
      this.appModule = appModuleParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.jsonModule = jsonModuleParam;
      this.roomModule = roomModuleParam;
      this.facebookModule = facebookModuleParam;

      initialize(appModuleParam, applicationContextModuleParam, facebookModuleParam, jsonModuleParam, roomModuleParam);

    }

    private Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      // Maps worker class names to assisted-factory providers, with a single entry for
      // ImportWorker; the raw cast widens the SingleCheck provider to the wildcard provider type.
      return ImmutableMap.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("com.galvitro.common.worker.ImportWorker", (Provider) importWorker_AssistedFactoryProvider);
    }

    private HiltWorkerFactory hiltWorkerFactory() {
      // Creates a new HiltWorkerFactory on each call. It is called only from
      // injectThetaApplication2, so the application receives a new one each time it is injected.
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * Assigns all 48 providers, with each id from 0 to 47 used exactly once. The assignment order
     * differs from the id order, and that is correct because SwitchingProvider.get() reads the
     * other provider fields only when called, which can only happen after this method has
     * finished.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam,
        final ApplicationContextModule applicationContextModuleParam,
        final FacebookModule facebookModuleParam, final JsonModule jsonModuleParam,
        final RoomModule roomModuleParam) {
      this.provideContentResolverProvider = DoubleCheck.provider(new SwitchingProvider<ContentResolver>(singletonCImpl, 2));
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 4));
      this.provideMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 6));
      this.moshiRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MoshiRepository>(singletonCImpl, 5));
      this.sharedRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SharedRepository>(singletonCImpl, 3));
      this.provideStorageManagerProvider = DoubleCheck.provider(new SwitchingProvider<StorageManager>(singletonCImpl, 8));
      this.storageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StorageRepository>(singletonCImpl, 7));
      this.provideThetaDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ThetaDatabase>(singletonCImpl, 10));
      this.provideThetaDaoProvider = DoubleCheck.provider(new SwitchingProvider<ThetaDao>(singletonCImpl, 9));
      // Example of the lazy chain: the first photoRepositoryProvider.get() runs case 1. That asks
      // for case 2 (ContentResolver), case 3 (SharedRepository, which asks for 4 and 5, and 5 asks
      // for 6), case 7 (StorageRepository, which asks for 8 and reuses 2 and 3) and case 9
      // (ThetaDao, which asks for 10). Ten objects exist afterwards, and later calls return the
      // cached PhotoRepository.
      this.photoRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PhotoRepository>(singletonCImpl, 1));
      this.provideNotificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<NotificationManager>(singletonCImpl, 12));
      this.notificationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NotificationRepository>(singletonCImpl, 11));
      this.provideFirebaseAnalyticsProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseAnalytics>(singletonCImpl, 14));
      this.firebaseRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseRepository>(singletonCImpl, 13));
      this.importWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<ImportWorker_AssistedFactory>(singletonCImpl, 0));
      this.provideWifiManagerProvider = DoubleCheck.provider(new SwitchingProvider<WifiManager>(singletonCImpl, 16));
      this.provideConnectivityManagerProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityManager>(singletonCImpl, 17));
      this.wifiRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WifiRepository>(singletonCImpl, 20));
      this.ptpipRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PtpipRepository>(singletonCImpl, 19));
      this.provideBluetoothManagerProvider = DoubleCheck.provider(new SwitchingProvider<BluetoothManager>(singletonCImpl, 22));
      this.bleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BleRepository>(singletonCImpl, 21));
      this.disconnectRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DisconnectRepository>(singletonCImpl, 18));
      this.provideFusedLocationProviderClientProvider = DoubleCheck.provider(new SwitchingProvider<FusedLocationProviderClient>(singletonCImpl, 24));
      this.locationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LocationRepository>(singletonCImpl, 23));
      // ConnectivityLiveData (id 15) depends on Wi-Fi, connectivity, disconnect, Wi-Fi repository
      // and location providers, some assigned above it and some below. This works because none of
      // them is called until get().
      this.provideConnectivityLiveDataProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityLiveData>(singletonCImpl, 15));
      this.toastRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ToastRepository>(singletonCImpl, 25));
      this.urlRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UrlRepository>(singletonCImpl, 28));
      this.networkRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NetworkRepository>(singletonCImpl, 27));
      this.shareRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ShareRepository>(singletonCImpl, 26));
      this.provideLocationManagerProvider = DoubleCheck.provider(new SwitchingProvider<LocationManager>(singletonCImpl, 30));
      this.thetaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ThetaRepository>(singletonCImpl, 29));
      this.progressRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProgressRepository>(singletonCImpl, 31));
      this.provideInputMethodManagerProvider = DoubleCheck.provider(new SwitchingProvider<InputMethodManager>(singletonCImpl, 32));
      this.externalRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ExternalRepository>(singletonCImpl, 33));
      this.provideCallbackManagerProvider = DoubleCheck.provider(new SwitchingProvider<CallbackManager>(singletonCImpl, 34));
      this.provideAssetManagerProvider = DoubleCheck.provider(new SwitchingProvider<AssetManager>(singletonCImpl, 35));
      this.firmwareRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FirmwareRepository>(singletonCImpl, 36));
      this.transitionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TransitionRepository>(singletonCImpl, 37));
      this.agpsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AgpsRepository>(singletonCImpl, 38));
      this.provideRssDaoProvider = DoubleCheck.provider(new SwitchingProvider<RssDao>(singletonCImpl, 40));
      this.rssRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RssRepository>(singletonCImpl, 39));
      this.provideNsdManagerProvider = DoubleCheck.provider(new SwitchingProvider<NsdManager>(singletonCImpl, 41));
      this.webSocketRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WebSocketRepository>(singletonCImpl, 42));
      this.provideLoginManagerProvider = DoubleCheck.provider(new SwitchingProvider<LoginManager>(singletonCImpl, 43));
      this.provideFusedLocationLiveDataProvider = DoubleCheck.provider(new SwitchingProvider<LocationLiveData>(singletonCImpl, 44));
      // V2Database and V2Dao are reached only through MigrateRepository, which is requested only
      // by SplashViewModel, so a process that never creates that ViewModel never builds them.
      this.provideV2DatabaseProvider = DoubleCheck.provider(new SwitchingProvider<V2Database>(singletonCImpl, 47));
      this.provideV2DaoProvider = DoubleCheck.provider(new SwitchingProvider<V2Dao>(singletonCImpl, 46));
      this.migrateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MigrateRepository>(singletonCImpl, 45));
    }

    @Override
    public void injectThetaApplication(ThetaApplication thetaApplication) {
      // Called with the Application; it sets the worker factory, ConnectivityLiveData and
      // SharedRepository.
      injectThetaApplication2(thetaApplication);
    }

    @Override
    public void injectDeviceBootReceiver(DeviceBootReceiver deviceBootReceiver) {
      injectDeviceBootReceiver2(deviceBootReceiver);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so this component contributes no value for that Hilt flag.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new builder on each call. Each retained component built from it is independent
      // of the others but shares this singleton.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    private ThetaApplication injectThetaApplication2(ThetaApplication instance) {
      // The worker factory is set first, from a freshly built HiltWorkerFactory. The next line's
      // first get() on ConnectivityLiveData builds the Wi-Fi, connectivity, disconnect, Ptpip, BLE
      // and location objects here if nothing has built them before.
      ThetaApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      ThetaApplication_MembersInjector.injectConnectivityLiveData(instance, provideConnectivityLiveDataProvider.get());
      ThetaApplication_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
      return instance;
    }

    private DeviceBootReceiver injectDeviceBootReceiver2(DeviceBootReceiver instance) {
      // The boot receiver needs only SharedRepository; if it runs first in a process, this call
      // builds SharedPreferences, Moshi and MoshiRepository.
      DeviceBootReceiver_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
      return instance;
    }

    /**
     * Singleton-level provider switch: one class serves all 48 bindings, and each instance is
     * bound to a fixed id. It holds no cached value itself; caching comes from the DoubleCheck or
     * SingleCheck wrapper around it.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Fixed at construction; it picks the case in get() and must match the type parameter that
       * initialize() used for the same instance.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case takes its arguments from singletonCImpl fields, so one get() can start a
        // chain of other get() calls. As written, no chain leads back to the case that started it.
        switch (id) {
          case 0: // com.galvitro.common.worker.ImportWorker_AssistedFactory 
          // Case 0 returns a new anonymous factory. Its create() reads three singleton
          // repositories on every call, so each ImportWorker gets the cached instances, while the
          // context and WorkerParameters come from the caller.
          return (T) new ImportWorker_AssistedFactory() {
            @Override
            public ImportWorker create(Context context, WorkerParameters params) {
              return new ImportWorker(context, params, singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.notificationRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get());}
          };

          case 1: // com.galvitro.di.repository.PhotoRepository 
          // PhotoRepository receives the same ContentResolver and SharedRepository instances that
          // StorageRepository is built with, and also StorageRepository itself.
          return (T) new PhotoRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideContentResolverProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.storageRepositoryProvider.get(), singletonCImpl.provideThetaDaoProvider.get());

          case 2: // android.content.ContentResolver 
          // This and the other system-service cases pass the application context to an AppModule
          // method, and the cached result is then reused for every request.
          return (T) AppModule_ProvideContentResolverFactory.provideContentResolver(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.galvitro.di.repository.SharedRepository 
          // Building SharedRepository first builds SharedPreferences (case 4) and MoshiRepository
          // (case 5, which builds Moshi through case 6).
          return (T) new SharedRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSharedPreferencesProvider.get(), singletonCImpl.moshiRepositoryProvider.get());

          case 4: // android.content.SharedPreferences 
          return (T) AppModule_ProvideSharedPreferencesFactory.provideSharedPreferences(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // com.galvitro.di.repository.MoshiRepository 
          return (T) new MoshiRepository(singletonCImpl.provideMoshiProvider.get());

          case 6: // com.squareup.moshi.Moshi 
          return (T) JsonModule_ProvideMoshiFactory.provideMoshi(singletonCImpl.jsonModule);

          case 7: // com.galvitro.di.repository.StorageRepository 
          return (T) new StorageRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideContentResolverProvider.get(), singletonCImpl.provideStorageManagerProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 8: // android.os.storage.StorageManager 
          return (T) AppModule_ProvideStorageManagerFactory.provideStorageManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.galvitro.db.dao.ThetaDao 
          // ThetaDao and RssDao (case 40) both come from the one cached ThetaDatabase, so they
          // share a single database object.
          return (T) RoomModule_ProvideThetaDaoFactory.provideThetaDao(singletonCImpl.roomModule, singletonCImpl.provideThetaDatabaseProvider.get());

          case 10: // com.galvitro.db.ThetaDatabase 
          // Built from the application context through RoomModule; DoubleCheck keeps one instance
          // for the life of the component.
          return (T) RoomModule_ProvideThetaDatabaseFactory.provideThetaDatabase(singletonCImpl.roomModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // com.galvitro.di.repository.NotificationRepository 
          return (T) new NotificationRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideNotificationManagerProvider.get());

          case 12: // android.app.NotificationManager 
          return (T) AppModule_ProvideNotificationManagerFactory.provideNotificationManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.galvitro.di.repository.FirebaseRepository 
          // FirebaseRepository combines the analytics instance from AppModule (case 14) with
          // SharedRepository.
          return (T) new FirebaseRepository(singletonCImpl.provideFirebaseAnalyticsProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 14: // com.google.firebase.analytics.FirebaseAnalytics 
          return (T) AppModule_ProvideFirebaseAnalyticsFactory.provideFirebaseAnalytics(singletonCImpl.appModule);

          case 15: // com.galvitro.common.live.ConnectivityLiveData 
          // Built by AppModule from five cached objects. The same instance is injected into
          // ThetaApplication and passed to the Firmware, Main, SelectConnection, Settings and
          // Shooting ViewModels.
          return (T) AppModule_ProvideConnectivityLiveDataFactory.provideConnectivityLiveData(singletonCImpl.appModule, singletonCImpl.provideWifiManagerProvider.get(), singletonCImpl.provideConnectivityManagerProvider.get(), singletonCImpl.disconnectRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get(), singletonCImpl.locationRepositoryProvider.get());

          case 16: // android.net.wifi.WifiManager 
          return (T) AppModule_ProvideWifiManagerFactory.provideWifiManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 17: // android.net.ConnectivityManager 
          return (T) AppModule_ProvideConnectivityManagerFactory.provideConnectivityManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.galvitro.di.repository.DisconnectRepository 
          // DisconnectRepository holds the Ptpip and BLE repositories, and ThetaRepository
          // receives both of those same instances as well.
          return (T) new DisconnectRepository(singletonCImpl.ptpipRepositoryProvider.get(), singletonCImpl.bleRepositoryProvider.get());

          case 19: // com.galvitro.di.repository.PtpipRepository 
          // PtpipRepository depends only on WifiRepository.
          return (T) new PtpipRepository(singletonCImpl.wifiRepositoryProvider.get());

          case 20: // com.galvitro.di.repository.WifiRepository 
          // Built from the cached WifiManager and ConnectivityManager plus SharedRepository;
          // Ptpip, network, agps, WebSocket and connectivity objects all receive this one
          // instance.
          return (T) new WifiRepository(singletonCImpl.provideWifiManagerProvider.get(), singletonCImpl.provideConnectivityManagerProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 21: // com.galvitro.di.repository.BleRepository 
          return (T) new BleRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideBluetoothManagerProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 22: // android.bluetooth.BluetoothManager 
          return (T) AppModule_ProvideBluetoothManagerFactory.provideBluetoothManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.galvitro.di.repository.LocationRepository 
          return (T) new LocationRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFusedLocationProviderClientProvider.get());

          case 24: // com.google.android.gms.location.FusedLocationProviderClient 
          return (T) AppModule_ProvideFusedLocationProviderClientFactory.provideFusedLocationProviderClient(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // com.galvitro.di.repository.ToastRepository 
          return (T) new ToastRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // com.galvitro.di.repository.ShareRepository 
          return (T) new ShareRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get());

          case 27: // com.galvitro.di.repository.NetworkRepository 
          return (T) new NetworkRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.moshiRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.urlRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get());

          case 28: // com.galvitro.di.repository.UrlRepository 
          return (T) new UrlRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 29: // com.galvitro.di.repository.ThetaRepository 
          // ThetaRepository receives eight dependencies and is itself required by
          // TransitionRepository (case 37), so that repository can only be built after this one.
          return (T) new ThetaRepository(singletonCImpl.provideLocationManagerProvider.get(), singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.bleRepositoryProvider.get(), singletonCImpl.disconnectRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get(), singletonCImpl.ptpipRepositoryProvider.get(), singletonCImpl.firebaseRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 30: // android.location.LocationManager 
          return (T) AppModule_ProvideLocationManagerFactory.provideLocationManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // com.galvitro.di.repository.ProgressRepository 
          return (T) new ProgressRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // android.view.inputmethod.InputMethodManager 
          return (T) AppModule_ProvideInputMethodManagerFactory.provideInputMethodManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 33: // com.galvitro.di.repository.ExternalRepository 
          return (T) new ExternalRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.firebaseRepositoryProvider.get());

          case 34: // com.facebook.CallbackManager 
          return (T) FacebookModule_ProvideCallbackManagerFactory.provideCallbackManager(singletonCImpl.facebookModule);

          case 35: // android.content.res.AssetManager 
          return (T) AppModule_ProvideAssetManagerFactory.provideAssetManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 36: // com.galvitro.di.repository.FirmwareRepository 
          return (T) new FirmwareRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.moshiRepositoryProvider.get(), singletonCImpl.urlRepositoryProvider.get());

          case 37: // com.galvitro.di.repository.TransitionRepository 
          // Depends on ThetaRepository, but ThetaRepository does not depend on it, which keeps the
          // chain between the two one-directional.
          return (T) new TransitionRepository(singletonCImpl.networkRepositoryProvider.get(), singletonCImpl.thetaRepositoryProvider.get(), singletonCImpl.ptpipRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get());

          case 38: // com.galvitro.di.repository.AgpsRepository 
          return (T) new AgpsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get());

          case 39: // com.galvitro.di.repository.RssRepository 
          // RssRepository combines the DAO from ThetaDatabase with NetworkRepository;
          // NewsViewModel and SplashViewModel receive the same instance.
          return (T) new RssRepository(singletonCImpl.provideRssDaoProvider.get(), singletonCImpl.networkRepositoryProvider.get());

          case 40: // com.galvitro.db.dao.RssDao 
          return (T) RoomModule_ProvideRssDaoFactory.provideRssDao(singletonCImpl.roomModule, singletonCImpl.provideThetaDatabaseProvider.get());

          case 41: // android.net.nsd.NsdManager 
          return (T) AppModule_ProvideNsdManagerFactory.provideNsdManager(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 42: // com.galvitro.di.repository.WebSocketRepository 
          return (T) new WebSocketRepository(singletonCImpl.moshiRepositoryProvider.get(), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.wifiRepositoryProvider.get());

          case 43: // com.facebook.login.LoginManager 
          return (T) FacebookModule_ProvideLoginManagerFactory.provideLoginManager(singletonCImpl.facebookModule);

          case 44: // com.galvitro.common.live.LocationLiveData 
          // Built from the cached LocationRepository, which is the same object that the services,
          // CameraBluetoothFragment, ShareSettingsFragment and ConnectivityLiveData receive.
          return (T) AppModule_ProvideFusedLocationLiveDataFactory.provideFusedLocationLiveData(singletonCImpl.appModule, singletonCImpl.locationRepositoryProvider.get());

          case 45: // com.galvitro.di.repository.MigrateRepository 
          // Needs PhotoRepository, and with it the ThetaDatabase chain, as well as V2Dao from the
          // separate V2Database.
          return (T) new MigrateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sharedRepositoryProvider.get(), singletonCImpl.photoRepositoryProvider.get(), singletonCImpl.moshiRepositoryProvider.get(), singletonCImpl.provideV2DaoProvider.get());

          case 46: // com.galvitro.db.dao.V2Dao 
          // V2Dao comes from V2Database (case 47), not from ThetaDatabase.
          return (T) RoomModule_ProvideV2DaoFactory.provideV2Dao(singletonCImpl.roomModule, singletonCImpl.provideV2DatabaseProvider.get());

          case 47: // com.galvitro.db.V2Database 
          // The second database, built only when V2Dao is first requested.
          return (T) RoomModule_ProvideV2DatabaseFactory.provideV2Database(singletonCImpl.roomModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id outside 0 to 47 fails here, with the id carried in the AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
