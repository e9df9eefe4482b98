package dev.solrivia.nuLLStar.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** When each player last changed their effect, kept in memory only. */
public final class CooldownManager {

    private final Map<UUID, Long> marks = new ConcurrentHashMap<>();

    /** Starts the player's cooldown now. */
    public void mark(UUID uuid) {
        marks.put(uuid, System.currentTimeMillis());
    }

    /** Whole seconds left of a cooldown of the given length, rounded up; 0 when never marked or over. */
    public long remaining(UUID uuid, long seconds) {
        Long markedAt = marks.get(uuid);
        if (markedAt == null) {
            return 0;
        }
        long leftMillis = markedAt + seconds * 1000 - System.currentTimeMillis();
        return leftMillis <= 0 ? 0 : (leftMillis + 999) / 1000;
    }
}
