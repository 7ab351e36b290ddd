package ru.rennorio.pikabuclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import d.ab;
import d.ac;
import d.t;
import d.u;
import d.v;
import d.w;
import d.z;

import e.l;
import e.s;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Glide module that sets up the memory cache and bitmap format. Image loads go through an OkHttp
 * client whose responses report download progress to listeners, one per URL.
 */
public class PikabuGlideModule implements com.bumptech.glide.e.a_2 {
    /**
     * Static so other code can reach the cache Glide was given. It stays null until Glide applies
     * options.
     */
    private static com.bumptech.glide.load.b.b.g memoryCache;

    public static com.bumptech.glide.load.b.b.g getMemoryCache() {
        return memoryCache;
    }


    /**
     * Wraps each response body so that its reads report progress. The request URL becomes the key
     * for looking up listeners.
     */
    private static u createProgressInterceptor(ProgressListener listener) {
        return chain -> {
            z request = chain.a();
            ab response = chain.a(request);
            return response.g()
                    .a(new ProgressResponseBody(request.a(), response.f(), listener))
                    .a();
        };
    }

    public static void removeListener(String url) {
        ProgressDispatcher.clearEntry(url);
    }

    /**
     * The key must equal the request URL's toString, or no progress is delivered. A second call
     * for the same URL replaces the earlier listener.
     */
    public static void addListener(String url, ProgressUpdateListener listener) {
        ProgressDispatcher.putListener(url, listener);
    }

    @Override
    public void a(Context context, h_2 builder) {
        f.a.a_2.b("applyOptions");

        com.bumptech.glide.load.b.b.i calculator = new com.bumptech.glide.load.b.b.i(context);
        memoryCache = new com.bumptech.glide.load.b.b.g(calculator.a());
        builder.a(memoryCache);
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, g_2 registry) {
        f.a.a_2.b("registerComponents");

        // Replace the default image loader with an OkHttp client that reports download progress
        w client = new w()
                .y()
                .a(createProgressInterceptor(new ProgressDispatcher()))
                .a();

        registry.a(com.bumptech.glide.load.c.d_2.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.b_2.a_2(client));
    }


    private static class ProgressResponseBody extends ac {
        private final t url;
        private final ac responseBody;
        private final ProgressListener listener;

        private e.e_2 bufferedSource;

        ProgressResponseBody(t url, ac responseBody, ProgressListener listener) {
            this.url = url;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public v a() {
            return responseBody.a();
        }

        @Override
        public long b() {
            return responseBody.b();
        }

        @Override
        public e.e_2 d() {
            // Wrapped once and cached, so repeated calls share one buffer and one running byte
            // count.
            if (bufferedSource == null) {
                bufferedSource = l.a(wrapSource(responseBody.d()));
            }
            return bufferedSource;
        }

        private s wrapSource(s source) {
            return new e.h(source) {
                long totalRead = 0;

                @Override
                public long a(e.c_2 sink, long byteCount) throws IOException {
                    long read = super.a(sink, byteCount);
                    long contentLength = responseBody.b();
                    // At end of stream the total is set to the content length. This makes the last
                    // report show the download as complete.
                    if (read == -1) {
                        totalRead = contentLength;
                    } else {
                        totalRead += read;
                    }
                    listener.onProgress(url, totalRead, contentLength);
                    return read;
                }
            };
        }
    }

    private interface ProgressListener {
        void onProgress(t url, long bytesRead, long totalBytes);
    }


    /**
     * The maps are static and shared by every dispatcher. Bookkeeping runs on the reading thread,
     * and only the listener call is posted to the main thread.
     */
    private static class ProgressDispatcher implements ProgressListener {
        private static final Map<String, ProgressUpdateListener> listeners = new HashMap<>();
        private static final Map<String, Long> lastReportedPercent = new HashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        static void clearEntry(String url) {
            listeners.remove(url);
            lastReportedPercent.remove(url);
        }

        static void putListener(String url, ProgressUpdateListener listener) {
            listeners.put(url, listener);
        }

        @SuppressWarnings("ConstantConditions")
        @Override public void onProgress(t url, long bytesRead, long contentLength) {
            String key = url.toString();
            ProgressUpdateListener progressUpdateListener = listeners.get(key);
            if (progressUpdateListener == null) {
                return;
            }

            // The entry is removed once the download is complete. The listener was already fetched
            // above, so this final update is still posted.
            if (contentLength <= bytesRead) {
                clearEntry(key);
            }

            float threshold = progressUpdateListener.getThreshold();
            if (shouldReport(key, bytesRead, contentLength, threshold)) {
                // The posted values are the ones captured at the time of this read.
                mainHandler.post(() -> progressUpdateListener.onProgress(bytesRead, contentLength));
            }
        }

        // Reports only when the progress step, measured in threshold units, has changed
        private boolean shouldReport(String key, long bytesRead, long contentLength, float threshold) {
            // A zero threshold, zero bytes read or a complete download always report. Otherwise
            // progress is turned into a step: threshold 5 with 230 of 1000 bytes gives
            // 100*230/1000/5 = 4.6, which becomes step 4. Reads stay silent until 250 bytes moves
            // it to step 5.
            if (threshold != 0.0f && bytesRead != 0L && contentLength != bytesRead) {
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
     * Called on the main thread. getThreshold is the number of percent per reported step, and 0
     * reports every read.
     */
    public interface ProgressUpdateListener {
        void onProgress(long bytesRead, long expectedLength);
        float getThreshold();
    }
}
