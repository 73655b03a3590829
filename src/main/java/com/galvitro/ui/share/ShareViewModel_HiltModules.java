/*
 * Registers ShareViewModel under its fully qualified class name in two places: BindsModule adds it
 * to a string-keyed map of ViewModel bindings, and KeyModule adds the same name to a string set,
 * so both strings must stay identical.
 */
package com.galvitro.ui.share;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ShareViewModel_HiltModules {
    private ShareViewModel_HiltModules() {
    }

    @Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @StringKey("com.galvitro.ui.share.ShareViewModel")
        public abstract ViewModel binds(ShareViewModel vm);
    }

    @Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoSet
        public static String provide() {
            return "com.galvitro.ui.share.ShareViewModel";
        }
    }
}
