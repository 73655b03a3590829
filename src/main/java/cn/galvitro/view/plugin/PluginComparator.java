/*
 * Orders plugins by plugin name with String.compareTo, so the sort is case-sensitive.
 */
package cn.galvitro.view.plugin;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.Comparator;

public class PluginComparator implements Comparator<Plugins> {

  @Override
  public int compare(Plugins lhsPlugins, Plugins rhsPlugins) {
    String lhsPluginName = lhsPlugins.getPluginName();
    String rhsPluginName = rhsPlugins.getPluginName();
    return (lhsPluginName.compareTo(rhsPluginName));
  }
}
