// Stands in for the app's REST server: makes the PNG images and the MBTiles tile sets that the stand-in serves.
package com.belvofen.fulcrum.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import org.sqlite.JDBC;

/** PNG drawing, image scaling and MBTiles files (SQLite, tiles in TMS rows, UTFGrid interactivity). */
final class Tiles {
    static final double WORLD = 20037508.342789244; // half the width of the Web Mercator world in metres

    private Tiles() {
    }

    /** A square PNG: a solid colour picked from the seed text, a darker border and a light disc in the middle. */
    static byte[] png(int size, String seed) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        g.setColor(colour);
        g.fillRect(0, 0, size, size);
        g.setColor(colour.darker());
        g.drawRect(0, 0, size - 1, size - 1);
        g.setColor(new Color(255, 255, 255, 160));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        return write(image);
    }

    /** Decodes an image and writes it again as a PNG no larger than max pixels on its longer side; null if it is no image. */
    static byte[] scaled(byte[] data, int max) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (source == null) {
            return null;
        }
        double factor = Math.min(1.0, (double) max / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int h = Math.max(1, (int) Math.round(source.getHeight() * factor));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        return write(image);
    }

    private static byte[] write(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes an MBTiles file holding one tile per x/y for zoom levels 0..maxZoom, each with a UTFGrid naming it. */
    static void create(File file, String name, int maxZoom) throws SQLException, IOException {
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties())) {
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                st.execute("CREATE TABLE metadata (name TEXT, value TEXT)");
                st.execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
                st.execute("CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row)");
                st.execute("CREATE TABLE grids (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, grid BLOB)");
                st.execute("CREATE TABLE grid_data (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, key_name TEXT, key_json TEXT)");
            }
            String[][] metadata = {{"name", name}, {"type", "baselayer"}, {"version", "1"}, {"format", "png"},
                    {"description", name + " (zoom 0-" + maxZoom + ")"}, {"bounds", "-180,-85.0511,180,85.0511"},
                    {"minzoom", "0"}, {"maxzoom", String.valueOf(maxZoom)},
                    {"template", "{{#__teaser__}}{{name}}{{/__teaser__}}{{#__full__}}{{name}}: zoom {{zoom}}{{/__full__}}"}};
            try (PreparedStatement meta = c.prepareStatement("INSERT INTO metadata VALUES (?, ?)");
                 PreparedStatement tile = c.prepareStatement("INSERT INTO tiles VALUES (?, ?, ?, ?)");
                 PreparedStatement grid = c.prepareStatement("INSERT INTO grids VALUES (?, ?, ?, ?)");
                 PreparedStatement data = c.prepareStatement("INSERT INTO grid_data VALUES (?, ?, ?, ?, ?)")) {
                for (String[] pair : metadata) {
                    meta.setString(1, pair[0]);
                    meta.setString(2, pair[1]);
                    meta.executeUpdate();
                }
                for (int z = 0; z <= maxZoom; z++) {
                    for (int x = 0; x < (1 << z); x++) {
                        for (int y = 0; y < (1 << z); y++) {
                            int row = (1 << z) - 1 - y;
                            String key = z + "/" + x + "/" + y;
                            insert(tile, z, x, row, png(256, name + key));
                            insert(grid, z, x, row, deflate(utfGrid(key)));
                            insert(data, z, x, row, key, "{\"name\":\"" + name + " " + key + "\",\"zoom\":" + z + "}");
                        }
                    }
                }
            }
            c.commit();
        }
    }

    /** A 64 x 64 UTFGrid whose every cell holds key 1 (code 33, '!'). */
    private static String utfGrid(String key) {
        StringBuilder rows = new StringBuilder();
        String row = "\"" + "!".repeat(64) + "\"";
        for (int i = 0; i < 64; i++) {
            rows.append(i == 0 ? "" : ",").append(row);
        }
        return "{\"grid\":[" + rows + "],\"keys\":[\"\",\"" + key + "\"]}";
    }

    private static byte[] deflate(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater())) {
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void insert(PreparedStatement st, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
        }
        st.executeUpdate();
    }

    /** Reads one tile (x and y counted from the top-left, as XYZ URLs do) from an MBTiles file; null when it holds none. */
    static byte[] tile(File file, int z, int x, int y) throws SQLException {
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
             PreparedStatement st = c.prepareStatement(
                     "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            st.setInt(1, z);
            st.setInt(2, x);
            st.setInt(3, (1 << z) - 1 - y);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }

    /**
     * The XYZ tile a WMS GetMap box in EPSG:3857 covers, as {z, x, y}; null when the box is not one tile.
     * For example the box -20037508,-20037508,20037508,20037508 is tile 0/0/0.
     */
    static int[] tileOf(double minX, double minY, double maxX, double maxY) {
        double width = maxX - minX;
        if (width <= 0 || Math.abs((maxY - minY) - width) > width * 1e-6) {
            return null;
        }
        double zoom = Math.log(2 * WORLD / width) / Math.log(2);
        int z = (int) Math.round(zoom);
        if (Math.abs(zoom - z) > 1e-6 || z < 0 || z > 30) {
            return null;
        }
        int x = (int) Math.round((minX + WORLD) / width);
        int y = (int) Math.round((WORLD - maxY) / width);
        return new int[] {z, x, y};
    }
}
