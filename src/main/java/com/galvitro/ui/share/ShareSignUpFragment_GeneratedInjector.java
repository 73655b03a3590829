/*
 * Declares the single entry point that injects a given ShareSignUpFragment.
 */
package com.galvitro.ui.share;

public interface ShareSignUpFragment_GeneratedInjector {
    void injectShareSignUpFragment(ShareSignUpFragment shareSignUpFragment);
}
