/*
 * Turns on content-provider installation before super.beforeTest sets up the application, and
 * turns it off again after each test. The sandbox's test environment is kept in a field because
 * afterTest is given no sandbox.
 */
package com.galvitro.start

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as a phone starts an app: the manifest's content providers (androidx.startup's
 * process lifecycle, the Facebook SDK's initialisation, the FileProvider) are installed before
 * Application.onCreate, which Robolectric leaves out unless asked.
 */
class PhoneTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var environment: Any? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // The cast throws if Robolectric hands over any other kind of sandbox.
        environment = (sandbox as AndroidSandbox).testEnvironment
        install(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        install(false) // the sandbox is shared with the other test classes
    }

    /**
     * Calls the setter by name through reflection, passing a primitive boolean. The !! throws if
     * this runs before beforeTest has stored the environment.
     */
    private fun install(on: Boolean) {
        environment!!.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, on)
    }
}
