/*
 * Records one pending invitation of a player to a clan by name, with an absolute expiry in epoch
 * seconds computed at construction. expired() reads the clock on each call, so a 120-second invite
 * created at second t stays valid through t+120 and counts as expired from t+121.
 */
package com.milario.system.data;

import java.time.Instant;
import java.util.UUID;

public class ClanInvite {
    private UUID playerUuid;
    private String playerName;
    private String clanName;
    private String invitedBy;
    private long expiresAt;

    public ClanInvite(UUID playerUuid, String playerName, String clanName, String invitedBy, long lifetimeSeconds) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.clanName = clanName;
        this.invitedBy = invitedBy;
        this.expiresAt = Instant.now().getEpochSecond() + lifetimeSeconds;
    }

    public UUID playerUuid() { return playerUuid; }
    public String playerName() { return playerName; }
    public String clanName() { return clanName; }
    public String invitedBy() { return invitedBy; }
    public long expiresAt() { return expiresAt; }

    public boolean expired() {
        return Instant.now().getEpochSecond() > expiresAt;
    }
}
