/*
 * Declares one method that injects dependencies into a given ShootingInfoFragment.
 */
package com.galvitro.ui.shooting;

public interface ShootingInfoFragment_GeneratedInjector {
  void injectShootingInfoFragment(ShootingInfoFragment shootingInfoFragment);
}
