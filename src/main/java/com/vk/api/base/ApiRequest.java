package com.vk.api.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.api.SimpleCallback;
import com.dalsaza.lite.auth.VKAccountManager;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.concurrent.VkExecutors;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One call of the API: posts method/&lt;name&gt; with form parameters and the current account's token, and
 * reads {"response": …} or {"error": {"error_code", "error_msg"}}. Subclasses turn the response into T.
 */
public class ApiRequest<T> {
    public static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String method;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private SimpleCallback<? super T> callback;
    private Context progressContext;
    private volatile boolean cancelled;
    private volatile Call call;

    public ApiRequest(String method) {
        this.method = method;
    }

    public ApiRequest<T> param(String key, String value) {
        if (value != null) params.put(key, value);
        return this;
    }

    public ApiRequest<T> param(String key, int value) {
        return param(key, String.valueOf(value));
    }

    /** The HTTP call of this request, not yet run. */
    public Call prepare() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) body.add(e.getKey(), e.getValue());
        if (VKAccountManager.getCurrent() != null) body.add("access_token", VKAccountManager.getCurrent().token);
        return call = CLIENT.newCall(new Request.Builder().url(ApiConfig.baseUrl + "method/" + method).post(body.build()).build());
    }

    /** Runs the call on this thread and returns the parsed response; API errors come out as VKApiExecutionException. */
    public T execSync() throws Exception {
        JSONObject root;
        try (Response response = prepare().execute()) {
            root = new JSONObject(response.body().string());
        }
        JSONObject error = root.optJSONObject("error");
        if (error != null) throw new VKApiExecutionException(error.optInt("error_code"), error.optString("error_msg"));
        return parse(root);
    }

    /** Turns the whole answer into the result; by default the "response" value as it is. */
    @SuppressWarnings("unchecked")
    protected T parse(JSONObject root) throws Exception {
        return (T) root.opt("response");
    }

    public Observable<T> toObservable() {
        return Observable.fromCallable(this::execSync);
    }

    public ApiRequest<T> setCallback(SimpleCallback<? super T> callback) {
        this.callback = callback;
        return this;
    }

    /** Shows a progress dialog in that context while the request runs. */
    public ApiRequest<T> wrapProgress(Context context) {
        progressContext = context;
        return this;
    }

    /** Runs the request in the background and hands the result to the callback on the main thread. */
    public ApiRequest<T> exec() {
        final ProgressDialog progress = progressContext == null ? null : ProgressDialog.show(progressContext, null, null, true);
        VkExecutors.backgroundExecutor.execute(() -> {
            T result = null;
            Exception error = null;
            try {
                result = execSync();
            } catch (Exception e) {
                error = e;
            }
            final T r = result;
            final Exception e = error;
            ViewUtils.runOnUiThread(() -> {
                if (progress != null) progress.dismiss();
                if (cancelled || callback == null) return;
                if (e == null) callback.deliver(r);
                else callback.fail(e instanceof VKApiExecutionException ? (VKApiExecutionException) e : new VKApiExecutionException(-1, String.valueOf(e.getMessage())));
            });
        });
        return this;
    }

    /** Cancels the request: its call is dropped and its callback never runs. */
    public void cancel() {
        cancelled = true;
        if (call != null) call.cancel();
    }
}
