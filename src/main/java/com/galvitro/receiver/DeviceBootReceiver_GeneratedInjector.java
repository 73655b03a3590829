/*
 * Declares the single method through which a DeviceBootReceiver instance receives its
 * dependencies.
 */
package com.galvitro.receiver;

public interface DeviceBootReceiver_GeneratedInjector {
  void injectDeviceBootReceiver(DeviceBootReceiver deviceBootReceiver);
}
