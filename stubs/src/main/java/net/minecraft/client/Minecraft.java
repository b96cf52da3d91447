// Stand-in for Minecraft: the client of one player. Screens open at a GUI size of 960 x 540; the host draws them.
package net.minecraft.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft current;
    public final ServerPlayer connectedAs;
    public final LocalPlayer player;
    public Screen screen;
    /**
     * Set when the screen opens, closes or takes input; the host then draws it.
     */
    public boolean redraw;

    private Minecraft(ServerPlayer connectedAs) {
        this.connectedAs = connectedAs;
        this.player = new LocalPlayer(connectedAs);
    }

    /**
     * The client being served at the moment.
     */
    public static Minecraft getInstance() {
        return current;
    }

    public static Minecraft of(ServerPlayer player) {
        return CLIENTS.computeIfAbsent(player, Minecraft::new);
    }

    public void serve(Runnable task) {
        Minecraft previous = current;
        current = this;
        try {
            task.run();
        } finally {
            current = previous;
        }
    }

    public ClientPacketListener getConnection() {
        return new ClientPacketListener(connectedAs.level().getServer().getPlayerList());
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 960, 540);
        }
        redraw = true;
    }

    public List<String> draw() {
        redraw = false;
        if (screen == null) {
            return List.of("closed");
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        graphics.drawn().add("open: " + screen.getTitle().getString());
        serve(() -> screen.extractRenderState(graphics, 0, 0, 0f));
        return graphics.drawn();
    }
}
