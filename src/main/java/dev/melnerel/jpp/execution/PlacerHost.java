package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.blockentity.PlacementProgress;
import dev.melnerel.jpp.blockentity.PlacerState;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Всё, что {@link PlacerTicks} нужно от хоста сессии размещения.
 */
public interface PlacerHost {

    /**
     * Уровень хоста; {@code null}, если его нет.
     */
    @Nullable Level getLevel();

    /**
     * Combined with the level, this position is the key under which PlacerTicks stores the
     * session. PlacerTicks stores an immutable copy of it.
     */
    BlockPos getBlockPos();

    /**
     * Хост удалён и больше не должен тикать.
     */
    boolean isRemoved();

    PlacerState state();

    PlacementProgress progress();

    /**
     * Зеркалит прогресс сессии на хосте.
     */
    void setProgress(PlacementProgress progress);

    /**
     * Детальное состояние работы для UI. По умолчанию ничего не делает.
     */
    default void publishWork(WorkProgress work) {
    }

    /**
     * Серверный {@link ServerLevel} или {@code null}, если уровня нет или он не серверный.
     */
    default @Nullable ServerLevel serverLevel() {
        Level level = getLevel();
        // Returns null on a client level as well as when there is no level at all.
        return level instanceof ServerLevel serverLevel ? serverLevel : null;
    }
}
