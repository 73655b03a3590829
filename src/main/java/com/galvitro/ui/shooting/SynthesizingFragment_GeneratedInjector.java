/*
 * Declares one method that injects dependencies into a given SynthesizingFragment.
 */
package com.galvitro.ui.shooting;

public interface SynthesizingFragment_GeneratedInjector {
  void injectSynthesizingFragment(SynthesizingFragment synthesizingFragment);
}
