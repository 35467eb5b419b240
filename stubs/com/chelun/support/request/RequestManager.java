// Replacement for the request manager: cancels the calls in flight on the shared OkHttp client
// (ApiFactory) that carry a tag, or go to a URL, equal to the one given.
package com.chelun.support.request;

import com.chelun.support.network.ApiFactory;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Request;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void cancel(Object tag) {
        Dispatcher dispatcher = ApiFactory.getClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            cancelIfTagged(call, tag);
        }
        for (Call call : dispatcher.runningCalls()) {
            cancelIfTagged(call, tag);
        }
    }

    private static void cancelIfTagged(Call call, Object tag) {
        Request request = call.request();
        if (tag.equals(request.tag()) || tag.equals(request.url().toString())) {
            call.cancel();
        }
    }
}
