/*
 * Holds one clan's persisted state: name and tag, cosmetic settings, progress counters, a roster
 * keyed by player UUID, relation and perk sets, chunk claims, and two newest-first text feeds.
 * Mutators enforce small rules locally: experience rolls over into levels, the bank never drops
 * below zero, and every log entry is also posted to the bulletin. The bulletin keeps eight entries
 * and the logs keep forty. The constructor seats the creator as the only LEADER. After a JSON
 * load, repairLoadedData must run before use, because fields absent from the JSON come back null
 * or zero instead of with their initial values.
 */
package com.milario.system.data;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class Clan {
    private String name;
    private String tag;
    private String description = "No description yet.";
    private String color = "gold";
    private String icon = "shield";
    private long createdAt;
    private int level = 1;
    private int experience = 0;
    private int bank = 0;
    private int kills = 0;
    private int deaths = 0;
    private ClanHome home;
    /**
     * Insertion-ordered, so iteration follows the order entries were added or their order in the
     * loaded JSON; leave() in ClanManager picks a new leader by this order.
     */
    private Map<UUID, ClanMember> members = new LinkedHashMap<>();
    private Set<String> allies = new LinkedHashSet<>();
    private Set<String> enemies = new LinkedHashSet<>();
    private Set<String> perks = new LinkedHashSet<>();
    private Set<String> claims = new LinkedHashSet<>();
    /**
     * Newest message first; capped at eight by addBulletin.
     */
    private List<String> bulletin = new ArrayList<>();
    private List<String> logs = new ArrayList<>();
    private Map<UUID, ClanApplication> applications = new LinkedHashMap<>();

    public Clan(String name, String tag, UUID ownerUuid, String ownerName) {
        this.name = name;
        this.tag = tag;
        this.createdAt = Instant.now().getEpochSecond();
        this.members.put(ownerUuid, new ClanMember(ownerUuid, ownerName, ClanRole.LEADER));
        // Logging here also seeds the bulletin with the creation message.
        addLog("Clan created by " + ownerName + ".");
    }

    public String name() { return name; }
    public String tag() { return tag; }
    public String description() { return description; }
    public String color() { return color; }
    public String icon() { return icon; }
    public long createdAt() { return createdAt; }
    public int level() { return level; }
    public int experience() { return experience; }
    public int bank() { return bank; }
    public int kills() { return kills; }
    public int deaths() { return deaths; }
    public Optional<ClanHome> home() { return Optional.ofNullable(home); }
    public Map<UUID, ClanMember> members() { return members; }
    public Set<String> allies() { return allies; }
    public Set<String> enemies() { return enemies; }
    public List<String> bulletin() { return bulletin; }
    public Set<String> perks() { return perks; }
    public Set<String> claims() { return claims; }
    public List<String> logs() { return logs; }
    public Map<UUID, ClanApplication> applications() { return applications; }

    void repairLoadedData() {
        if (description == null || description.isBlank()) description = "No description yet.";
        if (color == null || color.isBlank()) color = "gold";
        if (icon == null || icon.isBlank()) icon = "shield";
        if (level < 1) level = 1;
        if (members == null) members = new LinkedHashMap<>();
        if (allies == null) allies = new LinkedHashSet<>();
        if (enemies == null) enemies = new LinkedHashSet<>();
        if (perks == null) perks = new LinkedHashSet<>();
        if (claims == null) claims = new LinkedHashSet<>();
        if (bulletin == null) bulletin = new ArrayList<>();
        if (logs == null) logs = new ArrayList<>();
        if (applications == null) applications = new LinkedHashMap<>();
        // Entries with a null key, value or member UUID are dropped before the per-member repair
        // below, which would otherwise run on a null value.
        members.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null || entry.getValue().uuid() == null);
        for (ClanMember member : members.values()) {
            member.repairLoadedData();
        }
    }

    public Optional<ClanMember> member(UUID uuid) {
        return Optional.ofNullable(members.get(uuid));
    }

    public boolean isLeader(UUID uuid) {
        return member(uuid).map(member -> member.role() == ClanRole.LEADER).orElse(false);
    }

    public boolean hasPermission(UUID uuid, ClanRole minimumRole) {
        return member(uuid).map(member -> member.role().atLeast(minimumRole)).orElse(false);
    }

    public void addMember(UUID uuid, String name) {
        members.put(uuid, new ClanMember(uuid, name, ClanRole.MEMBER));
        addLog(name + " joined the clan.");
    }

    /**
     * Only removes the roster entry: it writes no log, leaves the manager's player index alone and
     * picks no new leader, which ClanManager.leave and kick handle.
     */
    public void removeMember(UUID uuid) {
        members.remove(uuid);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setHome(ClanHome home) {
        this.home = home;
    }

    /**
     * Negative amounts are ignored, and the loop can grant several levels at once; at level 1 with
     * 700 experience, adding 100 gives 800, which is at least 750, so the clan reaches level 2
     * with 50 left over.
     */
    public void addExperience(int amount) {
        this.experience += Math.max(0, amount);
        while (experience >= nextLevelExperience()) {
            experience -= nextLevelExperience();
            level++;
            addLog("Clan reached level " + level + ".");
        }
    }

    /**
     * Each level costs 250 more than the last: level 1 needs 750 and level 2 needs 1000.
     */
    public int nextLevelExperience() {
        return 500 + (level * 250);
    }

    /**
     * Spending passes a negative amount, and a result below zero is clamped, so taking 300 from
     * 200 leaves 0 instead of failing.
     */
    public void addBank(int amount) {
        this.bank += amount;
        if (bank < 0) bank = 0;
    }

    public void addKill() {
        this.kills++;
        // Each kill is worth 25 experience, so 30 kills at level 1 (750 needed) reach level 2.
        addExperience(25);
    }

    public void addDeath() {
        this.deaths++;
    }

    public void addBulletin(String message) {
        // Inserts at the front and trims from the tail, so the eight newest messages remain.
        bulletin.add(0, message);
        while (bulletin.size() > 8) {
            bulletin.remove(bulletin.size() - 1);
        }
    }

    public void addLog(String message) {
        // The log entry gets an epoch-second prefix, while the bulletin copy keeps the bare
        // message.
        String entry = "[" + Instant.now().getEpochSecond() + "] " + message;
        logs.add(0, entry);
        addBulletin(message);
        // Trims the oldest entries so at most forty remain.
        while (logs.size() > 40) {
            logs.remove(logs.size() - 1);
        }
    }
}
