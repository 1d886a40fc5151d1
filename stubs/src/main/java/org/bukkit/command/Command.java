// Stand-in for the Bukkit API's Command: the type that executors are handed.
package org.bukkit.command;

public abstract class Command {
}
