// Stand-in of the Bukkit 1.12 server API, for building and running ItemBank here: only what the plugin calls. Not in the plugin jar.
package org.bukkit.command;

public abstract class Command {
    protected Command(String name) {
    }
}
