package dev.solrivia.nuLLStar.util;

/** Short durations such as "1h 2m", "1m 5s" or "45s" for cooldown messages. */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        StringBuilder out = new StringBuilder();
        if (hours > 0) {
            out.append(hours).append("h ");
        }
        if (minutes > 0) {
            out.append(minutes).append("m ");
        }
        // Seconds are shown when there are some, or when nothing else is, so 0 reads "0s".
        if (rest > 0 || out.length() == 0) {
            out.append(rest).append("s");
        }
        return out.toString().trim();
    }
}
