package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;
import dev.melnerel.jpp.config.JPPRules;
import dev.melnerel.jpp.execution.WorkProgress;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.placement.Materialize;
import dev.melnerel.jpp.placement.PasteFacing;
import dev.melnerel.jpp.placement.Planter;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The placer's configuration console.
 * <p>
 * Every change is sent as an {@code UpdatePlacerSettings} packet. Stepper
 * rules live in {@link SettingsDiff}.
 */
public class PlacerConfigScreen extends Screen {

	/**
	 * Shared width of the panel, the progress bar and the text trimming. The three button rows
	 * below are laid out to fill it.
	 */
	static final int CONTENT_WIDTH = 280;

	static final int TITLE_COLOR = 0xFFFFFF;
	static final int LABEL_COLOR = 0xA0A0A0;
	static final int TEXT_COLOR = 0xE0E0E0;

	static final int BAR_BACKGROUND = 0xFF202020;
	static final int BAR_FILL = 0xFF3CB043;

	private static final int SELECTOR_WIDTH = 138;
	private static final int STEPPER_WIDTH = 89;

	/**
	 * Row values are offsets from top, not screen coordinates. Each widget adds top when placed.
	 */
	private static final int ROW_PLANTER = 36;
	private static final int ROW_REPEAT = 62;
	private static final int ROW_OFFSET = 88;
	private static final int ROW_REGION = 117;
	private static final int ROW_PASTE = 129;
	private static final int ROW_BINDINGS = 147;
	private static final int ROW_PROGRESS = 184;
	private static final int ROW_PROGRESS_TEXT = 192;
	private static final int ROW_ACTION_1 = 220;
	/**
	 * Topmost row, shared by the title, export and import buttons.
	 */
	private static final int ROW_ACTION_2 = 8;

	/** How many binding rows fit above the progress bar. */
	private static final int BINDING_ROWS = 3;
	/** Vertical pitch of one binding row in the list. */
	private static final int BINDING_ROW_HEIGHT = 10;

	/** {@link #bindingRowAt} result when no row is under the cursor. */
	private static final int NO_ROW = -1;
	/** {@link #bindingRowAt} result for the "+N" row that turns the page. */
	private static final int PAGE_ROW = -2;
	private final BlockPos pos;

	/**
	 * Taken from the cache when the screen is built. init() leaves it alone, so rebuilding the
	 * widgets keeps unsent edits.
	 */
	private SettingsDiff draft = current();
	private int left;
	private int top;
	private Button previewButton;
	/** Current page of the binding list. */
	private int bindingsPage;
	private Button startButton;

	/**
	 * @param pos Placer block position.
	 */
	public PlacerConfigScreen(BlockPos pos) {
		super(Component.translatable("justplatformplacer.gui.title"));
		this.pos = pos;
	}

	/**
	 * Placer this console is bound to.
	 *
	 * @return Placer position.
	 */
	BlockPos placerPos() {
		return pos;
	}

	/**
	 * Resets the draft from the cache and rebuilds the widgets.
	 */
	void refresh() {
		// Throws the draft away in favour of the latest server state.
		draft = current();
		rebuildWidgets();
	}

