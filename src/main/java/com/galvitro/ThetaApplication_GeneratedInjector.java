/*
 * Implemented by the singleton component, which Hilt_ThetaApplication.onCreate casts to this type.
 */
package com.galvitro;

/**
 * Hilt calls this to inject ThetaApplication.
 */
public interface ThetaApplication_GeneratedInjector {
  void injectThetaApplication(ThetaApplication thetaApplication);
}
