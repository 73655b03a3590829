/*
 * Declares one method that injects dependencies into a given ShootingControlFragment.
 */
package com.galvitro.ui.shooting;

public interface ShootingControlFragment_GeneratedInjector {
  void injectShootingControlFragment(ShootingControlFragment shootingControlFragment);
}
