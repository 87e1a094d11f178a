/*
 * A Bukkit plugin that lets each player claim one hidden underground chamber. Claiming carves a
 * disc-shaped room below the player's column and turns the block just above the surface into an
 * entrance of a configured material. Grottos are indexed by lowercased name and by owner, and
 * invites add players to a grotto's trusted set; invites for players who are not online are queued
 * until they join. Typing a grotto's key in chat near its entrance, as owner or trusted player,
 * hides the message and teleports the player into the room on the main thread.
 */
package com.dravinia.gravelgrotto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Secret entrances disguised as gravel that only you (or people you
// trust) recognize. Whisper a key into chat near the entrance to teleport
// into your carved personal grotto.
public class GravelGrotto extends JavaPlugin implements Listener {

    /**
     * Keyed by lowercased name, so names are unique regardless of case. The map is concurrent
     * because onChat iterates it on the async chat thread while commands add entries on the main
     * thread.
     */
    private final Map<String, Grotto> grottos = new ConcurrentHashMap<>();
    /**
     * Owner index holding the lowercased grotto key; handleClaim uses it to allow one grotto per
     * player.
     */
    private final Map<UUID, String> playerGrottos = new HashMap<>(); // player -> grotto name
    /**
     * Stores g.name in its original case per target UUID; onJoin lowercases each name again to
     * find the grotto.
     */
    private final Map<UUID, List<String>> pendingInvites = new HashMap<>();

    /**
     * Horizontal radius of the carved disc; the room's height is fixed at seven layers by
     * excavateGrotto.
     */
    private int grottoRadius;
    /**
     * Blocks between the surface spawn point and the chamber center, before the minDepthY clamp.
     */
    private int grottoDepth;
    /**
     * Kept as text and resolved with Material.matchMaterial each time it is used.
     */
    private String entranceDisguise;
    private boolean particleEffects;
    /**
     * Maximum straight-line distance in blocks from the entrance block's corner for a chat key to
     * count.
     */
    private int whisperRange;
    /**
     * Key given to every new grotto until its owner runs setkey.
     */
    private String defaultKey;
    private int minDepthY;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        // Writes the bundled config only when none exists; each getter's second argument applies
        // when its path is missing.
        saveDefaultConfig();
        grottoRadius = getConfig().getInt("grotto.radius", 8);
        grottoDepth = getConfig().getInt("grotto.depth", 20);
        entranceDisguise = getConfig().getString("grotto.entrance-disguise", "GRAVEL");
        particleEffects = getConfig().getBoolean("grotto.particle-effects", true);
        minDepthY = getConfig().getInt("grotto.min-y", 5);
        whisperRange = getConfig().getInt("whisper.range", 5);
        defaultKey = getConfig().getString("whisper.default-key", "open sesame");

        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("GravelGrotto enabled. Disguise=" + entranceDisguise + " radius=" + grottoRadius);
    }

    @Override
    public void onDisable() { getLogger().info("GravelGrotto disabled."); }

    // -------------------- COMMAND --------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use grotto commands.");
            return true;
        }
        if (args.length == 0) {
            player.sendMessage("§6GravelGrotto §7- /grotto claim|invite|setkey");
            return true;
        }
        // Only the subcommand is lowercased; names and key words keep their case.
        String sub = args[0].toLowerCase();
        if (sub.equals("claim")) {
            if (args.length < 2) { player.sendMessage("§cUsage: /grotto claim <name>"); return true; }
            handleClaim(player, args[1]);
            return true;
        }
        if (sub.equals("invite")) {
            if (args.length < 2) { player.sendMessage("§cUsage: /grotto invite <player>"); return true; }
            handleInvite(player, args[1]);
            return true;
        }
        if (sub.equals("setkey")) {
            if (args.length < 2) { player.sendMessage("§cUsage: /grotto setkey <phrase>"); return true; }
            StringBuilder sb = new StringBuilder();
            // Rejoins every argument after the subcommand with single spaces, so "setkey open the
            // door" stores "open the door".
            for (int i = 1; i < args.length; i++) { if (i > 1) sb.append(' '); sb.append(args[i]); }
            handleSetKey(player, sb.toString());
            return true;
        }
        player.sendMessage("§cUnknown subcommand. Try /grotto claim|invite|setkey");
        return true;
    }

    private void handleClaim(Player player, String name) {
        if (playerGrottos.containsKey(player.getUniqueId())) {
            player.sendMessage("§cYou already own a grotto."); return;
        }
        if (grottos.containsKey(name.toLowerCase())) {
            player.sendMessage("§cThat grotto name is taken."); return;
        }
        // Picks the standing spot above the highest solid ground in the player's own X/Z column.
        Location surface = findSafeSpawn(player.getLocation());
        // The center goes grottoDepth below the surface but never under minDepthY: surface y 70
        // with depth 20 gives 50, while surface y 15 gives max(-5, 5) = 5.
        int centerY = Math.max(surface.getBlockY() - grottoDepth, minDepthY);
        Location center = new Location(surface.getWorld(),
                surface.getBlockX(), centerY, surface.getBlockZ());

        // Excavate a cylindrical grotto
        excavateGrotto(center);
        // The entrance replaces the air block the spawn search returned, so it sits on top of the
        // ground.
        placeEntrance(surface);

        Grotto g = new Grotto(name, player.getUniqueId(), center, surface, defaultKey);
        grottos.put(name.toLowerCase(), g);
        playerGrottos.put(player.getUniqueId(), name.toLowerCase());

        player.sendMessage("§aGrotto §6" + name + "§a claimed. Entrance disguised as "
                + entranceDisguise + ".");
        player.sendMessage("§7Whisper-key: §e\"" + g.key + "\"§7 near the entrance to enter.");
        if (particleEffects) surface.getWorld().spawnParticle(Particle.WITCH,
                surface.clone().add(0.5, 1, 0.5), 30, 0.5, 0.5, 0.5, 0.05);
        player.playSound(surface, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1f);
    }

    private void handleInvite(Player player, String targetName) {
        String grottoName = playerGrottos.get(player.getUniqueId());
        if (grottoName == null) { player.sendMessage("§cYou don't own a grotto."); return; }
        Grotto g = grottos.get(grottoName);
        Player target = Bukkit.getPlayerExact(targetName);
        if (target != null && target.isOnline()) {
            g.trusted.add(target.getUniqueId());
            target.sendMessage("§dYou were invited to §6" + g.name + "§d. Whisper §e\""
                    + g.key + "\"§d near the entrance.");
            player.sendMessage("§aInvited " + target.getName() + " to your grotto.");
            return;
        }
        // Reached for any name without an exact online match; the resolved UUID is trusted
        // immediately, so the invite works before the target ever logs in.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
        if (offline != null && offline.getUniqueId() != null) {
            UUID targetId = offline.getUniqueId();
            g.trusted.add(targetId);
            pendingInvites.computeIfAbsent(targetId, k -> new ArrayList<>()).add(g.name);
            player.sendMessage("§aPending invite stored for " + targetName
                    + ". They'll see it on next login.");
            return;
        }
        player.sendMessage("§cPlayer not found.");
    }

    private void handleSetKey(Player player, String phrase) {
        String grottoName = playerGrottos.get(player.getUniqueId());
        if (grottoName == null) { player.sendMessage("§cYou don't own a grotto."); return; }
        Grotto g = grottos.get(grottoName);
        // Replaces the key for owner and trusted players alike; onChat compares it
        // case-insensitively against the trimmed chat line.
        g.key = phrase;
        player.sendMessage("§aWhisper-key set. Trusted players whisper §e\"" + phrase
                + "\"§a near the entrance.");
    }

    // -------------------- EVENTS --------------------

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Removing the list shows each queued invite once; grottos that no longer resolve are
        // skipped silently.
        List<String> pending = pendingInvites.remove(p.getUniqueId());
        if (pending == null || pending.isEmpty()) return;
        for (String name : pending) {
            Grotto g = grottos.get(name.toLowerCase());
            if (g != null) {
                p.sendMessage("§dYou were invited to grotto §6" + g.name
                        + "§d. Whisper §e\"" + g.key + "\"§d near the entrance.");
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        String msg = event.getMessage().trim();
        for (Grotto g : grottos.values()) {
            // Keys need not be unique, since every grotto starts with defaultKey, so a
            // non-matching grotto only skips to the next one.
            if (!g.key.equalsIgnoreCase(msg)) continue;
            if (!(g.owner.equals(p.getUniqueId()) || g.trusted.contains(p.getUniqueId()))) continue;
            Location pl = p.getLocation();
            // The world check must come first because Location.distance throws for locations in
            // different worlds.
            if (!pl.getWorld().equals(g.surface.getWorld())) continue;
            // With range 5, standing 4.9 blocks from the entrance passes and 5.1 does not.
            if (pl.distance(g.surface) > whisperRange) continue;
            // Adding 0.5 centers on the block and 1 lifts the player above the center; the player
            // drops to the floor at cy - 2, since cy - 3 is stone.
            Location dest = g.center.clone().add(0.5, 1, 0.5);
            // Cancelling keeps the key from being broadcast. Teleport, particles and sound are
            // deferred to the main thread because this handler runs asynchronously.
            event.setCancelled(true);
            Bukkit.getScheduler().runTask(this, () -> {
                p.teleport(dest);
                p.sendMessage("§5You slip into §6" + g.name + "§5...");
                if (particleEffects) dest.getWorld().spawnParticle(
                        Particle.WITCH, dest, 40, 0.6, 1, 0.6, 0.05);
                p.playSound(dest, Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1f, 1f);
            });
            return;
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block b = event.getClickedBlock();
        if (b == null) return;
        // If the configured name matches no material, right-clicks are ignored entirely.
        Material disguise = Material.matchMaterial(entranceDisguise);
        if (disguise == null || b.getType() != disguise) return;
        Player p = event.getPlayer();
        for (Grotto g : grottos.values()) {
            // Matching uses only the X/Z column and world, so a disguise block at any height in
            // that column responds.
            if (g.surface.getBlockX() == b.getX() && g.surface.getBlockZ() == b.getZ()
                    && g.surface.getWorld().equals(b.getWorld())) {
                if (g.owner.equals(p.getUniqueId()) || g.trusted.contains(p.getUniqueId())) {
                    p.sendMessage("§7A faint shimmer pulses beneath the " + entranceDisguise.toLowerCase()
                            + ". Whisper the key.");
                    if (particleEffects) b.getWorld().spawnParticle(Particle.WITCH,
                            b.getLocation().add(0.5, 1, 0.5), 10, 0.3, 0.3, 0.3, 0);
                } else {
                    p.sendMessage("§8The " + entranceDisguise.toLowerCase() + " feels strangely cold.");
                }
                return;
            }
        }
    }

    // -------------------- HELPERS --------------------

    private Location findSafeSpawn(Location origin) {
        // Scans downward from the world top for the first solid block with two blocks of
        // Material.AIR above it, and returns the lower air block. If nothing qualifies, it returns
        // the position just above the top.
        World w = origin.getWorld();
        int x = origin.getBlockX();
        int z = origin.getBlockZ();
        int topY = w.getMaxHeight() - 1;
        for (int y = topY; y > w.getMinHeight() + 2; y--) {
            Block ground = w.getBlockAt(x, y, z);
            Block above1 = w.getBlockAt(x, y + 1, z);
            Block above2 = w.getBlockAt(x, y + 2, z);
            if (ground.getType().isSolid() && above1.getType() == Material.AIR
                    && above2.getType() == Material.AIR) {
                return new Location(w, x, y + 1, z);
            }
        }
        return new Location(w, x, topY + 1, z);
    }

    /**
     * For each column inside the circle of radius r, it sets seven layers from cy - 3 to cy + 3:
     * stone at both ends and air in the middle five. With r = 8, offset (8, 0) is inside (64 ≤ 64)
     * while (6, 6) is outside (72 > 64).
     */
    private void excavateGrotto(Location center) {
        World w = center.getWorld();
        int r = grottoRadius;
        int cx = center.getBlockX(), cy = center.getBlockY(), cz = center.getBlockZ();
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                for (int dy = -3; dy <= 3; dy++) {
                    if (dx * dx + dz * dz > r * r) continue;
                    Block b = w.getBlockAt(cx + dx, cy + dy, cz + dz);
                    if (dy == -3 || dy == 3) {
                        b.setType(Material.STONE);
                    } else {
                        b.setType(Material.AIR);
                    }
                }
        // Three glowstones set into the floor
        w.getBlockAt(cx, cy - 3, cz).setType(Material.GLOWSTONE);
        w.getBlockAt(cx + 1, cy - 3, cz).setType(Material.GLOWSTONE);
        w.getBlockAt(cx - 1, cy - 3, cz).setType(Material.GLOWSTONE);
    }

    private void placeEntrance(Location surface) {
        Material disguise = Material.matchMaterial(entranceDisguise);
        // Falls back to gravel when the configured name matches no material.
        if (disguise == null) disguise = Material.GRAVEL;
        surface.getBlock().setType(disguise);
    }

    // -------------------- MODEL --------------------

    private static class Grotto {
        /**
         * Name as typed; the map keys are lowercased copies.
         */
        final String name;
        final UUID owner;
        final Location center;
        final Location surface;
        /**
         * Volatile because setkey writes it on the main thread while onChat reads it on the chat
         * thread.
         */
        volatile String key;
        /**
         * Concurrent set for the same reason: invites add to it on the main thread while onChat
         * reads it asynchronously.
         */
        final Set<UUID> trusted = ConcurrentHashMap.newKeySet();

        Grotto(String name, UUID owner, Location center, Location surface, String key) {
            this.name = name;
            this.owner = owner;
            this.center = center;
            this.surface = surface;
            this.key = key;
        }
    }
}
