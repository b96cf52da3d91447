/*
 * Draws the clan menu as one scaled panel and handles its clicks and wheel scrolling by hand, with
 * no widgets. The panel is laid out in fixed panel-local coordinates. panelScale and
 * panelScreenX/Y fit and centre it, the render pass applies that transform on the pose stack, and
 * the input handlers undo it so click boxes line up with what was drawn. activeTab picks one of
 * four views (overview, members, clans, applications), and each list keeps its own scroll offset
 * counted in rows. Choosing an emblem or accepting or rejecting an application sends a payload to
 * the server, and an emblem choice also replaces the local payload copy so the screen shows it at
 * once.
 */
package com.milario.system.client.ui;

import com.milario.system.ClanSystem;
import com.milario.system.network.ClanNetworking;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * In-game clan menu drawn over the clan menu panel texture.
 */
public class ClanScreen extends Screen {
	/**
	 * Panel background. It is drawn at TEXTURE_WIDTH x TEXTURE_HEIGHT (560 x 362): the 540 x 342
	 * panel plus a 10-unit margin on every side.
	 */
	private static final Identifier PANEL_TEXTURE = Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "textures/gui/clan_menu_panel.png");

	/**
	 * Panel size in panel-local units. Every draw and hit position below is an offset from the
	 * panel's top-left corner, and all of them are scaled together.
	 */
	private static final int PANEL_WIDTH = 540;
	private static final int PANEL_HEIGHT = 342;
	private static final int PANEL_PADDING = 10;
	private static final int TEXTURE_WIDTH = PANEL_WIDTH + PANEL_PADDING * 2;
	private static final int TEXTURE_HEIGHT = PANEL_HEIGHT + PANEL_PADDING * 2;
	private static final int ICON_BUTTON_SIZE = 36;
	private static final int ICON_BUTTON_GAP = 40;
	/**
	 * List area shared by the three list tabs, 166 units tall. visibleRows turns that into 5
	 * member rows (29 each), 4 clan rows (37 each) or 5 application rows (30 each).
	 */
	private static final int LIST_TOP = 126;
	private static final int LIST_BOTTOM = 292;
	private static final int MEMBER_ROW_HEIGHT = 29;
	private static final int CLAN_ROW_HEIGHT = 37;
	private static final int APPLICATION_ROW_HEIGHT = 30;

	/**
	 * Current server snapshot. Only setIcon replaces it, rebuilding it with the new emblem.
	 */
	private ClanNetworking.ClanUiPayload data;
	/**
	 * 0 is overview, 1 members, 2 clans and 3 applications; the render pass treats any other value
	 * as applications.
	 */
	private int activeTab = 0;
	/**
	 * Index of the first visible row in each list. Each list keeps its own value, so switching
	 * tabs keeps each list's position.
	 */
	private int membersScroll = 0;
	private int clansScroll = 0;
	private int applicationsScroll = 0;

	public ClanScreen(ClanNetworking.ClanUiPayload data) {
		super(Component.literal("Clan Menu"));
		this.data = data;
	}

	@Override
	protected void init() {
		// The screen adds no widgets back. Every control is drawn text or boxes, hit-tested in
		// mouseClicked.
		clearWidgets();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		extractTransparentBackground(graphics);
		float scale = panelScale();
		int panelX = panelScreenX(scale);
		int panelY = panelScreenY(scale);
		// Translate, then scale, so a panel-local point (px, py) lands at (panelX + px*scale,
		// panelY + py*scale). mouseClicked and mouseScrolled apply the inverse of this.
		graphics.pose().pushMatrix();
		graphics.pose().translate(panelX, panelY);
		graphics.pose().scale(scale);
		// Everything below is drawn in panel-local coordinates.
		panelX = 0;
		panelY = 0;
		// Drawn at -PANEL_PADDING so the texture's margin sits outside the panel rectangle that
		// panelScreenX/Y centre.
		graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL_TEXTURE, panelX - PANEL_PADDING, panelY - PANEL_PADDING, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);

		// The overview shows the emblem at 96 units in its own slot. The other tabs show the
		// 36-unit emblem beside the clan name instead, so the name and role move right.
		if (activeTab == 0) {
			graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, iconTexture(data.icon(), false), panelX + 62, panelY + 91, 0, 0, 96, 96, 96, 96);
			graphics.text(font, Component.literal("[" + data.tag() + "] " + data.name()).withStyle(ChatFormatting.GOLD), panelX + 144, panelY + 31, 0xFFFFFFFF);
			graphics.text(font, "Role: " + data.role(), panelX + 144, panelY + 50, 0xFFB8C7D9);
		} else {
			graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, iconTexture(data.icon(), true), panelX + 106, panelY + 24, 0, 0, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
			graphics.text(font, Component.literal("[" + data.tag() + "] " + data.name()).withStyle(ChatFormatting.GOLD), panelX + 151, panelY + 29, 0xFFFFFFFF);
			graphics.text(font, "Role: " + data.role(), panelX + 151, panelY + 47, 0xFFB8C7D9);
		}

		drawTabs(graphics, panelX, panelY);
		if (activeTab == 0) {
			drawOverview(graphics, panelX, panelY);
		} else if (activeTab == 1) {
			drawMembers(graphics, panelX, panelY);
		} else if (activeTab == 2) {
			drawClans(graphics, panelX, panelY);
		} else {
			drawApplications(graphics, panelX, panelY);
		}
		graphics.text(font, "Close", panelX + 438, panelY + 305, 0xFFFFD166);
		// Drawn after drawOverview so the gold frame sits on top of the icon buttons.
		if (activeTab == 0) {
			drawSelectedIconFrame(graphics, iconStartX(panelX), iconStartY(panelY));
		}
		// Popped before super, so anything the base screen draws is neither scaled nor moved.
		graphics.pose().popMatrix();

		super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		float scale = panelScale();
		// Inverse of the render transform. Example: with scale 0.5 and panel origin (100, 50), a
		// click at (213, 85) maps to (226, 70), the top-left corner of the Overview tab box.
		double mouseX = (click.x() - panelScreenX(scale)) / scale;
		double mouseY = (click.y() - panelScreenY(scale)) / scale;
		int panelX = 0;
		int panelY = 0;
		// Tab boxes match drawTabs' x positions on the row at y+70. They and Close are tested
		// before anything tab-specific, so they work on every tab.
		if (inside(mouseX, mouseY, panelX + 226, panelY + 70, 74, 22)) {
			setActiveTab(0);
			return true;
		}
		if (inside(mouseX, mouseY, panelX + 304, panelY + 70, 74, 22)) {
			setActiveTab(1);
			return true;
		}
		if (inside(mouseX, mouseY, panelX + 382, panelY + 70, 74, 22)) {
			setActiveTab(2);
			return true;
		}
		if (inside(mouseX, mouseY, panelX + 458, panelY + 70, 50, 22)) {
			setActiveTab(3);
			return true;
		}
		if (inside(mouseX, mouseY, panelX + 432, panelY + 296, 67, 26)) {
			onClose();
			return true;
		}
		// Uses the same start point and ICON_BUTTON_GAP step as drawIconButtons, so the n-th box
		// is at x = 33 + 40n. The buttons respond only when the payload grants edit rights.
		if (activeTab == 0 && data.canEditIcon()) {
			int iconX = iconStartX(panelX);
			int iconY = iconStartY(panelY);
			for (String icon : ClanNetworking.ICONS) {
				if (inside(mouseX, mouseY, iconX, iconY, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE)) {
					setIcon(icon);
					return true;
				}
				iconX += ICON_BUTTON_GAP;
			}
		}
		// Walks rows with the same scroll offset, start and row height as drawApplications, so
		// each Accept/Reject box lines up with the row drawn under it. The same flag that hides
		// the list also disables these clicks.
		if (activeTab == 3 && data.canEditIcon()) {
			int rowY = panelY + LIST_TOP;
			int visibleRows = visibleRows(APPLICATION_ROW_HEIGHT);
			for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
				int index = applicationsScroll + visibleIndex;
				if (index >= data.applications().size()) {
					break;
				}
				ClanNetworking.ClanUiPayload.ApplicationInfo application = data.applications().get(index);
				if (inside(mouseX, mouseY, panelX + 330, rowY + 2, 50, 18)) {
					ClientPlayNetworking.send(new ClanNetworking.ApplicationActionPayload(application.uuid(), true));
					return true;
				}
				if (inside(mouseX, mouseY, panelX + 386, rowY + 2, 50, 18)) {
					ClientPlayNetworking.send(new ClanNetworking.ApplicationActionPayload(application.uuid(), false));
					return true;
				}
				rowY += APPLICATION_ROW_HEIGHT;
			}
		}
		// Clicks that hit no box go to the base screen.
		return super.mouseClicked(click, doubled);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		float scale = panelScale();
		double localX = (mouseX - panelScreenX(scale)) / scale;
		double localY = (mouseY - panelScreenY(scale)) / scale;
		// The wheel only acts over the list area, x 54..500 and y 118..296 in panel units;
		// elsewhere the event goes to the base screen.
		if (!inside(localX, localY, 54, LIST_TOP - 8, 446, LIST_BOTTOM - LIST_TOP + 12)) {
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		// Moves one row per event whatever the amount; a positive value (wheel up) moves toward
		// the top, and a sideways-only event (zero) does not move.
		int direction = scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
		// Each list clamps to [0, maxScroll], so scrolling past either end stays put. On the
		// overview tab nothing scrolls and the event is passed on.
		if (activeTab == 1) {
			membersScroll = clamp(membersScroll + direction, 0, maxScroll(data.members().size(), MEMBER_ROW_HEIGHT));
			return true;
		}
		if (activeTab == 2) {
			clansScroll = clamp(clansScroll + direction, 0, maxScroll(data.clans().size(), CLAN_ROW_HEIGHT));
			return true;
		}
		if (activeTab == 3) {
			applicationsScroll = clamp(applicationsScroll + direction, 0, maxScroll(data.applications().size(), APPLICATION_ROW_HEIGHT));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private void drawTabs(GuiGraphicsExtractor graphics, int x, int y) {
		drawTab(graphics, x + 226, y + 70, "Overview", activeTab == 0);
		drawTab(graphics, x + 304, y + 70, "Members", activeTab == 1);
		drawTab(graphics, x + 382, y + 70, "Clans", activeTab == 2);
		drawTab(graphics, x + 458, y + 70, "Apps", activeTab == 3);
	}

	/**
	 * The active tab is marked only by its gold label colour.
	 */
	private void drawTab(GuiGraphicsExtractor graphics, int x, int y, String label, boolean active) {
		graphics.text(font, label, x + 6, y + 6, active ? 0xFFFFD166 : 0xFF94A7B8);
	}

	private void drawOverview(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.text(font, "Level " + data.level(), x + 38, y + 190, 0xFFFFFFFF);
		graphics.text(font, "XP " + data.experience() + "/" + data.nextExperience(), x + 114, y + 190, 0xFFB8C7D9);
		graphics.text(font, "Bank: " + data.bank() + " points", x + 230, y + 118, 0xFFB8C7D9);
		graphics.text(font, "K/D: " + data.kills() + "/" + data.deaths(), x + 230, y + 137, 0xFFB8C7D9);
		graphics.text(font, "Allies: " + data.allies(), x + 230, y + 156, 0xFF8DE7AE);
		graphics.text(font, "Enemies: " + data.enemies(), x + 350, y + 156, 0xFFFF8D8D);
		graphics.text(font, "Claims: " + data.claims() + "/" + data.maxClaims(), x + 230, y + 175, 0xFF8DE7FF);
		// An empty perk list shows a placeholder. Otherwise the names are joined with commas and
		// wrapped to 252 units.
		String perks = data.perks().isEmpty() ? "No upgrades yet" : String.join(", ", data.perks());
		graphics.textWithWordWrap(font, Component.literal("Upgrades: " + perks), x + 230, y + 194, 252, 0xFFCAD6E4);
		graphics.text(font, "Clan Emblem", x + 41, y + 228, 0xFFFFFFFF);
		graphics.text(font, data.canEditIcon() ? "Choose a ready emblem from clan settings." : "Officer or higher can change the emblem.", x + 41, y + 286, 0xFF9FB0C3);
		drawIconButtons(graphics, iconStartX(x), iconStartY(y));
	}

	private void drawMembers(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.text(font, "Member", x + 62, y + 103, 0xFFFFD166);
		graphics.text(font, "Role", x + 318, y + 103, 0xFFFFD166);
		graphics.text(font, "Status", x + 420, y + 103, 0xFFFFD166);
		graphics.fill(x + 58, y + 118, x + 480, y + 120, 0x66FFD166);

		List<ClanNetworking.ClanUiPayload.MemberInfo> members = data.members();
		// Re-clamped before indexing, so the first drawn index stays within the list even when the
		// stored offset is larger than the list allows.
		membersScroll = clamp(membersScroll, 0, maxScroll(members.size(), MEMBER_ROW_HEIGHT));
		int rowY = y + 130;
		int visibleRows = visibleRows(MEMBER_ROW_HEIGHT);
		// Draws at most visibleRows rows, starting at the scroll offset, and stops early at the
		// end of the list.
		for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
			int index = membersScroll + visibleIndex;
			if (index >= members.size()) {
				break;
			}
			ClanNetworking.ClanUiPayload.MemberInfo member = members.get(index);
			drawPlayerFace(graphics, member, x + 62, rowY, 22);
			graphics.text(font, member.name(), x + 94, rowY + 5, 0xFFEAF2FF);
			graphics.text(font, member.role(), x + 318, rowY + 5, roleColor(member.role()));
			graphics.text(font, member.online() ? "Online" : "Offline", x + 420, rowY + 5, member.online() ? 0xFF8DE7AE : 0xFF8795A4);
			graphics.fill(x + 60, rowY + 27, x + 480, rowY + 28, 0x332E5066);
			rowY += MEMBER_ROW_HEIGHT;
		}
		drawScrollbar(graphics, x + 492, y + LIST_TOP + 2, LIST_BOTTOM - LIST_TOP - 2, members.size(), visibleRows, membersScroll);
	}

	private void drawClans(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.text(font, "Clan", x + 62, y + 103, 0xFFFFD166);
		graphics.text(font, "Level", x + 282, y + 103, 0xFFFFD166);
		graphics.text(font, "Online", x + 346, y + 103, 0xFFFFD166);
		graphics.text(font, "Relation", x + 414, y + 103, 0xFFFFD166);
		graphics.fill(x + 58, y + 118, x + 486, y + 120, 0x66FFD166);

		List<ClanNetworking.ClanUiPayload.ClanSummary> clans = data.clans();
		clansScroll = clamp(clansScroll, 0, maxScroll(clans.size(), CLAN_ROW_HEIGHT));
		int rowY = y + LIST_TOP;
		int visibleRows = visibleRows(CLAN_ROW_HEIGHT);
		for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
			int index = clansScroll + visibleIndex;
			if (index >= clans.size()) {
				break;
			}
			ClanNetworking.ClanUiPayload.ClanSummary clan = clans.get(index);
			// Clan rows use the tiny emblem texture, drawn at 24 units.
			graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, tinyIconTexture(clan.icon()), x + 65, rowY + 5, 0, 0, 24, 24, 24, 24);
			graphics.text(font, "[" + clan.tag() + "] " + clan.name(), x + 101, rowY + 1, 0xFFEAF2FF);
			graphics.text(font, "K/D " + clan.kills() + "/" + clan.deaths(), x + 101, rowY + 13, 0xFF8795A4);
			graphics.text(font, String.valueOf(clan.level()), x + 290, rowY + 7, 0xFFB8C7D9);
			graphics.text(font, clan.online() + "/" + clan.members(), x + 350, rowY + 7, 0xFFB8C7D9);
			graphics.text(font, clan.relation(), x + 418, rowY + 7, relationColor(clan.relation()));
			graphics.fill(x + 60, rowY + 32, x + 486, rowY + 33, 0x332E5066);
			rowY += CLAN_ROW_HEIGHT;
		}
		drawScrollbar(graphics, x + 492, y + LIST_TOP, LIST_BOTTOM - LIST_TOP, clans.size(), visibleRows, clansScroll);
		// Drawn after the loop and scrollbar, which both draw nothing for an empty list.
		if (clans.isEmpty()) {
			graphics.text(font, "No clans found.", x + 84, y + LIST_TOP + 13, 0xFF9FB0C3);
		}
	}

	private void drawApplications(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.text(font, "Join Applications", x + 62, y + 103, 0xFFFFD166);
		graphics.text(font, "Action", x + 350, y + 103, 0xFFFFD166);
		graphics.fill(x + 58, y + 118, x + 486, y + 120, 0x66FFD166);
		// Without edit rights neither the list nor the scrollbar is drawn, which matches
		// mouseClicked ignoring Accept/Reject clicks in that case.
		if (!data.canEditIcon()) {
			graphics.text(font, "Officer or higher can manage applications.", x + 84, y + LIST_TOP + 13, 0xFF9FB0C3);
			return;
		}
		List<ClanNetworking.ClanUiPayload.ApplicationInfo> applications = data.applications();
		if (applications.isEmpty()) {
			graphics.text(font, "No pending applications.", x + 84, y + LIST_TOP + 13, 0xFF9FB0C3);
			return;
		}
		applicationsScroll = clamp(applicationsScroll, 0, maxScroll(applications.size(), APPLICATION_ROW_HEIGHT));
		int rowY = y + LIST_TOP;
		int visibleRows = visibleRows(APPLICATION_ROW_HEIGHT);
		for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
			int index = applicationsScroll + visibleIndex;
			if (index >= applications.size()) {
				break;
			}
			ClanNetworking.ClanUiPayload.ApplicationInfo application = applications.get(index);
			graphics.text(font, application.name(), x + 66, rowY + 6, 0xFFEAF2FF);
			graphics.text(font, "Accept", x + 336, rowY + 6, 0xFF8DE7AE);
			graphics.text(font, "Reject", x + 392, rowY + 6, 0xFFFF8D8D);
			graphics.fill(x + 60, rowY + 26, x + 486, rowY + 27, 0x332E5066);
			rowY += APPLICATION_ROW_HEIGHT;
		}
		drawScrollbar(graphics, x + 492, y + LIST_TOP, LIST_BOTTOM - LIST_TOP, applications.size(), visibleRows, applicationsScroll);
	}

	/**
	 * Re-clamps all three offsets on every tab switch, so stored offsets stay within range.
	 */
	private void setActiveTab(int tab) {
		this.activeTab = tab;
		clampScrolls();
	}

	private void clampScrolls() {
		membersScroll = clamp(membersScroll, 0, maxScroll(data.members().size(), MEMBER_ROW_HEIGHT));
		clansScroll = clamp(clansScroll, 0, maxScroll(data.clans().size(), CLAN_ROW_HEIGHT));
		applicationsScroll = clamp(applicationsScroll, 0, maxScroll(data.applications().size(), APPLICATION_ROW_HEIGHT));
	}

	/**
	 * Number of whole rows that fit in the 166-unit list area, never less than 1. For example, 166
	 * / 37 = 4 for clans.
	 */
	private int visibleRows(int rowHeight) {
		return Math.max(1, (LIST_BOTTOM - LIST_TOP) / rowHeight);
	}

	/**
	 * Largest valid first-row index. With 12 members and 5 visible rows it is 7; a list that fits
	 * entirely gives 0.
	 */
	private int maxScroll(int totalRows, int rowHeight) {
		return Math.max(0, totalRows - visibleRows(rowHeight));
	}

	/**
	 * Draws nothing when every row fits. Otherwise the thumb height is proportional to the visible
	 * share (minimum 22) and its top moves linearly with scroll. Example: height 166, 10 rows, 4
	 * visible, scroll 3 gives thumb 66, travel 100 and thumbY = y + 100*3/6 = y + 50.
	 */
	private void drawScrollbar(GuiGraphicsExtractor graphics, int x, int y, int height, int totalRows, int visibleRows, int scroll) {
		if (totalRows <= visibleRows) {
			return;
		}
		graphics.fill(x, y, x + 4, y + height, 0x66111B24);
		int thumbHeight = Math.max(22, height * visibleRows / totalRows);
		int maxThumbTravel = height - thumbHeight;
		// Kept at least 1 so the division below is never by zero.
		int maxScroll = Math.max(1, totalRows - visibleRows);
		int thumbY = y + maxThumbTravel * scroll / maxScroll;
		graphics.fill(x, thumbY, x + 4, thumbY + thumbHeight, 0xFFFFD166);
		graphics.fill(x + 1, thumbY + 1, x + 3, thumbY + thumbHeight - 1, 0xFF6ED7FF);
	}

	/**
	 * Draws one small emblem per entry of ClanNetworking.ICONS in a single row, 40 units apart.
	 * mouseClicked hit-tests with the same spacing.
	 */
	private void drawIconButtons(GuiGraphicsExtractor graphics, int startX, int y) {
		int x = startX;
		for (String icon : ClanNetworking.ICONS) {
			graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, iconTexture(icon, true), x, y, 0, 0, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
			x += ICON_BUTTON_GAP;
		}
	}

	/**
	 * Frames the button of the current emblem, and draws nothing if the emblem is not in ICONS.
	 * Example: index 2 puts the button at 33 + 80 = 113..149, so x = 111 and the 2-unit bars run
	 * from 111 to 151.
	 */
	private void drawSelectedIconFrame(GuiGraphicsExtractor graphics, int startX, int y) {
		int index = ClanNetworking.ICONS.indexOf(data.icon());
		if (index < 0) {
			return;
		}
		int x = startX + index * ICON_BUTTON_GAP - 2;
		graphics.fill(x, y - 2, x + ICON_BUTTON_GAP, y, 0xFFFFD166);
		graphics.fill(x, y + ICON_BUTTON_SIZE, x + ICON_BUTTON_GAP, y + ICON_BUTTON_SIZE + 2, 0xFFFFD166);
		graphics.fill(x, y - 2, x + 2, y + ICON_BUTTON_SIZE + 2, 0xFFFFD166);
		graphics.fill(x + ICON_BUTTON_SIZE + 2, y - 2, x + ICON_BUTTON_SIZE + 4, y + ICON_BUTTON_SIZE + 2, 0xFFFFD166);
	}

	/**
	 * Draws a 2-unit border (green when online, grey when offline), then a 1-unit dark inset, then
	 * the face at size x size.
	 */
	private void drawPlayerFace(GuiGraphicsExtractor graphics, ClanNetworking.ClanUiPayload.MemberInfo member, int x, int y, int size) {
		graphics.fill(x - 2, y - 2, x + size + 2, y + size + 2, member.online() ? 0xFF2ECC71 : 0xFF56616F);
		graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF071018);
		PlayerFaceExtractor.extractRenderState(graphics, skinFor(member), x, y, size);
	}

	/**
	 * Picks the skin in three cases. A parsed UUID with a connection uses the player's listed
	 * skin, or a UUID-based default skin if the client has no info for that player. An unparsable
	 * UUID or no connection uses the generic default skin.
	 */
	private PlayerSkin skinFor(ClanNetworking.ClanUiPayload.MemberInfo member) {
		UUID uuid = parseUuid(member.uuid());
		if (uuid != null && Minecraft.getInstance().getConnection() != null) {
			PlayerInfo playerInfo = Minecraft.getInstance().getConnection().getPlayerInfo(uuid);
			if (playerInfo != null) {
				return playerInfo.getSkin();
			}
			return DefaultPlayerSkin.get(uuid);
		}
		return DefaultPlayerSkin.getDefaultSkin();
	}

	/**
	 * Replaces the local snapshot with a copy that differs only in the icon, so the header emblem
	 * and selection frame change on the next frame. Then sends the choice to the server.
	 */
	private void setIcon(String icon) {
		data = new ClanNetworking.ClanUiPayload(
				data.hasClan(),
				data.name(),
				data.tag(),
				data.description(),
				icon,
				data.level(),
				data.experience(),
				data.nextExperience(),
				data.bank(),
				data.kills(),
				data.deaths(),
				data.role(),
				data.canEditIcon(),
				data.members(),
				data.clans(),
				data.allies(),
				data.enemies(),
				data.claims(),
				data.maxClaims(),
				data.perks(),
				data.logs(),
				data.applications()
		);
		ClientPlayNetworking.send(new ClanNetworking.SetClanIconPayload(icon));
	}

	/**
	 * Fits the padded texture into the window minus 24 x 20 units of margin, never enlarging past
	 * 1 and never shrinking below 0.58. Example: a 480 x 270 GUI gives min(456/560, 250/362),
	 * about 0.69.
	 */
	private float panelScale() {
		float availableWidth = width - 24f;
		float availableHeight = height - 20f;
		float scale = Math.min(availableWidth / TEXTURE_WIDTH, availableHeight / TEXTURE_HEIGHT);
		return Math.min(1f, Math.max(0.58f, scale));
	}

	/**
	 * Centres the unpadded 540 x 342 panel. With width 480 and scale about 0.69, the left edge is
	 * about 54.
	 */
	private int panelScreenX(float scale) {
		return Math.round((width - PANEL_WIDTH * scale) / 2f);
	}

	private int panelScreenY(float scale) {
		return Math.round((height - PANEL_HEIGHT * scale) / 2f);
	}

	private int iconStartX(int panelX) {
		return panelX + 33;
	}

	private int iconStartY(int panelY) {
		return panelY + 245;
	}

	/**
	 * All four edges count as inside.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Returns null for text that is not a UUID, which skinFor treats as no usable UUID.
	 */
	private static UUID parseUuid(String value) {
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	/**
	 * Role names not listed here fall back to grey.
	 */
	private static int roleColor(String role) {
		return switch (role) {
			case "Leader" -> 0xFFFFD166;
			case "Officer" -> 0xFF8DE7FF;
			case "Moderator" -> 0xFFA6E38D;
			default -> 0xFF9FB0C3;
		};
	}

	/**
	 * Relation strings not listed here fall back to the same grey.
	 */
	private static int relationColor(String relation) {
		return switch (relation) {
			case "Own" -> 0xFFFFD166;
			case "Ally" -> 0xFF8DE7AE;
			case "Enemy" -> 0xFFFF8D8D;
			default -> 0xFF9FB0C3;
		};
	}

	/**
	 * Builds textures/clan_icons/<name>.png, drawn at 96, or textures/clan_icons/small/<name>.png,
	 * drawn at 36. The name is the one returned by ClanNetworking.normalizeIcon.
	 */
	private static Identifier iconTexture(String icon, boolean small) {
		String normalized = ClanNetworking.normalizeIcon(icon);
		String sizeFolder = small ? "small/" : "";
		return Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "textures/clan_icons/" + sizeFolder + normalized + ".png");
	}

	/**
	 * Same path scheme under tiny/, used for the 24-unit emblems in the clan list.
	 */
	private static Identifier tinyIconTexture(String icon) {
		String normalized = ClanNetworking.normalizeIcon(icon);
		return Identifier.fromNamespaceAndPath(ClanSystem.MOD_ID, "textures/clan_icons/tiny/" + normalized + ".png");
	}
}
