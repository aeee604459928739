package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's music methods. Tables: music_artists {id, name, genres[], blur, photo[{width, url}]},
 * music_tracks {id, artist_id, title}. A track's audio is at &lt;stand-in&gt;/audio/&lt;id&gt;.mp3 (no audio is served:
 * under Robolectric the player's MediaPlayer is shadowed).
 */
class MusicMethods {
    static void register(ApiStandIn s) {
        s.methods.put("audio.getArtistSections", c -> {
            JSONObject artist = s.find("music_artists", "id", c.str("artist_id"));
            if (artist == null) throw new ApiStandIn.Fail(100, "Artist not found");
            JSONArray tracks = new JSONArray();
            for (JSONObject t : s.rows("music_tracks"))
                if (t.get("artist_id").equals(artist.get("id"))) tracks.put(new JSONObject(t.toString()).put("url", s.url() + "audio/" + t.get("id") + ".mp3"));
            return new JSONArray().put(new JSONObject().put("type", "artist").put("artist", artist).put("tracks", tracks));
        });
    }
}
