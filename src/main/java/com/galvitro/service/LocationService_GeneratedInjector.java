/*
 * Declares the single method through which a LocationService instance receives its dependencies.
 */
package com.galvitro.service;

public interface LocationService_GeneratedInjector {
  void injectLocationService(LocationService locationService);
}
