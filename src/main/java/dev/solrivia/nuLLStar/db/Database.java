package dev.solrivia.nuLLStar.db;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Thin JDBC layer storing one row per player: their selected effect and whether
 * that selection is forced.
 * <p>
 * SQLite works out of the box with no setup. MySQL connects to an existing
 * server defined in config.yml.
 * </p>
 */
public final class Database {

    private HikariDataSource dataSource;
    private String table;
    private boolean sqlite;

    /** Connects to the configured backend and makes sure the table exists. */
    public void init(File dataFolder, ConfigurationSection cfg) throws SQLException {
        // Any type other than MYSQL, in any case, selects SQLite. For example, "mysql" gives
        // MySQL, while a typo such as "mysq" silently falls back to SQLite.
        String type = cfg.getString("type", "SQLITE").toUpperCase(Locale.ROOT);
        this.sqlite = !type.equals("MYSQL");
        // With the default prefix the table is named nstar_players. Every query builds its SQL
        // from this name.
        this.table = cfg.getString("table-prefix", "nstar_") + "players";

        HikariConfig hc = new HikariConfig();
        hc.setPoolName("NuLLStar-Pool");
        // A caller waits at most 8000 ms (8 s) for a pooled connection before getConnection()
        // throws.
        hc.setConnectionTimeout(8000L);

        if (sqlite) {
            // The folder is only created when missing. If that fails, init() aborts before any
            // pool exists, so dataSource stays null and isReady() stays false.
            if (!dataFolder.exists() && !dataFolder.mkdirs()) {
                throw new SQLException("Could not create plugin data folder for SQLite.");
            }
            File file = new File(dataFolder, "data.db");
            hc.setDriverClassName("org.sqlite.JDBC");
            hc.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
            hc.setMaximumPoolSize(1); // SQLite allows only a single writer.
        } else {
            ConfigurationSection mysql = cfg.getConfigurationSection("mysql");
            if (mysql == null) throw new SQLException("Missing storage.mysql section in config.yml.");
            String host = mysql.getString("host", "localhost");
            int port = mysql.getInt("port", 3306);
            String database = mysql.getString("database", "nullstar");
            boolean ssl = mysql.getBoolean("use-ssl", false);
            hc.setDriverClassName("com.mysql.cj.jdbc.Driver");
            hc.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database
                    + "?useSSL=" + ssl + "&allowPublicKeyRetrieval=true&characterEncoding=utf8");
            hc.setUsername(mysql.getString("username", "root"));
            hc.setPassword(mysql.getString("password", ""));
            // A pool-size of 0 or below is raised to 1.
            hc.setMaximumPoolSize(Math.max(1, mysql.getInt("pool-size", 10)));
            hc.setMinimumIdle(1);
            ConfigurationSection props = mysql.getConfigurationSection("properties");
            if (props != null) {
                for (Map.Entry<String, Object> e : props.getValues(false).entrySet()) {
                    // Values are passed as strings, so a YAML true or 250 reaches the driver as
                    // "true" or "250".
                    hc.addDataSourceProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }

        // Register right away so close() can always clean up, even if the table
        // creation below throws and init() unwinds.
        this.dataSource = new HikariDataSource(hc);

        createTable();
    }

    public String type() {
        return sqlite ? "SQLite" : "MySQL";
    }

    private void createTable() throws SQLException {
        // Both column types hold the 0/1 that setEffect() writes. This must stay in step with the
        // type used in migrateForcedColumn().
        String forced = sqlite ? "INTEGER" : "TINYINT";
        String sql = "CREATE TABLE IF NOT EXISTS " + table
                + " (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                + "effect VARCHAR(64) NOT NULL, "
                + "forced " + forced + " NOT NULL DEFAULT 0)";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement st = conn.prepareStatement(sql)) {
            st.execute();
        }
        // This runs after CREATE, so on a freshly created table the ALTER always fails on the
        // existing column and is ignored.
        migrateForcedColumn();
    }

    /**
     * Tables created without the {@code forced} column get it added, keeping
     * existing selections intact. The check is done by attempting the ALTER: if
     * the column already exists the statement fails and we quietly ignore it,
     * which works the same on SQLite and MySQL.
     */
    private void migrateForcedColumn() {
        String forced = sqlite ? "INTEGER" : "TINYINT";
        String alter = "ALTER TABLE " + table + " ADD COLUMN forced " + forced + " NOT NULL DEFAULT 0";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement st = conn.prepareStatement(alter)) {
            st.execute();
        } catch (SQLException ignored) {
            // Column already present - nothing to do.
        }
    }

    // ------------------------------------------------------------- queries

    /** Returns the player's stored selection (effect id + forced flag), if any. */
    public Optional<SelectedEffect> getEffect(UUID uuid) throws SQLException {
        String sql = "SELECT effect, forced FROM " + table + " WHERE uuid = ?";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement st = conn.prepareStatement(sql)) {
            // The UUID is stored in its 36-character canonical form, which matches the VARCHAR(36)
            // key.
            st.setString(1, uuid.toString());
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    String effect = rs.getString("effect");
                    // A null effect counts as no selection rather than producing a record with a
                    // null id.
                    if (effect == null) return Optional.empty();
                    // JDBC getBoolean maps 0 to false and any other number to true.
                    return Optional.of(new SelectedEffect(effect, rs.getBoolean("forced")));
                }
            }
        }
        return Optional.empty();
    }

    /** Saves (or replaces) the player's selection and its forced state. */
    public void setEffect(UUID uuid, String effectId, boolean forced) throws SQLException {
        String sql;
        // Both forms rely on uuid being the primary key to detect the existing row and overwrite
        // it in one statement.
        if (sqlite) {
            sql = "INSERT INTO " + table + " (uuid, effect, forced) VALUES (?, ?, ?) "
                    + "ON CONFLICT(uuid) DO UPDATE SET effect = excluded.effect, forced = excluded.forced";
        } else {
            sql = "INSERT INTO " + table + " (uuid, effect, forced) VALUES (?, ?, ?) "
                    + "ON DUPLICATE KEY UPDATE effect = VALUES(effect), forced = VALUES(forced)";
        }
        try (Connection conn = dataSource.getConnection();
             PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, uuid.toString());
            st.setString(2, effectId);
            // Written as 1/0 so the same value fits SQLite INTEGER and MySQL TINYINT.
            st.setInt(3, forced ? 1 : 0);
            st.executeUpdate();
        }
    }

    /** Removes the player's stored selection. */
    public void deleteEffect(UUID uuid) throws SQLException {
        String sql = "DELETE FROM " + table + " WHERE uuid = ?";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, uuid.toString());
            st.executeUpdate();
        }
    }

    /**
     * False before init(), after a failed init() that never built the pool, and after close().
     */
    public boolean isReady() {
        return dataSource != null && !dataSource.isClosed();
    }

    public void close() {
        // Repeated calls, or a call before init(), do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}
