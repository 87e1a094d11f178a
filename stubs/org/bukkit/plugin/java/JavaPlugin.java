// Stand-in for Bukkit's JavaPlugin: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File configFile;
    private FileConfiguration config;

    public void init(String name, File dataFolder) { this.name = name; configFile = new File(dataFolder, "config.yml"); }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public String getName() { return name; }
    public Logger getLogger() { return Logger.getLogger(name); }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try { Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath()); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public FileConfiguration getConfig() {
        try { if (config == null) config = new FileConfiguration(new Yaml().load(Files.readString(configFile.toPath()))); } catch (IOException e) { throw new IllegalStateException(e); }
        return config;
    }
}
