/*
 * Exposes the SDK's shared LoginManager and one CallbackManager created once per process, so every
 * injection site receives the same pair.
 */
package com.galvitro.di.module

import com.facebook.CallbackManager
import com.facebook.login.LoginManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class FacebookModule {

    @Singleton
    @Provides
    fun provideLoginManager(): LoginManager =
        LoginManager.getInstance()

    @Singleton
    @Provides
    fun provideCallbackManager(): CallbackManager =
        CallbackManager.Factory.create()
}
