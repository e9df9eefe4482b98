// Stand-in for Paper's PluginMeta: what plugin.yml says of a plug-in.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getVersion();
}
