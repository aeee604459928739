/*
 * Uploads one local or content file to a given URL as a single multipart/form-data POST through
 * the shared OkHttp client, then reports the outcome to a stats request. uploadToUrl resolves the
 * path, checks the size, streams the file through FileRequestBody, classifies the result into a
 * state, sends stats unless the error says not to, and throws on any failure. Subclasses plug in
 * through empty hooks: getOverridePath, handleResponseBody, onRequestFinished,
 * onRequestFinishedWithSize and onRequestError. activeCall is shared with onFinished, which
 * cancels an upload still in flight.
 */
package com.dalsaza.lite.upload.tasks;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vk.api.base.ApiConfig;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.files.FileUtils;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;
import com.vk.instantjobs.PersistedArgs;
import com.vk.upload.base.BadUploadServerException;
import com.vk.upload.base.UploadException;
import com.dalsaza.lite.NetworkStateReceiver;
import com.dalsaza.lite.api.stats.StatsTrackUploadServerStateAPIRequest;
import com.dalsaza.lite.upload.UploadTask;
import com.dalsaza.lite.upload.UploadUtils;
import com.dalsaza.lite.utils.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public abstract class HTTPFileUploadTask<S extends Parcelable> extends UploadTask<S>
{
    /**
     * Persists the task's filePath under the key "file_name" after the parent's arguments.
     */
    public static abstract class FileArgsSaver<T extends HTTPFileUploadTask<?>> extends UploadTask.ArgsWriter<T>
    {

        @Override
        public void saveArgs(T task, PersistedArgs args)
        {
            super.saveArgs(task, args);
            args.putString("file_name", task.filePath);
        }
    }

    // Streams the file as a single multipart/form-data part
    private class FileRequestBody extends RequestBody
    {

        private final String path;
        private final String name;
        private final String field;
        private final String boundary;
        private long length;

        public MediaType contentType()
        {
            return MediaType.parse("multipart/form-data; boundary=" + boundary);
        }

        /**
         * The stream is reopened on each call, so the body can be written more than once; the
         * input source is closed even if copying fails.
         */
        public void writeTo(BufferedSink sink) throws IOException
        {
            sink.writeUtf8(head());
            InputStream in = AppContextHolder.context.getContentResolver().openInputStream(Uri.parse(path));
            if(in == null)
                throw new FileNotFoundException(path);
            Source source = Okio.source(in);
            try
            {
                sink.writeAll(source);
            }
            finally
            {
                source.close();
            }
            sink.writeUtf8(tail());
        }

        public long getLength()
        {
            return length;
        }

        /**
         * A negative file size returns -1, which OkHttp treats as an unknown length. Otherwise
         * e.g. a 1000-byte file, a 150-byte head and a 44-byte tail (the UUID boundary is 36
         * characters) give 1194, which is also cached in length.
         */
        public long contentLength()
        {
            long size = getFileSize(Uri.parse(path));
            if(size < 0L)
                return -1L;
            length = ByteString.encodeUtf8(head()).size() + size + ByteString.encodeUtf8(tail()).size();
            return length;
        }

        private String head()
        {
            // Part header ends with a blank line (CRLF CRLF) so the file bytes follow directly.
            return "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
        }

        private String tail()
        {
            return "\r\n--" + boundary + "--\r\n";
        }

        public FileRequestBody(String path, String field)
        {
            length = -1L;
            this.path = path;
            name = resolveFileName(Uri.parse(path));
            this.field = field;
            // Random UUID boundary, fresh for each body.
            boundary = UUID.randomUUID().toString();
        }
    }


    protected Call activeCall;
    protected final String fieldName;
    protected final String fileName;
    protected final String filePath;

    public HTTPFileUploadTask(String filePath, String fileName)
    {
        this(filePath, fileName, "file");
    }

    protected HTTPFileUploadTask(String filePath, String fileName, String fieldName)
    {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fieldName = fieldName;
    }

    protected String resolveFileName(Uri uri)
    {
        if(TextUtils.equals(uri.getScheme(), "content"))
            return UploadUtils.getFileName(uri);
        else
            return uri.getLastPathSegment();
    }

    @Override
    public void onFinished(Object obj)
    {
        super.onFinished(obj);
        // Cancels on a background thread, reading activeCall at that moment; it is null once
        // uploadToUrl has finished.
        VkExecutors.backgroundExecutor.submit(new Runnable() {

            public void run()
            {
                Call call = activeCall;
                if(call != null)
                    call.cancel();
            }
        });
    }

    public void uploadToUrl(String uploadUrl)
        throws Exception
    {
        String path = getOverridePath();
        // A cancelled task returns quietly without uploading or reporting.
        if(isCancelled())
            return;
        if(path == null)
            path = filePath;
        if(path.startsWith("/"))
            path = (new StringBuilder()).append("file://").append(path).toString();
        Uri uri = Uri.parse(path);
        long fileSize = getFileSize(uri);
        // Sizes of 0 and -1 (missing or unknown) are both rejected before any request is made.
        if(fileSize <= 0L)
            throw new UploadException("can't upload, no file found!");
        long startTime = SystemClock.elapsedRealtime();
        FileRequestBody body = new FileRequestBody(path, fieldName);
        Request request = (new Request.Builder()).url(uploadUrl).post(body).header("User-Agent", Network.instance.getUserAgentProvider().getUserAgent()).build();
        Call call = Network.getClient().newCall(request);
        String host = request.url().host();
        activeCall = call;
        int httpCode = -1;
        String responseText = "";
        StatsTrackUploadServerStateAPIRequest.State state;
        Exception error;
        Response response = null;
        try
        {
            response = call.execute();
            httpCode = response.code();
            responseText = response.body().string();
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            int duration;
            // Elapsed milliseconds are clamped into an int; zero, negative or values too large for
            // an int report 0.
            if(elapsed > 0L && elapsed < Integer.MAX_VALUE)
                duration = (int)elapsed;
            else
                duration = 0;
            if(ApiConfig.debug)
                L.debug("vk", responseText);
            // Any status other than 200 counts as BAD_SERVER, even other 2xx codes.
            if(httpCode != 200)
            {
                state = StatsTrackUploadServerStateAPIRequest.State.BAD_SERVER;
                error = new BadUploadServerException((new StringBuilder()).append("Incorrect httpStatus = ").append(httpCode).toString(), responseText);
                onRequestFinished(host, duration);
            } else
            {
                try
                {
                    // A subclass rejects the body by throwing UploadException, which maps to
                    // BAD_RESPONSE.
                    handleResponseBody(responseText);
                    state = StatsTrackUploadServerStateAPIRequest.State.SUCCESS;
                    // The reported size is the value cached by contentLength, or -1 if it was
                    // never computed.
                    onRequestFinishedWithSize(host, duration, body.getLength());
                    error = null;
                }
                catch(UploadException uploadexception)
                {
                    error = uploadexception;
                    state = StatsTrackUploadServerStateAPIRequest.State.BAD_RESPONSE;
                    onRequestFinished(host, duration);
                }
            }
        }
        catch(SocketTimeoutException sockettimeoutexception)
        {
            StatsTrackUploadServerStateAPIRequest.State timeoutState = StatsTrackUploadServerStateAPIRequest.State.TIMEOUT;
            onRequestError(host);
            state = timeoutState;
            error = sockettimeoutexception;
        }
        catch(IOException ioexception)
        {
            StatsTrackUploadServerStateAPIRequest.State ioState;
            // An I/O failure while offline is reported as NO_NETWORK, otherwise as UNKNOWN.
            if(NetworkStateReceiver.isConnected())
                ioState = StatsTrackUploadServerStateAPIRequest.State.UNKNOWN;
            else
                ioState = StatsTrackUploadServerStateAPIRequest.State.NO_NETWORK;
            onRequestError(host);
            error = ioexception;
            state = ioState;
        }
        catch(Exception exception)
        {
            StatsTrackUploadServerStateAPIRequest.State unknownState = StatsTrackUploadServerStateAPIRequest.State.UNKNOWN;
            onRequestError(host);
            error = exception;
            state = unknownState;
        }
        finally
        {
            FileUtils.Streams.closeQuietly(response);
        }
        activeCall = null;
        boolean isUploadException = error instanceof UploadException;
        // Stats are skipped only for an UploadException whose shouldReport returns false; other
        // errors and successes are always sent.
        boolean skipStats = isUploadException && !((UploadException)error).shouldReport();
        if(!skipStats)
        {
            StatsTrackUploadServerStateAPIRequest.RequestBuilder builder = new StatsTrackUploadServerStateAPIRequest.RequestBuilder();
            builder.name = fileName;
            builder.uploadUrl = uploadUrl;
            builder.fileSize = fileSize;
            builder.fileName = resolveFileName(uri);
            builder.state = state;
            builder.httpCode = httpCode;
            String reportedResponse;
            // The response text is attached to stats only for non-success states.
            if(state == StatsTrackUploadServerStateAPIRequest.State.SUCCESS)
                reportedResponse = "";
            else
                reportedResponse = responseText;
            builder.responseBody = reportedResponse;
            StatsTrackUploadServerStateAPIRequest statsRequest = new StatsTrackUploadServerStateAPIRequest(builder);
            statsRequest.prepare();
            statsRequest.send();
        }
        if(error != null)
        {
            // An UploadException is rethrown unchanged; any other error is wrapped with the
            // response text.
            if(isUploadException)
            {
                L.logError("vk", error);
                throw error;
            }
            L.logError("vk", error);
            throw new UploadException("can't upload", responseText, error);
        }
    }

    protected void onRequestFinished(String host, int duration)
    {
    }

    protected void onRequestFinishedWithSize(String host, int duration, long size)
    {
    }

    /**
     * Returns the descriptor's length, -1 if the URI cannot be opened or the resolver returns no
     * descriptor; the descriptor is always closed.
     */
    protected long getFileSize(Uri uri)
    {
        long size = -1L;
        AssetFileDescriptor descriptor = null;
        try
        {
            descriptor = AppContextHolder.context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if(descriptor != null)
                size = descriptor.getLength();
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            L.error(filenotfoundexception);
            return -1L;
        }
        finally
        {
            FileUtils.Streams.closeQuietly(descriptor);
        }
        return size;
    }

    protected void handleResponseBody(String responseText)
        throws UploadException
    {
    }

    protected void onRequestError(String host)
    {
    }

    // Path to upload instead of filePath, or null to use filePath
    protected String getOverridePath()
    {
        return null;
    }

}
