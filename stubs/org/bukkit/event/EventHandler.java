// Stand-in for Bukkit's EventHandler: marks a listener's method for the PluginManager to call.
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {}
