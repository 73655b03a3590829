/*
 * Reply body whose results field wraps a list of Plugins, read as getResults().getPlugins(). The
 * results field has no setter in this class.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.ArrayList;

public class ListPluginsResponseBody extends CommandsResponseBody {

    public class Results {
        private ArrayList<Plugins> plugins;

        public ArrayList<Plugins> getPlugins() {
            return plugins;
        }

        public void setPlugins(ArrayList<Plugins> plugins) {
            this.plugins = plugins;
        }
    }

    private Results results;

    public Results getResults() {
        return results;
    }

}
