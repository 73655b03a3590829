package com.galvitro.activity;

/**
 * The activity is injected through this single method, with its members filled by the members
 * injector.
 */
public interface ExternalAppShareActivity_GeneratedInjector {
  void injectExternalAppShareActivity(ExternalAppShareActivity externalAppShareActivity);
}
