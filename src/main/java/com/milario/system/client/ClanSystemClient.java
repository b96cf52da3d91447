package com.milario.system.client;

import com.milario.system.client.ui.ClanScreen;
import com.milario.system.network.ClanNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;

/**
 * Client-side wiring for the clan menu: opens the {@link ClanScreen} when the
 * server sends a {@link ClanNetworking.ClanUiPayload}.
 */
public class ClanSystemClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// Players without a clan get a chat hint instead of the menu.
		ClientPlayNetworking.registerGlobalReceiver(ClanNetworking.ClanUiPayload.TYPE, (payload, context) -> {
			if (!payload.hasClan()) {
				context.player().sendSystemMessage(Component.literal("You are not in a clan yet. Create one with /clan create <name> <tag>."));
				return;
			}
			// A new screen is built for every payload, so it always opens on the Overview tab with
			// all lists scrolled to the top.
			context.client().setScreen(new ClanScreen(payload));
		});
	}
}
