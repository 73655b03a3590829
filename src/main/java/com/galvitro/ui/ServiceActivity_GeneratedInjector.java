/*
 * Declares the single method through which a ServiceActivity instance receives its dependencies.
 */
package com.galvitro.ui;

public interface ServiceActivity_GeneratedInjector {
  void injectServiceActivity(ServiceActivity serviceActivity);
}
