/*
 * Server-side entry point: on mod initialization it registers the clan network payloads, then the
 * clan manager's lifecycle event hooks, then the clan commands, and finally logs that loading
 * finished.
 */
package com.milario.system;

import com.milario.system.command.ClanCommands;
import com.milario.system.data.ClanManager;
import com.milario.system.network.ClanNetworking;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanSystem implements ModInitializer {

	public static final String MOD_ID = "clan-system";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		ClanNetworking.register();
		ClanManager.registerLifecycleEvents();
		ClanCommands.register();
		LOGGER.info("Clan System loaded.");
	}
}
