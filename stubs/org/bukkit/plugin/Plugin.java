// Stand-in for the Paper server's API (no registry serves it).
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onEnable();

    void onDisable();
}
