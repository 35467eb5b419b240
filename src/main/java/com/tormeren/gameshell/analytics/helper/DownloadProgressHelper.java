package com.tormeren.gameshell.analytics.helper;

import android.view.View;

import androidx.annotation.NonNull;

import com.tormeren.gameshell.service.download.DownloadCenter;
import com.tormeren.gameshell.widget.RoundProgressBar;

import java.io.File;

/**
 * Shows the progress of a download a page started in the page's RoundProgressBar, until the
 * download ends, the page moves on (dismiss) or the page goes away (release).
 */
public class DownloadProgressHelper {

    private final RoundProgressBar progressBar;
    private String downloadUrl;
    private boolean released;

    public DownloadProgressHelper(RoundProgressBar progressBar) {
        this.progressBar = progressBar;
        // Progress is a percentage, the same 0 to 100 that DownloadCenter reports.
        progressBar.setMax(100);
    }

    /**
     * Follows the running download of url, started from the page fromUrl (the page hides it with
     * dismiss when it moves on to another url).
     */
    public void recordDownload(String fromUrl, String url) {
        // Only follows a download already running. After release, or for a url not downloading,
        // the bar stays as it is.
        if (released || !DownloadCenter.isDownloading(url)) {
            return;
        }
        this.downloadUrl = url;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // Joins the running task rather than starting another. The listener stays registered, so
        // the url checks below keep a dismissed helper from moving the bar.
        DownloadCenter.download(progressBar.getContext(), url, new DownloadCenter.Listener() {
            @Override
            public void onProgress(@NonNull String url, int percent) {
                if (url.equals(downloadUrl)) {
                    progressBar.setProgress(percent);
                }
            }

            @Override
            public void onComplete(@NonNull String url, @NonNull File file) {
                if (url.equals(downloadUrl)) {
                    // The bar shows 100 before it is hidden.
                    progressBar.setProgress(100);
                    dismiss();
                }
            }

            @Override
            public void onFailed(@NonNull String url, @NonNull Throwable error) {
                if (url.equals(downloadUrl)) {
                    dismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /** Hides the progress and stops following the download (the download itself goes on). */
    public void dismiss() {
        progressBar.setVisibility(View.GONE);
        // Clearing the url makes the still registered listener ignore every later callback.
        downloadUrl = null;
    }

    public void release() {
        // From here on recordDownload does nothing.
        released = true;
        dismiss();
    }
}
