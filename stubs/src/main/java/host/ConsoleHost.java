// Stand-in for the game: a console host that loads the mod as Fabric would, runs one server on a
// world folder and plays the typed players and their clients. See README.md for its lines.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ConsoleHost {
    private static boolean modLoaded;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("Usage: ConsoleHost WORLD, or ConsoleHost --datagen OUTDIR");
            return;
        }
        if (args[0].equals("--datagen")) {
            datagen(Path.of(args[1]));
            return;
        }
        ConsoleHost host = new ConsoleHost(Path.of(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) {
                host.run(line);
            }
        }
        host.stop();
    }

    /**
     * Loads the mod once, as the game does, then starts a server on the world folder.
     */
    public ConsoleHost(Path world) {
        loadMod();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        server = new MinecraftServer(world);
        // SERVER_STARTED fires right after construction; SERVER_STARTING, which Fabric fires
        // before it, is never raised here.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    private static synchronized void loadMod() {
        if (modLoaded) {
            return;
        }
        modLoaded = true;
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        // Client entrypoints run here next to the main ones in one process; Fabric runs them only
        // on a client, never on a dedicated server.
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    /**
     * Creates each class that fabric.mod.json names under this entrypoint.
     */
    private static List<Object> entrypoints(String kind) {
        try (Reader reader = new InputStreamReader(ConsoleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            List<Object> created = new ArrayList<>();
            for (JsonElement name : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
            return created;
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the " + kind + " entrypoints", exception);
        }
    }

    static void datagen(Path output) throws IOException {
        Files.createDirectories(output);
        FabricDataGenerator generator = new FabricDataGenerator(output);
        for (Object entrypoint : entrypoints("fabric-datagen")) {
            ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(generator);
        }
        try (Stream<Path> files = Files.walk(generator.getOutput())) {
            List<Path> generated = files.filter(Files::isRegularFile).toList();
            System.out.println("Datagen generated " + generated.size() + " files in " + output + ".");
            generated.forEach(System.out::println);
        }
    }

    public void stop() {
        // Only SERVER_STOPPING fires; Fabric follows it with SERVER_STOPPED once the server has
        // shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        System.out.println("Server stopped.");
    }

    /**
     * The player of this name; one who is new or had quit joins.
     */
    public ServerPlayer player(String name) {
        ServerPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            return new ServerPlayer(server.overworld(), new GameProfile(offlineUuid, name));
        });
        if (!server.getPlayerList().getPlayers().contains(player)) {
            // A join only enters the player list here; Fabric also fires its connection JOIN
            // event, which this host never does.
            server.getPlayerList().getPlayers().add(player);
            System.out.println(player.getGameProfile().name() + " joined the game.");
        }
        return player;
    }

    /**
     * Runs one line, NAME ACTION, then draws each client screen that changed.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            System.out.println("Expected NAME ACTION.");
            return;
        }
        ServerPlayer player = player(words[0]);
        try {
            act(player, words, line.trim().substring(words[0].length()).trim());
        } catch (NumberFormatException | IndexOutOfBoundsException exception) {
            System.out.println("Could not read: " + line);
        }
        for (ServerPlayer known : players.values()) {
            Minecraft client = Minecraft.of(known);
            if (client.redraw) {
                client.draw().forEach(item -> System.out.println("[" + known.getGameProfile().name() + " screen] " + item));
            }
        }
    }

    private void act(ServerPlayer player, String[] words, String action) {
        String name = player.getGameProfile().name();
        Minecraft client = Minecraft.of(player);
        if (action.startsWith("/")) {
            try {
                dispatcher.execute(action.substring(1), new CommandSourceStack(player));
            } catch (CommandSyntaxException exception) {
                player.sendSystemMessage(Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED));
            }
            return;
        }
        switch (words[1]) {
            case "tp" -> {
                ServerLevel level = words.length > 5 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[5]))) : player.level();
                if (level == null) {
                    System.out.println("No dimension " + words[5] + ".");
                    return;
                }
                float yaw = words.length > 7 ? Float.parseFloat(words[6]) : player.getYRot();
                float pitch = words.length > 7 ? Float.parseFloat(words[7]) : player.getXRot();
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Set.of(), yaw, pitch, true);
            }
            case "break" -> {
                // Only BEFORE is asked, with a fresh state and no block entity; the block is not
                // removed, and Fabric's AFTER or CANCELED events never fire.
                boolean done = PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.level(), player, blockPos(words), new BlockState(), null);
                System.out.println(name + (done ? " broke" : " could not break") + " the block at " + words[2] + " " + words[3] + " " + words[4] + ".");
            }
            case "use" -> {
                InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, new BlockHitResult(blockPos(words)));
                System.out.println(name + (result == InteractionResult.FAIL ? " could not use" : " used") + " the block at " + words[2] + " " + words[3] + " " + words[4] + ".");
            }
            case "kill" -> {
                ServerPlayer victim = server.getPlayerList().getPlayerByName(words[2]);
                if (victim == null) {
                    System.out.println(words[2] + " is not online.");
                    return;
                }
                System.out.println(victim.getGameProfile().name() + " was slain by " + name + ".");
                // Fires AFTER_DEATH straight away; Fabric first asks ALLOW_DEATH, whose listeners
                // can cancel the death.
                ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(victim, new DamageSource(player));
            }
            case "die" -> {
                System.out.println(name + " died.");
                ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, new DamageSource(null));
            }
            case "quit" -> {
                server.getPlayerList().getPlayers().remove(player);
                System.out.println(name + " left the game.");
            }
            case "click", "scroll", "close" -> {
                if (client.screen == null) {
                    System.out.println(name + " has no screen open.");
                    return;
                }
                client.serve(() -> {
                    switch (words[1]) {
                        case "click" -> client.screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(words[2]), Double.parseDouble(words[3])), false);
                        case "scroll" -> client.screen.mouseScrolled(Double.parseDouble(words[2]), Double.parseDouble(words[3]), 0, Double.parseDouble(words[4]));
                        default -> client.screen.onClose();
                    }
                });
                client.redraw = true;
            }
            default -> System.out.println("Unknown action " + words[1] + ". Use /clan …, tp, break, use, kill, die, quit, click, scroll or close.");
        }
    }

    private static BlockPos blockPos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }
}
