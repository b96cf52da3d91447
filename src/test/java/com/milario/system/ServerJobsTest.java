/*
 * Tests the clan commands end to end on the server. Each test types lines for named players into
 * the console host and checks the chat lines they get back, the saved clans.json, or the player's
 * place and events. The tests cover saving and loading, creation, lookups and rankings, relations,
 * invites and applications, membership and ranks, home, chat, bank, shop, logs, claims with their
 * protection, kill counts and the datagen start.
 */
package com.milario.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJobsTest extends HostTest {
    /**
     * One message covers both a player who already has a clan and a taken name or tag, so the
     * tests below cannot tell these cases apart by the reply.
     */
    private static final String OWNER_ONLY = "(red) You already have a clan, or that clan/tag is taken.";

    @Test
    void startCreatesTheFileLoadsItAgainAndSavesAtStop() throws IOException {
        // Starting the host already writes a file with an empty clans object.
        assertTrue(Files.readString(clansFile()).contains("\"clans\": {}"));
        run("Alice /clan create Alpha AL");
        host.stop();
        host = new ConsoleHost(world);
        // After a restart the clan is loaded again and found by its lower-case name.
        assertEquals("(gold) [AL] Alpha", run("Bob /clan info alpha").getFirst());
        Files.delete(clansFile());
        // A file deleted while the host runs is written again at stop.
        host.stop();
        assertTrue(Files.exists(clansFile()));
    }

    @Test
    void helpShowsTwoLines() {
        for (String line : List.of("Alice /clan", "Alice /clan help")) {
            List<String> told = run(line);
            assertEquals(2, told.size());
            // A bare /clan gives the same two-line help as /clan help.
            assertTrue(told.getFirst().startsWith("(aqua) Clan commands: /clan menu"));
        }
    }

    @Test
    void createUpperCasesTheTagAndRefusesTakenNamesInAnyCase() throws IOException {
        assertEquals("(green) Clan Alpha created.", last("Alice /clan create Alpha alp"));
        assertEquals("ALP", saved("Alpha").get("tag").getAsString());
        assertEquals(OWNER_ONLY, last("Alice /clan create Other OT"));
        // Names and tags clash regardless of case. The name aLp clashes with the tag ALP, and the
        // tag alpha, upper-cased to ALPHA, clashes with the name Alpha. Before that, Alice is
        // refused because she already leads a clan.
        assertEquals(OWNER_ONLY, last("Bob /clan create aLp BO"));
        assertEquals(OWNER_ONLY, last("Bob /clan create Bravo alpha"));
    }

    @Test
    void infoShowsTheOwnClanOrOneFoundByTag() {
        runAll("Alice /clan create Alpha AL", "Alice /clan description Fine folk");
        List<String> own = run("Alice /clan info");
        // Info gives six lines: the header, the description, the level line with XP toward 750,
        // the counts, one line per member with their role, and the latest news, here the
        // description change.
        assertEquals(List.of("(gold) [AL] Alpha", "(gray) Fine folk", "(yellow) Level 1 | XP 0/750 | Bank 0",
                "(yellow) Members: 1 | Kills: 0 | Deaths: 0", "(white) - Alice (Leader)", "(aqua) News: Description updated."), own);
        // Bob, who is outside the clan, gets the same lines by giving the tag in lower case.
        assertEquals(own, run("Bob /clan info al"));
        assertEquals("(red) Clan not found.", last("Bob /clan info Nope"));
    }

    @Test
    void listShowsEveryClan() {
        assertEquals(List.of("(gray) No clans have been created yet."), run("Alice /clan list"));
        form("Alice", "Alpha", "AL", "Carol");
        run("Bob /clan create Bravo BR");
        assertEquals(List.of("(gold) Clans:", "(yellow) - [AL] Alpha | Level 1 | Members 2", "(yellow) - [BR] Bravo | Level 1 | Members 1"), run("Alice /clan list"));
    }

    @Test
    void topShowsTenByLevelThenXp() {
        for (int i = 0; i < 11; i++) {
            // Eleven clans, one per player, so the ranking has to cut one off.
            host.run("P" + i + " /clan create Clan" + i + " C" + i);
        }
        // 800 points lift Clan4 to level 2, and P4's death gives it K/D 0/1. Clan7's 100 XP puts
        // it ahead of the other level-1 clans, which have 0.
        runAll("P4 /clan bank deposit 800", "P7 /clan bank deposit 100", "P4 die");
        List<String> top = run("P0 /clan top");
        assertEquals(11, top.size());
        assertEquals("(yellow) 1. Clan4 | Level 2 | K/D 0/1", top.get(1));
        assertEquals("(yellow) 2. Clan7 | Level 1 | K/D 0/0", top.get(2));
    }

    @Test
    void relationsSkipTheOwnClanAndShowInTheMenu() {
        runAll("Alice /clan create Alpha AL", "Bob /clan create Bravo BR", "Cid /clan create Charlie CH");
        assertEquals("(red) You cannot change relation with your own clan.", last("Alice /clan enemy al"));
        assertEquals("(green) Bravo is now an ally.", last("Alice /clan ally bravo"));
        // Bravo ends as an enemy after being an ally, and Charlie as neutral after being an enemy.
        // The Clans tab, opened at 600,180, shows its rows 37 pixels apart.
        runAll("Alice /clan enemy Charlie", "Alice /clan enemy Bravo", "Alice /clan neutral Charlie", "Alice /clan menu", "Alice click 600 180");
        List<String> clans = screen("Alice");
        assertTrue(clans.contains("text \"Own\" at 628,232"));
        assertTrue(clans.contains("text \"Enemy\" at 628,269"));
        assertTrue(clans.contains("text \"Neutral\" at 628,306"));
    }

    @Test
    void inviteNeedsAModeratorAndAnOnlinePlayerWithNoClan() {
        form("Alice", "Alpha", "AL", "Carol");
        run("Bob /clan create Bravo BR");
        host.player("Dan");
        // Carol is a plain member, so she may not invite. Zed below was never brought online.
        assertEquals("(red) You need Moderator or higher.", last("Carol /clan invite Dan"));
        assertEquals("(red) That player is already in a clan.", last("Alice /clan invite Bob"));
        assertEquals("(red) No player was found", last("Alice /clan invite Zed"));
        // One promotion makes Carol a Moderator, which is enough to invite. The invite tells Dan
        // he has two minutes to accept.
        runAll("Alice /clan promote Carol", "Carol /clan invite Dan");
        assertEquals("(aqua) You were invited to join Alpha. Use /clan accept within 2 minutes.", host.player("Dan").chat.getLast());
        assertEquals("(green) Joined Alpha.", last("Dan /clan accept"));
    }

    @Test
    void applyOncePerClanAndShowInTheAppsTab() {
        run("Alice /clan create Alpha AL");
        assertEquals("(green) Application sent to Alpha.", last("Dan /clan apply alpha"));
        // The clan name is matched without regard to case, so the second application counts as a
        // duplicate.
        assertEquals("(red) You already applied to this clan.", last("Dan /clan apply Alpha"));
        assertEquals("(red) You are already in a clan.", last("Alice /clan apply Alpha"));
        runAll("Alice /clan menu", "Alice click 680 180");
        // Dan's application is the first row of the Applications tab, opened at 680,180.
        assertTrue(screen("Alice").contains("text \"Dan\" at 276,231"));
    }

    @Test
    void leaderWithMembersCannotLeaveAndTheLastMemberRemovesTheClan() {
        form("Alice", "Alpha", "AL", "Bob");
        // The leader cannot leave while Bob is in the clan. Once Bob has left, the leader's own
        // leave removes the clan, so the list is empty.
        assertEquals("(red) Promote another leader by disbanding or ask members to leave first.", last("Alice /clan leave"));
        assertEquals("(green) You left the clan.", last("Bob /clan leave"));
        run("Alice /clan leave");
        assertEquals(List.of("(gray) No clans have been created yet."), run("Alice /clan list"));
    }

    @Test
    void disbandFreesTheMembersAndDropsInvites() {
        form("Alice", "Alpha", "AL", "Bob");
        host.player("Carol");
        run("Alice /clan invite Carol");
        assertEquals("(red) Only the leader can disband the clan.", last("Bob /clan disband"));
        assertEquals("(green) Clan disbanded.", last("Alice /clan disband"));
        // Disbanding freed Bob, so he can found a clan, and it removed Carol's pending invite to
        // Alpha.
        assertEquals("(green) Clan Bravo created.", last("Bob /clan create Bravo BR"));
        assertEquals("(red) You do not have a pending invite.", last("Carol /clan accept"));
    }

    @Test
    void kickNeverRemovesTheLeader() {
        form("Alice", "Alpha", "AL", "Bob", "Carol");
        // Two promotions make Bob an Officer. Even so he cannot kick the leader, but he can kick
        // Carol, who is then in no clan.
        runAll("Alice /clan promote Bob", "Alice /clan promote Bob");
        assertEquals("(red) Member not found, or cannot kick the leader.", last("Bob /clan kick alice"));
        assertEquals("(green) Member kicked.", last("Bob /clan kick carol"));
        assertEquals("(red) You are not in a clan.", last("Carol /clan info"));
    }

    @Test
    void leaderPromotesAndDemotesOneStepAtATime() {
        form("Alice", "Alpha", "AL", "Bob", "Carol");
        String stuck = "(red) That role cannot be changed further.";
        assertEquals("(green) Bob is now Moderator.", last("Alice /clan promote bob"));
        assertEquals("(green) Bob is now Officer.", last("Alice /clan promote Bob"));
        // Ranks run Member, Moderator, Officer, Leader. Promotion stops at Officer, demotion stops
        // at Member, and the leader cannot be demoted.
        assertEquals(stuck, last("Alice /clan promote Bob"));
        assertEquals("(green) Bob is now Moderator.", last("Alice /clan demote Bob"));
        assertEquals(stuck, last("Alice /clan demote Carol"));
        assertEquals(stuck, last("Alice /clan demote Alice"));
        assertEquals("(red) Member not found.", last("Alice /clan promote Zed"));
    }

    @Test
    void descriptionAndColourAreSaved() throws IOException {
        run("Alice /clan create Alpha AL");
        assertEquals("(green) Clan color saved as red.", last("Alice /clan color red"));
        run("Alice /clan description We hold the hill");
        assertEquals("We hold the hill", saved("Alpha").get("description").getAsString());
        assertEquals("red", saved("Alpha").get("color").getAsString());
    }

    @Test
    void homeTeleportsAcrossDimensions() {
        form("Alice", "Alpha", "AL", "Bob");
        assertEquals("(red) Your clan does not have a home yet.", last("Bob /clan home"));
        // tp takes x, y, z, then the dimension, yaw and pitch. sethome records all six, and home
        // puts Bob in the nether at that exact place and facing.
        runAll("Alice tp 10.5 70 -3 the_nether 90 15", "Alice /clan sethome");
        assertEquals("(green) Teleported to clan home.", last("Bob /clan home"));
        ServerPlayer bob = host.player("Bob");
        assertEquals("minecraft:the_nether", bob.level().dimension().identifier().toString());
        assertEquals(List.of(10.5, 70.0, -3.0), List.of(bob.getX(), bob.getY(), bob.getZ()));
        assertEquals(List.of(90f, 15f), List.of(bob.getYRot(), bob.getXRot()));
    }

    @Test
    void clanChatReachesOnlineClanMembersOnly() {
        form("Alice", "Alpha", "AL", "Bob", "Dan");
        run("Carol /clan create Bravo BR");
        // Dan is in the clan but offline, and Carol is online in another clan, so only Bob
        // receives the message.
        host.run("Dan quit");
        run("Alice /clan chat hi all");
        String line = "(aqua) [Clan] Alice: hi all";
        assertEquals(line, host.player("Bob").chat.getLast());
        assertFalse(host.player("Carol").chat.contains(line));
        assertFalse(host.player("Dan").chat.contains(line));
    }

    @Test
    void depositAddsToTheBankAndXpAcrossLevels() {
        run("Alice /clan create Alpha AL");
        run("Alice /clan bank deposit 2000");
        assertEquals("(gold) Clan bank: 2000 points.", last("Alice /clan bank"));
        // 2000 XP passes level 2 at 750 and level 3 at a further 1000, leaving 250 of the 1250 the
        // next level needs.
        assertEquals("(yellow) Level 3 | XP 250/1250 | Bank 2000", run("Alice /clan info").get(2));
    }

    @Test
    void shopSellsEachPerkOnceForWhatTheBankHolds() throws IOException {
        run("Alice /clan create Alpha AL");
        assertEquals(7, run("Alice /clan shop").size());
        run("Alice /clan bank deposit 500");
        // 500 points are too few for the war bonus but exactly pay for the claim bundle, since the
        // saved bank ends at 0. Item ids are matched without regard to case.
        assertEquals("(red) Not enough clan bank points.", last("Alice /clan shop buy war_bonus"));
        assertEquals("(green) Bought Claim Bundle.", last("Alice /clan shop buy CLAIM_BUNDLE"));
        assertEquals("(red) Your clan already owns this upgrade.", last("Alice /clan shop buy claim_bundle"));
        assertEquals("(red) Shop item not found. Use /clan shop.", last("Alice /clan shop buy dragon"));
        assertEquals(0, saved("Alpha").get("bank").getAsInt());
    }

    @Test
    void logsShowTheNewestTenFirst() {
        run("Alice /clan create Alpha AL");
        for (int i = 1; i <= 12; i++) {
            host.run("Alice /clan bank deposit " + i);
        }
        List<String> logs = run("Alice /clan logs");
        // There are twelve deposits plus the creation entry. The output is a header plus the ten
        // newest, deposits 12 down to 3.
        assertEquals(11, logs.size());
        assertTrue(logs.get(1).endsWith("] Alice deposited 12 points."));
        assertTrue(logs.get(10).endsWith("] Alice deposited 3 points."));
    }

    @Test
    void claimsTakeTheChunkWithinTheLimitAndOneOwner() {
        run("Alice /clan create Alpha AL");
        run("Carol /clan create Bravo BR");
        String refused = "(red) This chunk is already claimed, or your clan reached its claim limit.";
        // A level-1 clan may hold 3 claims. Carol has not moved, so she stands in the chunk Alice
        // just claimed.
        assertEquals("(green) Chunk claimed. Claims: 1/3.", last("Alice /clan claim"));
        assertEquals(refused, last("Carol /clan claim"));
        // x 16, 32 and 48 are chunks 1, 2 and 3, so the claim in chunk 3 would be a fourth and
        // goes over the limit.
        runAll("Alice tp 16 64 0", "Alice /clan claim", "Alice tp 32 64 0", "Alice /clan claim", "Alice tp 48 64 0");
        assertEquals(refused, last("Alice /clan claim"));
        assertEquals("(red) Your clan does not own this chunk.", last("Alice /clan unclaim"));
        runAll("Alice tp 0 64 0", "Alice /clan unclaim");
        // Unclaiming chunk 0 frees a slot and leaves chunks 1 and 2.
        assertEquals(List.of("(gold) Claims: 2/3", "(gray) - minecraft:overworld chunk 1, 0", "(gray) - minecraft:overworld chunk 2, 0"), run("Alice /clan claims"));
    }

    @Test
    void claimedChunksKeepOutsidersAway() {
        form("Alice", "Alpha", "AL", "Bob");
        run("Carol /clan create Bravo BR");
        run("Alice /clan claim");
        // Block 5, 64, 5 lies in the claimed chunk 0, 0. A member of another clan and a player
        // with no clan are both stopped, and Carol is told the owner's name. Clan member Bob may
        // break the block, and x 16 lies in the unclaimed chunk 1.
        assertFalse(breaks("Carol", 5, 64, 5));
        assertEquals("(red) This chunk is claimed by Alpha.", host.player("Carol").chat.getLast());
        assertFalse(breaks("Dan", 5, 64, 5));
        assertTrue(breaks("Bob", 5, 64, 5));
        assertTrue(breaks("Carol", 16, 64, 5));
        ServerPlayer carol = host.player("Carol");
        BlockHitResult hit = new BlockHitResult(new BlockPos(5, 64, 5));
        assertEquals(InteractionResult.FAIL, UseBlockCallback.EVENT.invoker().interact(carol, carol.level(), InteractionHand.MAIN_HAND, hit));
    }

    @Test
    void deathsCountForTheVictimsClanAndKillsForAnotherClan() throws IOException {
        form("Alice", "Alpha", "AL", "Dan");
        run("Bob /clan create Bravo BR");
        host.player("Eve");
        // Bob killing Alice gives Bravo a kill and Alpha a death. Dan's kill stays within Alpha,
        // so only the death counts. Eve has no clan, so Bob's death counts without a kill, and
        // Alice's own death is Alpha's third. Bravo ends at 25 experience with one kill and one
        // death.
        runAll("Bob kill Alice", "Dan kill Alice", "Eve kill Bob", "Alice die");
        JsonObject alpha = saved("Alpha");
        JsonObject bravo = saved("Bravo");
        assertEquals(List.of(0, 3), List.of(alpha.get("kills").getAsInt(), alpha.get("deaths").getAsInt()));
        assertEquals(List.of(1, 1, 25), List.of(bravo.get("kills").getAsInt(), bravo.get("deaths").getAsInt(), bravo.get("experience").getAsInt()));
    }

    @Test
    void datagenGeneratesNothing(@TempDir Path output) throws IOException {
        // Starting with the datagen argument writes no files to the given folder.
        ConsoleHost.main(new String[] {"--datagen", output.toString()});
        try (Stream<Path> files = Files.list(output)) {
            assertEquals(0, files.count());
        }
    }
}
