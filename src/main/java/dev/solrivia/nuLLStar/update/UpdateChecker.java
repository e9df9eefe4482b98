package dev.solrivia.nuLLStar.update;

import dev.solrivia.nuLLStar.NuLLStar;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks update-checker.url for the latest version, a plain-text body such as {@code 1.2.0}, and keeps
 * it when it is newer than the running one so JoinListener can tell admins.
 */
public final class UpdateChecker {

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private final NuLLStar plugin;
    // Written by the async check and read on the server thread.
    private volatile String latest;

    public UpdateChecker(NuLLStar plugin) {
        this.plugin = plugin;
    }

    /** Starts the check off the server thread when update-checker.enabled is true. */
    public void check() {
        if (!plugin.getConfig().getBoolean("update-checker.enabled", false)) {
            return;
        }
        String url = plugin.getConfig().getString("update-checker.url", "");
        String current = plugin.getPluginMeta().getVersion();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                Matcher found = VERSION.matcher(response.body());
                if (response.statusCode() != 200 || !found.find()) {
                    throw new IOException("HTTP " + response.statusCode() + " without a version");
                }
                if (compare(found.group(), current) > 0) {
                    latest = found.group();
                    plugin.getLogger().info("[NuLLStar] A new version is available: " + latest
                            + " (running " + current + ").");
                }
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().warning("[NuLLStar] Could not check for updates: " + e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Dot-separated numbers compared as numbers, a missing part counting as 0 (1.10 > 1.9, 1.2 = 1.2.0). */
    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(number(left, i), number(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The leading digits of part i, so "0-SNAPSHOT" counts as 0. */
    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** The newer version found, or null when none is known. */
    public String latestVersion() {
        return latest;
    }

    public String downloadUrl() {
        return plugin.getConfig().getString("update-checker.download-url", "");
    }
}
