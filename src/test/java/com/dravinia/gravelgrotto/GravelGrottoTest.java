package com.dravinia.gravelgrotto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GravelGrottoTest {
    static final String SPAWN = "0.5 65.0 0.5", INSIDE = "0.5 46.0 0.5";

    @TempDir
    Path dir;
    StandInServer server;

    @BeforeEach
    void start() throws Exception { server = new StandInServer(dir.toFile()); }

    void act(String... lines) { for (String line : lines) server.act(line); }
    List<String> told(String name) { return server.player(name).messages; }
    void told(String name, String text) { assertTrue(told(name).get(told(name).size() - 1).contains(text)); }
    String at(String name) { return server.player(name).getLocation().toString(); }
    String block(int x, int y, int z) { return server.getBlockAt(x, y, z).getType().name(); }

    @Test
    void editedConfigChangesTheClaim() throws Exception {
        Path config = dir.resolve("plugins/GravelGrotto/config.yml");
        Files.writeString(config, Files.readString(config).replace("radius: 8", "radius: 2").replace("GRAVEL", "grass_block")
                .replace("min-y: 5", "min-y: 70").replace("open sesame", "let me in"));
        server = new StandInServer(dir.toFile());
        act("amy join", "amy /grotto claim nook");
        told("amy", "\"let me in\"");
        assertEquals("GRASS_BLOCK", block(0, 65, 0));
        assertEquals("STONE", block(2, 73, 0));
        assertEquals("AIR", block(3, 73, 0));
    }

    @Test
    void usageAndConsoleRefusal() {
        act("amy join");
        for (String args : List.of("", " dig", " claim", " invite", " setkey")) {
            act("amy /grotto" + args);
            told("amy", "/grotto");
        }
        List<String> console = new ArrayList<>();
        server.command(console::add, "grotto claim den");
        assertEquals(List.of("Only players can use grotto commands."), console);
    }

    @Test
    void claimCarvesTheGrottoBelowAGravelEntrance() {
        act("amy join", "amy /grotto claim den");
        told("amy", "\"open sesame\"");
        assertEquals("GRAVEL", block(0, 65, 0));
        assertEquals("AIR", block(8, 45, 0));
        assertEquals("GLOWSTONE", block(-1, 42, 0));
        act("amy /grotto claim other");
        told("amy", "already own");
        act("bob join", "bob /grotto claim DEN");
        told("bob", "taken");
    }

    @Test
    void inviteTrustsOnlineAndPendingPlayers() {
        act("bob join", "bob /grotto invite amy");
        told("bob", "don't own");
        act("amy join", "amy /grotto claim den", "amy /grotto invite bob");
        told("bob", "invited to §6den");
        act("amy /grotto invite cy", "cy join");
        told("cy", "invited to grotto §6den");
        act("cy say open sesame");
        assertEquals(INSIDE, at("cy"));
    }

    @Test
    void setkeyReplacesTheKey() {
        act("amy join", "amy /grotto setkey a b");
        told("amy", "don't own");
        act("amy /grotto claim den", "amy /grotto setkey stone by stone", "amy say open sesame");
        assertEquals(SPAWN, at("amy"));
        act("amy say stone by stone");
        assertEquals(INSIDE, at("amy"));
    }

    @Test
    void whisperMovesOnlyTrustedPlayersInRange() {
        act("amy join", "bob join", "eve join", "amy /grotto claim den", "amy /grotto invite bob");
        act("eve say open sesame", "bob say wrong key", "bob tp 6.5 65 0.5", "bob say open sesame");
        act("amy say open sesame", "bob tp 0.5 65 4.5", "bob say open sesame");
        assertEquals(SPAWN, at("eve"));
        assertEquals(INSIDE, at("amy"));
        assertEquals(INSIDE, at("bob"));
        assertEquals(List.of("<eve> open sesame", "<bob> wrong key", "<bob> open sesame"), told("eve"));
    }

    @Test
    void rightClickOnTheEntranceHints() {
        act("amy join", "eve join", "amy /grotto claim den", "amy click 0 65 0", "eve click 0 65 0");
        told("amy", "faint shimmer");
        told("eve", "feels strangely cold");
    }

    @Test
    void operatorIsToldOnJoining() {
        act("op amy", "amy join", "bob join");
        told("amy", "GravelGrotto");
        assertEquals(List.of(), told("bob"));
    }
}
