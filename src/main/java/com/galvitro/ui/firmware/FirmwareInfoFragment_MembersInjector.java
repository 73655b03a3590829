/*
 * Sets the five repository fields of a FirmwareInfoFragment, including its ProgressRepository,
 * from Dagger providers. The providers are held from construction and queried only inside
 * injectMembers. Each result goes to a static setter that writes the matching fragment field
 * directly. Each setter can also be called alone to set one field without building this object.
 */
package com.galvitro.ui.firmware;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FirmwareInfoFragment_MembersInjector implements MembersInjector<FirmwareInfoFragment> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  // Keeps the five providers as given; none is queried until injectMembers runs, so construction
  // fetches no repositories.
  public FirmwareInfoFragment_MembersInjector(Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  // Same effect as the constructor, but returned as the MembersInjector interface so callers need
  // not name this class.
  public static MembersInjector<FirmwareInfoFragment> create(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new FirmwareInfoFragment_MembersInjector(progressRepositoryProvider, toastRepositoryProvider, thetaRepositoryProvider, wifiRepositoryProvider, urlRepositoryProvider);
  }

  @Override
  public void injectMembers(FirmwareInfoFragment instance) {
    // The progress repository is fetched and set first and the URL repository last. Each
    // injectMembers call queries every provider again, so repeated injection gets whatever each
    // binding yields at that moment, shared or new.
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  // Writes the field without any check, so the field must be visible to this class rather than
  // private, and a null argument leaves it null.
  public static void injectProgressRepository(FirmwareInfoFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(FirmwareInfoFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectThetaRepository(FirmwareInfoFragment instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  public static void injectWifiRepository(FirmwareInfoFragment instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectUrlRepository(FirmwareInfoFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