	@Override
	protected void init() {
		// Centres a 280 x 246 panel. For example, a 480-wide window gives left = 100.
		left = (width - CONTENT_WIDTH) / 2;
		top = (height - 246) / 2;

		SettingsDiff.Limits limits = limits();

		// Three 90-wide selectors at 0, 95 and 190, ending at 280.
		addRenderableWidget(selector(
				SettingsDiff.Axis.PLANTER, left, ROW_PLANTER, 90, limits));
		addRenderableWidget(selector(
				SettingsDiff.Axis.MATERIALIZE, left + 95, ROW_PLANTER, 90, limits));
		addRenderableWidget(selector(
				SettingsDiff.Axis.FACING, left + 190, ROW_PLANTER, 90, limits));

		// 138 + 4 + 138 = 280, filling the row.
		addRenderableWidget(stepper(
				SettingsDiff.Axis.REPEAT_X, left, ROW_REPEAT, SELECTOR_WIDTH, limits, "justplatformplacer.gui.label.repeat_x"));
		addRenderableWidget(stepper(
				SettingsDiff.Axis.REPEAT_Z, left + SELECTOR_WIDTH + 4, ROW_REPEAT, SELECTOR_WIDTH, limits, "justplatformplacer.gui.label.repeat_z"));

		// 3 x 89 + 6 + 6 = 279, one pixel short of the full width.
		addRenderableWidget(stepper(
				SettingsDiff.Axis.OFFSET_X, left, ROW_OFFSET, STEPPER_WIDTH, limits, "justplatformplacer.gui.label.offset_x"));
		addRenderableWidget(stepper(
				SettingsDiff.Axis.OFFSET_Y, left + STEPPER_WIDTH + 6, ROW_OFFSET, STEPPER_WIDTH, limits, "justplatformplacer.gui.label.offset_y"));
		addRenderableWidget(stepper(
				SettingsDiff.Axis.OFFSET_Z, left + STEPPER_WIDTH * 2 + 12, ROW_OFFSET, STEPPER_WIDTH, limits, "justplatformplacer.gui.label.offset_z"));

		startButton = addRenderableWidget(action("justplatformplacer.gui.button.start", ROW_ACTION_1, left, button -> {
			// The same button stops a running placement. Start is only sent while the cached phase
			// is idle.
			if (PlacerCache.phase() != PlatformPlacerBlockEntity.PHASE_IDLE) {
				send(new JppPayloads.StopPlacement(pos));
				return;
			}
			// Send the current settings before starting.
			sendSettings();
			send(new JppPayloads.RequestPlacementStart(pos));
		}));
		// Narrowed from the selector width so the start, preview and dimensions buttons fit side
		// by side at 0, 95 and 190.
		startButton.setWidth(90);

		previewButton = addRenderableWidget(Button
				.builder(previewLabel(), button -> {
					// Records the client's current dimension. showPreview only draws there.
					PlacerCache.togglePreview(minecraft.level.dimension());
					button.setMessage(previewLabel());
				})
				.bounds(left + STEPPER_WIDTH + 6, top + ROW_ACTION_1, 90, 20)
				.build(JppButton::new));

		addRenderableWidget(Button
				.builder(Component.translatable("justplatformplacer.gui.button.dimensions"),
						button -> minecraft.setScreen(new DimensionScreen(pos)))
				.bounds(left + (STEPPER_WIDTH + 6) * 2, top + ROW_ACTION_1, 90, 20)
				.build(JppButton::new));

		// Export (192 to 234) and import (238 to 280) sit right-aligned on the title row.
		addRenderableWidget(Button
				.builder(Component.translatable("justplatformplacer.gui.button.export"),
						button -> requestExport())
				.bounds(left + 192, top + ROW_ACTION_2, 42, 20)
				.build(JppButton::new));

		addRenderableWidget(Button
				.builder(Component.translatable("justplatformplacer.gui.button.import"),
						button -> minecraft.setScreen(new BlueprintImportScreen(pos)))
				.bounds(left + 238, top + ROW_ACTION_2,
						42, 20)
				.build(JppButton::new));
	}

	private Button action(String labelKey, int y, int x, Button.OnPress onPress) {
		return Button
				.builder(Component.translatable(labelKey), onPress)
				.bounds(x, top + y, SELECTOR_WIDTH, 20)
				.build(JppButton::new);
	}

	private Button selector(SettingsDiff.Axis axis, int x, int y, int width, SettingsDiff.Limits limits) {
		return Button
				.builder(selectorLabel(axis), button -> {
					// Shift walks the list backwards.
					draft = draft.step(axis, hasShiftDown() ? -SettingsDiff.STEP : SettingsDiff.STEP, limits);
					// There is no separate apply step; each click is sent at once.
					sendSettings();
				})
				.bounds(x, top + y, width, 20)
				.build(JppButton::new);
	}

