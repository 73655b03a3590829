/*
 * Declares one method that injects dependencies into a given ShootingExecutionFragment.
 */
package com.galvitro.ui.shooting;

public interface ShootingExecutionFragment_GeneratedInjector {
  void injectShootingExecutionFragment(ShootingExecutionFragment shootingExecutionFragment);
}
