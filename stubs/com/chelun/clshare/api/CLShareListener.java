// Stand-in for the share SDK's result listener (share is not rebuilt).
package com.chelun.clshare.api;

import android.os.Bundle;

public interface CLShareListener {
    void onCancel();

    void onComplete(Bundle bundle);

    void onError(int code, String message);
}
