/*
 * Single method through which a component fills in a ServiceFragment's dependencies.
 */
package com.galvitro.ui.service;

public interface ServiceFragment_GeneratedInjector {
  void injectServiceFragment(ServiceFragment serviceFragment);
}