	/**
	 * @param limits Option bounds used when stepping.
	 * @param axis One of the numeric settings axes.
	 * @param x Left screen coordinate.
	 * @param y Top screen coordinate.
	 * @param width Button width in pixels.
	 * @param labelKey Translation key for the button label.
	 * @return Widget that adjusts {@code axis} on click.
	 */
	private Button stepper(SettingsDiff.Axis axis, int x, int y, int width, SettingsDiff.Limits limits, String labelKey) {
		return Button
				.builder(buttonLabel(labelKey, Integer.toString(draft.value(axis))), button -> {
					// Ctrl opens a typed editor. Repeats range from MIN_REPEAT upward; offsets are
					// symmetric around 0.
					if (hasControlDown()) {
						boolean repeat = axis == SettingsDiff.Axis.REPEAT_X || axis == SettingsDiff.Axis.REPEAT_Z;
						minecraft.setScreen(new NumberEditScreen(
								this,
								Component.translatable(labelKey),
								draft.value(axis),
								repeat ? SettingsDiff.MIN_REPEAT : -JPPRules.MAX_ORIGIN_OFFSET,
								repeat ? Integer.MAX_VALUE : JPPRules.MAX_ORIGIN_OFFSET,
								value -> {
									draft = draft.with(axis, value);
									sendSettings();
								}));
						return;
					}
					// Shift steps back by ten.
					int delta = hasShiftDown() ? -SettingsDiff.BIG_STEP : SettingsDiff.STEP;
					draft = draft.step(axis, delta, limits);
					sendSettings();
				})
				.bounds(x, top + y, width, 20)
				.tooltip(Tooltip.create(Component.translatable("justplatformplacer.gui.numeric.hint")))
				.build(JppButton::new);
	}

	private void sendSettings() {
		// Clamping first means the draft and the packet hold the same bounded values.
		draft = draft.clamped(limits());
		send(new JppPayloads.UpdatePlacerSettings(
				pos,
				draft.planter(),
				draft.materialize(),
				draft.repeatX(),
				draft.repeatZ(),
				new BlockPos(draft.offsetX(), draft.offsetY(), draft.offsetZ()),
				draft.facing()));
		// Rebuilds every widget so labels show the new draft, and replaces the start and preview
		// button fields.
		rebuildWidgets();
	}

	private void send(CustomPacketPayload payload) {
		PacketDistributor.sendToServer(payload);
	}

	/**
	 * Asks the server to export the region as a blueprint. The name is
	 * generated from the placer position.
	 */
	private void requestExport() {
		// A placer at (10, 64, -3) gives "jpp_10_64_-3".
		String name = "jpp_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
		PlacerCache.exportName(name);
		send(new JppPayloads.RequestBlueprintExport(pos, name));
	}

	private Component selectorLabel(SettingsDiff.Axis axis) {
		return switch (axis) {
			case PLANTER -> buttonLabel("justplatformplacer.gui.label.planter", planterName(draft.planter()));
			case MATERIALIZE -> buttonLabel("justplatformplacer.gui.label.materialize", materializeName(draft.materialize()));
			case FACING -> buttonLabel("justplatformplacer.gui.label.facing", facingName(draft.facing()));
			// Only the three selector axes have a label here.
			default -> throw new IllegalArgumentException("Not a selector: " + axis);
		};
	}

	/**
	 * @param labelKey Translation key.
	 * @param value Formatted value component.
	 * @return Label component {@code key: value}.
	 */
	static MutableComponent buttonLabel(String labelKey, Component value) {
		return Component.translatable(labelKey)
				.append(Component.literal(": "))
				.append(value);
	}

	/**
	 * @param labelKey Translation key.
	 * @param value Raw value string.
	 * @return Label component {@code key: value}.
	 */
	static MutableComponent buttonLabel(String labelKey, String value) {
		return buttonLabel(labelKey, Component.literal(value));
	}

	/**
	 * @param ordinal Planter enum ordinal (clamped to range).
	 * @return Localized planter display name.
	 */
	static Component planterName(int ordinal) {
		Planter[] values = Planter.values();
		// Clamping keeps an out-of-range ordinal on the nearest constant instead of throwing.
		return Component.translatable("justplatformplacer.gui.planter." + values[clamp(ordinal, values.length)].name());
	}

	/**
	 * @param ordinal Materialize enum ordinal (clamped to range).
	 * @return Localized materialize display name.
	 */
	static Component materializeName(int ordinal) {
		Materialize[] values = Materialize.values();
		return Component.translatable("justplatformplacer.gui.materialize." + values[clamp(ordinal, values.length)].name());
	}

