// Stand-in for a Minecraft server of one flat world: it loads the plugin that plugin.yml names and routes to it
// the commands and events of the actions read from its console.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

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
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements PluginManager, BukkitScheduler, World {
    private final JavaPlugin plugin;
    private final Map<String, ?> commands;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public StandInServer(File folder) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        String name = String.valueOf(description.get("name"));
        commands = (Map<String, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    public void callEvent(Object event) {
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                method.setAccessible(true);
                try { method.invoke(listener, event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { task.run(); return new BukkitTask() {}; }

    public StandInPlayer player(String name) { return players.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(name)); }

    public StandInPlayer getPlayerExact(String name) { return player(name).online ? player(name) : null; }

    public void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        if (!commands.containsKey(words[0])) { sender.sendMessage("Unknown command"); return; }
        plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void act(String line) {
        String[] w = line.split(" ");
        StandInPlayer p = player(w[0]);
        if (line.startsWith("/")) command(System.out::println, line.substring(1));
        else if (w.length == 2 && w[0].equals("op")) player(w[1]).op = true;
        else if (w.length == 2 && w[1].equals("join")) {
            p.online = true;
            p.location = new Location(this, 0.5, 65, 0.5);
            System.out.println(p.getName() + " joined the game");
            callEvent(new PlayerJoinEvent(p));
        } else if (!p.online || w.length < 2) throw new IllegalArgumentException();
        else if (w[1].startsWith("/")) command(p, line.substring(w[0].length() + 2));
        else if (w[1].equals("say") && w.length > 2) {
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(p, line.substring(w[0].length() + 5));
            callEvent(chat);
            if (chat.isCancelled()) return;
            for (StandInPlayer other : players.values()) if (other.online) other.sendMessage("<" + p.getName() + "> " + chat.getMessage());
        } else if (w.length == 5 && w[1].matches("tp|click")) {
            Location where = new Location(this, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            if (w[1].equals("tp")) p.teleport(where);
            else callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, where.getBlock()));
        } else throw new IllegalArgumentException();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            try { server.act(line); } catch (IllegalArgumentException e) { System.out.println("Can't read: " + line); }
        }
        server.plugin.onDisable();
    }

    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Block getBlockAt(int x, int y, int z) { return new FlatBlock(this, x, y, z); }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("(" + count + " " + particle + " particles at " + location + ")");
    }

    // Stone below y=64, a grass block at y=64, air above, but for the blocks that were changed.
    record FlatBlock(StandInServer world, int x, int y, int z) implements Block {
        public Material getType() {
            return world.changed.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : y == 64 ? Material.GRASS_BLOCK : Material.AIR);
        }

        public void setType(Material type) { world.changed.put(List.of(x, y, z), type); }
        public int getX() { return x; }
        public int getZ() { return z; }
        public World getWorld() { return world; }
        public Location getLocation() { return new Location(world, x, y, z); }
    }

    public static class StandInPlayer implements Player {
        public final List<String> messages = new ArrayList<>();
        private final String name;
        private final UUID id;
        private boolean online, op;
        private Location location;

        // An offline-mode server makes a player's UUID from the name alone.
        StandInPlayer(String name) {
            this.name = name;
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        }

        public String getName() { return name; }
        public UUID getUniqueId() { return id; }
        public boolean isOnline() { return online; }
        public boolean isOp() { return op; }
        public Location getLocation() { return location.clone(); }

        public boolean teleport(Location to) { location = to.clone(); System.out.println(name + " now stands at " + to); return true; }

        public void sendMessage(String message) { messages.add(message); System.out.println("[" + name + "] " + message.replaceAll("§.", "")); }

        public void playSound(Location location, Sound sound, float volume, float pitch) { System.out.println("(" + name + " hears " + sound + ")"); }
    }
}
