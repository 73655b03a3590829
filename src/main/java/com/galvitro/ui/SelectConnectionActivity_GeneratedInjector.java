/*
 * Declares the single method through which a SelectConnectionActivity instance receives its
 * dependencies.
 */
package com.galvitro.ui;

public interface SelectConnectionActivity_GeneratedInjector {
  void injectSelectConnectionActivity(SelectConnectionActivity selectConnectionActivity);
}
