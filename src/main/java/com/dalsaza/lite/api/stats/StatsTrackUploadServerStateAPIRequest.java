package com.dalsaza.lite.api.stats;

import com.vk.api.base.ApiRequest;

import java.util.Locale;

/** Reports how an upload server did in one upload (stats.trackUploadServerState). */
public class StatsTrackUploadServerStateAPIRequest extends ApiRequest<Object> {
    public enum State { SUCCESS, BAD_SERVER, BAD_RESPONSE, TIMEOUT, NO_NETWORK, UNKNOWN }

    public static class RequestBuilder {
        public String name, uploadUrl, fileName, responseBody;
        public long fileSize;
        public State state;
        public int httpCode;
    }

    public StatsTrackUploadServerStateAPIRequest(RequestBuilder b) {
        super("stats.trackUploadServerState");
        // The size goes as a string so the long is kept whole. Locale.US turns BAD_SERVER into
        // bad_server on any device locale. b.state must be set.
        param("name", b.name).param("upload_url", b.uploadUrl).param("file_size", String.valueOf(b.fileSize))
                .param("file_name", b.fileName).param("state", b.state.name().toLowerCase(Locale.US))
                .param("http_code", b.httpCode).param("response", b.responseBody);
    }

    /** Sends the report in the background; its answer is not needed. */
    public void send() {
        exec();
    }
}
