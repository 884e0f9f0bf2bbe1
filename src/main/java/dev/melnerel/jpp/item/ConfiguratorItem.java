/*
 * Reads and writes three components on the held stack (mode, region selection and binding list)
 * and moves them into a platform placer's state. Clicking a placer always goes to pushIntoPlacer.
 * For other blocks, COPY mode sets corners in onItemUseFirst and sneak-use adds a binding in
 * useOn. Use in the air cycles the mode. All stack and placer changes are made on the server; the
 * client side only plays a sound or returns a success result. The hand-over builds the new placer
 * state from the current one, checks its payload size, and only then replaces the placer's state
 * and clears the bindings.
 */
package dev.melnerel.jpp.item;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;
import dev.melnerel.jpp.config.JPPRules;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.region.BlockEntityRule;
import dev.melnerel.jpp.region.FluidRule;
import dev.melnerel.jpp.region.MimicCopyRule;
import dev.melnerel.jpp.region.RegionBox;
import dev.melnerel.jpp.region.RegionCapture;
import dev.melnerel.jpp.registry.JPPBlocks;
import dev.melnerel.jpp.registry.JPPDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Configurator. Use in the air cycles the mode. Used on a platform placer it hands over the
 * copied region and the collected bindings. Otherwise COPY mode sets the region corners (sneaking
 * sets the second one) and sneak-use in CONNECT mode adds the clicked block as a binding. The mode,
 * selection and bindings are stored as components on the stack.
 */
public class ConfiguratorItem extends Item {
    public ConfiguratorItem(Properties properties) {
        super(properties);
    }

    /**
     * The client only plays a click sound. The server advances the stored mode and reports the new
     * mode in chat.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack held = player.getItemInHand(usedHand);
        if (level.isClientSide) {
            player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1f, 1f);
        } else {
            // mode() falls back to COPY when the component is absent, so the first use on a fresh
            // stack stores CONNECT. The next use wraps back to COPY.
            ConfiguratorMode next = mode(held).next();
            held.set(JPPDataComponents.CONFIGURATOR_MODE.get(), next);
            JppChat.tell(
                    player,
                    Component.translatable(
                            "justplatformplacer.chat.mode.changed",
                            Component.translatable("justplatformplacer.gui.mode." + next.name())));
        }
        // Both sides return consume with the unchanged stack.
        return InteractionResultHolder.consume(held);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (JPPBlocks.isPlatformPlacer(level.getBlockState(pos))) {
            return pushIntoPlacer(level, context.getPlayer(), pos, stack);
        }
        Player player = context.getPlayer();
        // Corners need a player. Secondary use (sneaking) sets corner two; otherwise corner one is
        // set.
        if (player != null && mode(stack) == ConfiguratorMode.COPY) {
            return setCorner(level, player, stack, pos, context.isSecondaryUseActive());
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (JPPBlocks.isPlatformPlacer(level.getBlockState(pos))) return pushIntoPlacer(level, player, pos, stack);

        if (player == null) return InteractionResult.PASS;
        // Only a player using secondary use adds a binding. The mode itself is not checked on this
        // path.
        return context.isSecondaryUseActive() ? addCandidate(level, player, stack, pos) : InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(label(
                "justplatformplacer.gui.label.mode",
                Component.translatable("justplatformplacer.gui.mode." + mode(stack).name())
                        .withStyle(ChatFormatting.GOLD)));
        tooltip.add(label("justplatformplacer.gui.label.region", describe(selection(stack))));
        int bindings = bindings(stack).size();
        tooltip.add(label(
                "justplatformplacer.gui.label.bindings",
                bindings == 0
                        ? Component.translatable("justplatformplacer.chat.binding.none")
                                .withStyle(ChatFormatting.GOLD)
                        : Component.literal(Integer.toString(bindings))
                                .withStyle(ChatFormatting.GOLD)));
    }

    /**
     * Sets corner one or two and, once both are set, reports a selection the rules or a mimic or
     * block entity inside would refuse.
     */
    private static InteractionResult setCorner(Level level, Player player, ItemStack stack, BlockPos pos, boolean second) {
        // The client returns SUCCESS and changes nothing; the stack component is set on the server
        // only.
        if (level.isClientSide) return InteractionResult.sidedSuccess(true);

        // The old selection is kept so that corners dropped by the change of dimension can be
        // named below.
        ConfiguratorSelection before = selection(stack);
        ConfiguratorSelection next = second
                ? before.withSecond(pos, level.dimension())
                : before.withFirst(pos, level.dimension());
        stack.set(JPPDataComponents.CONFIGURATOR_SELECTION.get(), next);
        JppChat.tell(
                player,
                Component.translatable(
                        second
                                ? "justplatformplacer.chat.region.second_point_set"
                                : "justplatformplacer.chat.region.first_point_set",
                        pos.toShortString()));
        // Corners of the old selection that droppedCorners reports for the current dimension are
        // listed together, followed by the current dimension's id.
        List<BlockPos> gone = ConfiguratorSelection.droppedCorners(before, level.dimension());
        if (!gone.isEmpty()) {
            JppChat.tell(
                    player,
                    Component.translatable(
                            "justplatformplacer.chat.region.other_dimension",
                            nameCells(gone),
                            level.dimension().location().toString()));
        }
        // Checks run only once both corners are set, in order: the rules, then a mimic inside the
        // box, then a block entity inside it. Only the first refusal found is told. Nothing is
        // captured here; the messages only warn ahead of a hand-over.
        if (next.complete()) {
            Optional<Component> refusal =
                    JPPRules.selectionFailure(next.firstPos(), next.secondPos());
            refusal.ifPresent(error -> JppChat.tell(player, error));
            if (refusal.isEmpty()) {
                // The box is bounded by this level's build heights.
                RegionBox box = RegionCapture.normalizedBox(
                        next.firstPos(),
                        next.secondPos(),
                        level.getMinBuildHeight(),
                        level.getMaxBuildHeight());
                Optional<BlockPos> mimic = MimicCopyRule.firstMimic(level, box);
                if (mimic.isPresent()) {
                    JppChat.tell(
                            player,
                            MimicCopyRule.refusal(level.getBlockState(mimic.get())));
                } else {
                    Optional<BlockPos> stuck = BlockEntityRule.firstBlockEntity(level, box);
                    if (stuck.isPresent()) {
                        JppChat.tell(
                                player,
                                BlockEntityRule.refusal(level, stuck.get()));
                    }
                }
            }
        }
        // sidedSuccess(false) gives CONSUME on the server.
        return InteractionResult.sidedSuccess(false);
    }

