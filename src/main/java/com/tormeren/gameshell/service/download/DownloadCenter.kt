/*
 * Downloads files over OkHttp on a cached thread pool into a downloads folder, keeping one running
 * Task per url in a map. download registers the url under a lock and schedules fetch; a second
 * call for a running url only adds its listener and returns the same file. fetch streams the body
 * to a .tmp file and posts whole percents to the main thread. It then renames the file and, on the
 * main thread, removes the url before notifying completion or failure.
 */
package com.tormeren.gameshell.service.download

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 下载中心：用 OkHttp 把文件下载到应用的 downloads 目录。
 * 同一个 url 同时只下载一次，再次调用会加入正在进行的下载；回调都在主线程。
 */
object DownloadCenter {

    interface Listener {
        fun onProgress(url: String, percent: Int)
        fun onComplete(url: String, file: File)
        fun onFailed(url: String, error: Throwable)
    }

    private class Task(val file: File) {
        /**
         * Copy-on-write, so a listener added by a joining download() call does not disturb an
         * iteration running on the main thread.
         */
        val listeners = CopyOnWriteArrayList<Listener>()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val running = ConcurrentHashMap<String, Task>()
    private var client: OkHttpClient? = null
    private var executor: ExecutorService? = null

    // 启动时调用；在它之前发起的下载也会先调用它
    @JvmStatic
    @Synchronized
    fun initialize() {
        if (client == null) {
            client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            executor = Executors.newCachedThreadPool()
        }
    }

    @JvmStatic
    fun isDownloading(url: String?): Boolean {
        return url != null && running.containsKey(url)
    }

    /**
     * Starts downloading url, or joins the download of url that is already running.
     * Returns the file the download is (or will be) saved to.
     */
    @JvmStatic
    @Synchronized
    fun download(context: Context, url: String, listener: Listener?): File {
        initialize()
        val current = running[url]
        if (current != null) {
            // A joining listener gets only the progress posted after it was added; earlier
            // percents are not replayed.
            listener?.let { current.listeners.add(it) }
            return current.file
        }
        val dir = context.getExternalFilesDir("downloads") ?: File(context.cacheDir, "downloads")
        dir.mkdirs()
        val file = File(dir, fileName(url))
        val task = Task(file)
        listener?.let { task.listeners.add(it) }
        running[url] = task
        executor!!.execute { fetch(url, task) }
        return file
    }

    // 不同的 url 可能有相同的文件名，前面加上 url 的哈希
    private fun fileName(url: String): String {
        val last = Uri.parse(url).lastPathSegment
        val name = if (last.isNullOrBlank()) "download" else last
        return Integer.toHexString(url.hashCode()) + "_" + name
    }

    private fun fetch(url: String, task: Task) {
        // Writing to a .tmp file first means task.file appears only once the whole body has
        // arrived.
        val tmp = File(task.file.path + ".tmp")
        try {
            val request = Request.Builder().url(url).build()
            client!!.newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("HTTP " + response.code())
                }
                val total = body.contentLength()
                var done = 0L
                // Starts at -1 so the first percent, even 0, is posted; after that a post happens
                // only when the whole percent changes, so there are at most 101 posts.
                var lastPercent = -1
                body.byteStream().use { input ->
                    tmp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (total > 0) {
                                // Example: 3,500 of 10,000 bytes gives 350000 / 10000 = 35. An
                                // unknown length (contentLength -1) skips progress entirely.
                                val percent = (done * 100 / total).toInt()
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    mainHandler.post {
                                        task.listeners.forEach { it.onProgress(url, percent) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A file left by an earlier download is removed so renameTo can take its place.
            task.file.delete()
            if (!tmp.renameTo(task.file)) {
                throw IOException("cannot save " + task.file)
            }
            mainHandler.post {
                // Removing the url here, on the main thread just before the callbacks, keeps
                // isDownloading true until the listeners hear the outcome.
                running.remove(url)
                task.listeners.forEach { it.onComplete(url, task.file) }
            }
        } catch (e: Throwable) {
            tmp.delete()
            mainHandler.post {
                running.remove(url)
                task.listeners.forEach { it.onFailed(url, e) }
            }
        }
    }
}
