package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.config.JPPConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Реестр серверных {@link PlacementSession}, по одной на позицию плейсера.
 * {@link #start} регистрирует сессию, {@link #tick} продвигает её, {@link #stop} отменяет;
 * при выгрузке уровня ({@link #unloaded(LevelEvent.Unload)}) и остановке сервера
 * ({@link #stopping(ServerStoppingEvent)}) оставшиеся сессии освобождаются.
 *
 * <p>Ключ — пара {@code (уровень, BlockPos)}, а не объект хоста.
 */
@EventBusSubscriber(modid = "justplatformplacer")
public final class PlacerTicks {

    /**
     * Holds at most one session per (level, position) pair. start refuses to add a second one, so
     * a position is reused only after stop, tick or an event has removed its session.
     */
    private static final Map<SessionLocation, PlacementSession<BlockPos, BlockState>> ACTIVE = new HashMap<>();

    private PlacerTicks() {
    }

    /**
     * Продвигает сессию, зарегистрированную для {@code pos} (если есть), в пределах бюджета
     * блоков и времени на один тик.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PlacerHost host) {
        // Cheap early exit for every placer tick while no session is running anywhere.
        if (ACTIVE.isEmpty()) {
            return;
        }
        SessionLocation key = key(level, pos);
        var session = ACTIVE.get(key);
        if (session == null) {
            return;
        }
        // Хост удалён или уровень не серверный — сессию бросаем.
        if (host.isRemoved() || !(level instanceof ServerLevel server)) {
            // The entry is removed before release, so the map never holds a released session.
            ACTIVE.remove(key);
            session.release();
            JustPlatformPlacer.LOGGER.warn("Placement at {} was interrupted: the placer is gone", key);
            return;
        }

        // Бюджет времени на тик из конфига, в миллисекундах.
        long tickStart = System.nanoTime();
        // The config value is in milliseconds and System.nanoTime counts nanoseconds. For example,
        // 5 ms becomes 5_000_000 ns.
        long tickBudget = JPPConfig.CLEAR_MILLIS_PER_TICK.get() * 1_000_000L;
        try {
            // The deadline is passed as a supplier, so the session can stop partway through a tick
            // once the wall-clock budget is spent, even if block budget is left.
            session.tick(budgetPerTick(), () -> System.nanoTime() - tickStart < tickBudget);
        } catch (RuntimeException crash) {
            // A crash marks the session failed instead of propagating into the level tick. Whether
            // the session is then removed below depends on isFinished.
            JustPlatformPlacer.LOGGER.error("Placement failed at {}", key, crash);
            session.fail(crash.toString());
        }

        // Детальный прогресс публикуется раз в 10 тиков; завершённое состояние уходит сразу.
        if (server.getGameTime() % 10L == 0L || session.isFinished()) {
            host.publishWork(session.workProgress());
        }

        // Unlike the detail above, the summary progress is mirrored on every tick.
        host.setProgress(session.progress());

        if (session.isFinished()) {
            // Progress is published before removal, so the host has already received the final
            // state.
            ACTIVE.remove(key);
            session.release();
            reportFinished(server, key, session);
        }
    }

    /**
     * Тикер для блок-энтити; тикает только те, что реализуют {@link PlacerHost}.
     */
    public static <T extends BlockEntity> BlockEntityTicker<T> ticker() {
        // The method is generic, so one method reference serves any block entity type. Block
        // entities that are not hosts are skipped in tickErased.
        return PlacerTicks::tickErased;
    }

    private static void tickErased(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (blockEntity instanceof PlacerHost host) {
            tick(level, pos, state, host);
        }
    }

    /**
     * Регистрирует {@code session} для {@code host}. Ложь, если нет уровня, это клиент,
     * хост удалён или сессия на этой позиции уже запущена.
     */
    public static boolean start(PlacerHost host, PlacementSession<BlockPos, BlockState> session) {
        Objects.requireNonNull(host, "host");
        Objects.requireNonNull(session, "session");
        Level level = host.getLevel();
        // Sessions are registered only for live hosts on a non-client level.
        if (level == null || level.isClientSide || host.isRemoved()) {
            return false;
        }
        SessionLocation key = key(level, host.getBlockPos());
        // A running session is never replaced; the caller must stop it first.
        if (ACTIVE.containsKey(key)) {
            return false;
        }
        ACTIVE.put(key, session);
        return true;
    }

    /**
     * Безусловно отбрасывает любую сессию для {@code host}. Тикер не находит ничего, так что
     * {@link #tick} становится no-op.
     */
    public static void stop(PlacerHost host) {
        Level level = host.getLevel();
        if (level != null) {
            stop(level, host.getBlockPos());
        }
    }

    /**
     * {@link #stop(PlacerHost)} для случая, когда хоста под рукой нет.
     */
    public static void stop(Level level, BlockPos pos) {
        // Does nothing when no session is registered at this position.
        var session = ACTIVE.remove(key(level, pos));
        if (session != null) {
            session.release();
        }
    }

    /**
     * Есть ли активная сессия для {@code pos} на уровне.
     *
     * @return активна ли сессия для позиции
     */
    public static boolean isRunning(@Nullable Level level, BlockPos pos) {
        return level != null && ACTIVE.containsKey(key(level, pos));
    }

    /**
     * Текущее число активных сессий.
     *
     * @return количество активных сессий
     */
    public static int activeCount() {
        return ACTIVE.size();
    }

    /**
     * Бюджет блоков сессии на один тик, из конфига.
     */
    public static int budgetPerTick() {
        return JPPConfig.BLOCKS_PER_TICK.get();
    }

    /**
     * Пишет в лог, если сессия остановилась из-за нехватки предметов.
     */
    private static void reportFinished(ServerLevel level, SessionLocation key,
                                       PlacementSession<BlockPos, BlockState> session) {
        // Only a stall for missing items is logged. Every other finish is silent here.
        if (session.status() == PlacementSession.Status.STALLED_NO_ITEMS) {
            JustPlatformPlacer.LOGGER.warn("Placement at {} stopped short: {}", key,
                    session.describeShortage());
        }
    }


    /**
     * Ключ реестра: уровень и неизменяемая позиция.
     */
    private record SessionLocation(Level level, BlockPos pos) {
    }

    private static SessionLocation key(Level level, BlockPos pos) {
        // immutable() keeps a mutable BlockPos from changing the key after insertion, which would
        // make the entry impossible to find.
        return new SessionLocation(level, pos.immutable());
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        // Compared by reference: only sessions on the level being unloaded are released.
        ACTIVE.entrySet().removeIf(entry -> {
            if (entry.getKey().level() != event.getLevel()) {
                return false;
            }
            entry.getValue().release();
            return true;
        });
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        ACTIVE.entrySet().removeIf(entry -> {
            Level level = entry.getKey().level();
            // Only sessions on a ServerLevel of the stopping server are released. Any other entry
            // stays in the map.
            if (!(level instanceof ServerLevel server) || server.getServer() != event.getServer()) {
                return false;
            }
            entry.getValue().release();
            return true;
        });
    }

}
