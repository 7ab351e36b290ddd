/*
 * Configures Glide. applyOptions sizes a memory cache for the device and keeps it in a static
 * field. registerComponents makes Glide load URLs through an OkHttp client whose interceptor wraps
 * each response body to count bytes as they are read. The counts flow to one ProgressDispatcher,
 * which finds the listener registered under the request URL, throttles by that listener's
 * threshold and posts the callback to the main thread. The entry is cleared on removeListener or
 * once the download completes.
 */
package ru.rennorio.pikabuclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PikabuGlideModule implements GlideModule {
    /**
     * Null until Glide calls applyOptions.
     */
    private static LruResourceCache memoryCache;

    public static LruResourceCache getMemoryCache() {
        return memoryCache;
    }


    private static Interceptor createProgressInterceptor(ProgressListener listener) {
        // Runs for each request made through this client; only the response body is replaced, so
        // status and headers pass through unchanged.
        return chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            return response.newBuilder()
                    .body(new ProgressResponseBody(request.url(), response.body(), listener))
                    .build();
        };
    }

    public static void removeListener(String url) {
        ProgressDispatcher.clearEntry(url);
    }

    /**
     * The key must equal the request URL as HttpUrl.toString() renders it, because that string is
     * what onProgress looks up.
     */
    public static void addListener(String url, ProgressUpdateListener listener) {
        ProgressDispatcher.putListener(url, listener);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Timber.i("applyOptions");

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        memoryCache = new LruResourceCache(calculator.getMemoryCacheSize());
        builder.setMemoryCache(memoryCache);
        // ARGB_8888 keeps full colour and alpha at four bytes per pixel.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        Timber.i("registerComponents");

        // Replace the default image loader with an OkHttp client that reports download progress
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(createProgressInterceptor(new ProgressDispatcher()))
                .build();

        // GlideUrl loads now come from this client, so each network image passes through the
        // progress interceptor.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }


    private static class ProgressResponseBody extends ResponseBody {
        private final HttpUrl url;
        private final ResponseBody responseBody;
        private final ProgressListener listener;

        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressListener listener) {
            this.url = url;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one byte count instead of
            // each starting from zero.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    long contentLength = responseBody.contentLength();
                    // At end of stream read returns -1, and the total is set to the content length
                    // so the last report shows completion.
                    if (read == -1) {
                        totalRead = contentLength;
                    } else {
                        totalRead += read;
                    }
                    // Called after every read, including the final -1 one, on the thread doing the
                    // read.
                    listener.onProgress(url, totalRead, contentLength);
                    return read;
                }
            };
        }
    }

    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }


    /**
     * The maps are static and shared by every dispatcher, and synchronized: bookkeeping runs on the
     * reading threads while the main thread adds and removes listeners. Only the listener call is
     * posted to the main thread.
     */
    private static class ProgressDispatcher implements ProgressListener {
        private static final Map<String, ProgressUpdateListener> listeners = Collections.synchronizedMap(new HashMap<>());
        private static final Map<String, Long> lastReportedPercent = Collections.synchronizedMap(new HashMap<>());
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        static void clearEntry(String url) {
            listeners.remove(url);
            lastReportedPercent.remove(url);
        }

        static void putListener(String url, ProgressUpdateListener listener) {
            listeners.put(url, listener);
        }

        @SuppressWarnings("ConstantConditions")
        @Override public void onProgress(HttpUrl url, long bytesRead, long contentLength) {
            // With no listener for this URL, nothing is recorded or posted.
            String key = url.toString();
            ProgressUpdateListener progressUpdateListener = listeners.get(key);
            if (progressUpdateListener == null) {
                return;
            }

            // When all bytes are in, the entry is removed before reporting; the captured listener
            // still gets this last call. An unknown length of -1 also passes this test on the
            // first chunk.
            if (contentLength <= bytesRead) {
                clearEntry(key);
            }

            float threshold = progressUpdateListener.getThreshold();
            if (shouldReport(key, bytesRead, contentLength, threshold)) {
                mainHandler.post(() -> progressUpdateListener.onProgress(bytesRead, contentLength));
            }
        }

        // Reports only when the progress step, measured in threshold units, has changed
        private boolean shouldReport(String key, long bytesRead, long contentLength, float threshold) {
            // A zero threshold, zero bytes read or a finished download always reports, without
            // touching lastReportedPercent.
            if (threshold != 0.0f && bytesRead != 0L && contentLength != bytesRead) {
                // Example: with threshold 5, 260 of 1000 bytes gives 26 / 5 = 5.2, stored as 5;
                // 290 bytes gives 5 again and is skipped; 300 bytes gives 6 and is posted.
                long newPercent = (long) (100.0f * bytesRead / contentLength / threshold);
                if (lastReportedPercent.get(key) != null
                        && newPercent == lastReportedPercent.get(key)) {
                    return false;
                }
                lastReportedPercent.put(key, newPercent);
                return true;
            }

            return true;
        }
    }

    /**
     * getThreshold sets the reporting step in percentage points; 0 reports every chunk.
     */
    public interface ProgressUpdateListener {
        void onProgress(long bytesRead, long expectedLength);
        float getThreshold();
    }
}
