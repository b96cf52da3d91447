// Stand-in for authlib: a player's id and name, as the game hands them to the mod.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
