/*
 * The constructor takes the parents and the view only to fit the builder's call and keeps none of
 * them, so every instance is empty and interchangeable.
 */
package com.galvitro;

import android.view.View;

/**
 * The view component that DaggerThetaApplication_HiltComponents_SingletonC.ViewCBuilder builds for a
 * view attached to an activity. ViewC declares no bindings and injects no view of the program, so
 * it keeps neither its parent components nor its view.
 */
final class ViewCImpl extends ThetaApplication_HiltComponents.ViewC {
  ViewCImpl(Object singletonCImpl, Object activityRetainedCImpl, Object activityCImpl,
      View viewParam) {
  }
}
