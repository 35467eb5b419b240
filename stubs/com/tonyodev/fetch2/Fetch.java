// Replacement for Fetch2 (the download manager): downloads each enqueued Request with the configured
// OkHttp client into its file on background threads (as many at once as the configuration allows),
// telling the observers attached to that download of progress (Reason.DOWNLOAD_PROGRESS_CHANGED) and
// of the end (Reason.DOWNLOAD_COMPLETED) on the main thread. A download that fails (HTTP status or I/O)
// removes its partial file and tells them Reason.DOWNLOAD_ERROR; enqueue's error callback gets the Error
// when the request cannot be queued. close() cancels the downloads and stops the threads.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Reason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {

    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<FetchObserver<Download>>> observers = new HashMap<>();
    private final Map<Integer, Task> running = new HashMap<>();
    private final Map<Integer, Request> requests = new HashMap<>();

    private Fetch(FetchConfiguration configuration) {
        this.client = configuration.getHttpDownloader().getClient();
        this.executor = Executors.newFixedThreadPool(configuration.getConcurrentLimit(), runnable -> {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static Fetch getInstance(FetchConfiguration configuration) {
        return new Fetch(configuration);
    }

    /** Attaches an observer to the download with this id. */
    public Fetch attachFetchObserversForDownload(int id, FetchObserver<Download> observer) {
        synchronized (observers) {
            List<FetchObserver<Download>> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            list.add(observer);
        }
        return this;
    }

    /** Stops telling the observers of the download with this id about it (the download itself goes on). */
    public Fetch remove(int id) {
        // Only detaches the observers here; Fetch2's remove also takes the download off its list
        // but keeps its file.
        synchronized (observers) {
            observers.remove(id);
        }
        return this;
    }

    /**
     * Starts downloading the request (a request with the same id that is already running is joined);
     * func gets the request once it is queued, func2 the Error when the download fails.
     */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        int id = request.getId();
        synchronized (running) {
            requests.put(id, request);
            if (!running.containsKey(id)) {
                Task task = new Task(request);
                running.put(id, task);
                try {
                    // Tasks start in enqueue order, and priority and network type are ignored
                    // here; Fetch2 queues by priority and waits for the network type.
                    executor.execute(task);
                } catch (RejectedExecutionException e) {
                    running.remove(id);
                    post(func2, Error.IO_ERROR);
                    return this;
                }
            }
        }
        post(func, request);
        return this;
    }

    /** Cancels the download with this id and deletes its file. */
    public Fetch delete(int id) {
        Request request;
        synchronized (running) {
            Task task = running.remove(id);
            if (task != null) {
                task.cancel();
            }
            request = requests.remove(id);
        }
        if (request != null) {
            new File(request.getFile()).delete();
        }
        return this;
    }

    /** Cancels every download and stops the download threads. */
    public void close() {
        synchronized (running) {
            for (Task task : running.values()) {
                task.cancel();
            }
            running.clear();
        }
        executor.shutdownNow();
    }

    private <T> void post(final Func<T> func, final T value) {
        if (func == null) {
            return;
        }
        mainHandler.post(() -> func.call(value));
    }

    private void notifyObservers(final Download download, final Reason reason) {
        mainHandler.post(() -> {
            List<FetchObserver<Download>> list;
            synchronized (observers) {
                List<FetchObserver<Download>> current = observers.get(download.getId());
                list = current == null ? new ArrayList<>() : new ArrayList<>(current);
            }
            for (FetchObserver<Download> observer : list) {
                observer.onChanged(download, reason);
            }
        });
    }

    private final class Task implements Runnable {
        private final Request request;
        private volatile boolean cancelled;
        private volatile Call call;

        Task(Request request) {
            this.request = request;
        }

        void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public void run() {
            File file = new File(request.getFile());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            try {
                builder.url(request.getUrl());
            } catch (IllegalArgumentException e) {
                fail(file);
                return;
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
            if (cancelled) {
                return;
            }
            long downloaded = 0;
            long total;
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    fail(file);
                    return;
                }
                total = body.contentLength();
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                // Always rewrites the file from the start, unlike Fetch2, which resumes a partial
                // file with a range request.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int lastProgress = Integer.MIN_VALUE;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        downloaded += n;
                        Download download = new Download(request, downloaded, total);
                        if (download.getProgress() != lastProgress) {
                            lastProgress = download.getProgress();
                            notifyObservers(download, Reason.DOWNLOAD_PROGRESS_CHANGED);
                        }
                    }
                }
            } catch (IOException e) {
                if (!cancelled) {
                    fail(file);
                }
                return;
            }
            if (cancelled) {
                file.delete();
                return;
            }
            synchronized (running) {
                running.remove(request.getId());
            }
            notifyObservers(new Download(request, downloaded, total < 0 ? downloaded : total), Reason.DOWNLOAD_COMPLETED);
        }

        private void fail(File file) {
            synchronized (running) {
                running.remove(request.getId());
            }
            file.delete();
            notifyObservers(new Download(request, 0, -1), Reason.DOWNLOAD_ERROR);
        }
    }
}
