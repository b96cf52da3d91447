/*
 * Builds a snapshot of the player's clan and every clan on the server, and exchanges it with the
 * client over custom play payloads. register must run before anything is sent: it declares the one
 * clientbound payload and the two serverbound payloads, and attaches server receivers. The
 * receivers for icon changes and for accepting or rejecting applications check clan membership and
 * Officer permission first. They then change state through Clan or ClanManager and answer with a
 * fresh snapshot from sendClanUi. The nested records each pair a read and a write method whose
 * field order and string limits must match exactly.
 */
package com.milario.system.network;

import com.milario.system.ClanSystem;
import com.milario.system.data.Clan;
import com.milario.system.data.ClanManager;
import com.milario.system.data.ClanMember;
import com.milario.system.data.ClanRole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClanNetworking {
    /**
     * Allowed icon ids. The first entry is the fallback for normalizeIcon and the value used by
     * ClanUiPayload.empty, so reordering this list changes that default.
     */
    public static final List<String> ICONS = List.of("shield", "crown", "flame", "blade", "crystal", "banner", "thunder", "star", "moon", "axe", "tower", "eye");

    private ClanNetworking() {}

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(ClanUiPayload.TYPE, ClanUiPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetClanIconPayload.TYPE, SetClanIconPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ApplicationActionPayload.TYPE, ApplicationActionPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SetClanIconPayload.TYPE, (payload, context) -> setIcon(context.player(), payload.icon()));
        ServerPlayNetworking.registerGlobalReceiver(ApplicationActionPayload.TYPE, (payload, context) -> applicationAction(context.player(), payload.playerUuid(), payload.accept()));
    }

    /**
     * Rebuilds the whole snapshot on every call, so any change to clan state shows up on the next
     * send.
     */
    public static void sendClanUi(ServerPlayer player) {
        ServerPlayNetworking.send(player, buildPayload(player));
    }

    /**
     * Strings from clan data are cut with shortText to the same limits that write passes to
     * writeUtf. Those limits bound the wire format, and writeUtf rejects longer strings.
     */
    private static ClanUiPayload buildPayload(ServerPlayer player) {
        Optional<Clan> clan = ClanManager.playerClan(player.getUUID());
        if (clan.isEmpty()) return ClanUiPayload.empty();
        Clan data = clan.get();
        List<ClanUiPayload.MemberInfo> members = new ArrayList<>();
        for (ClanMember member : data.members().values()) {
            // A member counts as online when the server's player list resolves its UUID to a
            // player; a null result means offline.
            boolean online = player.level().getServer().getPlayerList().getPlayer(member.uuid()) != null;
            members.add(new ClanUiPayload.MemberInfo(member.uuid().toString(), shortText(member.name(), 32), shortText(member.role().displayName(), 32), online));
        }
        // reversed() binds only to the online comparator, so online members come first, since true
        // sorts after false before reversing. Ties are broken by role display name alphabetically,
        // not by rank, then by name. Example: online Officer Bob, online Leader Ann and offline
        // Member Cy sort as Ann, Bob, Cy.
        members.sort(Comparator.comparing(ClanUiPayload.MemberInfo::online).reversed().thenComparing(ClanUiPayload.MemberInfo::role).thenComparing(ClanUiPayload.MemberInfo::name));
        // Here reversed() wraps the whole level-then-experience chain, giving highest level first
        // and higher experience first on ties. Example: clans at (level 3, xp 100), (3, 250) and
        // (5, 0) sort as (5, 0), (3, 250), (3, 100). The player's own clan is included and tagged
        // "Own".
        List<ClanUiPayload.ClanSummary> clans = ClanManager.clans().stream()
                .sorted(Comparator.comparingInt(Clan::level).thenComparingInt(Clan::experience).reversed())
                .map(other -> new ClanUiPayload.ClanSummary(shortText(other.name(), 32), shortText(other.tag(), 8), normalizeIcon(other.icon()), other.level(), other.members().size(), onlineMembers(player, other), other.kills(), other.deaths(), relationTo(data, other)))
                .toList();
        // Falls back to "Member" if the player's entry is missing. This value is not truncated, so
        // it relies on display names fitting the 32-character role limit.
        String currentRole = data.member(player.getUUID()).map(member -> member.role().displayName()).orElse("Member");
        // Uses the same Officer check that setIcon and applicationAction enforce, so the client's
        // edit flag agrees with what the server will accept.
        boolean canEdit = data.hasPermission(player.getUUID(), ClanRole.OFFICER);
        // Only the first five log entries in list order are sent. Perks and applications are sent
        // in full, each string cut to its field limit.
        return new ClanUiPayload(true, shortText(data.name(), 32), shortText(data.tag(), 8), shortText(data.description(), 160), normalizeIcon(data.icon()), data.level(), data.experience(), data.nextLevelExperience(), data.bank(), data.kills(), data.deaths(), currentRole, canEdit, members, clans, data.allies().size(), data.enemies().size(), data.claims().size(), ClanManager.maxClaims(data), data.perks().stream().map(perk -> shortText(perk, 32)).toList(), data.logs().stream().limit(5).map(log -> shortText(log, 96)).toList(), data.applications().values().stream().map(application -> new ClanUiPayload.ApplicationInfo(application.playerUuid().toString(), shortText(application.playerName(), 32), application.createdAt())).toList());
    }

    /**
     * Any string from the client is normalized before storing, so an unknown icon is saved as the
     * fallback rather than rejected.
     */
    private static void setIcon(ServerPlayer player, String icon) {
        Optional<Clan> clan = ClanManager.playerClan(player.getUUID());
        if (clan.isEmpty()) {
            player.sendSystemMessage(Component.literal("You are not in a clan.").withStyle(ChatFormatting.RED));
            return;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            player.sendSystemMessage(Component.literal("You need Officer or higher to change the clan icon.").withStyle(ChatFormatting.RED));
            return;
        }
        String normalized = normalizeIcon(icon);
        clan.get().setIcon(normalized);
        clan.get().addLog(player.getGameProfile().name() + " changed the clan icon.");
        // Persists the change before resending, so the snapshot and saved data agree.
        ClanManager.save();
        sendClanUi(player);
    }

    /**
     * Handles accept or reject of a join application for the sender's clan. playerUuid comes from
     * the client as text and is parsed here.
     */
    private static void applicationAction(ServerPlayer player, String playerUuid, boolean accept) {
        Optional<Clan> clan = ClanManager.playerClan(player.getUUID());
        if (clan.isEmpty()) {
            player.sendSystemMessage(Component.literal("You are not in a clan.").withStyle(ChatFormatting.RED));
            return;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            player.sendSystemMessage(Component.literal("You need Officer or higher to manage applications.").withStyle(ChatFormatting.RED));
            return;
        }
        UUID uuid;
        try {
            // UUID.fromString throws IllegalArgumentException on a malformed string. That case
            // ends with a chat message and no resend.
            uuid = UUID.fromString(playerUuid);
        } catch (IllegalArgumentException exception) {
            player.sendSystemMessage(Component.literal("Invalid application.").withStyle(ChatFormatting.RED));
            return;
        }
        // Both ClanManager calls return whether an application was actually handled. The acting
        // player's name is passed along, and false means the entry was already gone.
        boolean changed = accept ? ClanManager.acceptApplication(clan.get(), uuid, player.getGameProfile().name()) : ClanManager.rejectApplication(clan.get(), uuid, player.getGameProfile().name());
        player.sendSystemMessage(Component.literal(changed ? "Application updated." : "Application no longer exists.").withStyle(changed ? ChatFormatting.GREEN : ChatFormatting.RED));
        // Resends even when nothing changed, so a client showing a stale application list gets
        // refreshed.
        sendClanUi(player);
    }

    /**
     * Lowercases with Locale.ROOT so the match does not depend on the server's default locale.
     * Example: "Crown" becomes "crown", while null or "dragon" becomes "shield".
     */
    public static String normalizeIcon(String icon) {
        String value = icon == null ? "" : icon.toLowerCase(Locale.ROOT);
        return ICONS.contains(value) ? value : ICONS.getFirst();
    }

    /**
     * Returns "" for null, so the writeUtf calls never receive null from here. Length is counted
     * in Java chars. Example: a 40-char name with maxLength 32 keeps its first 32 chars.
     */
    private static String shortText(String value, int maxLength) {
        if (value == null) return "";
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    /**
     * Same player-list lookup as in buildPayload, counted per clan. It runs once for every clan in
     * the summary list.
     */
    private static int onlineMembers(ServerPlayer player, Clan clan) {
        int online = 0;
        for (ClanMember member : clan.members().values()) {
            if (player.level().getServer().getPlayerList().getPlayer(member.uuid()) != null) online++;
        }
        return online;
    }

    /**
     * Relations are matched by clan name: allies and enemies are checked with the other clan's
     * name. Own is tested first, and a clan found in both sets reports Ally.
     */
    private static String relationTo(Clan ownClan, Clan otherClan) {
        if (ownClan.name().equals(otherClan.name())) return "Own";
        if (ownClan.allies().contains(otherClan.name())) return "Ally";
        if (ownClan.enemies().contains(otherClan.name())) return "Enemy";
        return "Neutral";
    }

    /**
     * Client-to-server request to change the sender's clan icon. The icon string is limited to 32
     * chars in both directions.
     */
    public record SetClanIconPayload(String icon) implements CustomPacketPayload {
        public static final Type<SetClanIconPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "set_clan_icon"));
        /**
         * CustomPacketPayload.codec builds the stream codec from the instance write method and the
         * static read method.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetClanIconPayload> CODEC = CustomPacketPayload.codec(SetClanIconPayload::write, SetClanIconPayload::read);

        private static SetClanIconPayload read(RegistryFriendlyByteBuf buf) {
            return new SetClanIconPayload(buf.readUtf(32));
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(icon, 32);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server accept or reject of one application. The 36-char limit matches the length
     * of a UUID string in canonical form.
     */
    public record ApplicationActionPayload(String playerUuid, boolean accept) implements CustomPacketPayload {
        public static final Type<ApplicationActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "application_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ApplicationActionPayload> CODEC = CustomPacketPayload.codec(ApplicationActionPayload::write, ApplicationActionPayload::read);

        private static ApplicationActionPayload read(RegistryFriendlyByteBuf buf) {
            // Reads the UUID text and then the flag, the same order write uses.
            return new ApplicationActionPayload(buf.readUtf(36), buf.readBoolean());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(playerUuid, 36);
            buf.writeBoolean(accept);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client snapshot for the clan screen. Counts are sent as var-ints and strings with
     * fixed maximum lengths.
     */
    public record ClanUiPayload(boolean hasClan, String name, String tag, String description, String icon, int level, int experience, int nextExperience, int bank, int kills, int deaths, String role, boolean canEditIcon, List<MemberInfo> members, List<ClanSummary> clans, int allies, int enemies, int claims, int maxClaims, List<String> perks, List<String> logs, List<ApplicationInfo> applications) implements CustomPacketPayload {
        public static final Type<ClanUiPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "clan_ui"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClanUiPayload> CODEC = CustomPacketPayload.codec(ClanUiPayload::write, ClanUiPayload::read);

        public static ClanUiPayload empty() {
            // This is the payload for a player with no clan: hasClan is false and the icon is the
            // normalizeIcon fallback. The client checks hasClan and reads none of the zero
            // values.
            return new ClanUiPayload(false, "", "", "", "shield", 0, 0, 0, 0, 0, 0, "", false, List.of(), List.of(), 0, 0, 0, 0, List.of(), List.of(), List.of());
        }

        /**
         * Reads fields in exactly the order write emits them; any change to one side must be
         * mirrored here. List element readers cast back to RegistryFriendlyByteBuf because the
         * nested records' methods take that type.
         */
        private static ClanUiPayload read(RegistryFriendlyByteBuf buf) {
            return new ClanUiPayload(buf.readBoolean(), buf.readUtf(32), buf.readUtf(8), buf.readUtf(160), buf.readUtf(32), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(32), buf.readBoolean(), buf.readList((FriendlyByteBuf r) -> MemberInfo.read((RegistryFriendlyByteBuf) r)), buf.readList((FriendlyByteBuf r) -> ClanSummary.read((RegistryFriendlyByteBuf) r)), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readList(r -> r.readUtf(32)), buf.readList(r -> r.readUtf(96)), buf.readList((FriendlyByteBuf r) -> ApplicationInfo.read((RegistryFriendlyByteBuf) r)));
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(hasClan);
            buf.writeUtf(name, 32);
            buf.writeUtf(tag, 8);
            buf.writeUtf(description, 160);
            buf.writeUtf(icon, 32);
            buf.writeVarInt(level);
            buf.writeVarInt(experience);
            buf.writeVarInt(nextExperience);
            buf.writeVarInt(bank);
            buf.writeVarInt(kills);
            buf.writeVarInt(deaths);
            buf.writeUtf(role, 32);
            buf.writeBoolean(canEditIcon);
            // writeCollection writes a var-int element count and then each element, which readList
            // reads back in the same form.
            buf.writeCollection(members, (FriendlyByteBuf b, MemberInfo value) -> value.write((RegistryFriendlyByteBuf) b));
            buf.writeCollection(clans, (FriendlyByteBuf b, ClanSummary value) -> value.write((RegistryFriendlyByteBuf) b));
            buf.writeVarInt(allies);
            buf.writeVarInt(enemies);
            buf.writeVarInt(claims);
            buf.writeVarInt(maxClaims);
            buf.writeCollection(perks, (b, value) -> b.writeUtf(value, 32));
            buf.writeCollection(logs, (b, value) -> b.writeUtf(value, 96));
            buf.writeCollection(applications, (FriendlyByteBuf b, ApplicationInfo value) -> value.write((RegistryFriendlyByteBuf) b));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * One row of the member list. uuid is the UUID as text, and role is the display name, not
         * the enum.
         */
        public record MemberInfo(String uuid, String name, String role, boolean online) {
            private static MemberInfo read(RegistryFriendlyByteBuf buf) {
                return new MemberInfo(buf.readUtf(36), buf.readUtf(32), buf.readUtf(32), buf.readBoolean());
            }

            private void write(RegistryFriendlyByteBuf buf) {
                buf.writeUtf(uuid, 36);
                buf.writeUtf(name, 32);
                buf.writeUtf(role, 32);
                buf.writeBoolean(online);
            }
        }

        /**
         * One row of the clan list. relation is one of the four strings from relationTo, all
         * within its 16-char limit.
         */
        public record ClanSummary(String name, String tag, String icon, int level, int members, int online, int kills, int deaths, String relation) {
            private static ClanSummary read(RegistryFriendlyByteBuf buf) {
                return new ClanSummary(buf.readUtf(32), buf.readUtf(8), buf.readUtf(32), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(16));
            }

            private void write(RegistryFriendlyByteBuf buf) {
                buf.writeUtf(name, 32);
                buf.writeUtf(tag, 8);
                buf.writeUtf(icon, 32);
                buf.writeVarInt(level);
                buf.writeVarInt(members);
                buf.writeVarInt(online);
                buf.writeVarInt(kills);
                buf.writeVarInt(deaths);
                buf.writeUtf(relation, 16);
            }
        }

        /**
         * One pending application. createdAt is copied from the application record and sent as a
         * full long.
         */
        public record ApplicationInfo(String uuid, String name, long createdAt) {
            private static ApplicationInfo read(RegistryFriendlyByteBuf buf) {
                return new ApplicationInfo(buf.readUtf(36), buf.readUtf(32), buf.readLong());
            }

            private void write(RegistryFriendlyByteBuf buf) {
                buf.writeUtf(uuid, 36);
                buf.writeUtf(name, 32);
                buf.writeLong(createdAt);
            }
        }
    }
}
