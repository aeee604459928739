package apistub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * The stand-in's chat photo upload. /upload/chat_photo?chat_id=N keeps the "file" part of a multipart POST in
 * uploads {id, chat_id, file_name, user_agent, data (base64)} and answers {"response": id} ({"error"} while failing
 * holds "upload"); GET /upload/id gives it back. A chat's photo is in its chat_settings (ImMethods). upload_stats
 * keeps the upload reports.
 */
class UploadMethods {
    private static final Pattern PART = Pattern.compile(
            "(?s)--(\\S+)\r\nContent-Disposition: form-data; name=\"file\"; filename=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n--\\1--\r\n");

    static void register(ApiStandIn s) {
        s.methods.put("photos.getChatUploadServer", c -> {
            ImMethods.chat(s, c, c.str("chat_id"));
            return new JSONObject().put("upload_url", s.url() + "upload/chat_photo?chat_id=" + c.str("chat_id"));
        });
        s.methods.put("messages.setChatPhoto", c -> {
            JSONObject file = s.find("uploads", "id", c.str("file"));
            if (file == null) throw new ApiStandIn.Fail(100, "Invalid file");
            return new JSONObject().put("chat", ImMethods.chat(s, c, file.getString("chat_id")).put("photo", s.url() + "upload/" + file.get("id")));
        });
        s.methods.put("stats.trackUploadServerState", c -> s.table("upload_stats").put(new JSONObject(c.params)).length());
        s.serve("/upload/", ex -> {
            byte[] out = upload(s, ex);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
    }

    private static byte[] upload(ApiStandIn s, HttpExchange ex) throws IOException {
        try {
            // One upload at a time; a test holds this lock to keep an upload in flight.
            synchronized (s.table("uploads")) {
                if (ex.getRequestMethod().equals("GET"))
                    return Base64.getDecoder().decode(s.find("uploads", "id", ex.getRequestURI().getPath().substring(8)).getString("data"));
                Matcher m = PART.matcher(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1));
                synchronized (s) {
                    if (s.failing.contains("upload") || !m.matches()) return "{\"error\": \"No file posted\"}".getBytes(ISO_8859_1);
                    int id = s.nextId("uploads");
                    s.table("uploads").put(new JSONObject().put("id", id).put("file_name", m.group(2))
                            .put("chat_id", ex.getRequestURI().getQuery().substring(8)).put("user_agent", ex.getRequestHeaders().getFirst("User-Agent"))
                            .put("data", Base64.getEncoder().encodeToString(m.group(3).getBytes(ISO_8859_1))));
                    return ("{\"response\": " + id + "}").getBytes(ISO_8859_1);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
