/*
 * Declares one method that injects dependencies into a given ShootingFragment.
 */
package com.galvitro.ui.shooting;

public interface ShootingFragment_GeneratedInjector {
  void injectShootingFragment(ShootingFragment shootingFragment);
}
