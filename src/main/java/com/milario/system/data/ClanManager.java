/*
 * Owns all clan data for a running server in one static ClanState and persists it as
 * pretty-printed JSON in the world folder. registerLifecycleEvents wires it in: load runs on
 * server start, save on stop, deaths feed kill and death counters, and breaking or using blocks is
 * vetoed in chunks claimed by another clan. Clans are stored under their exact creation name,
 * while lookups by name or tag are case-insensitive scans. playerClan is a reverse index from
 * player UUID to that stored name, which joining, leaving, kicking and disbanding update alongside
 * the rosters. Most mutating calls write to disk at once through save, which does nothing until
 * load has set the path.
 */
package com.milario.system.data;

import com.milario.system.ClanSystem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public final class ClanManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Lifetime given to each new ClanInvite, in seconds.
     */
    private static final long INVITE_SECONDS = 120;
    /**
     * Replaced wholesale by load; it starts empty, so calls before the server starts see no clans.
     */
    private static ClanState state = new ClanState();
    /**
     * Null until load resolves it, and set back to null after a failed load; save does nothing
     * while it is null.
     */
    private static Path saveFile;

    private ClanManager() {
    }

    public static void registerLifecycleEvents() {
        ServerLifecycleEvents.SERVER_STARTED.register(ClanManager::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
        ServerLivingEntityEvents.AFTER_DEATH.register(ClanManager::onDeath);
        // Returning false from this event cancels the break, so players outside the owning clan
        // cannot mine in claimed chunks.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> canBuild(level, player, pos));
        // FAIL stops the interaction, while PASS lets other handlers and normal block use
        // continue.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> canBuild(level, player, hitResult.getBlockPos()) ? InteractionResult.PASS : InteractionResult.FAIL);
    }

    public static void load(MinecraftServer server) {
        // Resolves to the world root, then the mod id folder, then clans.json, so each world keeps
        // its own clan data.
        saveFile = server.getWorldPath(LevelResource.ROOT).resolve(ClanSystem.MOD_ID).resolve("clans.json");
        if (!Files.exists(saveFile)) {
            // A missing file starts a fresh state, and saving it at once creates the folder and
            // file.
            state = new ClanState();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(saveFile)) {
            ClanState loaded = GSON.fromJson(reader, ClanState.class);
            // Gson returns null for an empty file, which is treated as having no clans.
            state = loaded == null ? new ClanState() : loaded;
            state.repairLoadedData();
            // The stored index is discarded and rebuilt from the rosters, so rosters decide
            // membership.
            state.rebuildPlayerIndex();
            state.cleanupExpiredInvites();
            // Writing back at once persists the repairs and the pruned invites.
            save();
            ClanSystem.LOGGER.info("Loaded {} clans.", state.clans.size());
        } catch (IOException | JsonParseException exception) {
            // Gson reports a read failure, such as bytes that are not UTF-8, as a JsonParseException.
            ClanSystem.LOGGER.error("Could not load clans.", exception);
            // saveFile is cleared, so no later save writes this empty state over the file.
            saveFile = null;
            state = new ClanState();
        }
    }

    public static void save() {
        if (saveFile == null) {
            return;
        }

        try {
            // Creates the mod folder on first save and does nothing when it already exists.
            Files.createDirectories(saveFile.getParent());
            // Expired invites are pruned before writing, so they are not carried into the file.
            state.cleanupExpiredInvites();
            // The whole state is rewritten on each call, replacing the file's previous contents.
            try (Writer writer = Files.newBufferedWriter(saveFile)) {
                GSON.toJson(state, writer);
            }
        } catch (IOException exception) {
            ClanSystem.LOGGER.error("Could not save clans.", exception);
        }
    }

    public static Collection<Clan> clans() {
        return state.clans.values();
    }

    /**
     * Sorts by level, then experience, and reversed() flips the combined comparator so both run
     * high to low; a level 3 clan with 10 experience ranks above a level 2 clan with 900. At most
     * ten are returned.
     */
    public static List<Clan> topClans() {
        return state.clans.values().stream()
                .sorted(Comparator.comparingInt(Clan::level).thenComparingInt(Clan::experience).reversed())
                .limit(10)
                .toList();
    }

    public static Optional<Clan> getClan(String nameOrTag) {
        // Matches both name and tag after lowercasing and returns the first clan in storage order;
        // "wolf" finds a clan named "Wolf" or one tagged "WOLF".
        String key = normalize(nameOrTag);
        return state.clans.values().stream()
                .filter(clan -> normalize(clan.name()).equals(key) || normalize(clan.tag()).equals(key))
                .findFirst();
    }

    public static Optional<Clan> playerClan(UUID uuid) {
        String clanName = state.playerClan.get(uuid);
        // The index holds the exact map key, so an entry pointing at a removed clan yields empty.
        return clanName == null ? Optional.empty() : Optional.ofNullable(state.clans.get(clanName));
    }

    public static boolean createClan(ServerPlayer owner, String name, String tag) {
        // Because getClan checks names and tags alike, a new name may not equal any existing tag
        // and a new tag may not equal any existing name, ignoring case.
        if (playerClan(owner.getUUID()).isPresent() || getClan(name).isPresent() || getClan(tag).isPresent()) {
            return false;
        }

        Clan clan = new Clan(name, tag, owner.getUUID(), owner.getGameProfile().name());
        // The clan map and the player index both use the name exactly as typed.
        state.clans.put(name, clan);
        state.playerClan.put(owner.getUUID(), name);
        save();
        return true;
    }

    public static void disband(Clan clan) {
        for (UUID uuid : new ArrayList<>(clan.members().keySet())) {
            state.playerClan.remove(uuid);
        }
        state.clans.remove(clan.name());
        // Pending invites to this clan are dropped, comparing names without case.
        state.invites.values().removeIf(invite -> invite.clanName().equalsIgnoreCase(clan.name()));
        save();
    }

    public static void invite(Clan clan, ServerPlayer target, String invitedBy) {
        ClanInvite invite = new ClanInvite(target.getUUID(), target.getGameProfile().name(), clan.name(), invitedBy, INVITE_SECONDS);
        // Keyed by the target, so a player holds at most one invite and a newer one replaces the
        // older.
        state.invites.put(target.getUUID(), invite);
        save();
    }

    public static Optional<ClanInvite> inviteFor(UUID uuid) {
        // Pruning first makes an expired invite look absent.
        state.cleanupExpiredInvites();
        return Optional.ofNullable(state.invites.get(uuid));
    }

    public static boolean acceptInvite(ServerPlayer player) {
        Optional<ClanInvite> invite = inviteFor(player.getUUID());
        // A player already in a clan cannot accept, and the invite is kept in that case.
        if (invite.isEmpty() || playerClan(player.getUUID()).isPresent()) {
            return false;
        }

        Optional<Clan> clan = getClan(invite.get().clanName());
        // The clan may have been disbanded or emptied since the invite, so the dangling invite is
        // discarded.
        if (clan.isEmpty()) {
            state.invites.remove(player.getUUID());
            save();
            return false;
        }

        clan.get().addMember(player.getUUID(), player.getGameProfile().name());
        state.playerClan.put(player.getUUID(), clan.get().name());
        state.invites.remove(player.getUUID());
        save();
        return true;
    }

    public static void leave(ServerPlayer player, Clan clan) {
        clan.removeMember(player.getUUID());
        state.playerClan.remove(player.getUUID());
        // The last member leaving deletes the clan.
        if (clan.members().isEmpty()) {
            state.clans.remove(clan.name());
        } else if (clan.members().values().stream().noneMatch(member -> member.role() == ClanRole.LEADER)) {
            // If the leader left, the first remaining member in roster order is promoted, so the
            // clan is not left without a leader.
            clan.members().values().stream().findFirst().ifPresent(member -> {
                member.setRole(ClanRole.LEADER);
                clan.addLog(member.name() + " became the new leader.");
            });
        }
        save();
    }

    public static boolean kick(Clan clan, UUID targetUuid) {
        Optional<ClanMember> member = clan.member(targetUuid);
        // Leaders cannot be removed this way.
        if (member.isEmpty() || member.get().role() == ClanRole.LEADER) {
            return false;
        }
        clan.removeMember(targetUuid);
        state.playerClan.remove(targetUuid);
        clan.addLog(member.get().name() + " was kicked.");
        save();
        return true;
    }

    public static boolean setRole(Clan clan, UUID targetUuid, ClanRole role) {
        Optional<ClanMember> member = clan.member(targetUuid);
        // Leader rank can neither be taken away nor granted here; a target already holding the
        // requested role still succeeds and is logged.
        if (member.isEmpty() || member.get().role() == ClanRole.LEADER || role == ClanRole.LEADER) {
            return false;
        }
        member.get().setRole(role);
        clan.addLog(member.get().name() + " is now " + role.displayName() + ".");
        save();
        return true;
    }

    public static boolean buyPerk(Clan clan, ClanShopItem item, String buyerName) {
        // Each perk can be bought once, and the bank must cover the full cost; a bank of exactly
        // 500 can buy CLAIM_BUNDLE and is left at 0.
        if (clan.perks().contains(item.id()) || clan.bank() < item.cost()) {
            return false;
        }
        clan.addBank(-item.cost());
        clan.perks().add(item.id());
        clan.addLog(buyerName + " bought " + item.displayName() + " for " + item.cost() + " points.");
        save();
        return true;
    }

    public static boolean applyToClan(ServerPlayer player, Clan clan) {
        // One pending application per player per clan; a player without a clan may still apply to
        // several clans.
        if (playerClan(player.getUUID()).isPresent() || clan.applications().containsKey(player.getUUID())) {
            return false;
        }

        clan.applications().put(player.getUUID(), new ClanApplication(player.getUUID(), player.getGameProfile().name()));
        clan.addLog(player.getGameProfile().name() + " applied to join the clan.");
        save();
        return true;
    }

    public static boolean acceptApplication(Clan clan, UUID uuid, String actorName) {
        // The application is removed before the checks, so it is used up even when the applicant
        // has meanwhile joined another clan.
        ClanApplication application = clan.applications().remove(uuid);
        if (application == null || state.playerClan.containsKey(uuid)) {
            return false;
        }
        clan.addMember(uuid, application.playerName());
        state.playerClan.put(uuid, clan.name());
        clan.addLog(actorName + " accepted " + application.playerName() + "'s application.");
        save();
        return true;
    }

    public static boolean rejectApplication(Clan clan, UUID uuid, String actorName) {
        ClanApplication application = clan.applications().remove(uuid);
        if (application == null) {
            return false;
        }
        clan.addLog(actorName + " rejected " + application.playerName() + "'s application.");
        save();
        return true;
    }

    /**
     * Three base claims, plus one for each level above 1, plus five with CLAIM_BUNDLE; a level 4
     * clan with the bundle gets 3 + 3 + 5 = 11.
     */
    public static int maxClaims(Clan clan) {
        int max = 3 + Math.max(0, clan.level() - 1);
        if (clan.perks().contains(ClanShopItem.CLAIM_BUNDLE.id())) {
            max += 5;
        }
        return max;
    }

    public static boolean claimChunk(Clan clan, ServerPlayer player) {
        String key = claimKey(player.level(), player.blockPosition());
        // A chunk owned by any clan, this one included, cannot be claimed again, and the limit is
        // checked against the current claim count.
        if (claimOwner(key).isPresent() || clan.claims().size() >= maxClaims(clan)) {
            return false;
        }
        clan.claims().add(key);
        clan.addLog(player.getGameProfile().name() + " claimed chunk " + displayClaim(key) + ".");
        save();
        return true;
    }

    public static boolean unclaimChunk(Clan clan, ServerPlayer player) {
        String key = claimKey(player.level(), player.blockPosition());
        // Only this clan's claim on the player's current chunk can be released; remove returns
        // false otherwise.
        if (!clan.claims().remove(key)) {
            return false;
        }
        clan.addLog(player.getGameProfile().name() + " unclaimed chunk " + displayClaim(key) + ".");
        save();
        return true;
    }

    public static Optional<Clan> claimOwner(String key) {
        // Scans every clan's claim set, and the first owner found is returned.
        return state.clans.values().stream().filter(clan -> clan.claims().contains(key)).findFirst();
    }

    public static String claimKey(Level level, BlockPos pos) {
        // Chunk coordinates are block coordinates divided by 16 and rounded down, so block x = -1
        // lies in chunk -1 and x = 50 in chunk 3.
        ChunkPos chunk = ChunkPos.containing(pos);
        // The dimension prefix keeps equal chunk coordinates in different dimensions apart.
        return level.dimension().identifier() + ":" + chunk.x() + ":" + chunk.z();
    }

    public static String displayClaim(String key) {
        String[] parts = key.split(":");
        // A key that splits into fewer than four parts is shown unchanged;
        // "minecraft:overworld:3:-2" is shown as "minecraft:overworld chunk 3, -2".
        if (parts.length < 4) {
            return key;
        }
        return parts[0] + ":" + parts[1] + " chunk " + parts[2] + ", " + parts[3];
    }

    public static Optional<ClanMember> findMember(Clan clan, String playerName) {
        // Case-insensitive match on the stored name, which recordSeen refreshes; the first hit in
        // roster order wins.
        return clan.members().values().stream()
                .filter(member -> member.name().equalsIgnoreCase(playerName))
                .findFirst();
    }

    public static void recordSeen(ServerPlayer player) {
        // Updates the member's stored name and last-seen time without saving, so the change
        // reaches disk with the next save.
        playerClan(player.getUUID()).flatMap(clan -> clan.member(player.getUUID())).ifPresent(member -> {
            member.setName(player.getGameProfile().name());
            member.markSeen();
        });
    }

    private static void onDeath(LivingEntity entity, DamageSource source) {
        if (!(entity instanceof ServerPlayer victim)) {
            return;
        }

        // The victim's clan counts a death for any cause, before any killer is considered.
        playerClan(victim.getUUID()).ifPresent(clan -> {
            clan.addDeath();
            save();
        });

        // Only deaths credited to another player can go on to count as a kill.
        if (!(source.getEntity() instanceof ServerPlayer killer)) {
            return;
        }

        Optional<Clan> killerClan = playerClan(killer.getUUID());
        Optional<Clan> victimClan = playerClan(victim.getUUID());
        // Both players need a clan and the clans must differ, so killing a clanmate or a player
        // without a clan gives no kill or experience.
        if (killerClan.isPresent() && victimClan.isPresent() && !killerClan.get().name().equals(victimClan.get().name())) {
            killerClan.get().addKill();
            killerClan.get().addLog("Won a fight against " + victim.getGameProfile().name() + ".");
            save();
        }
    }

    private static boolean canBuild(Level level, Player player, BlockPos pos) {
        // Client-side calls and non-server players are let through unchecked.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }

        String key = claimKey(level, pos);
        Optional<Clan> owner = claimOwner(key);
        if (owner.isEmpty()) {
            return true;
        }

        // Only members of the owning clan may build; the allies set is not consulted.
        boolean allowed = playerClan(serverPlayer.getUUID())
                .map(clan -> clan.name().equals(owner.get().name()))
                .orElse(false);
        if (!allowed) {
            serverPlayer.sendSystemMessage(Component.literal("This chunk is claimed by " + owner.get().name() + ".").withStyle(ChatFormatting.RED));
        }
        return allowed;
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps case folding independent of the server's default locale.
        return value.toLowerCase(Locale.ROOT);
    }

    /**
     * The object Gson reads and writes as clans.json; its three maps make up the whole persisted
     * state.
     */
    private static class ClanState {
        private Map<String, Clan> clans = new LinkedHashMap<>();
        /**
         * Maps a player UUID to the exact clan map key.
         */
        private Map<UUID, String> playerClan = new HashMap<>();
        private Map<UUID, ClanInvite> invites = new HashMap<>();

        private void repairLoadedData() {
            // Restores maps missing from the JSON, drops clans without a usable name, then repairs
            // each clan.
            if (clans == null) clans = new LinkedHashMap<>();
            if (playerClan == null) playerClan = new HashMap<>();
            if (invites == null) invites = new HashMap<>();
            clans.values().removeIf(clan -> clan == null || clan.name() == null || clan.name().isBlank());
            for (Clan clan : clans.values()) {
                clan.repairLoadedData();
            }
        }

        private void rebuildPlayerIndex() {
            playerClan.clear();
            for (Clan clan : clans.values()) {
                for (UUID uuid : clan.members().keySet()) {
                    // A UUID listed in two clans ends up mapped to the later one in map order.
                    playerClan.put(uuid, clan.name());
                }
            }
        }

        private void cleanupExpiredInvites() {
            invites.values().removeIf(ClanInvite::expired);
        }
    }
}