	/**
	 * @param ordinal Paste facing enum ordinal.
	 * @return Localized paste facing name.
	 */
	static Component facingName(int ordinal) {
		// No clamp here: the ordinal must already be within PasteFacing's range.
		return switch (PasteFacing.values()[ordinal]) {
			case NORTH -> Component.translatable("justplatformplacer.gui.facing.north");
			case EAST -> Component.translatable("justplatformplacer.gui.facing.east");
			case SOUTH -> Component.translatable("justplatformplacer.gui.facing.south");
			case WEST -> Component.translatable("justplatformplacer.gui.facing.west");
		};
	}
	/**
	 * @param value Option ordinal.
	 * @param length Number of enum constants.
	 * @return Index clamped to {@code [0, length - 1]}.
	 */
	static int clamp(int value, int length) {
		// For example, clamp(5, 3) = 2 and clamp(-1, 3) = 0.
		return Math.max(0, Math.min(length - 1, value));
	}

	private static SettingsDiff.Limits limits() {
		return new SettingsDiff.Limits(
				Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				JPPRules.MAX_ORIGIN_OFFSET,
				2,
				Materialize.values().length);
	}

	private static SettingsDiff current() {
		PlacerState state = PlacerCache.state();
		Vec3i offset = state.originOffset();
		return new SettingsDiff(
				// DIMENSION is shown as the first planter.
				state.planter() == Planter.DIMENSION
						? 0
						: state.planter().ordinal(),
				state.materialize().ordinal(),
				state.repeatX(),
				state.repeatZ(),
				offset.getX(),
				offset.getY(),
				offset.getZ(),
				state.facing().ordinal());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The label follows the cached phase, which can change while this
		// screen is open.
		if (startButton != null) {
			startButton.setMessage(Component.translatable(
					PlacerCache.phase() == PlatformPlacerBlockEntity.PHASE_IDLE
							? "justplatformplacer.gui.button.start"
							: "justplatformplacer.gui.button.stop"));
		}
		renderBackground(graphics, mouseX, mouseY, partialTick);
		// The 246 height matches the centring in init(). The extra 24 width leaves 12 px on each
		// side.
		JppGui.frame(graphics, left - 12, top, CONTENT_WIDTH + 24, 246);
		JppGui.card(graphics, left - 4, top + ROW_PLANTER - 4, CONTENT_WIDTH + 8, 80);
		JppGui.card(graphics, left - 4, top + ROW_REGION - 4, CONTENT_WIDTH + 8, 66);
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawString(font, title, left, top + ROW_ACTION_2 + 6, TITLE_COLOR);
		// Refreshed every frame because validatePreview can switch the layer off while this screen
		// is open.
		if (previewButton != null) {
			previewButton.setMessage(previewLabel());
		}

		PlacerState state = PlacerCache.state();
		graphics.drawString(font, buttonLabel("justplatformplacer.gui.label.region_size", regionSize(state)), left, top + ROW_REGION, LABEL_COLOR);
		dev.melnerel.jpp.network.JppPayloads.PlacementPreview preview = PlacerCache.preview();
		if (preview != null) {
			graphics.drawString(font, buttonLabel("justplatformplacer.gui.label.paste_target", pasteTarget(preview)), left, top + ROW_PASTE, LABEL_COLOR);
		}
		renderBindings(graphics, state.bindings());
		// Non-negative results are binding indices; PAGE_ROW is the "+N" line.
		int hovered = bindingRowAt(mouseX, mouseY, state.bindings().size());
		if (hovered >= 0) {
			graphics.renderTooltip(font,
					Component.translatable("justplatformplacer.gui.binding.remove_hint"), mouseX, mouseY);
		} else if (hovered == PAGE_ROW) {
			graphics.renderTooltip(font,
					Component.translatable("justplatformplacer.gui.binding.more_hint"), mouseX, mouseY);
		}
		renderProgress(graphics);
		// This 36 px band covers the bar and both text lines, ending where the action row begins.
		// mouseClicked uses the same band.
		if (mouseX >= left && mouseX < left + CONTENT_WIDTH
				&& mouseY >= top + ROW_PROGRESS && mouseY < top + ROW_PROGRESS + 36) {
			var progress = PlacerCache.work();
			graphics.renderTooltip(font, net.minecraft.network.chat.Component
					.literal(progress.done() + " / " + progress.total() + " · ")
					.append(Component.translatable("justplatformplacer.gui.work.chunks",
							progress.chunksDone(), progress.chunksTotal(),
							progress.chunkX(), progress.chunkZ())),
					mouseX, mouseY);
		}
	}

