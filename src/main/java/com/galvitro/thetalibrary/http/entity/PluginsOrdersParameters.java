/*
 * Carries an ordered list of plugin identifiers, kept by reference, so later changes to the
 * caller's list show through.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.List;

public class PluginsOrdersParameters extends Parameters {

    private List<String> pluginOrders;

    public PluginsOrdersParameters(List<String> pluginOrders) {
        this.pluginOrders = pluginOrders;
    }

}
