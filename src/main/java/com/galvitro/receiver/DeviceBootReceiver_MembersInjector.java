/*
 * Fills the sharedRepository field of a DeviceBootReceiver that already exists, implementing
 * Dagger's MembersInjector. The constructor only keeps the Provider. A value is fetched from it
 * only when injectMembers runs, and the static setter then writes that value into the receiver's
 * field.
 */
package com.galvitro.receiver;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBootReceiver_MembersInjector implements MembersInjector<DeviceBootReceiver> {
  // Kept unread until injection, so building this injector never touches the repository.
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public DeviceBootReceiver_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<DeviceBootReceiver> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new DeviceBootReceiver_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(DeviceBootReceiver instance) {
    // The provider is asked again on every call, so two injections can hand over different objects
    // if the provider returns new ones.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  // Static, so a caller holding a SharedRepository can set the field without an injector; it
  // assigns directly, null included.
  public static void injectSharedRepository(DeviceBootReceiver instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
