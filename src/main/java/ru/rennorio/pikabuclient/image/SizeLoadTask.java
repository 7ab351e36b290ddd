/*
 * Downloads an image through Glide at its original size, reads only its pixel bounds, and hands
 * the caller an open file descriptor together with the size. doInBackground passes its arguments
 * to decodeSize. On the main thread, onPostExecute passes the result to deliverResult and then
 * closes the stream behind the descriptor, so the descriptor is usable only inside the callback.
 * The callback is held weakly; if it has been collected, nothing is reported. Any caught download
 * or file error produces a null result, which becomes onFailure.
 */
package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class SizeLoadTask extends AsyncTask<Context, Integer, Pair<FileDescriptor, ImageSize>> {

    private final WeakReference<Callback> callbackRef;

    /**
     * Exposed publicly and also passed back to onSizeReady along with the size.
     */
    public final String url;

    /** The stream behind the delivered descriptor, closed once the result is delivered. */
    private FileInputStream stream;

    public interface Callback {

        void onSizeReady(FileDescriptor file, String url, ImageSize size);

        void onFailure();
    }

    public SizeLoadTask(String url, Callback callback) {
        this.url = url;
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected Pair<FileDescriptor, ImageSize> doInBackground(Context... contexts) {
        return decodeSize(contexts);
    }

    protected Pair<FileDescriptor, ImageSize> decodeSize(Context... params) {
        // Only the first Context is read. Calling with none throws ArrayIndexOutOfBoundsException,
        // which none of the catches below handle.
        Context context = params[0];

        try {
            // Download the original-size file and read only its bounds
            File file = Glide.with(context)
                    .load(url)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();

            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight. If the file cannot be decoded, the platform sets these to -1, and
            // those values flow into the ImageSize unchanged.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // The stream is kept in a field rather than closed here because the descriptor belongs
            // to it; onPostExecute closes it after the callback has run.
            stream = new FileInputStream(file);
            final FileDescriptor fd = stream.getFD();

            final ImageSize size = new ImageSize(options.outWidth, options.outHeight);

            return new Pair<>(fd, size);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on every caught exception; deliverResult turns this null into onFailure.
        return null;
    }

    @Override
    protected void onPostExecute(Pair<FileDescriptor, ImageSize> result) {
        deliverResult(result);

        // The descriptor is valid only while the callback runs.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the callback has been collected, neither success nor failure is reported.
     */
    protected void deliverResult(Pair<FileDescriptor, ImageSize> result) {
        Callback callback = callbackRef.get();

        if (callback != null) {
            if (result != null) {
                callback.onSizeReady(result.first, url, result.second);
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * True only while the task is executing. A task that has not been executed (PENDING) or has
     * already delivered its result (FINISHED) returns false.
     */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
