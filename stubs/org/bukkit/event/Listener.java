// Stand-in for the Paper server's API (no registry serves it).
package org.bukkit.event;

public interface Listener {
}
