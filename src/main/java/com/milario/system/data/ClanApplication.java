package com.milario.system.data;

import java.time.Instant;
import java.util.UUID;

/**
 * A pending request to join a clan. createdAt is in epoch seconds.
 */
public class ClanApplication {
    private UUID playerUuid;
    private String playerName;
    private long createdAt;

    public ClanApplication(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.createdAt = Instant.now().getEpochSecond();
    }

    public UUID playerUuid() { return playerUuid; }
    public String playerName() { return playerName; }
    public long createdAt() { return createdAt; }
}