    /** Adds the clicked block as a binding candidate (kind per the installed source); FAIL on a repeat. */
    private static InteractionResult addCandidate(Level level, Player player, ItemStack stack, BlockPos pos) {
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Reads whichever source is installed at call time. The default VANILLA source accepts
        // only blocks whose block entity is a Container.
        Optional<BindingCandidateSource.Candidate> candidate =
                BindingCandidateSource.Holder.get().candidate(level, pos);
        if (candidate.isEmpty()) {
            JppChat.tell(
                    player,
                    Component.translatable(
                            "justplatformplacer.chat.binding.not_a_source",
                            level.getBlockState(pos).getBlock().getName()));
            // The player is told the clicked block's name before FAIL is returned.
            return InteractionResult.FAIL;
        }

        BindingCandidateSource.Candidate picked = candidate.get();
        // A repeat means the same position and dimension; kind is ignored. A repeat returns FAIL
        // with no message.
        if (containsCandidate(stack, picked)) return InteractionResult.FAIL;

        // The stored list may be immutable (bindings() defaults to List.of), so a copy is extended
        // and stored as a new value.
        List<BindingCandidateSource.Candidate> next = new ArrayList<>(bindings(stack));
        next.add(picked);
        stack.set(JPPDataComponents.CONFIGURATOR_BINDINGS.get(), next);
        JppChat.tell(
                player,
                Component.translatable("justplatformplacer.chat.binding.bound", pos.toShortString()));
        return InteractionResult.SUCCESS;
    }

