/*
 * Declares the single entry point that injects a given ShareVideoFragment.
 */
package com.galvitro.ui.share;

public interface ShareVideoFragment_GeneratedInjector {
    void injectShareVideoFragment(ShareVideoFragment shareVideoFragment);
}
