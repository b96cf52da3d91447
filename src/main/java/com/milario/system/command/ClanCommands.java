/*
 * Registers a /clan command tree through Fabric's command registration callback and handles each
 * subcommand with a static method. Most handlers first look up the caller's clan through
 * requireClan, which also records the player as seen. They then check the caller's ClanRole,
 * change the Clan or delegate to ClanManager, and call ClanManager.save when they edit clan fields
 * directly. Outcomes go through ok and fail, which send a green or red system message and return 1
 * or 0 as the Brigadier result. Some read-only listings write to the command source instead, so
 * they also work from the console.
 */
package com.milario.system.command;

import com.milario.system.data.Clan;
import com.milario.system.data.ClanHome;
import com.milario.system.data.ClanInvite;
import com.milario.system.data.ClanManager;
import com.milario.system.data.ClanMember;
import com.milario.system.data.ClanRole;
import com.milario.system.data.ClanShopItem;
import com.milario.system.network.ClanNetworking;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class ClanCommands {
    private ClanCommands() {
    }

    /**
     * Must be called during mod initialisation so the listener is in place before the server
     * builds its dispatcher. The lambda rebuilds the whole tree from root each time the callback
     * fires.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(root()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> root() {
        // A bare /clan falls through to help. Each StringArgumentType.word argument takes one
        // unquoted token, so clan names and tags cannot contain spaces. kick, promote and demote
        // take a plain name that ClanManager.findMember matches, while invite uses
        // EntityArgument.player, so the invited player must resolve to an online player.
        // getPlayerOrException throws CommandSyntaxException for non-player sources, and Brigadier
        // reports that as a failed command. description and chat use MessageArgument to take the
        // rest of the line. The deposit amount is bounded below by 1.
        return Commands.literal("clan")
                .executes(context -> help(context.getSource()))
                .then(Commands.literal("help").executes(context -> help(context.getSource())))
                .then(Commands.literal("menu").executes(context -> menu(context.getSource().getPlayerOrException())))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("tag", StringArgumentType.word())
                                        .executes(context -> create(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "name"), StringArgumentType.getString(context, "tag"))))))
                .then(Commands.literal("info")
                        .executes(context -> ownInfo(context.getSource()))
                        .then(Commands.argument("clan", StringArgumentType.word())
                                .executes(context -> info(context.getSource(), StringArgumentType.getString(context, "clan")))))
                .then(Commands.literal("list").executes(context -> list(context.getSource())))
                .then(Commands.literal("top").executes(context -> top(context.getSource())))
                .then(Commands.literal("ally")
                        .then(Commands.argument("clan", StringArgumentType.word())
                                .executes(context -> relation(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "clan"), "ally"))))
                .then(Commands.literal("enemy")
                        .then(Commands.argument("clan", StringArgumentType.word())
                                .executes(context -> relation(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "clan"), "enemy"))))
                .then(Commands.literal("neutral")
                        .then(Commands.argument("clan", StringArgumentType.word())
                                .executes(context -> relation(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "clan"), "neutral"))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> invite(context.getSource().getPlayerOrException(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("apply")
                        .then(Commands.argument("clan", StringArgumentType.word())
                                .executes(context -> apply(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "clan")))))
                .then(Commands.literal("accept").executes(context -> accept(context.getSource().getPlayerOrException())))
                .then(Commands.literal("leave").executes(context -> leave(context.getSource().getPlayerOrException())))
                .then(Commands.literal("disband").executes(context -> disband(context.getSource().getPlayerOrException())))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> kick(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "player")))))
                .then(Commands.literal("promote")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> role(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "player"), true))))
                .then(Commands.literal("demote")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> role(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "player"), false))))
                .then(Commands.literal("description")
                        .then(Commands.argument("text", MessageArgument.message())
                                .executes(context -> description(context.getSource().getPlayerOrException(), MessageArgument.getMessage(context, "text").getString()))))
                .then(Commands.literal("color")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> color(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("sethome").executes(context -> setHome(context.getSource().getPlayerOrException())))
                .then(Commands.literal("home").executes(context -> home(context.getSource().getPlayerOrException())))
                .then(Commands.literal("chat")
                        .then(Commands.argument("message", MessageArgument.message())
                                .executes(context -> chat(context.getSource().getPlayerOrException(), MessageArgument.getMessage(context, "message").getString()))))
                .then(Commands.literal("bank")
                        .executes(context -> bank(context.getSource().getPlayerOrException()))
                        .then(Commands.literal("deposit")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> deposit(context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.literal("shop")
                        .executes(context -> shop(context.getSource()))
                        .then(Commands.literal("buy")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .executes(context -> buy(context.getSource().getPlayerOrException(), StringArgumentType.getString(context, "item"))))))
                .then(Commands.literal("logs").executes(context -> logs(context.getSource().getPlayerOrException())))
                .then(Commands.literal("claim").executes(context -> claim(context.getSource().getPlayerOrException())))
                .then(Commands.literal("unclaim").executes(context -> unclaim(context.getSource().getPlayerOrException())))
                .then(Commands.literal("claims").executes(context -> claims(context.getSource().getPlayerOrException())));
    }

    /**
     * Returns 1 after two fixed lines; the false flag keeps the feedback from being broadcast to
     * operators.
     */
    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
                "Clan commands: /clan menu, create, info, invite, accept, chat, home, bank, shop, logs, claims, top"
        ).withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal(
                "Admins inside a clan can use: claim, unclaim, shop buy, ally, enemy, neutral, kick, promote, demote, description, sethome, disband."
        ).withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Only hands the player to ClanNetworking to open the client-side clan screen; nothing is
     * checked here.
     */
    private static int menu(ServerPlayer player) {
        ClanNetworking.sendClanUi(player);
        return 1;
    }

    private static int create(ServerPlayer player, String name, String tag) {
        // Both bounds are inclusive, so a 2-character name such as "ab" fails while a 2-character
        // tag passes. The error text covers both fields because the check does not say which one
        // failed.
        if (!validName(name, 3, 18) || !validName(tag, 2, 5)) {
            return fail(player, "Use 3-18 letters/numbers for name and 2-5 for tag.");
        }
        // The tag is upper-cased before storing, so "abc" and "ABC" reach ClanManager as the same
        // tag. A false result folds several causes into one message.
        if (!ClanManager.createClan(player, name, tag.toUpperCase())) {
            return fail(player, "You already have a clan, or that clan/tag is taken.");
        }
        return ok(player, "Clan " + name + " created.");
    }

    /**
     * Looks the clan up directly rather than through requireClan, so viewing your own info does
     * not record the player as seen.
     */
    private static int ownInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<Clan> clan = ClanManager.playerClan(player.getUUID());
        if (clan.isEmpty()) {
            return fail(player, "You are not in a clan.");
        }
        sendClanInfo(source, clan.get());
        return 1;
    }

    /**
     * Reports through sendFailure on the source rather than fail, because the source here need not
     * be a player.
     */
    private static int info(CommandSourceStack source, String clanName) {
        Optional<Clan> clan = ClanManager.getClan(clanName);
        if (clan.isEmpty()) {
            source.sendFailure(Component.literal("Clan not found."));
            return 0;
        }
        sendClanInfo(source, clan.get());
        return 1;
    }

    /**
     * An empty clan collection gets its own message, so the "Clans:" header never appears alone.
     */
    private static int list(CommandSourceStack source) {
        if (ClanManager.clans().isEmpty()) {
            source.sendSuccess(() -> Component.literal("No clans have been created yet.").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("Clans:").withStyle(ChatFormatting.GOLD), false);
        for (Clan clan : ClanManager.clans()) {
            source.sendSuccess(() -> Component.literal("- [" + clan.tag() + "] " + clan.name() + " | Level " + clan.level() + " | Members " + clan.members().size()).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Prints ClanManager.topClans in the order it returns them, numbering from 1. When no clans
     * exist, only the header is sent.
     */
    private static int top(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Top clans:").withStyle(ChatFormatting.GOLD), false);
        int rank = 1;
        for (Clan clan : ClanManager.topClans()) {
            // The lambda needs an effectively final value, so each pass copies rank before
            // incrementing it: the first clan gets 1 and rank becomes 2.
            int currentRank = rank++;
            source.sendSuccess(() -> Component.literal(currentRank + ". " + clan.name() + " | Level " + clan.level() + " | K/D " + clan.kills() + "/" + clan.deaths()).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Any mode other than "ally" or "enemy" is treated as neutral by the default branch. Only the
     * caller's clan sets are changed, so a relation is one-sided and the target clan's own lists
     * stay as they were.
     */
    private static int relation(ServerPlayer player, String targetName, String mode) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        Optional<Clan> target = ClanManager.getClan(targetName);
        if (target.isEmpty()) {
            return fail(player, "Clan not found.");
        }
        // Clans are compared by name, so the check relies on ClanManager.getClan returning the
        // clan under the same name string.
        if (target.get().name().equals(clan.get().name())) {
            return fail(player, "You cannot change relation with your own clan.");
        }
        // Removing the target from both sets first means it ends up in at most one of them. For
        // neutral, nothing is added afterwards.
        clan.get().allies().remove(target.get().name());
        clan.get().enemies().remove(target.get().name());
        switch (mode) {
            case "ally" -> {
                clan.get().allies().add(target.get().name());
                clan.get().addLog(target.get().name() + " marked as an ally.");
                ClanManager.save();
                return ok(player, target.get().name() + " is now an ally.");
            }
            case "enemy" -> {
                clan.get().enemies().add(target.get().name());
                clan.get().addLog(target.get().name() + " marked as an enemy.");
                ClanManager.save();
                return ok(player, target.get().name() + " is now an enemy.");
            }
            default -> {
                clan.get().addLog(target.get().name() + " set to neutral.");
                ClanManager.save();
                return ok(player, target.get().name() + " is now neutral.");
            }
        }
    }

    /**
     * Requires Moderator or higher, one rank below what most other management commands need.
     */
    private static int invite(ServerPlayer player, ServerPlayer target) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.MODERATOR)) {
            return fail(player, "You need Moderator or higher.");
        }
        if (ClanManager.playerClan(target.getUUID()).isPresent()) {
            return fail(player, "That player is already in a clan.");
        }
        // The inviter's profile name is passed along with the invite; this method returns 1 itself
        // after the ok message and then tells the target.
        ClanManager.invite(clan.get(), target, player.getGameProfile().name());
        ok(player, "Invite sent to " + target.getGameProfile().name() + ".");
        target.sendSystemMessage(Component.literal("You were invited to join " + clan.get().name() + ". Use /clan accept within 2 minutes.").withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * The invite is read before accepting because acceptInvite returns only a boolean, and its
     * clanName is needed for the success message.
     */
    private static int accept(ServerPlayer player) {
        Optional<ClanInvite> invite = ClanManager.inviteFor(player.getUUID());
        if (invite.isEmpty()) {
            return fail(player, "You do not have a pending invite.");
        }
        // A stored invite can still fail here; the reason is decided by ClanManager and collapsed
        // into one message.
        if (!ClanManager.acceptInvite(player)) {
            return fail(player, "Could not accept this invite.");
        }
        return ok(player, "Joined " + invite.get().clanName() + ".");
    }

    /**
     * Does not use requireClan, because the caller must not be in a clan; a present clan is the
     * error case here.
     */
    private static int apply(ServerPlayer player, String clanName) {
        if (ClanManager.playerClan(player.getUUID()).isPresent()) {
            return fail(player, "You are already in a clan.");
        }
        Optional<Clan> clan = ClanManager.getClan(clanName);
        if (clan.isEmpty()) {
            return fail(player, "Clan not found.");
        }
        // A false result from applyToClan is always reported as a duplicate application, whatever
        // caused it.
        if (!ClanManager.applyToClan(player, clan.get())) {
            return fail(player, "You already applied to this clan.");
        }
        return ok(player, "Application sent to " + clan.get().name() + ".");
    }

    /**
     * A leader may leave only when they are the sole member; the effect on the emptied clan is up
     * to ClanManager.leave.
     */
    private static int leave(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        // With two members where the caller is leader, size is 2 > 1 and the leave is refused.
        if (clan.get().isLeader(player.getUUID()) && clan.get().members().size() > 1) {
            return fail(player, "Promote another leader by disbanding or ask members to leave first.");
        }
        ClanManager.leave(player, clan.get());
        return ok(player, "You left the clan.");
    }

    /**
     * Leader-only. All removal work, including what happens to members, is delegated to
     * ClanManager.disband.
     */
    private static int disband(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().isLeader(player.getUUID())) {
            return fail(player, "Only the leader can disband the clan.");
        }
        ClanManager.disband(clan.get());
        return ok(player, "Clan disbanded.");
    }

    /**
     * Officers and above may kick. The target is matched by name within this clan, and a false
     * from kick shares a message with "not found".
     */
    private static int kick(ServerPlayer player, String targetName) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        Optional<ClanMember> target = ClanManager.findMember(clan.get(), targetName);
        if (target.isEmpty() || !ClanManager.kick(clan.get(), target.get().uuid())) {
            return fail(player, "Member not found, or cannot kick the leader.");
        }
        return ok(player, "Member kicked.");
    }

    /**
     * Only the leader changes roles, moving the target one step along the ladder defined in
     * nextRole.
     */
    private static int role(ServerPlayer player, String targetName, boolean promote) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().isLeader(player.getUUID())) {
            return fail(player, "Only the leader can change roles.");
        }
        Optional<ClanMember> target = ClanManager.findMember(clan.get(), targetName);
        if (target.isEmpty()) {
            return fail(player, "Member not found.");
        }
        ClanRole next = nextRole(target.get().role(), promote);
        // If nextRole returns the current role (promoting an Officer, demoting a Member, or any
        // Leader), setRole is never called. For example, promoting a Moderator yields OFFICER and
        // goes on to setRole.
        if (next == target.get().role() || !ClanManager.setRole(clan.get(), target.get().uuid(), next)) {
            return fail(player, "That role cannot be changed further.");
        }
        // Uses the role computed here for the message, not a value re-read from the clan after
        // setRole.
        return ok(player, target.get().name() + " is now " + next.displayName() + ".");
    }

    /**
     * Officers and above may set the description. The whole rest of the command line is stored as
     * given, with no length check in this method.
     */
    private static int description(ServerPlayer player, String text) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        clan.get().setDescription(text);
        clan.get().addLog("Description updated.");
        ClanManager.save();
        return ok(player, "Clan description updated.");
    }

    /**
     * The colour name is stored exactly as typed; nothing here validates it against ChatFormatting
     * or any other list.
     */
    private static int color(ServerPlayer player, String colorName) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        clan.get().setColor(colorName);
        ClanManager.save();
        return ok(player, "Clan color saved as " + colorName + ".");
    }

    /**
     * Stores the caller's exact position and rotation as the clan home, replacing any earlier one.
     */
    private static int setHome(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        // The dimension is saved as its identifier string, for example "minecraft:overworld", so
        // it can be parsed back in home.
        String world = player.level().dimension().identifier().toString();
        clan.get().setHome(new ClanHome(world, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        clan.get().addLog("Home location updated.");
        ClanManager.save();
        return ok(player, "Clan home set.");
    }

    /**
     * Any member may teleport home; no role check applies.
     */
    private static int home(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        Optional<ClanHome> home = clan.get().home();
        if (home.isEmpty()) {
            return fail(player, "Your clan does not have a home yet.");
        }
        // Turns the stored string back into a dimension key. getLevel returns null when the server
        // has no level under that key, which is handled before teleporting.
        Identifier id = Identifier.parse(home.get().world());
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel world = player.level().getServer().getLevel(key);
        if (world == null) {
            return fail(player, "Clan home world is unavailable.");
        }
        // An empty relative-flag set makes all coordinates and angles absolute, using the saved
        // yaw and pitch.
        player.teleportTo(world, home.get().x(), home.get().y(), home.get().z(), Set.of(), home.get().yaw(), home.get().pitch(), true);
        return ok(player, "Teleported to clan home.");
    }

    /**
     * Delivers the line only to online players whose clan has the same name as the sender's,
     * including the sender. Nothing is sent to public chat, and no ok message follows.
     */
    private static int chat(ServerPlayer player, String message) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        String sender = player.getGameProfile().name();
        Component line = Component.literal("[Clan] " + sender + ": " + message).withStyle(ChatFormatting.AQUA);
        for (ServerPlayer online : player.level().getServer().getPlayerList().getPlayers()) {
            // Players without a clan map to an empty Optional and so default to false.
            if (ClanManager.playerClan(online.getUUID()).map(other -> other.name().equals(clan.get().name())).orElse(false)) {
                online.sendSystemMessage(line);
            }
        }
        return 1;
    }

    /**
     * Shows the bank value only; any member may view it.
     */
    private static int bank(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        player.sendSystemMessage(Component.literal("Clan bank: " + clan.get().bank() + " points.").withStyle(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * The same amount is added to both the bank and the clan experience, so depositing 50 raises
     * each by 50. No role check applies.
     */
    private static int deposit(ServerPlayer player, int amount) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        clan.get().addBank(amount);
        clan.get().addExperience(amount);
        clan.get().addLog(player.getGameProfile().name() + " deposited " + amount + " points.");
        ClanManager.save();
        return ok(player, "Deposited " + amount + " clan points.");
    }

    /**
     * Lists every ClanShopItem constant in declaration order; it needs no clan and works from any
     * source.
     */
    private static int shop(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Clan Shop:").withStyle(ChatFormatting.GOLD), false);
        for (ClanShopItem item : ClanShopItem.values()) {
            source.sendSuccess(() -> Component.literal("- " + item.id() + " | " + item.displayName() + " | " + item.cost() + " points | " + item.description()).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Officers and above may buy. Ownership is checked by item id against the clan perks before
     * ClanManager is asked to charge the bank.
     */
    private static int buy(ServerPlayer player, String itemId) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        Optional<ClanShopItem> item = ClanShopItem.byId(itemId);
        if (item.isEmpty()) {
            return fail(player, "Shop item not found. Use /clan shop.");
        }
        if (clan.get().perks().contains(item.get().id())) {
            return fail(player, "Your clan already owns this upgrade.");
        }
        // A false result from buyPerk is always reported as a lack of bank points.
        if (!ClanManager.buyPerk(clan.get(), item.get(), player.getGameProfile().name())) {
            return fail(player, "Not enough clan bank points.");
        }
        return ok(player, "Bought " + item.get().displayName() + ".");
    }

    /**
     * Shows at most the first ten entries in the order the logs list holds them.
     */
    private static int logs(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        player.sendSystemMessage(Component.literal("Clan Logs:").withStyle(ChatFormatting.GOLD));
        for (String log : clan.get().logs().stream().limit(10).toList()) {
            player.sendSystemMessage(Component.literal("- " + log).withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }

    /**
     * A false result from claimChunk covers both an owned chunk and a full claim limit. On success
     * the count includes the new claim, for example "Claims: 3/8." after the third claim against a
     * limit of 8.
     */
    private static int claim(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        if (!ClanManager.claimChunk(clan.get(), player)) {
            return fail(player, "This chunk is already claimed, or your clan reached its claim limit.");
        }
        return ok(player, "Chunk claimed. Claims: " + clan.get().claims().size() + "/" + ClanManager.maxClaims(clan.get()) + ".");
    }

    /**
     * Officers and above may unclaim; a false result is reported as the chunk not belonging to
     * this clan.
     */
    private static int unclaim(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        if (!clan.get().hasPermission(player.getUUID(), ClanRole.OFFICER)) {
            return fail(player, "You need Officer or higher.");
        }
        if (!ClanManager.unclaimChunk(clan.get(), player)) {
            return fail(player, "Your clan does not own this chunk.");
        }
        return ok(player, "Chunk unclaimed.");
    }

    /**
     * The header shows the full count against the limit, but at most ten claims are listed, each
     * formatted by ClanManager.displayClaim.
     */
    private static int claims(ServerPlayer player) {
        Optional<Clan> clan = requireClan(player);
        if (clan.isEmpty()) {
            return 0;
        }
        player.sendSystemMessage(Component.literal("Claims: " + clan.get().claims().size() + "/" + ClanManager.maxClaims(clan.get())).withStyle(ChatFormatting.GOLD));
        for (String claim : clan.get().claims().stream().limit(10).toList()) {
            player.sendSystemMessage(Component.literal("- " + ClanManager.displayClaim(claim)).withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }

    /**
     * Sends the tag and name, the description, level progress and bank, member and kill stats,
     * then one line per member in the map's value iteration order. Only the first bulletin entry
     * is shown, and only when the bulletin is not empty.
     */
    private static void sendClanInfo(CommandSourceStack source, Clan clan) {
        source.sendSuccess(() -> Component.literal("[" + clan.tag() + "] " + clan.name()).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal(clan.description()).withStyle(ChatFormatting.GRAY), false);
        source.sendSuccess(() -> Component.literal("Level " + clan.level() + " | XP " + clan.experience() + "/" + clan.nextLevelExperience() + " | Bank " + clan.bank()).withStyle(ChatFormatting.YELLOW), false);
        source.sendSuccess(() -> Component.literal("Members: " + clan.members().size() + " | Kills: " + clan.kills() + " | Deaths: " + clan.deaths()).withStyle(ChatFormatting.YELLOW), false);
        for (ClanMember member : clan.members().values()) {
            source.sendSuccess(() -> Component.literal("- " + member.name() + " (" + member.role().displayName() + ")").withStyle(ChatFormatting.WHITE), false);
        }
        if (!clan.bulletin().isEmpty()) {
            source.sendSuccess(() -> Component.literal("News: " + clan.bulletin().getFirst()).withStyle(ChatFormatting.AQUA), false);
        }
    }

    // Tells the player when they have no clan; otherwise marks them as seen.
    private static Optional<Clan> requireClan(ServerPlayer player) {
        // Callers return 0 straight away on an empty result without adding their own message,
        // because the failure is already reported here.
        Optional<Clan> clan = ClanManager.playerClan(player.getUUID());
        if (clan.isEmpty()) {
            fail(player, "You are not in a clan.");
        } else {
            ClanManager.recordSeen(player);
        }
        return clan;
    }

    /**
     * Roles move one step along MEMBER, MODERATOR, OFFICER. Promotion stops at OFFICER and
     * demotion at MEMBER, so a promotion can never produce LEADER, and LEADER always maps to
     * itself.
     */
    private static ClanRole nextRole(ClanRole role, boolean promote) {
        return switch (role) {
            case MEMBER -> promote ? ClanRole.MODERATOR : ClanRole.MEMBER;
            case MODERATOR -> promote ? ClanRole.OFFICER : ClanRole.MEMBER;
            case OFFICER -> promote ? ClanRole.OFFICER : ClanRole.MODERATOR;
            case LEADER -> ClanRole.LEADER;
        };
    }

    /**
     * The length bounds are checked before the regex, which must match the whole string. Letters,
     * digits and underscores are accepted, so "Ab_1" passes and "ab-c" fails.
     */
    private static boolean validName(String value, int min, int max) {
        return value.length() >= min && value.length() <= max && value.matches("[A-Za-z0-9_]+");
    }

    /**
     * Returns 1 so handlers can end with return ok(...) and report success to Brigadier.
     */
    private static int ok(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Returns 0 so handlers can end with return fail(...) and report failure without throwing.
     */
    private static int fail(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        return 0;
    }
}