    /**
     * Hands the held copy (COPY mode with both corners set) and the bindings over to the placer at
     * {@code pos}. Passes when there is nothing to hand over and fails without changing the placer
     * when the resulting region preview would be too big. Bindings without a dimension are skipped
     * and reported; once applied, the bindings are cleared from the stack.
     */
    private static InteractionResult pushIntoPlacer(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        // A placer block without a PlatformPlacerBlockEntity passes.
        if (!(level.getBlockEntity(pos) instanceof PlatformPlacerBlockEntity placer)) return InteractionResult.PASS;

        ConfiguratorSelection selection = selection(stack);
        List<BindingCandidateSource.Candidate> candidates = bindings(stack);
        // A region is handed over only in COPY mode with both corners set. A complete selection on
        // a CONNECT-mode stack is not handed over, but its bindings still are.
        boolean copying = mode(stack) == ConfiguratorMode.COPY && selection.complete();
        if (!copying && candidates.isEmpty()) return InteractionResult.PASS;

        // On the client nothing is changed, and the method falls through to a SUCCESS result.
        if (!level.isClientSide) {
            // The new state starts as the placer's current state. It is only written back after
            // the size check below passes.
            PlacerState next = placer.state();
            if (copying) {
                // A rule refusal drops the region part only; the bindings are still applied after
                // it.
                Optional<Component> refusedByRule =
                        JPPRules.selectionFailure(selection.firstPos(), selection.secondPos());
                if (refusedByRule.isPresent()) {
                    if (player != null) {
                        JppChat.tell(player, refusedByRule.get());
                    }
                } else {
                    next = copyInto(next, level, player, selection);
                }
            }
            List<BlockPos> skipped = new ArrayList<>();
            for (BindingCandidateSource.Candidate candidate : candidates) {
                // Bindings without a dimension cannot be placed, so their positions are collected
                // and reported after the state is applied.
                if (candidate.dimension().isEmpty()) {
                    skipped.add(candidate.pos());
                    continue;
                }
                // withBinding throws IllegalArgumentException when the kind does not resolve. That
                // row is logged and skipped, and the loop goes on with the rest.
                try {
                    next = next.withBinding(candidate.pos(), candidate.dimension().get(), candidate.kind());
                } catch (IllegalArgumentException notAKind) {
                    JustPlatformPlacer.LOGGER.warn(
                            "JPP: refused one binding row at {} whose kind name resolves to nothing ({}) - the rest of the hand-over was applied",
                            candidate.pos().toShortString(),
                            candidate.kind());
                }
            }
            // The size covers the whole resulting state. When it is too big, FAIL is returned
            // before replaceState, so the placer and the stack's bindings are left untouched.
            int bytes = JppPayloads.regionPayloadBytes(next, level.registryAccess());
            if (JPPRules.previewTooBig(bytes)) {
                if (player != null) {
                    JppChat.tell(player, JPPRules.regionPreviewTooBig(bytes));
                }
                return InteractionResult.FAIL;
            }
            placer.replaceState(next);
            // Bindings are cleared only if there were any. The mode and the selection stay on the
            // stack.
            if (!candidates.isEmpty()) {
                stack.remove(JPPDataComponents.CONFIGURATOR_BINDINGS.get());
            }
            if (!skipped.isEmpty() && player != null) {
                JppChat.tell(
                        player,
                        Component.translatable(
                                "justplatformplacer.chat.binding.no_dimension",
                                nameCells(skipped),
                                skipped.size()));
            }
        }
        // The result is SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** {@code next} with the selected region captured into it, or {@code next} unchanged after telling the player why not. */
    private static PlacerState copyInto(
            PlacerState next, Level level, @Nullable Player player, ConfiguratorSelection selection) {
        // deliverable() is false here, for example when the selection has no dimension. The player
        // is told both corners and the state is returned unchanged.
        if (!selection.deliverable()) {
            if (player != null) {
                JppChat.tell(
                        player,
                        Component.translatable(
                                "justplatformplacer.chat.region.no_dimension",
                                selection.firstPos().toShortString(),
                                selection.secondPos().toShortString()));
            }
            return next;
        }
        // getLevel returns null when the selection's dimension key has no level on this server.
        ServerLevel source =
                level.getServer().getLevel(selection.dimension().get());
        if (source == null) {
            // The selection's dimension has no level on this server.
            if (player != null) {
                JppChat.tell(
                        player,
                        Component.translatable(
                                "justplatformplacer.chat.region.unloaded",
                                selection.dimension().get().location().toString()));
            }
            return next;
        }
        // The box uses the source level's build heights, which may differ from the clicked
        // level's.
        RegionBox box = RegionCapture.normalizedBox(
                selection.firstPos(), selection.secondPos(), source.getMinBuildHeight(), source.getMaxBuildHeight());
        try {
            // capture can throw one of three refusal exceptions. Each is caught and reported, and
            // the state is returned without a region.
            return next.withRegion(RegionCapture.capture(source, box));
        } catch (FluidRule.FluidInRegionException refused) {
            // Look up the first fluid again to name it in the refusal.
            FluidRule.firstFluid(source, box)
                    .ifPresent(found -> {
                        if (player != null) {
                            JppChat.tell(
                                    player,
                                    FluidRule.refusal(source, found));
                        }
                    });
        } catch (BlockEntityRule.BlockEntityInRegionException refused) {
            BlockEntityRule.firstBlockEntity(source, box)
                    .ifPresent(found -> {
                        if (player != null) {
                            JppChat.tell(player, BlockEntityRule.refusal(source, found));
                        }
                    });
        } catch (MimicCopyRule.MimicInRegionException refused) {
            if (player != null) {
                // The mimic exception carries the refused state itself, so no second scan is
                // needed.
                JppChat.tell(player, MimicCopyRule.refusal(refused.state()));
            }
        }
        return next;
    }

    /**
     * Optional.equals is used on the dimension, so two bindings without a dimension at the same
     * position count as a repeat.
     */
    private static boolean containsCandidate(ItemStack stack, BindingCandidateSource.Candidate picked) {
        return bindings(stack).stream()
                .anyMatch(existing -> existing.pos().equals(picked.pos())
                        && existing.dimension().equals(picked.dimension()));
    }

    /**
     * Joins the short positions with " / ". For example, (1,2,3) and (4,5,6) give "1, 2, 3 / 4, 5,
     * 6".
     */
    private static String nameCells(List<BlockPos> cells) {
        return String.join(" / ", cells.stream().map(Vec3i::toShortString).toList());
    }

    /**
     * Builds the gray translated key, then ": ", then the value. The value keeps its own style,
     * such as the gold mode name.
     */
    private static Component label(String key, Component value) {
        return Component.translatable(key)
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(": "))
                .append(value);
    }

