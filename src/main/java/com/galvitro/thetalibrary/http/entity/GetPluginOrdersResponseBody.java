/*
 * Response body whose results object holds a list of plugin order strings; this class has no
 * setter for results and creates neither it nor the list, so both are null until filled in
 * elsewhere.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.ArrayList;

public class GetPluginOrdersResponseBody extends CommandsResponseBody {
    private Results results;

    public Results getResults() {
        return this.results;
    }

    public class Results {
        private ArrayList<String> pluginOrders;

        public ArrayList<String> getPluginOrders() {
            return this.pluginOrders;
        }

        public void setPluginOrders(ArrayList<String> pluginOrders) {
            this.pluginOrders = pluginOrders;
        }
    }
}
