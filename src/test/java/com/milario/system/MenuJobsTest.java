/*
 * Tests the clan menu through what the client draws. A test opens the menu by command, clicks or
 * scrolls at screen coordinates, and checks the drawn items, each a string such as text "..." at
 * x,y. The tests also send the icon payload from a client and check the length limits of the
 * payload codecs.
 */
package com.milario.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milario.system.network.ClanNetworking;
import com.milario.system.network.ClanNetworking.ClanUiPayload;

import java.io.IOException;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class MenuJobsTest extends HostTest {
    @Test
    void menuOpensOnTheOverviewForMembersAndHintsOthers() {
        run("Alice /clan create Alpha AL");
        // A 100-point deposit also gives 100 XP, so the overview shows XP 100/750 and Bank 100.
        runAll("Alice /clan bank deposit 100", "Alice /clan menu");
        List<String> overview = screen("Alice");
        assertTrue(overview.contains("text \"[AL] Alpha\" at 354,130"));
        assertTrue(overview.contains("text \"XP 100/750\" at 324,289"));
        assertTrue(overview.contains("text \"Bank: 100 points\" at 440,217"));
        assertFalse(overview.stream().anyMatch(item -> item.contains("MISSING")));
        assertEquals("You are not in a clan yet. Create one with /clan create <name> <tag>.", last("Bob /clan menu"));
        // A player with no clan gets only a chat hint and no screen opens, so the draw list is
        // just closed.
        assertEquals(List.of("closed"), screen("Bob"));
    }

    @Test
    void membersTabListsOnlineFirstAndScrollsWithinItsBounds() {
        form("Alice", "Alpha", "AL", "P1", "P2", "P3", "P4", "P5", "P6");
        // Seven members with P1 offline; a click at 520,180 opens the Members tab, whose first row
        // shows the leader.
        runAll("P1 quit", "Alice /clan menu", "Alice click 520 180");
        assertTrue(screen("Alice").contains("text \"Alice\" at 304,234"));
        // Online members come first, so the order is Alice, P2 to P6, then P1. After three
        // downward scrolls the first row is P3, offset 2, so the third scroll was held at the
        // bottom, where the last row shows P1 as Offline.
        runAll("Alice scroll 400 300 -1", "Alice scroll 400 300 -1", "Alice scroll 400 300 -1");
        List<String> bottom = screen("Alice");
        assertTrue(bottom.contains("text \"P3\" at 304,234"));
        assertTrue(bottom.contains("text \"Offline\" at 630,350"));
        assertTrue(bottom.contains("face steve at 272,345") || bottom.contains("face alex at 272,345"));
        // A scroll at x 100 is outside the list and does not move it. The one at x 400 moves back
        // one row to P2, and two more upward scrolls stop at the top on Alice.
        runAll("Alice scroll 100 300 1", "Alice scroll 400 300 1");
        assertTrue(screen("Alice").contains("text \"P2\" at 304,234"));
        runAll("Alice scroll 400 300 1", "Alice scroll 400 300 1");
        assertTrue(screen("Alice").contains("text \"Alice\" at 304,234"));
    }

    @Test
    void tabHitBoxesIncludeTheirEdgesAndAppsIsNarrower() {
        run("Alice /clan create Alpha AL");
        // The Members tab's hit box starts at x 514: a click at 513 leaves the tab unchanged and
        // one at 514 opens it.
        runAll("Alice /clan menu", "Alice click 513 180");
        assertFalse(screen("Alice").contains("text \"Member\" at 272,202"));
        run("Alice click 514 191");
        assertTrue(screen("Alice").contains("text \"Member\" at 272,202"));
        // The Join Applications tab's hit box ends at x 718 inclusive, so 719 misses it.
        run("Alice click 719 180");
        assertFalse(screen("Alice").contains("text \"Join Applications\" at 272,202"));
        run("Alice click 718 180");
        assertTrue(screen("Alice").contains("text \"Join Applications\" at 272,202"));
        run("Alice click 642 395");
        assertEquals(List.of("closed"), screen("Alice"));
    }

    @Test
    void anOfficerPicksAnEmblemThatIsSavedAndDrawnAgain() throws IOException {
        form("Alice", "Alpha", "AL", "Bob");
        // The leader counts as Officer or higher. A click at 300,360 picks the crown, which is
        // saved at once and drawn at 272,190.
        runAll("Alice /clan menu", "Alice click 300 360");
        assertEquals("crown", saved("Alpha").get("icon").getAsString());
        assertTrue(screen("Alice").contains("texture clan-system:textures/clan_icons/crown.png at 272,190"));
        Minecraft bob = Minecraft.of(host.player("Bob"));
        // Bob, a plain member, sends the payload straight from his client, so the server's rank
        // check is tested without the menu.
        bob.serve(() -> ClientPlayNetworking.send(new ClanNetworking.SetClanIconPayload("flame")));
        assertEquals("(red) You need Officer or higher to change the clan icon.", host.player("Bob").chat.getLast());
        Minecraft alice = Minecraft.of(host.player("Alice"));
        // An unknown icon name from a client is not stored as sent; it is normalized, so the saved
        // icon becomes shield.
        alice.serve(() -> ClientPlayNetworking.send(new ClanNetworking.SetClanIconPayload("DRAGON")));
        assertEquals("shield", saved("Alpha").get("icon").getAsString());
    }

    @Test
    void anOfficerAcceptsAndRejectsApplicationsInTheAppsTab() throws IOException {
        form("Alice", "Alpha", "AL", "Bob");
        runAll("Dan /clan apply Alpha", "Eve /clan apply Alpha", "Bob /clan menu", "Bob click 680 180");
        assertTrue(screen("Bob").contains("text \"Officer or higher can manage applications.\" at 294,238"));
        runAll("Alice /clan menu", "Alice click 680 180");
        // Dan's row is at y 235. Its accept control at x 550 adds him to the clan, after which Eve
        // moves up into that row.
        assertEquals("(green) Application updated.", last("Alice click 550 235"));
        assertEquals("(gold) [AL] Alpha", run("Dan /clan info").getFirst());
        run("Alice click 680 180");
        assertTrue(screen("Alice").contains("text \"Eve\" at 276,231"));
        // x 610 on the same row rejects Eve, which empties the saved applications without her
        // joining.
        run("Alice click 610 235");
        assertEquals(0, saved("Alpha").getAsJsonObject("applications").size());
        assertEquals("(red) You are not in a clan.", last("Eve /clan info"));
    }

    @Test
    void payloadsRoundTripWithinTheirLengthLimits() {
        run("Alice /clan create Alpha AL");
        runAll("Alice /clan description " + "long ".repeat(40), "Alice /clan menu");
        assertFalse(screen("Alice").contains("closed"));
        ClanUiPayload payload = new ClanUiPayload(true, "Alpha", "AL", "Fine", "crown", 2, 300, 1000, -5, 1, 2, "Leader", true,
                List.of(new ClanUiPayload.MemberInfo("a-uuid", "Alice", "Leader", true)),
                List.of(new ClanUiPayload.ClanSummary("Alpha", "AL", "crown", 2, 1, 1, 1, 2, "Own")), 1, 0, 2, 4,
                List.of("claim_bundle"), List.of("[1] Clan created by Alice."), List.of(new ClanUiPayload.ApplicationInfo("d-uuid", "Dan", 1797500000L)));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ClanUiPayload.CODEC.encode(buffer, payload);
        // Encoding and then decoding gives an equal payload, so every field survives the trip, the
        // nested lists included.
        assertEquals(payload, ClanUiPayload.CODEC.decode(buffer));
        ClanNetworking.SetClanIconPayload.CODEC.encode(new RegistryFriendlyByteBuf(), new ClanNetworking.SetClanIconPayload("x".repeat(32)));
        assertThrows(IllegalArgumentException.class, () -> ClanNetworking.SetClanIconPayload.CODEC.encode(new RegistryFriendlyByteBuf(), new ClanNetworking.SetClanIconPayload("x".repeat(33))));
        RegistryFriendlyByteBuf tooLong = new RegistryFriendlyByteBuf();
        // The writer allows up to 64 characters, so the 37-character string goes into the buffer.
        // The application action decoder then refuses it with IllegalStateException.
        tooLong.writeUtf("x".repeat(37), 64);
        tooLong.writeBoolean(true);
        assertThrows(IllegalStateException.class, () -> ClanNetworking.ApplicationActionPayload.CODEC.decode(tooLong));
    }
}
