/*
 * Callback that reports progress as a current value out of a maximum.
 */
package ru.rennorio.pikabuclient.state;

public interface ProgressListener {
    void onProgress(long progress, long max);
}
