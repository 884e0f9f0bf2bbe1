package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.execution.WorkProgress;
import dev.melnerel.jpp.network.JppPayloads;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Client-side container for data pushed by the server about the focused
 * placer: its state, layout preview, progress and material shortages. Read
 * by the screens and renderers.
 */
public final class PlacerCache {
	/**
	 * Until the first applyState call, matches() accepts only pushes for BlockPos.ZERO.
	 */
	private static BlockPos pos = BlockPos.ZERO;

	private static PlacerState state = PlacerState.DEFAULT;
	private static @Nullable JppPayloads.PlacementPreview preview;

	/** Whether the ghost layer is shown. Off by default. */
	private static boolean previewEnabled;
	/** Dimension the ghost layer was switched on in. */
	private static @Nullable ResourceKey<Level> previewWorld;
	/**
	 * @return Whether the ghost layer is shown.
	 */
	public static boolean previewEnabled() { return previewEnabled; }

	/**
	 * Flips the ghost layer and records the dimension it applies to.
	 *
	 * @param level Dimension to show the preview in.
	 */
	public static void togglePreview(ResourceKey<Level> level) {
		// Every toggle, including switching off, overwrites the recorded dimension with the
		// caller's.
		previewEnabled = !previewEnabled;
		previewWorld = level;
	}

	/**
	 * @param current Dimension of the level currently rendering.
	 * @return Whether to draw the ghost in that level.
	 */
	public static boolean showPreview(ResourceKey<Level> current) {
		// previewWorld is null before the first toggle, so the ghost stays hidden until then. It
		// also stays hidden while no preview has arrived.
		return previewEnabled
				&& current.equals(previewWorld)
				&& preview != null;
	}

	/**
	 * Switches the ghost layer off when, in the preview's dimension, the
	 * placer's chunk is loaded but the placer block is no longer there. An
	 * unloaded chunk leaves the layer as it is.
	 *
	 * @param level Level the preview is about to render in.
	 */
	public static void validatePreview(net.minecraft.world.level.Level level) {
		// Only the dimension the layer was switched on in is checked. Other levels leave the flag
		// untouched.
		if (!previewEnabled || !level.dimension().equals(previewWorld)) {
			return;
		}
		// A missing chunk gives no answer about the block, so only a loaded chunk without the
		// placer block switches the layer off.
		if (!level.hasChunkAt(pos)
				|| level.getBlockState(pos)
					.is(dev.melnerel.jpp.registry.JPPBlocks.PLATFORM_PLACER.get())) {
			return;
		}

		// The preview is dropped as well, so switching the layer back on shows nothing until a new
		// preview push arrives.
		previewEnabled = false;
		previewWorld = null;
		preview = null;
	}

	/**
	 * The region the preview is built from.
	 *
	 * @return Stored region.
	 */
	public static dev.melnerel.jpp.region.RegionSnapshot previewRegion() {
		return state.region();
	}

	/**
	 * The job the preview lays out, built from the stored state.
	 *
	 * @return A job anchored at the placer.
	 */
	public static dev.melnerel.jpp.placement.PlacementJob previewJob() {
		// The job is rebuilt from the current state on every call, so it always follows the latest
		// state push.
		return dev.melnerel.jpp.placement.PlacementJob.atPlacer(
				state.region(),
				pos,
				state.repeatX(),
				state.repeatZ(),
				state.originOffset(),
				state.planter(),
				state.materialize(),
				Integer.MAX_VALUE,
				state.facing());
	}

	/**
	 * @return Latest layout preview, or {@code null} before any arrives.
	 */
	public static @Nullable JppPayloads.PlacementPreview preview() {
		return preview;
	}

	/**
	 * Stores a layout preview. Ignored when it was computed for another
	 * placer.
	 *
	 * @param value Preview to store.
	 */
	public static void applyPreview(JppPayloads.PlacementPreview value) {
		// A preview for any other placer position is dropped and the stored one is kept.
		if (!matches(value.pos())) {
			return;
		}
		preview = value;
	}

	/**
	 * Applies a placement progress push. Ignored for other positions so a
	 * stale packet from another placer cannot move the bar.
	 *
	 * @param source Placer that sent the progress.
	 * @param doneValue Cells placed so far.
	 * @param totalValue Total cells in the plan.
	 * @param phaseValue Current phase code.
	 */
	static void applyProgress(BlockPos source, int doneValue, int totalValue, int phaseValue) {
		if (!matches(source)) {
			return;
		}
		// Negative counts are stored as 0; the phase code is stored as pushed.
		done = Math.max(0, doneValue);
		total = Math.max(0, totalValue);
		phase = phaseValue;
	}

	private PlacerCache() {
	}

	/**
	 * Stores a fresh state push from the server.
	 *
	 * @param placerPos Placer that sent the state.
	 * @param value New state to store.
	 */
	public static void applyState(BlockPos placerPos, PlacerState value) {
		// Switching to another placer resets its progress, shortages and ghost layer. A repeat
		// push for the same placer keeps them.
		if (!matches(placerPos)) {
			work = WorkProgress.IDLE_VALUE;
			needs.clear();
			previewEnabled = false;
			done = 0;
			total = 0;
			phase = 0;
		}
		pos = placerPos;
		state = value;
		preview = null; // stale until the matching one arrives
	}

