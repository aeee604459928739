package com.vk.upload.base;

/** A failed upload; responseBody is what the upload server answered, when it answered. */
public class UploadException extends Exception {
    public final String responseBody;

    public UploadException(String message) {
        // No body, so shouldReport is false for an exception made this way.
        this(message, null, null);
    }

    public UploadException(String message, String responseBody, Throwable cause) {
        super(message, cause);
        this.responseBody = responseBody;
    }

    /** Whether the upload server's state is reported: only when the server answered. */
    public boolean shouldReport() {
        return responseBody != null;
    }
}
