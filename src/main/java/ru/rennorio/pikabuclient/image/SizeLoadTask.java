package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.g.j;

import com.bumptech.glide.g_2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

/**
 * Fetches the image behind url on a background thread and reports its pixel size together with a
 * descriptor of the fetched file.
 */
public class SizeLoadTask extends AsyncTask<Context, Integer, j<FileDescriptor, ImageSize>> {

    /**
     * Held weakly so a pending task does not keep the callback, or whatever owns it, alive; a
     * collected callback gets no result at all.
     */
    private final WeakReference<Callback> callbackRef;

    public final String url;

    public interface Callback {

        void onSizeReady(FileDescriptor file, String url, ImageSize size);

        void onFailure();
    }

    public SizeLoadTask(String url, Callback callback) {
        this.url = url;
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected j<FileDescriptor, ImageSize> doInBackground(Context... contexts) {
        return decodeSize(contexts);
    }

    /**
     * Expects the Context as the first argument.
     */
    protected j<FileDescriptor, ImageSize> decodeSize(Context... params) {
        Context context = params[0];

        try {
            // Download the original-size file and read only its bounds
            File file = (File) g_2.b(context)
                    .a(url)
                    .c(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // On a file that cannot be decoded, outWidth and outHeight are left at -1, and that
            // size is still delivered as a success.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            final FileInputStream fis = new FileInputStream(file);
            final FileDescriptor fd = fis.getFD();

            final ImageSize size = new ImageSize(options.outWidth, options.outHeight);

            return new j<>(fd, size);
        } catch (InterruptedException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        } catch (ExecutionException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        } catch (FileNotFoundException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        } catch (IOException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }

        // Every caught failure ends here; the null result is reported as onFailure.
        return null;
    }

    @Override
    protected void onPostExecute(j<FileDescriptor, ImageSize> result) {
        deliverResult(result);
    }

    /**
     * Runs on the main thread. Nothing is delivered once the callback has been collected.
     */
    protected void deliverResult(j<FileDescriptor, ImageSize> result) {
        Callback callback = callbackRef.get();

        if (callback != null) {
            if (result != null) {
                callback.onSizeReady(result.a, url, result.b);
            } else {
                callback.onFailure();
            }
        }
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
