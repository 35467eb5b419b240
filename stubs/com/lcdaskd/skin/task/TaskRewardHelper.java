// Replacement for the task-reward helper: claims a task's reward / handles an error task on the
// app's server (POST <base>task/follow/reward or task/follow/error, form taskId), then calls back.
package com.lcdaskd.skin.task;

import android.os.Handler;
import android.os.Looper;

import com.chelun.support.network.ApiFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class TaskRewardHelper {

    /** Told on the main thread once the server has answered (or the call failed). */
    public interface Listener {
        void onFinish();
    }

    private TaskRewardHelper() {
    }

    public static void claimReward(String taskId, Listener listener) {
        post("task/follow/reward", taskId, listener);
    }

    public static void handleErrorTask(String taskId, Listener listener) {
        post("task/follow/error", taskId, listener);
    }

    private static void post(String path, String taskId, Listener listener) {
        Request request = new Request.Builder()
                .url(ApiFactory.getBaseUrl() + path)
                .post(new FormBody.Builder().add("taskId", taskId).build())
                .build();
        ApiFactory.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                finish(listener);
            }
        });
    }

    private static void finish(Listener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onFinish);
    }
}
