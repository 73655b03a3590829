/*
 * Builds WifiScanReceiver objects through their constructor, implementing Dagger's Factory. get
 * pulls a WifiManager from the stored provider and passes it to newInstance, which does the
 * construction.
 */
package com.galvitro.receiver;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WifiScanReceiver_Factory implements Factory<WifiScanReceiver> {
  private final Provider<WifiManager> wifiManagerProvider;

  public WifiScanReceiver_Factory(Provider<WifiManager> wifiManagerProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
  }

  @Override
  public WifiScanReceiver get() {
    // The provider is read on each call, and each call constructs a separate receiver.
    return newInstance(wifiManagerProvider.get());
  }

  public static WifiScanReceiver_Factory create(Provider<WifiManager> wifiManagerProvider) {
    return new WifiScanReceiver_Factory(wifiManagerProvider);
  }

  // Lets a caller that already holds a WifiManager build a receiver without a factory.
  public static WifiScanReceiver newInstance(WifiManager wifiManager) {
    return new WifiScanReceiver(wifiManager);
  }
}
