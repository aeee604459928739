package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in's camera masks (tables mask_sections, masks, mask_models). /masks/&lt;full id or model_N&gt;.zip is
 * made of the row: "version" and 1 KB of data; only its first half while failing holds "masks.zip". The second half
 * waits for the lock of the row's table: a test holding it keeps that download half done.
 */
class MasksMethods {
    static void register(ApiStandIn s) {
        s.methods.put("masks.getCatalog", c -> {
            JSONArray catalog = new JSONArray();
            for (JSONObject section : s.rows("mask_sections")) {
                JSONArray masks = new JSONArray();
                for (JSONObject m : s.rows("masks")) if (m.optInt("section_id") == section.getInt("id")) masks.put(json(s, m));
                catalog.put(new JSONObject().put("section", new JSONObject(section.toString()).put("count", masks.length())).put("masks", masks));
            }
            return catalog;
        });
        s.methods.put("masks.getVoipCatalog", c -> {
            JSONArray masks = new JSONArray();
            for (JSONObject m : s.rows("masks")) if (m.optBoolean("voip")) masks.put(json(s, m));
            return masks;
        });
        s.methods.put("masks.getById", c -> new JSONArray().put(json(s, mask(s, c.str("mask_id")))));
        s.methods.put("masks.markAsViewed", c -> {
            mask(s, c.str("mask_id")).put("is_new", false);
            return 1;
        });
        s.methods.put("masks.getModel", c -> {
            JSONObject model = s.find("mask_models", "engine_version", c.str("engine_version"));
            if (model == null) throw new ApiStandIn.Fail(100, "No model for this engine");
            return new JSONObject().put("version", model.get("version")).put("url", s.url() + "masks/model_" + c.str("engine_version") + ".zip");
        });
        s.serve("/masks/", ex -> {
            String name = ex.getRequestURI().getPath().replaceAll("^/masks/|\\.zip$", "");
            boolean model = name.startsWith("model_");
            Object lock;
            byte[] zip;
            try {
                lock = s.table(model ? "mask_models" : "masks");
                zip = zip((model ? s.find("mask_models", "engine_version", name.substring(6)) : mask(s, name)).getInt("version"));
            } catch (Exception e) {
                throw new IOException(e);
            }
            int half = zip.length / 2;
            boolean cut = s.failing.contains("masks.zip");
            ex.sendResponseHeaders(200, cut ? half : zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip, 0, half);
                out.flush();
                synchronized (lock) {
                    if (!cut) out.write(zip, half, zip.length - half);
                }
            }
        });
    }

    private static JSONObject mask(ApiStandIn s, String fullId) throws Exception {
        for (JSONObject m : s.rows("masks")) if ((m.getInt("owner_id") + "_" + m.getInt("id")).equals(fullId)) return m;
        throw new ApiStandIn.Fail(100, "Mask not found");
    }

    private static JSONObject json(ApiStandIn s, JSONObject m) throws Exception {
        return new JSONObject(m.toString()).put("url", s.url() + "masks/" + m.getInt("owner_id") + "_" + m.getInt("id") + ".zip");
    }

    /**
     * The archive is stored without compression and holds only a "version" entry with the row's
     * number and 1024 zero bytes as effect/data.bin, not a working mask.
     */
    private static byte[] zip(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(String.valueOf(version).getBytes());
            zip.putNextEntry(new ZipEntry("effect/data.bin"));
            zip.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }
}
