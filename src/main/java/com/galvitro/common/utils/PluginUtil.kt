/*
 * Converts a list of ApplicationsObject into PluginsObject values, one per input in the same
 * order; an empty input gives an empty list.
 */
package com.galvitro.common.utils

import com.galvitro.thetalibrary.objects.ApplicationsObject
import com.galvitro.thetalibrary.objects.PluginsObject

object PluginUtil {

    fun copyFromApplications(applicationsList: List<ApplicationsObject>): List<PluginsObject> {
        val pluginsList: MutableList<PluginsObject> = mutableListOf()
        for (app: ApplicationsObject in applicationsList) {
            // Constructor arguments are positional, so their order must track the PluginsObject
            // parameter order.
            val plugin = PluginsObject(
                app.pluginName,
                app.packageName,
                app.version,
                app.type,
                app.running,
                app.foreground,
                app.boot,
                app.force,
                app.bootOptions,
                app.webServer,
                app.exitStatus,
                app.message
            )
            pluginsList.add(plugin)
        }
        return pluginsList
    }
}
