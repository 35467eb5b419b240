/*
 * Shows a non-cancelable dialog that displays a captcha image and collects the typed answer. init
 * wires the views and then either loads an image URL it was given or fetches a new captcha through
 * CaptchaApi. loadImage stores the api ticket, and onImageLoaded later shows the bitmap at 40 dp
 * height and records captchaKey. Apply hands the trimmed input, captchaKey and apiTicket to the
 * InputCallback and closes the dialog. Skip closes it and calls cancel, while the refresh control
 * fetches a new captcha.
 */
package com.tormeren.gameshell.widget.dialog;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tormeren.gameshell.api.CaptchaApi;
import com.tormeren.gameshell.model.ApiResponse;
import com.tormeren.gameshell.model.CaptchaData;
import com.tormeren.gameshell.utils.BitmapLoader;
import com.chelun.libraries.clui.tips.CLToast;
import com.chelun.support.clutils.utils.ActivityUtils;
import com.chelun.support.clutils.utils.DensityUtils;
import com.chelun.support.network.ApiFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zaldelix.zcttl.R;

/**
 * 验证码弹窗
 */
public class VerifyInputDialog extends Dialog {

    private ImageView captchaImage;
    private EditText verifyInput;
    private TextView skipButton;
    private TextView applyButton;
    /**
     * The loader calls back with the bitmap and a string, and onImageLoaded stores that string as
     * captchaKey.
     */
    private BitmapLoader imageLoader = new BitmapLoader();
    /**
     * captchaKey changes only when a bitmap arrives, whereas apiTicket is replaced as soon as a
     * load starts.
     */
    private String captchaKey;
    private String apiTicket;

    public VerifyInputDialog(@NonNull Context context, String defaultInput, String imageUrl, String apiTicket, InputCallback callback) {
        super(context, R.style.custom_dialog_style);
        // Both constructors share init; this one passes a null title, which leaves the title view
        // in its layout state.
        init(context, null, defaultInput, imageUrl, apiTicket, callback);
    }

    public VerifyInputDialog(@NonNull Context context, String title, String defaultInput, String imageUrl, String apiTicket, InputCallback callback) {
        super(context, R.style.custom_dialog_style);
        init(context, title, defaultInput, imageUrl, apiTicket, callback);
    }

