/*
 * Tests the clan rules: the rank each command needs, name and tag formats, level, bank and claim
 * arithmetic, how positions map to claimed chunks, invites, emblem names, and how clans.json is
 * repaired or left untouched on load. Some tests type commands into the host, and others call the
 * data and networking classes directly.
 */
package com.milario.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.milario.system.data.Clan;
import com.milario.system.data.ClanInvite;
import com.milario.system.data.ClanManager;
import com.milario.system.network.ClanNetworking;

import host.ConsoleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RulesTest extends HostTest {
    @Test
    void eachCommandNeedsItsRank() {
        form("Alice", "Alpha", "AL", "Mo", "Ofe");
        // One promotion makes Mo a Moderator and two make Ofe an Officer. Bob's clan gives the
        // relation commands a target.
        runAll("Alice /clan promote Mo", "Alice /clan promote Ofe", "Alice /clan promote Ofe", "Bob /clan create Bravo BR");
        for (String command : List.of("claim", "unclaim", "sethome", "shop buy war_bonus", "ally Bravo", "enemy Bravo", "neutral Bravo", "kick Ofe", "description x", "color red")) {
            assertEquals("(red) You need Officer or higher.", last("Mo /clan " + command), command);
        }
        assertEquals("(red) Only the leader can change roles.", last("Ofe /clan promote Mo"));
        assertEquals("(red) Only the leader can disband the clan.", last("Ofe /clan disband"));
        host.player("Zed");
        assertEquals("(green) Invite sent to Zed.", last("Mo /clan invite Zed"));
    }

    @Test
    void namesAndTagsKeepToTheirLengthsAndCharacters() {
        String refused = "(red) Use 3-18 letters/numbers for name and 2-5 for tag.";
        // Each of these is refused: a name of 2 or 19 characters, a tag of 1 or 6, or a hyphen in
        // the name.
        for (String nameAndTag : List.of("Ab AB", "A234567890123456789 AB", "Abc A", "Abc ABCDEF", "Ab-c AB")) {
            assertEquals(refused, last("Bob /clan create " + nameAndTag), nameAndTag);
        }
        assertEquals("(green) Clan A_3456789012345678 created.", last("Bob /clan create A_3456789012345678 AB_DE"));
        assertEquals("(green) Clan Abc created.", last("Cid /clan create Abc AB"));
    }

    @Test
    void experienceBankAndClaimLimitsFollowTheLevel() {
        Clan clan = new Clan("Alpha", "AL", UUID.randomUUID(), "Alice");
        // Level 1 needs 750 XP. Gaining 749 stays at level 1, and the negative gain leaves 749
        // rather than 649.
        clan.addExperience(749);
        clan.addExperience(-100);
        assertEquals(List.of(1, 749), List.of(clan.level(), clan.experience()));
        // 749 + 2251 = 3000 = 750 + 1000 + 1250, which is exactly three level-ups, so the clan
        // reaches level 4 with 0 left over.
        clan.addExperience(2251);
        assertEquals(List.of(4, 0), List.of(clan.level(), clan.experience()));
        // The claim limit is 6 at level 4 (the other tests show 3 at level 1), and the
        // claim_bundle perk adds 5 more.
        assertEquals(6, ClanManager.maxClaims(clan));
        clan.perks().add("claim_bundle");
        assertEquals(11, ClanManager.maxClaims(clan));
        clan.addBank(100);
        // Taking 500 from a bank of 100 leaves 0, not -400.
        clan.addBank(-500);
        assertEquals(0, clan.bank());
    }

    @Test
    void claimKeysRoundDownAndKeepDimensionsApart() {
        run("Alice /clan create Alpha AL");
        run("Bob /clan create Bravo BR");
        // Positions -0.5 and -16.5 fall in chunk -1, -2 because the chunk is floor(x / 16);
        // truncation would give 0, -1. The same chunk in the nether is a separate claim for Bob's
        // clan.
        runAll("Alice tp -0.5 64 -16.5", "Alice /clan claim", "Bob tp -0.5 64 -16.5 the_nether", "Bob /clan claim");
        assertEquals("(gray) - minecraft:overworld chunk -1, -2", run("Alice /clan claims").get(1));
        assertEquals("(gray) - minecraft:the_nether chunk -1, -2", run("Bob /clan claims").get(1));
        // Block x -16 is in chunk -1 and is protected. x -17 falls in chunk -2, and x 0, z -17 in
        // chunk 0, -2, so both are free.
        assertFalse(breaks("Carol", -16, 64, -32));
        assertTrue(breaks("Carol", -17, 64, -32));
        assertTrue(breaks("Carol", 0, 64, -17));
    }

    @Test
    void aNewInviteReplacesTheOldAndInvitesExpire() {
        run("Alice /clan create Alpha AL");
        run("Bob /clan create Bravo BR");
        host.player("Carol");
        runAll("Alice /clan invite Carol", "Bob /clan invite Carol");
        assertEquals("(green) Joined Bravo.", last("Carol /clan accept"));
        UUID carol = host.player("Carol").getUUID();
        assertTrue(new ClanInvite(carol, "Carol", "Alpha", "Alice", -1).expired());
        assertFalse(new ClanInvite(carol, "Carol", "Alpha", "Alice", 0).expired());
    }

    @Test
    void unknownEmblemsFallBackToTheShield() {
        assertEquals("crown", ClanNetworking.normalizeIcon("CROWN"));
        assertEquals("shield", ClanNetworking.normalizeIcon("dragon"));
        assertEquals("shield", ClanNetworking.normalizeIcon(null));
    }

    @Test
    void aDamagedFileIsRepairedOnLoad() throws IOException {
        String dave = host.player("Dave").getUUID().toString();
        // The host is stopped first because stopping saves; writing afterwards makes the damaged
        // file what the next host loads.
        host.stop();
        Files.writeString(clansFile(), """
                {"clans": {"Alpha": {"name": "Alpha", "tag": "AL", "level": 0, "allies": null, "members": {"%1$s": {"uuid": "%1$s", "name": " "}}},
                 "Blank": {"name": "", "tag": "BL"},
                 "Beta": {"name": "Beta", "tag": "BE", "members": {"%1$s": {"uuid": "%1$s", "role": "LEADER"}}}}, "invites": null}
                """.formatted(dave));
        host = new ConsoleHost(world);
        JsonObject alpha = saved("Alpha");
        // Loading turns level 0 into 1, a null allies list into an empty one, a missing
        // description into the default, a blank member name into Unknown and a missing role into
        // MEMBER. The clan with an empty name is dropped.
        assertEquals(List.of(1, 0), List.of(alpha.get("level").getAsInt(), alpha.getAsJsonArray("allies").size()));
        assertEquals("No description yet.", alpha.get("description").getAsString());
        JsonObject member = alpha.getAsJsonObject("members").getAsJsonObject(dave);
        assertEquals(List.of("Unknown", "MEMBER"), List.of(member.get("name").getAsString(), member.get("role").getAsString()));
        assertNull(saved("Blank"));
        // Dave is listed in both Alpha and Beta, and /clan info reports Beta, where he is leader.
        assertEquals("(gold) [BE] Beta", run("Dave /clan info").getFirst());
    }

    @Test
    void anUnreadableOrMalformedFileIsNeverWrittenOver() throws IOException {
        // Neither content can be loaded: the first holds bytes that are not valid UTF-8, and the
        // second is JSON cut off mid-object.
        byte[] unreadable = {'{', (byte) 0xff, (byte) 0xfe, '}'};
        byte[] truncated = "{\"clans\": {\"Beta\": {\"name\": \"Beta\"".getBytes();
        host.stop();
        for (byte[] content : List.of(unreadable, truncated)) {
            Files.write(clansFile(), content);
            host = new ConsoleHost(world);
            assertEquals("(green) Clan Alpha created.", last("Alice /clan create Alpha AL"));
            host.stop();
            // The host still runs and accepts a new clan, yet stopping it leaves the file byte for
            // byte as it was written.
            assertArrayEquals(content, Files.readAllBytes(clansFile()));
        }
    }
}
