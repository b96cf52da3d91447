/*
 * Ranks clan roles by a numeric power, from LEADER at 4 down to MEMBER at 1; atLeast compares
 * powers, so OFFICER.atLeast(MODERATOR) is true and MEMBER.atLeast(OFFICER) is false.
 */
package com.milario.system.data;

public enum ClanRole {
    LEADER(4, "Leader"),
    OFFICER(3, "Officer"),
    MODERATOR(2, "Moderator"),
    MEMBER(1, "Member");

    private final int power;
    private final String displayName;

    ClanRole(int power, String displayName) {
        this.power = power;
        this.displayName = displayName;
    }

    public int power() {
        return power;
    }

    public String displayName() {
        return displayName;
    }

    public boolean atLeast(ClanRole role) {
        return this.power >= role.power;
    }
}
