// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
    Location getLocation();
    boolean teleport(Location location);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
