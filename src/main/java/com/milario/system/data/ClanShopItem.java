/*
 * Lists the perks a clan can buy, each with a lowercase id, display name, point cost and
 * description. Clan.perks stores the ids, ClanManager.buyPerk charges the cost to the clan bank,
 * and maxClaims reads the CLAIM_BUNDLE id. byId turns typed input back into an item, ignoring
 * case, and returns empty for an unknown id.
 */
package com.milario.system.data;

import java.util.Arrays;
import java.util.Optional;

public enum ClanShopItem {
    MEMBER_SLOTS("member_slots", "Member Slots", 250, "Adds room for future member limits."),
    EXTRA_HOME("extra_home", "Extra Home", 400, "Unlocks future extra clan homes."),
    CLAIM_BUNDLE("claim_bundle", "Claim Bundle", 500, "Adds 5 protected chunk claim slots."),
    VAULT_UPGRADE("vault_upgrade", "Vault Upgrade", 650, "Unlocks future clan vault storage."),
    WAR_BONUS("war_bonus", "War Bonus", 800, "Adds future war reward bonuses."),
    PREMIUM_EMBLEMS("premium_emblems", "Premium Emblems", 350, "Marks the clan as an emblem collector.");

    private final String id;
    private final String displayName;
    private final int cost;
    private final String description;

    ClanShopItem(String id, String displayName, int cost, String description) {
        this.id = id;
        this.displayName = displayName;
        this.cost = cost;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public int cost() {
        return cost;
    }

    public String description() {
        return description;
    }

    public static Optional<ClanShopItem> byId(String id) {
        return Arrays.stream(values())
                .filter(item -> item.id.equalsIgnoreCase(id))
                .findFirst();
    }
}
