/*
 * Declares the single method through which a BleAutoConnectionService instance receives its
 * dependencies.
 */
package com.galvitro.service;

public interface BleAutoConnectionService_GeneratedInjector {
  void injectBleAutoConnectionService(BleAutoConnectionService bleAutoConnectionService);
}