	/**
	 * Draws the binding list, {@link #BINDING_ROWS} rows per page, or a
	 * placeholder line when there are none.
	 *
	 * @param graphics Screen graphics.
	 * @param bindings Bindings reported by the server.
	 */
	private void renderBindings(GuiGraphics graphics, List<PlacerState.Binding> bindings) {
		int total = bindings.size();
		if (total == 0) {
			graphics.drawString(font, Component
					.translatable("justplatformplacer.chat.binding.none")
					.withStyle(ChatFormatting.GRAY), left, top + ROW_BINDINGS, LABEL_COLOR);

			return;
		}

		// If bindings were removed and this page now starts past the end, fall back to the first
		// page.
		if (bindingsPage * BINDING_ROWS >= total) {
			bindingsPage = 0;
		}
		int from = bindingsPage * BINDING_ROWS;
		// For example, 7 bindings on page 2 give from = 6 and shown = 1.
		int shown = Math.min(BINDING_ROWS, total - from);

		int y = top + ROW_BINDINGS;
		for (int index = 0; index < shown; index++) {
			graphics.drawString(font, bindingLine(bindings.get(from + index)), left, y, TEXT_COLOR);
			y += BINDING_ROW_HEIGHT;
		}
		if (total > from + shown) {
			// Counts every binding after this page, not just the next page. Seven bindings on page
			// 0 show "+4 »".
			graphics.drawString(font, Component.literal("+" + (total - from - shown) + " »"), left, y, LABEL_COLOR);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button has handlers here.
		if (button != 0) {
			return super.mouseClicked(mouseX, mouseY, button);
		}

		// Clicking the progress area opens the shortage list when materials
		// are missing.
		if (mouseX >= left && mouseX < left + CONTENT_WIDTH
				&& mouseY >= top + ROW_PROGRESS && mouseY < top + ROW_PROGRESS + 36
				&& !PlacerCache.needs().isEmpty()) {
			minecraft.setScreen(new MaterialShortageScreen(this));
			return true;
		}

		List<PlacerState.Binding> bindings = PlacerCache.state().bindings();
		int row = bindingRowAt(mouseX, mouseY, bindings.size());
		if (row == PAGE_ROW) {
			// Moves forward one page, wrapping to 0 when the next page would start past the list.
			bindingsPage = (bindingsPage + 1) * BINDING_ROWS >= bindings.size() ? 0 : bindingsPage + 1;

			return true;
		}
		if (row < 0) {
			return super.mouseClicked(mouseX, mouseY, button);
		}
		// The index is absolute across pages. The list on screen changes only when the server
		// pushes a new state.
		send(new JppPayloads.RemovePlacerBinding(pos,
				bindings.get(row).pos(), bindings.get(row).dimension().location().toString()));

		return true;
	}

	/**
	 * Maps a point in the binding list back to the row under the cursor,
	 * using the same geometry as {@link #renderBindings}.
	 *
	 * @param mouseX Cursor x.
	 * @param mouseY Cursor y.
	 * @param total Number of stored bindings.
	 * @return Absolute binding index, {@link #PAGE_ROW}, or {@link #NO_ROW}.
	 */
	private int bindingRowAt(double mouseX, double mouseY, int total) {
		// Outside the list column, or an empty list, means no row.
		if (mouseX < left || mouseX > left + CONTENT_WIDTH || total == 0) {
			return NO_ROW;
		}

		int from = bindingsPage * BINDING_ROWS;
		int shown = Math.min(BINDING_ROWS, total - from);
		// For example, a cursor 15 px below the list top on page 0 hits row 1.
		int offset = (int) (mouseY - (top + ROW_BINDINGS));

		// shown can be 0 or less when a click arrives before render has reset a page that now lies
		// past the end.
		if (shown <= 0 || offset < 0) {
			return NO_ROW;
		}
		if (offset < shown * BINDING_ROW_HEIGHT) {
			return from + offset / BINDING_ROW_HEIGHT;
		}
		// The page line is the single row after the shown ones, and exists only when more bindings
		// follow.
		if (total > from + shown && offset < (shown + 1) * BINDING_ROW_HEIGHT) {
			return PAGE_ROW;
		}

		return NO_ROW;
	}

	private Component previewLabel() {
		return Component.translatable("justplatformplacer.gui.preview."
				+ (PlacerCache.previewEnabled() ? "on" : "off"));
	}


	private static Component regionSize(PlacerState state) {
		return Component.literal(
				state.region().sizeX() + "x" + state.region().sizeY() + "x" + state.region().sizeZ());
	}

	/** Where the paste starts and ends in the world, and how many cells it places. */
	private static Component pasteTarget(dev.melnerel.jpp.network.JppPayloads.PlacementPreview preview) {
		return Component.literal(preview.origin().toShortString()
				+ " -> " + preview.worldMax().toShortString()
				+ " = " + preview.cellsToPlace());
	}

	private static Component bindingLine(PlacerState.Binding binding) {
		return Component.literal(binding.pos().toShortString() + " ")
				.append(Component.translatable("justplatformplacer.gui.binding." + binding.kind().name()))
				.append(Component.literal(" " + binding.dimension().location().getNamespace()));
	}

	/**
	 * Draws the placement progress: a bar, its phase and counts, and a
	 * detail line.
	 */
	private void renderProgress(GuiGraphics graphics) {
		// Falls back to the phase progress when no WORK push carries a total.
		WorkProgress work = PlacerCache.work();
		// WORK totals win whenever they are set; otherwise the phase counts from applyProgress are
		// used.
		long done = work.total() > 0 ? work.done() : PlacerCache.done();
		long total = work.total() > 0 ? work.total() : PlacerCache.total();

		// Capped at 1, and an empty bar when the total is 0. For example, 50 of 200 fills 70 of
		// 280 px.
		double fraction = total <= 0L ? 0.0 : Math.min(1.0, (double) done / total);
		int fill = (int) (CONTENT_WIDTH * fraction);

		// Background track, then the fill proportional to placed blocks.
		graphics.fill(left, top + ROW_PROGRESS, left + CONTENT_WIDTH, top + ROW_PROGRESS + 6, BAR_BACKGROUND);
		// Shortage and failure share one fill colour and waiting has its own. Every other state
		// uses BAR_FILL.
		int bar = work.state() == WorkProgress.SHORTAGE || work.state() == WorkProgress.FAILED
				? 0xFFBD6954 : work.state() == WorkProgress.WAITING ? 0xFFBDA765 : BAR_FILL;
		if (fill > 0) {
			graphics.fill(left, top + ROW_PROGRESS, left + fill, top + ROW_PROGRESS + 6, bar);
		}

		// Any state code not listed throws, so each new WorkProgress state needs a case here.
		Component phase = switch (work.state()) {
			case WorkProgress.WAITING -> Component.translatable("justplatformplacer.gui.work.1");
			case WorkProgress.CHECKING -> Component.translatable("justplatformplacer.gui.work.2");
			case WorkProgress.CLEARING -> Component.translatable("justplatformplacer.gui.work.3");
			case WorkProgress.PLACING -> Component.translatable("justplatformplacer.gui.work.4");
			case WorkProgress.SHORTAGE -> Component.translatable("justplatformplacer.gui.work.5");
			case WorkProgress.FAILED -> Component.translatable("justplatformplacer.gui.work.6");
			case WorkProgress.IDLE -> Component.translatable("justplatformplacer.gui.work.0");
			default -> throw new IllegalStateException("Invalid work state: " + work.state());
		};

		String line = phase.getString() + " " + done + " / " + total;
		// Trimmed so the line never runs past the panel.
		graphics.drawString(font, font.plainSubstrByWidth(line, CONTENT_WIDTH), left, top + ROW_PROGRESS_TEXT, LABEL_COLOR);

		// In the shortage state the detail line shows the shortage count; otherwise the
		// chunk cursor.
		Component detail = work.state() == WorkProgress.SHORTAGE
				? Component.translatable("justplatformplacer.gui.work.materials", PlacerCache.needs().size())
				: Component.translatable("justplatformplacer.gui.work.chunks",
				work.chunksDone(), work.chunksTotal(), work.chunkX(), work.chunkZ());
		graphics.drawString(font, font.plainSubstrByWidth(detail.getString(), CONTENT_WIDTH), left,
				top + ROW_PROGRESS_TEXT + 12, TEXT_COLOR);
	}

	@Override
	public boolean isPauseScreen() {
		// Keeps the game running while the console is open, so progress pushes keep arriving.
		return false;
	}
}
