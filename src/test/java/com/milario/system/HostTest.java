/*
 * Base for the clan tests. JUnit gives each test an empty world folder and a new console host on
 * it, and the helpers drive that host with lines of the form "NAME ACTION". run and last return
 * only the chat lines the named player got from one action, form builds a clan through commands,
 * and saved, screen and breaks read back clans.json, the drawn client screen and the block-break
 * event.
 */
package com.milario.system;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the console host on a fresh world for each test and drives it with typed lines.
 */
abstract class HostTest {
    @TempDir
    Path world;
    ConsoleHost host;

    @BeforeEach
    void startServer() {
        host = new ConsoleHost(world);
    }

    Path clansFile() {
        return world.resolve("clan-system").resolve("clans.json");
    }

    void runAll(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
    }

    /**
     * Runs "NAME ACTION" and returns what NAME was told by it.
     */
    List<String> run(String line) {
        // The first space-separated word picks the player. The chat size taken before the action
        // marks where the new lines start, so earlier messages are left out.
        List<String> chat = host.player(line.split(" ")[0]).chat;
        int before = chat.size();
        host.run(line);
        return List.copyOf(chat.subList(before, chat.size()));
    }

    String last(String line) {
        return run(line).getLast();
    }

    /**
     * The leader creates the clan; each member is invited and accepts.
     */
    void form(String leader, String name, String tag, String... members) {
        host.run(leader + " /clan create " + name + " " + tag);
        for (String member : members) {
            // Calling player first brings the member online, since an invite needs an online
            // player.
            host.player(member);
            runAll(leader + " /clan invite " + member, member + " /clan accept");
        }
    }

    JsonObject saved(String clan) throws IOException {
        return JsonParser.parseString(Files.readString(clansFile())).getAsJsonObject().getAsJsonObject("clans").getAsJsonObject(clan);
    }

    List<String> screen(String name) {
        return Minecraft.of(host.player(name)).draw();
    }

    boolean breaks(String name, int x, int y, int z) {
        ServerPlayer player = host.player(name);
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.level(), player, new BlockPos(x, y, z), null, null);
    }
}
