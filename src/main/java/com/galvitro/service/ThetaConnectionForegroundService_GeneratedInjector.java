/*
 * Declares the single method through which a ThetaConnectionForegroundService instance receives
 * its dependencies.
 */
package com.galvitro.service;

public interface ThetaConnectionForegroundService_GeneratedInjector {
  void injectThetaConnectionForegroundService(
      ThetaConnectionForegroundService thetaConnectionForegroundService);
}
