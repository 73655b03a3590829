/*
 * Declares one method that accepts a NewsFragment for member injection.
 */
package com.galvitro.ui.news;

public interface NewsFragment_GeneratedInjector {
  void injectNewsFragment(NewsFragment newsFragment);
}
