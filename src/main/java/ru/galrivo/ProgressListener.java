/*
 * Callback with a single method that receives an int progress value.
 */
package ru.galrivo;

public interface ProgressListener {
    public void onProgress(int progress);
}
