package dev.melnerel.jpp.execution;

/**
 * Состояние работы плейсера для GUI.
 *
 * @param done         выполнено в текущей фазе
 * @param total        всего в текущей фазе
 * @param chunksDone   обработанных чанков
 * @param chunksTotal  чанков всего
 * @param chunkX       x текущего чанка
 * @param chunkZ       z текущего чанка
 * @param state        одна из констант ниже
 */
public record WorkProgress(long done, long total,
                           long chunksDone, long chunksTotal,
                           int chunkX, int chunkZ, int state) {

    /**
     * These are the codes for the state component.
     */
    public static final int IDLE = 0;
    public static final int WAITING = 1;
    public static final int CHECKING = 2;
    public static final int CLEARING = 3;
    public static final int PLACING = 4;
    public static final int SHORTAGE = 5;
    public static final int FAILED = 6;

    /**
     * A shared empty value: state IDLE with every counter and chunk coordinate at zero.
     */
    public static final WorkProgress IDLE_VALUE = new WorkProgress(0L, 0L, 0L, 0L, 0, 0, IDLE);
}
