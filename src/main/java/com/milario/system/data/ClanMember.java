/*
 * Holds one roster entry: player UUID, last known name, role, and join and last-seen times in
 * epoch seconds. A new member starts with lastSeenAt equal to joinedAt, and markSeen moves it to
 * the current time. repairLoadedData fills values missing after a JSON load.
 */
package com.milario.system.data;

import java.time.Instant;
import java.util.UUID;

public class ClanMember {
    private UUID uuid;
    private String name;
    private ClanRole role;
    private long joinedAt;
    private long lastSeenAt;

    public ClanMember(UUID uuid, String name, ClanRole role) {
        this.uuid = uuid;
        this.name = name;
        this.role = role;
        this.joinedAt = Instant.now().getEpochSecond();
        this.lastSeenAt = joinedAt;
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public ClanRole role() { return role; }
    public long joinedAt() { return joinedAt; }
    public long lastSeenAt() { return lastSeenAt; }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(ClanRole role) {
        this.role = role;
    }

    public void markSeen() {
        this.lastSeenAt = Instant.now().getEpochSecond();
    }

    void repairLoadedData() {
        if (name == null || name.isBlank()) name = "Unknown";
        if (role == null) role = ClanRole.MEMBER;
        // A missing join time becomes the load time, and a missing last-seen time falls back to
        // that join time.
        if (joinedAt <= 0) joinedAt = Instant.now().getEpochSecond();
        if (lastSeenAt <= 0) lastSeenAt = joinedAt;
    }
}
