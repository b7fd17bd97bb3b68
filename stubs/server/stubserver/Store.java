/*
 * Part of the stand-in forum server (see ForumServer): everything it knows, in memory. Tables of
 * rows (string keys to JSON values), seeded from forum-data.json; sessions and uploaded files.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Plain switches of the hosts not rebuilt (e.g. "paid"); only a test's own call changes them. */
    public final Map<String, Object> settings = new HashMap<String, Object>();

    /** Reads forum-data.json (stubs/server/stubserver/, or the file named by -Dstub.data). */
    @SuppressWarnings("unchecked")
    public static Store load() throws IOException {
        String path = System.getProperty("stub.data", "stubs/server/stubserver/forum-data.json");
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        Store store = new Store();
        Map<String, Object> data = (Map<String, Object>) Json.parse(text);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Object row : (List<Object>) e.getValue()) rows.add((Map<String, Object>) row);
                store.tables.put(e.getKey(), rows);
            } else if (e.getValue() instanceof Map) {
                store.settings.putAll((Map<String, Object>) e.getValue());
            }
        }
        store.seedPictures(text);
        return store;
    }

    /** Each "upload/seed-*.png" the data names is served as a small solid picture. */
    private void seedPictures(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("upload/seed-[\\w-]+\\.png").matcher(text);
        while (m.find()) {
            if (files.containsKey(m.group())) continue;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) img.setRGB(x, y, 0xE07B39);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(m.group(), out.toByteArray());
        }
    }

    /** A table's rows (made empty when it has none yet). */
    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals the value (numbers compared as numbers), or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(field), value)) return row;
        }
        return null;
    }

    /** Every row whose field equals the value. */
    public List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(field), value)) out.add(row);
        }
        return out;
    }

    public static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Adds a row with the next free "id" of its table and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> r : table(table)) {
            Object id = r.get("id");
            if (id instanceof Number) max = Math.max(max, ((Number) id).longValue());
        }
        row.put("id", max + 1);
        table(table).add(row);
        return row;
    }

    public static long num(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public static String text(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v == null ? "" : v.toString();
    }

    // ---- sessions

    public String openSession(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public void closeSession(String token) {
        sessions.remove(token);
    }

    public Map<String, Object> userByToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : find("users", "id", id);
    }

    // ---- uploaded files, served back under upload/

    /** Keeps the bytes and returns the path they are served at, e.g. "upload/3f2a.jpg". */
    public String putFile(byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String path = "upload/" + UUID.randomUUID().toString().replace("-", "")
                + (dot < 0 ? "" : fileName.substring(dot));
        files.put(path, data);
        return path;
    }

    public byte[] file(String path) {
        return files.get(path);
    }
}
