package com.vk.upload.base;

/** The upload server answered with an HTTP error. */
public class BadUploadServerException extends UploadException {
    public BadUploadServerException(String message, String responseBody) {
        // Keeps the body, so shouldReport is true whenever one is given.
        super(message, responseBody, null);
    }
}