	/**
	 * The stored state for the focused placer.
	 *
	 * @return Stored state.
	 */
	static PlacerState state() {
		return state;
	}

	/** Progress last pushed for the focused placer. */
	private static int done;
	private static int total;
	/** Last pushed phase of the placement instance. */
	private static int phase = 0;

	/**
	 * @return Cells placed so far in the current pass.
	 */
	static int done() { return done; }

	/**
	 * @return Total cells in the plan, or 0 when idle.
	 */
	static int total() { return total; }

	/**
	 * @return Last reported placement phase.
	 */
	static int phase() { return phase; }

	/**
	 * Dimension rows last synced by the server.
	 */
	private static java.util.List<dev.melnerel.jpp.network.JppPayloads.DimensionRow> dimensions = java.util.List.of();

	/**
	 * @return Dimensions last synced by the server.
	 */
	static java.util.List<dev.melnerel.jpp.network.JppPayloads.DimensionRow> dimensions() { return dimensions; }

	/**
	 * Stores a fresh dimension list.
	 *
	 * @param rows List to store.
	 */
	static void applyDimensions(java.util.List<dev.melnerel.jpp.network.JppPayloads.DimensionRow> rows) {
		// Stores a snapshot, so later changes to the caller's list do not show here. List.copyOf
		// rejects null rows.
		dimensions = java.util.List.copyOf(rows);
	}

	/**
	 * A one-line result of the last console action (import, export...).
	 */
	private static @Nullable Component notice;

	/**
	 * @return Stored notice component, or {@code null} when cleared.
	 */
	static @Nullable Component notice() { return notice; }

	/**
	 * Stores a notice or clears it.
	 *
	 * @param message Message to store, or {@code null} to clear.
	 */
	static void notice(@Nullable Component message) { notice = message; }

	/**
	 * Name suggested for an exported blueprint.
	 */
	private static String exportName = "";

	/**
	 * Stores the suggested export name.
	 *
	 * @param name Suggested export name.
	 */
	static void exportName(String name) { exportName = name; }

	/**
	 * @return Suggested export name.
	 */
	static String exportName() { return exportName; }

	/**
	 * Last WORK push for the focused placer.
	 */
	private static WorkProgress work = WorkProgress.IDLE_VALUE;

	/** Per-material shortage rows for the shortage screen. */
	public record MaterialRow(String block, long required, long available) {
		/**
		 * @return Cells the storage still lacks.
		 */
		public long missing() { return required - available; }
	}

	/**
	 * Rows from successive WORK pushes accumulate here. Readers only ever get copies through
	 * needs().
	 */
	private static final java.util.ArrayList<MaterialRow> needs = new java.util.ArrayList<>();

	/**
	 * @return Latest WORK push for the focused placer.
	 */
	public static WorkProgress work() { return work; }

	/**
	 * @return Copy of the last pushed material shortage rows.
	 */
	public static java.util.List<MaterialRow> needs() { return java.util.List.copyOf(needs); }

	/**
	 * Applies a WORK push for the focused placer; pushes for other placers
	 * are ignored. The shortage list is reset when the push is flagged as
	 * the first one and appended to otherwise.
	 *
	 * @param update Work update to apply.
	 */
	static void applyWork(dev.melnerel.jpp.network.JppPayloads.PlacementWorkUpdate update) {
		if (!matches(update.pos())) {
			return;
		}
		// Missing keys read as 0 or false from CompoundTag, so a sparse push yields zero counts
		// and state 0.
		CompoundTag tag = update.detail();
		work = new WorkProgress(
				tag.getLong("Done"), tag.getLong("Total"),
				tag.getLong("ChunksDone"), tag.getLong("ChunksTotal"),
				tag.getInt("X"), tag.getInt("Z"), tag.getInt("State"));

		// Without the First flag, rows are appended to the earlier ones. A shortage list split
		// over several pushes therefore builds up until the next push flagged First.
		if (tag.getBoolean("First")) {
			needs.clear();
		}
		// The type filter leaves only compound entries, or an empty list on a type mismatch, which
		// keeps the cast below valid.
		for (Tag row : tag.getList("Needs", Tag.TAG_COMPOUND)) {
			CompoundTag need = (CompoundTag) row;
			needs.add(new MaterialRow(
					need.getString("Block"), need.getLong("Required"), need.getLong("Available")));
		}
	}

	/**
	 * Forgets all stored placer data.
	 */
	public static void clear() {
		// Unlike a placer switch in applyState, this also forgets the dimension list, notice and
		// export name.
		work = WorkProgress.IDLE_VALUE;
		needs.clear();
		pos = BlockPos.ZERO;
		state = PlacerState.DEFAULT;
		preview = null;
		previewEnabled = false;
		previewWorld = null;
		done = 0;
		total = 0;
		phase = 0;
		dimensions = java.util.List.of();
		notice = null;
		exportName = "";
	}

	/**
	 * @param candidate Position to test.
	 * @return Whether this cache belongs to that placer.
	 */
	static boolean matches(BlockPos candidate) {
		// Only the block position is compared. A placer at the same coordinates in another
		// dimension matches too.
		return pos != null && pos.equals(candidate);
	}
}
