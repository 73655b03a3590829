package com.galvitro.ui;

/**
 * Declares one entry point that injects a given ShootingActivity's fields.
 */
public interface ShootingActivity_GeneratedInjector {
  void injectShootingActivity(ShootingActivity shootingActivity);
}