    private void init(Context context, String title, String defaultInput, String imageUrl, String apiTicket, InputCallback callback) {
        // Together with setCanceledOnTouchOutside(false) below, this means the dialog closes only
        // through skip or apply.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal_tip_view, null);
        captchaImage = view.findViewById(R.id.image);
        verifyInput = view.findViewById(R.id.et_verify);
        // The dialog is not yet showing during construction, so focus and the keyboard are
        // requested again 500 ms later, once the dialog may be on screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            focusAndShowKeyboard(context);
        }, 500);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This first request happens before the dialog is attached, so the delayed call above is
        // the one that can take effect.
        imm.showSoftInput(verifyInput, InputMethodManager.SHOW_IMPLICIT);
        skipButton = view.findViewById(R.id.tv_skip);
        applyButton = view.findViewById(R.id.tv_apply);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = view.findViewById(R.id.tv_tip);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        // The context must be an Activity; any other context makes this cast throw.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width is 80% of the display width, for example 1080 px becomes 864 px.
        p.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(p);
        verifyInput.setText(defaultInput);
        if (!TextUtils.isEmpty(defaultInput)) {
            // Puts the cursor after any prefilled text.
            verifyInput.setSelection(defaultInput.length());
        }
        view.findViewById(R.id.tv_code).setOnClickListener(this::onRefreshClick);
        skipButton.setOnClickListener(v -> onSkipClick(callback, v));
        applyButton.setOnClickListener(v -> onApplyClick(context, callback, v));
        // Both paths end in loadImage, which sets apiTicket and starts the bitmap download.
        if (!TextUtils.isEmpty(imageUrl)) {
            // 已有验证码图片地址，直接加载
            loadImage(imageUrl, apiTicket);
        } else {
            // 没有图片地址时请求新的验证码
            loadCaptcha();
        }
    }

    private void focusAndShowKeyboard(Context context) {
        // If the dialog was never shown, or was closed within the 500 ms, focus and the keyboard
        // are not requested.
        if (!isShowing()) {
            return;
        }
        verifyInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(verifyInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @SensorsDataInstrumented
    private void onRefreshClick(View v) {
        loadCaptcha();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onSkipClick(InputCallback callback, View v) {
        dismissIfShowing();
        if (callback != null) {
            callback.cancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onApplyClick(Context context, InputCallback callback, View v) {
        // An input made only of whitespace counts as empty, so it keeps the dialog open and never
        // reaches the callback.
        if (TextUtils.isEmpty(verifyInput.getText().toString().trim())) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        } else {
            if (callback != null) {
                // The callback receives the trimmed text together with the captchaKey and
                // apiTicket in effect at the time of the click.
                callback.onConfirm(verifyInput.getText().toString().trim(), captchaKey, apiTicket);
            }
            dismissIfShowing();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private Unit onImageLoaded(Bitmap bitmap, String url) {
        // The image and key are updated only when both values are non-null and the host activity
        // is still alive.
        if (bitmap != null && url != null) {
            if (ActivityUtils.isDestroyed(getContext())) {
                return null;
            }
            captchaImage.setImageBitmap(scaleBitmap(bitmap));
            // captchaKey is set only after a successful load, so before the first image arrives it
            // is null.
            captchaKey = url;
        }
        return null;
    }

    /**
     * onConfirm receives the answer plus the key and ticket identifying the captcha; cancel is
     * called only from the skip button.
     */
    public interface InputCallback {
        void onConfirm(String input, String key, String apiTicket);

        void cancel();
    }

    private void loadCaptcha() {
        ApiFactory.create(CaptchaApi.class).getCaptcha()
                .enqueue(new Callback<ApiResponse<CaptchaData>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<CaptchaData>> call, Throwable t) {
                        // Network callbacks can arrive after the dialog is closed, so they return
                        // early instead of touching its views or showing a toast.
                        if (!isShowing()) {
                            return;
                        }
                        CLToast.show(getContext(), "");
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<CaptchaData>> call, Response<ApiResponse<CaptchaData>> response) {
                        if (!isShowing() || response.body() == null) {
                            return;
                        }
                        // Only code 0 with a non-null data payload loads a new image; otherwise
                        // the server's message is shown as a toast.
                        if (response.body().getCode() == 0 && response.body().data != null) {
                            loadImage(response.body().data.getUrl(), response.body().data.getApi_ticket());
                        } else {
                            CLToast.show(getContext(), response.body().getMsg());
                        }
                    }
                });
    }

    private void loadImage(String url, String apiTicket) {
        // The ticket is stored before the bitmap arrives, so it already belongs to the captcha
        // that is loading.
        this.apiTicket = apiTicket;
        imageLoader.load(url, (bitmap, s2) -> {
            return onImageLoaded(bitmap, s2);
        });
    }

    public Bitmap scaleBitmap(Bitmap srcBitmap) {
        int targetHeight = DensityUtils.dp2px(40.0F);
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = (float) (srcWidth * targetHeight / srcHeight) / srcWidth;
        float scaleHeight = (float) targetHeight / srcHeight;
        // 创建缩放矩阵
        Matrix matrix = new Matrix();
        // The filter flag passed to createBitmap smooths the result while scaling; a zero source
        // height would divide by zero above.
        matrix.postScale(scaleWidth, scaleHeight);
        // 执行缩放操作，生成重新缩放后的 Bitmap
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * Guards against calling dismiss on a dialog that is not showing, since both buttons and
     * callers may call this.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

}