    /**
     * An unset first corner shows as "-". Only the dimension's path is shown, so a full selection
     * reads like "1, 64, 2 -> 5, 70, 9 @ overworld".
     */
    private static Component describe(ConfiguratorSelection selection) {
        MutableComponent text = Component.literal(
                selection.first().map(Vec3i::toShortString).orElse("-"));
        selection.second().ifPresent(pos -> text.append(Component.literal(" -> " + pos.toShortString())));
        selection.dimension().ifPresent(dim -> text.append(Component.literal(" @ " + dim.location().getPath())));
        return text.withStyle(ChatFormatting.GOLD);
    }

    /**
     * Returns the stored mode, or COPY when the stack has none.
     */
    public static ConfiguratorMode mode(ItemStack stack) {
        return Objects.requireNonNullElse(
                stack.get(JPPDataComponents.CONFIGURATOR_MODE.get()), ConfiguratorMode.COPY);
    }

    /**
     * Returns the stored selection, or ConfiguratorSelection.EMPTY when the stack has none.
     */
    public static ConfiguratorSelection selection(ItemStack stack) {
        return Objects.requireNonNullElseGet(
                stack.get(JPPDataComponents.CONFIGURATOR_SELECTION.get()), () -> ConfiguratorSelection.EMPTY);
    }

    /**
     * An absent component yields an immutable empty list, which callers must copy before adding to
     * it.
     */
    public static List<BindingCandidateSource.Candidate> bindings(ItemStack stack) {
        return Objects.requireNonNullElseGet(stack.get(JPPDataComponents.CONFIGURATOR_BINDINGS.get()), List::of);
    }
}
