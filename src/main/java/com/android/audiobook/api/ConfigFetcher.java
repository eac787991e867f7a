/*
 * Loads a PaymentConfig as JSON over HTTP GET, trying the primary URL first and the fallback URL
 * only when the primary is blank or its request fails in a handled way. fetch and tryFallback both
 * go through requestUrl, which runs the request on OkHttp's thread and reports through
 * InternalCallback either a parsed, valid config or a failure reason. Results reach the public
 * Callback only through postResult and postError, which post to the main looper. One OkHttpClient,
 * Gson and Handler are shared by every fetch on an instance.
 */
package com.android.audiobook.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.audiobook.apiclasses.PaymentConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigFetcher {

    /* ===================== CALLBACK ===================== */
    public interface Callback {
        /**
         * Both methods run on the main thread, since they are reached only through postResult and
         * postError.
         */
        void onResult(PaymentConfig config);
        void onError(Exception e);
    }

    /* ===================== INTERNAL CALLBACK ===================== */
    private interface InternalCallback {
        /**
         * Its methods run on OkHttp's callback thread; the primary's version retries with the
         * fallback, the fallback's version reports to the caller.
         */
        void onParsed(PaymentConfig config);
        void onFailureReason(String reason);
    }

    /* ===================== CORE ===================== */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* ===================== PUBLIC API ===================== */
    public void fetch(@Nullable String primaryUrl,
                      @Nullable String fallbackUrl,
                      @NonNull Callback callback) {

        // A null, empty or whitespace-only primary makes no request and goes straight to the
        // fallback.
        if (primaryUrl == null || primaryUrl.trim().isEmpty()) {
            tryFallback(fallbackUrl, callback,
                    new Exception("Primary URL is empty"));
            return;
        }

        requestUrl(primaryUrl.trim(), new InternalCallback() {

            @Override
            public void onParsed(PaymentConfig config) {
                postResult(callback, config);
            }

            @Override
            public void onFailureReason(String reason) {
                // Any primary failure, whether network, HTTP status, empty body or bad JSON, moves
                // on to the fallback URL.
                tryFallback(fallbackUrl, callback,
                        new Exception(reason));
            }
        });
    }

    /* ===================== FALLBACK ===================== */
    private void tryFallback(@Nullable String fallbackUrl,
                             @NonNull Callback callback,
                             Exception originalError) {

        // With no usable fallback the caller gets this generic error, whether or not a primary
        // request was made.
        if (fallbackUrl == null || fallbackUrl.trim().isEmpty()) {
            postError(callback,
                    new Exception("Payment configuration unavailable. Both URLs failed."));
            return;
        }

        requestUrl(fallbackUrl.trim(), new InternalCallback() {

            @Override
            public void onParsed(PaymentConfig config) {
                postResult(callback, config);
            }

            @Override
            public void onFailureReason(String reason) {
                // Fallback reasons are prefixed, e.g. a 404 ends as "Unable to load configuration:
                // HTTP Error: 404".
                postError(callback,
                        new Exception("Unable to load configuration: " + reason));
            }
        });
    }

    /* ===================== HTTP REQUEST ===================== */
    private void requestUrl(@NonNull String url,
                            @NonNull InternalCallback callback) {

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp worker thread,
        // not the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(@NonNull Call call,
                                  @NonNull IOException e) {
                callback.onFailureReason("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call,
                                   @NonNull Response response) throws IOException {

                // isSuccessful is true only for codes 200 to 299; other codes fail with the code
                // in the reason, and the unread response is closed here.
                if (!response.isSuccessful()) {
                    callback.onFailureReason(
                            "HTTP Error: " + response.code());
                    response.close();
                    return;
                }

                // string() reads the whole body into memory. A null body is treated like an empty
                // one, and a body cut off while it is read fails like a dropped connection.
                String body;
                try {
                    body = response.body() != null
                            ? response.body().string()
                            : "";
                } catch (IOException e) {
                    response.close();
                    callback.onFailureReason("Network error: " + e.getMessage());
                    return;
                }

                // Closing once the body is a String releases the connection before parsing starts.
                response.close();

                // A body of only whitespace counts as empty.
                if (body.trim().isEmpty()) {
                    callback.onFailureReason("Empty response from server");
                    return;
                }

                try {
                    PaymentConfig config =
                            gson.fromJson(body, PaymentConfig.class);

                    // fromJson gives null for a JSON null literal; PaymentConfig.isValid decides
                    // which parsed configs are accepted.
                    if (config == null || !config.isValid()) {
                        callback.onFailureReason("Invalid configuration format");
                        return;
                    }

                    callback.onParsed(config);

                } catch (JsonSyntaxException e) {
                    // Malformed JSON or a value of the wrong type ends here as a failure reason.
                    callback.onFailureReason("JSON Parsing error");
                }
            }
        });
    }

    /* ===================== MAIN THREAD HELPERS ===================== */
    private void postResult(@NonNull Callback callback,
                            PaymentConfig config) {
        mainHandler.post(() -> callback.onResult(config));
    }

    private void postError(@NonNull Callback callback,
                           Exception e) {
        mainHandler.post(() -> callback.onError(e));
    }
}
