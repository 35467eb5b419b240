/*
 * Implements the host callbacks that a CLWebView calls for page lifecycle events and JavaScript
 * bridge requests, on behalf of a BrowserFragment. Page events go to an optional
 * WebViewEventListener. Bridge requests change the toolbar, window or refresh layout, start
 * network calls or activities, or go to JsBridge, and most of them report back by filling their
 * JsResult and passing it to postResult. File-chooser requests store the WebView's ValueCallback,
 * show an album/camera dialog, and finish in handleActivityResult, which matches the request codes
 * 1 to 4 that showImagePicker sets. chooseImage keeps its JsResult in jsResponse until
 * onImagePicked uploads the picked image and uploadImage completes it. The setters for the
 * listener, share config, refresh layout and share helper must run before the bridge calls that
 * read those fields.
 */
package com.tormeren.gameshell.web;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.core.user.auth.session.AccountManager;
import com.tormeren.gameshell.analytics.EventTracker;
import com.tormeren.gameshell.analytics.helper.JsBridge;
import com.tormeren.gameshell.api.HtmlService;
import com.tormeren.gameshell.api.UploadService;
import com.tormeren.gameshell.model.ApiResponse;
import com.tormeren.gameshell.model.UploadResult;
import com.tormeren.gameshell.component.share.ShareHelper;
import com.tormeren.gameshell.component.share.model.ShareMenuConfig;
import com.tormeren.gameshell.utils.CacheFileCreator;
import com.tormeren.gameshell.utils.FileProviderUtils;
import com.tormeren.gameshell.utils.MediaStoreHelper;
import com.tormeren.gameshell.utils.PermissionUtils;
import com.tormeren.gameshell.widget.refresh.ChelunPtrRefresh;
import com.chelun.clshare.impl.EnumShareChannel;
import com.chelun.libraries.clui.dialog.PersonalDialog;
import com.chelun.libraries.clui.dialog.item.DialogItem;
import com.chelun.libraries.clui.tips.CLToast;
import com.chelun.libraries.clui.tips.loading.LoadingDialog;
import com.chelun.libraries.clui.toolbar.ClToolbar;
import com.chelun.support.clutils.utils.DensityUtils;
import com.chelun.support.clutils.utils.LogUtils;
import com.chelun.support.clutils.utils.StatusBarUtil;
import com.chelun.support.clutils.utils.StorageUtils;
import com.chelun.support.clwebview.CLWebView;
import com.chelun.support.clwebview.JsResult;
import com.chelun.support.clwebview.ShareData;
import com.chelun.support.compat.file.provider.FileUriCompat;
import com.chelun.support.image.ImageLoader;
import com.chelun.support.image.ImageOptions;
import com.chelun.support.network.ApiFactory;
import com.chelun.support.permission.PermissionManager;
import com.chelun.support.permission.listener.PermissionListener;
import com.chelun.support.permission.model.PermissionItem;
import com.chelun.support.photomaster.CLPMCameraOptions;
import com.chelun.support.photomaster.CLPMCompressOptions;
import com.chelun.support.photomaster.CLPMPickPhotoOptions;
import com.chelun.support.prefs.PreferenceProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldelix.zcttl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One instance serves one fragment and its web view, and keeps the state that the chooser, upload,
 * menu and refresh flows share between a request and its later answer.
 */
public class WebViewHostHandler implements CLWebView.Host {
    /**
     * Used both to move results onto the main thread and to hold the refresh timeout, which is
     * tagged with refreshLayout as its token so setRefreshing(false) can cancel it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BrowserFragment fragment;
    private CLWebView webView;
    private ClToolbar toolbar;
    private JsBridge jsBridge;
    private int sceneMode;
    private WebViewEventListener eventListener;
    private LoadingDialog loadingDialog;
    /**
     * Pending WebView chooser callbacks. Each exit path in this class answers them with URIs or
     * null and then clears the field, so the page's file input is released.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Set once a dialog option has started an activity or permission request, so the dialog's
     * dismiss listener knows not to cancel the pending callbacks.
     */
    private boolean filePickerPending;
    /**
     * Output file handed to the camera intent; handleActivityResult reads it for request codes 3
     * and 4 and then clears it.
     */
    private File cameraPhotoFile;
    private Context context;
    private String extraInjectJs;
    private ShareMenuConfig shareMenuConfig;
    private ChelunPtrRefresh refreshLayout;
    private ShareHelper shareHelper;
    /**
     * Package-visible flags written by configMenu from the page's menu configuration.
     */
    boolean showShareMenu = false;
    boolean refreshEnabled = false;
    /**
     * Set to 1001 by chooseImage; onImagePicked uploads only when this matches.
     */
    private int pendingRequestCode;
    /**
     * JsResult of the most recent chooseImage call, completed later by uploadImage's network
     * callback.
     */
    private JsResult jsResponse;

    public WebViewHostHandler(BrowserFragment fragment, CLWebView webView, ClToolbar toolbar, JsBridge jsBridge, int sceneMode) {
        this.fragment = fragment;
        // The context is read once here and reused for dialogs, preferences and intents, so the
        // fragment needs to be attached when this object is built.
        this.context = fragment.getContext();
        this.webView = webView;
        this.toolbar = toolbar;
        this.jsBridge = jsBridge;
        this.sceneMode = sceneMode;
        this.loadingDialog = new LoadingDialog(fragment.getContext());
    }

    /**
     * A null web view or null result is ignored. On the main looper the result is sent at once;
     * from any other thread it is posted to deliverResult, so sendResult always runs on the main
     * thread.
     */
    private void postResult(JsResult result) {
        if (webView == null || result == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            webView.sendResult(result);
        } else {
            mainHandler.post(() -> deliverResult(result));
        }
    }

    /**
     * Answers each pending chooser callback with null, which WebView treats as a cancelled pick,
     * then drops it so a later chooser can start cleanly. It also clears filePickerPending.
     */
    private void resetUploadCallbacks() {
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        filePickerPending = false;
    }

    /**
     * isFileChooser chooses between the array-callback request codes (2 album, 4 camera) and the
     * single-callback codes (1, 3). allowMultiple only affects the album intent. For example,
     * onShowFileChooser in multiple mode calls this with (true, true), and picking the album
     * starts request code 2 with multi-select.
     */
    private void showImagePicker(final boolean isFileChooser, boolean allowMultiple) {
        ArrayList<DialogItem> options = new ArrayList<>();
        DialogItem albumItem = new DialogItem();
        albumItem.setTitle("相册");
        DialogItem cameraItem = new DialogItem();
        cameraItem.setTitle("拍照");
        options.add(albumItem);
        options.add(cameraItem);

        // Reset so that closing the dialog without choosing counts as a cancel in
        // onPickerDismissed.
        filePickerPending = false;
        final PersonalDialog pickerDialog = new PersonalDialog(context, "上传图片", R.color.common_desc, options);
        PersonalDialog.OnItemClickListener listener = new PersonalDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // Drops any camera file left from an earlier attempt before a new choice is
                // handled.
                cameraPhotoFile = null;
                // Item 0 is the album and item 1 is the camera; any other index only dismisses the
                // dialog.
                if (which != 0) {
                    if (which == 1) {
                        // Set before the asynchronous permission request, because the dismiss at
                        // the end of this handler fires before the permission answer arrives.
                        filePickerPending = true;
                        PermissionUtils.requestPermission(context, Manifest.permission.CAMERA, "相机权限", isGranted -> {
                            if (isGranted) {
                                boolean sdCardMounted = StorageUtils.isStorageAvailable(true);
                                File photoFile = CacheFileCreator.createFile(context, "jpg");
                                // Both a created cache file and available storage are needed;
                                // otherwise the pending callbacks are cancelled and a toast is
                                // shown.
                                if (photoFile == null || !sdCardMounted) {
                                    resetUploadCallbacks();
                                    CLToast.show(context, "对不起没有找到存储设备");
                                    return;
                                }
                                cameraPhotoFile = photoFile;
                                // 4 answers the array callback and 3 answers the single one,
                                // matching the branches in handleActivityResult.
                                int requestCode = isFileChooser ? 4 : 3;
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera app writes its output to this provider-backed URI,
                                // which points at cameraPhotoFile.
                                Uri photoUri = FileUriCompat.getUriForFile(fragment.requireContext(), photoFile);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                fragment.startActivityForResult(cameraIntent, requestCode);
                            } else {
                                resetUploadCallbacks();
                            }
                        });
                    }
                } else {
                    filePickerPending = true;
                    // 2 answers the array callback and 1 answers the single one.
                    int requestCode = isFileChooser ? 2 : 1;
                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    albumIntent.setType("image/*");
                    // EXTRA_ALLOW_MULTIPLE exists only from API 18, so older devices always get a
                    // single pick.
                    if (allowMultiple && Build.VERSION.SDK_INT >= 18) {
                        albumIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                    fragment.startActivityForResult(Intent.createChooser(albumIntent, "文件选择"), requestCode);
                }
                // Dismissing fires onPickerDismissed, which leaves the callbacks alone here
                // because filePickerPending is already true.
                pickerDialog.dismiss();
            }
        };

        pickerDialog.setOnDismissListener(di -> onPickerDismissed(di));
        pickerDialog.setOnItemClickListener(listener);
        pickerDialog.show();
    }

    /**
     * Shows a loading dialog, prepares the file, and posts it as a multipart body with type
     * argument 1. The dialog is dismissed in both callbacks. Success needs a body with code 0 and
     * non-null data; the returned temp name is appended to a fixed base URL and sent as "url" with
     * result 1. Every other outcome reports -1.
     */
    private void uploadImage(String imagePath) {
        loadingDialog.showLoading("提交中...");
        File file = FileProviderUtils.prepareImage(context, new File(imagePath));
        ApiFactory.create(UploadService.class)
                .upload(1, RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .enqueue(new Callback<ApiResponse<UploadResult>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<UploadResult>> call, Throwable t) {
                        loadingDialog.dismiss();
                        jsResponse.setResult(-1);
                        postResult(jsResponse);
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<UploadResult>> call, Response<ApiResponse<UploadResult>> response) {
                        loadingDialog.dismiss();
                        ApiResponse<UploadResult> body = response.body();
                        // For example, a body with code 0 and temp "a.jpg" yields result 1 and a
                        // url ending in "a.jpg", while code 5 or a null body yields -1.
                        if (body != null && body.getCode() == 0 && body.getData() != null) {
                            String imageUrl = "https://picture.example/" + body.getData().getTemp();
                            jsResponse.setResult(1);
                            jsResponse.putString("url", imageUrl);
                            postResult(jsResponse);
                        } else {
                            jsResponse.setResult(-1);
                            postResult(jsResponse);
                        }
                    }
                });
    }

    /**
     * The dialog closed without a choice starting an activity or permission request, so the
     * pending chooser callbacks are cancelled.
     */
    private void onPickerDismissed(DialogInterface di) {
        if (!filePickerPending) {
            resetUploadCallbacks();
        }
    }

    /**
     * Handles the dialog shown by chooseImage with source 0. The camera path crops and compresses,
     * while this album path only limits the pick to one image, unlike source 2 in chooseImage.
     * Either result arrives later through onImagePicked.
     */
    private void onCameraOrAlbumChosen(PersonalDialog dialog, int which) {
        if (which != 0) {
            if (which == 1) {
                CLPMCameraOptions.Builder cameraOptions = fragment.getPhotoMaster().takePhoto();
                cameraOptions.setCount(1);
                cameraOptions.crop().compress().start();
            }
        } else {
            CLPMPickPhotoOptions.Builder albumOptions = fragment.getPhotoMaster().pickPhoto();
            albumOptions.setMaxCount(1);
            albumOptions.start();
        }
        dialog.dismiss();
    }

    /**
     * Main-thread target of postResult; webView is read again when the posted task runs.
     */
    private void deliverResult(JsResult result) {
        webView.sendResult(result);
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String newsTitle) {
        if (eventListener != null) {
            eventListener.onPageFinished(webView, newsTitle);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (eventListener != null) {
            eventListener.onPageStarted(webView, url, favicon);
        }
    }

    /**
     * Errors skip the event listener and go straight to the fragment's error page for the failing
     * URL.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        fragment.showErrorPage(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (eventListener != null) {
            eventListener.onReceivedSslError(webView, handler, error);
        }
    }

    /**
     * Returns the listener's answer, or null when no listener is set.
     */
    @Override
    public String onOverrideUrlLoading(WebView webView, String newsTitle, boolean isRedirect) {
        if (eventListener != null) {
            return eventListener.onUrlIntercepted(webView, newsTitle, isRedirect);
        }
        return null;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (eventListener != null) {
            eventListener.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onOpenUri(Uri newsUri) {
        if (eventListener != null) {
            eventListener.onOpenFileUri(newsUri);
        }
    }

    /**
     * Null lets the WebView load the request normally, which is the answer whenever no listener is
     * set.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webview, WebResourceRequest request) {
        if (eventListener != null) {
            return eventListener.interceptRequest(webview, request);
        }
        return null;
    }

    /**
     * Finishes the hosting activity first and then posts the result through the web view, if it is
     * still held.
     */
    @Override
    public void closePage(@NonNull JsResult result) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
        postResult(result);
    }

    @Override
    public WebResourceResponse shouldInterceptUrl(WebView webView, String newsTitle) {
        if (eventListener != null) {
            return eventListener.interceptResource(webView, newsTitle);
        }
        return null;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (eventListener != null) {
            eventListener.onTitleChanged(title);
        }
    }

    /**
     * actionKey is not passed on; JsBridge works from the result object alone.
     */
    @Override
    public void handleAction(@NonNull String actionKey, @NonNull JsResult result) {
        jsBridge.handleAction(result);
    }

    @Override
    public void shareImage(String imageUrl, String title, String desc, String callback, JsResult result) {
        // empty stub
    }

    @Override
    public void closeWindow(JsResult callback) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
        postResult(callback);
    }

    @Override
    public void getUserInfo(JsResult result) {
        // empty stub
    }

    /**
     * Grants location to every origin, with retain set to false so the WebView does not remember
     * the grant.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    /**
     * Showing starts the refresh animation and schedules a 20-second timeout. If the timeout runs,
     * it ends the refresh and reports -1 to the callback. Hiding removes that pending timeout by
     * its token and ends the refresh, without posting the callback. For example, a call at uptime
     * 1000 ms schedules the timeout for 21000 ms. refreshLayout must be set beforehand.
     */
    @Override
    public void setRefreshing(boolean visible, JsResult callback) {
        if (visible) {
            refreshLayout.autoRefresh();
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                    callback.setResult(-1);
                    postResult(callback);
                }
            }, refreshLayout, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(20));
        } else {
            mainHandler.removeCallbacksAndMessages(refreshLayout);
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Clears the previous text item and custom image first, so repeated calls replace the menu
     * instead of stacking. A text item takes priority; the image is added only when text is empty
     * and imageUrl is set, and with neither the menu stays empty. Each click runs jsFunction with
     * "();" appended, so "onMenu" becomes "onMenu();", and posts result 1 again.
     */
    @Override
    public void setMenu(String text, String imageUrl, String jsFunction, JsResult result) {
        toolbar.getMenu().clear();
        View menuImage = toolbar.findViewById(R.id.navigation_custom_img_menu);
        if (menuImage != null) {
            toolbar.removeView(menuImage);
        }

        if (!TextUtils.isEmpty(text)) {
            final MenuItem automation = toolbar.getMenu().add(0, 0, 0, text);
            automation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            automation.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    if (!TextUtils.isEmpty(jsFunction)) {
                        CLWebView.runJs(webView, jsFunction + "();");
                    }
                    if (result != null) {
                        result.setResult(1);
                        postResult(result);
                    }
                    return true;
                }
            });
        }

        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(imageUrl)) {
            ImageView menuImageView = new ImageView(context);
            menuImageView.setId(R.id.navigation_custom_img_menu);
            // A 32 dp square image view, right-aligned and vertically centred, with an 8 dp right
            // margin.
            int px = DensityUtils.dp2px(32);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(px, px);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = DensityUtils.dp2px(8);
            menuImageView.setLayoutParams(layoutParams);
            toolbar.addView(menuImageView);
            Context ctx = context;
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.url(imageUrl);
            builder.into(menuImageView);
            builder.displayOption(MediaStoreHelper.DEFAULT_DISPLAY_OPTION);
            ImageLoader.display(ctx, builder.build());
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(jsFunction)) {
                        CLWebView.runJs(webView, jsFunction + "();");
                    }
                    if (result != null) {
                        result.setResult(1);
                        postResult(result);
                    }
                    // Reports the click to the analytics SDK after the page has been notified.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public void setCallbackButton(String callbackName, String buttonPosition, JsResult result) {
        // empty stub
    }

    @Override
    public void setTitleBarVisible(boolean visible, JsResult result) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the title bar switches the window to immersive, and showing it switches immersive
        // off.
        StatusBarUtil.setImmersive(fragment.getActivity(), !visible);
        postResult(result);
    }

    @Override
    public void getDeviceInfo(@NonNull JsResult result) {
        // empty stub
    }

    /**
     * In scene mode 1 the "more" button keeps its current visibility. The open-with-browser and
     * refresh entries are removed from the caller's list in place; whatever remains decides
     * whether the share item shows and becomes the share menu items. For example, ["menu:refresh",
     * "x"] shows refresh, hides open-with-browser, and leaves ["x"], so share is shown. A null or
     * empty list shows all three items and resets the share items to null. shareMenuConfig must be
     * set beforehand.
     */
    @Override
    public void configMenu(boolean showMenu, List<String> menuOptions, boolean isSafePage,
                           boolean isSharePage, boolean isRefreshPage) {
        if (sceneMode != 1) {
            toolbar.setMenuItemVisible(R.id.menu_browser_more, showMenu);
        }
        showShareMenu = isSharePage;
        if (menuOptions != null && menuOptions.size() > 0) {
            boolean showOpenWithBrowser = menuOptions.contains("menu:openWithBrowser");
            toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, showOpenWithBrowser);
            boolean showRefresh = menuOptions.contains("menu:refresh");
            toolbar.setMenuItemVisible(R.id.sub_menu_refresh, showRefresh);
            if (showOpenWithBrowser) {
                menuOptions.remove("menu:openWithBrowser");
            }
            if (showRefresh) {
                menuOptions.remove("menu:refresh");
            }
            toolbar.setMenuItemVisible(R.id.sub_menu_share, menuOptions.size() > 0);
            shareMenuConfig.setMenuItems(menuOptions);
        } else {
            toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true);
            toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true);
            toolbar.setMenuItemVisible(R.id.sub_menu_share, true);
            shareMenuConfig.setMenuItems(null);
        }
        refreshEnabled = isRefreshPage;
    }

    /**
     * Reads a cached location from preferences. A missing or empty latitude reports -1; otherwise
     * each field is copied under its JS-facing key, and fields that are missing are passed as
     * null.
     */
    @Override
    public void getLocation(JsResult result) {
        SharedPreferences prefs = PreferenceProvider.getPreferences(context);
        String lat = prefs.getString("pre_location_lat", null);
        if (TextUtils.isEmpty(lat)) {
            result.setResult(-1);
            postResult(result);
        } else {
            String lng = prefs.getString("pre_location_lng", null);
            String country = prefs.getString("pre_location_country", null);
            String province = prefs.getString("pre_location_province", null);
            String city = prefs.getString("pre_location_city", null);
            String district = prefs.getString("pre_location_district", null);
            String address = prefs.getString("pre_location_address", null);
            // Note the key mapping below: the stored adcode goes out as "gdAdCode" and the stored
            // city code as "gaodCityCode".
            String cityCode = prefs.getString("pre_location_adcode", null);
            String aMapCode = prefs.getString("pre_location_city_code", null);

            result.putString("gcjLat", lat);
            result.putString("gcjLng", lng);
            result.putString("gaodCityCode", aMapCode);
            result.putString("gdAdCode", cityCode);
            result.putString("country", country);
            result.putString("province", province);
            result.putString("city", city);
            result.putString("district", district);
            result.putString("address", address);
            result.setResult(1);
            postResult(result);
        }
    }

    @Override
    public void getStatusBarHeight(JsResult result) {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        // On API 28 and above with a display cutout, the larger of the status bar height and the
        // cutout's safe top inset is used. For example, 24 and 32 give 32.
        if (Build.VERSION.SDK_INT >= 28 && fragment.getActivity() != null
                && fragment.getActivity().getWindow() != null
                && fragment.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
            statusBarHeight = Math.max(statusBarHeight,
                    fragment.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop());
        }
        result.putInt("height", statusBarHeight);
        postResult(result);
    }

    /**
     * Maps the page's requested resources to runtime permissions: video capture to CAMERA and
     * audio capture to RECORD_AUDIO; other resources add nothing. If nothing maps, every requested
     * resource is granted directly. On grant, the full original resource array is granted, not
     * only the mapped ones. Nothing is done below API 23.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= 23) {
            final String[] resources = request.getResources();
            List<String> permissions = new ArrayList<>();
            for (String perm : resources) {
                if (perm.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    permissions.add(Manifest.permission.CAMERA);
                } else if (perm.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            if (permissions.size() > 0) {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                PermissionManager.request(context, permissionArray, new PermissionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPermanentlyDenied(List<PermissionItem> deniedList) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            request.deny();
                        }
                    }

                    @Override
                    public void onDenied(List<PermissionItem> deniedList) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            request.deny();
                        }
                    }

                    @Override
                    public void onGranted(List<PermissionItem> allowedList) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            request.grant(resources);
                        }
                    }
                });
            } else {
                request.grant(request.getResources());
            }
        }
    }

    /**
     * A null html becomes an empty body. An invalid URL reports -1 without any request. Retrofit
     * calls onResponse for any HTTP reply, whatever its status, so only transport failures report
     * -1.
     */
    @Override
    public void submitHtml(String url, String html, JsResult result) {
        if (html == null) {
            html = "";
        }
        if (UrlUtils.isValidUrl(url)) {
            RequestBody body = RequestBody.create(MediaType.parse("text/html; charset=utf-8"), html);
            ApiFactory.create(HtmlService.class)
                    .postHtml(url, body)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            result.setResult(-1);
                            postResult(result);
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            result.setResult(1);
                            postResult(result);
                        }
                    });
        } else {
            result.setResult(-1);
            postResult(result);
        }
    }

    @Override
    public void openUrl(String url, JsResult result) {
        // empty stub
    }

    /**
     * Only a logged-in user gets the token and account id set on the web view before the URI
     * loads; otherwise the call does nothing.
     */
    @Override
    public void openApiGetToken(Uri uri) {
        if (AccountManager.isLogin(context)) {
            LogUtils.debug("openApiGetToken: login");
            webView.setLoginInfo(AccountManager.getToken(context),
                    AccountManager.getAccountId(context));
            String finalUrl = uri.toString();
            webView.loadUrl(finalUrl);
            // Lets the analytics SDK record the URL load it just started.
            SensorsDataAutoTrackHelper.loadUrl2(webView, finalUrl);
        }
    }

    /**
     * fileId is not forwarded; JsBridge receives only the result.
     */
    @Override
    public void handleQuery(@NonNull String fileId, @NonNull JsResult result) {
        jsBridge.handleQuery(result);
    }

    @Override
    public void getAppInfo(JsResult result) {
        // empty stub
    }

    @Override
    public void setLabel(String label, JsResult result) {
        // empty stub
    }

    @Override
    public void openFeature(String featureId, JsResult result) {
        // empty stub
    }

    /**
     * Always answers with result 1 and the fixed code "-1".
     */
    @Override
    public void queryCode(JsResult result) {
        result.setResult(1);
        result.putString("code", "-1");
        postResult(result);
    }

    @Override
    public void saveImage(String imageUrl, String title, JsResult result) {
        // empty stub
    }

    /**
     * When the WeChat app is installed, the request to open the URL is sent and no result is
     * posted here. Otherwise result 2 is posted with a not-installed message.
     */
    @Override
    public void openWeChatWebView(String url, JsResult result) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (wxapi.isWXAppInstalled()) {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = url;
            wxapi.sendReq(req);
        } else {
            result.setResult(2);
            result.setMessage("微信未安装");
            postResult(result);
        }
    }

    @Override
    public void handleCommand(@NonNull String userId, @NonNull JsResult result) {
        jsBridge.handleCommand(userId, result);
    }

    @Override
    public void performAction(String actionName, JsResult result) {
        // empty stub
    }

    @Override
    public void getNetworkType(JsResult result) {
        // empty stub
    }

    @Override
    public void registerCallback(String callbackName, JsResult result) {
        // empty stub
    }

    /**
     * The result and share data are stored in shareMenuConfig before either path runs, so the
     * share flow can report back through them. An empty channel opens the share panel; a known
     * channel name shares straight to its mapped channel, and an unrecognised name does nothing.
     * Both shareMenuConfig and shareHelper must be set beforehand.
     */
    @Override
    public void share(JsResult result, ShareData shareFunData) {
        shareMenuConfig.setJsResult(result);
        shareMenuConfig.setShareData(shareFunData);
        if (TextUtils.isEmpty(shareFunData.channel)) {
            shareHelper.setConfig(shareMenuConfig);
            shareHelper.showPanel();
        } else {
            String authenticator = shareFunData.channel;
            if ("clMessage".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_CHEYOU);
            } else if ("wxMessage".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_WEIXIN);
            } else if ("wxTimeline".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
            } else if ("qq".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_QQ);
            } else if ("sina".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_SINA);
            } else if ("sms".equals(authenticator)) {
                shareHelper.shareTo(EnumShareChannel.TYPE_SMS);
            }
        }
    }

    @Override
    public void getClientInfo(JsResult result) {
        // empty stub
    }

    @Override
    public void logout(JsResult result) {
        // empty stub
    }

    @Override
    public void shareContent(String title, String content, String image, String url, JsResult result) {
        // empty stub
    }

    @Override
    public void setTitle(String title) {
        toolbar.setMiddleTitle(title);
    }

    @Override
    public void openPurposePage(@Nullable String purpose, @Nullable String buttonTag, String page,
                                String url, String city, JsResult result) {
        // empty stub
    }

    @Override
    public void dispatchAction(@NonNull String actionName, @NonNull JsResult result) {
        // empty stub
    }

    /**
     * Modes "1" and "2" switch the window between fullscreen and visible system UI, and modes "3"
     * and "4" set the status bar's dark mode off or on. Success puts code 1 with message "ok". An
     * unknown mode or a detached fragment puts code -1. The result is posted in every case, with
     * its status carried in the "code" field rather than setResult.
     */
    @Override
    public void setSystemUiMode(String windowMode, JsResult result) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            if (TextUtils.equals(windowMode, "1")) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                result.setMessage("ok");
                result.putInt("code", 1);
            } else if (TextUtils.equals(windowMode, "2")) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                result.setMessage("ok");
                result.putInt("code", 1);
            } else if (TextUtils.equals(windowMode, "3")) {
                StatusBarUtil.setDarkMode(activity, false);
                result.setMessage("ok");
                result.putInt("code", 1);
            } else if (TextUtils.equals(windowMode, "4")) {
                StatusBarUtil.setDarkMode(activity, true);
                result.setMessage("ok");
                result.putInt("code", 1);
            } else {
                result.setMessage("无法识别的类型");
                result.putInt("code", -1);
            }
        } else {
            result.setMessage("页面已关闭");
            result.putInt("code", -1);
        }
        postResult(result);
    }

    @Override
    public void getLoginState(JsResult result) {
        // empty stub
    }

    @Override
    public void bindPhone(JsResult result) {
        // empty stub
    }

    @Override
    public void checkUpdate(JsResult result) {
        // empty stub
    }

    @Override
    public void openMap(String scene, String args, String lat, String lng, JsResult result) {
        // empty stub
    }

    @Override
    public void showDialog(String title, String args, JsResult result) {
        // empty stub
    }

    @Override
    public void trackEvent(String categoryId, String mainEvent) {
        EventTracker.track(context, categoryId, mainEvent);
    }

    @Override
    public void listenEvent(@Nullable String eventName, JsResult callback, JsResult data) {
        // empty stub
    }

    @Override
    public void getSessionInfo(JsResult result) {
        // empty stub
    }

    @Override
    public void requestAd(int scene, int count, JsResult result) {
        // empty stub
    }

    @Override
    public void clearCache(JsResult result) {
        // empty stub
    }

    @Override
    public void getPushStatus(JsResult result) {
        // empty stub
    }

    @Override
    public void setPageTag(String tag, JsResult result) {
        // empty stub
    }

    @Override
    public void openNewPage(String url, JsResult result) {
        // The URL travels under "news_url"; the injected script is added only when it is
        // non-empty.
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        if (!TextUtils.isEmpty(extraInjectJs)) {
            intent.putExtra("extra_inject_js", extraInjectJs);
        }
        CommonBrowserActivity.start(context, intent);
        // Reports 1 as soon as the page is started, not when it finishes loading.
        result.setResult(1);
        postResult(result);
    }

    @Override
    public void submitLoginForm(String email, String password, String rememberMe, String autoLogin, String agreement, String captcha, Boolean verify, JsResult result) {
        // empty stub
    }

    /**
     * Stores the result for uploadImage and marks the request with code 1001, which onImagePicked
     * checks. Source 0 shows the album/camera dialog, 1 takes a cropped, compressed photo, and 2
     * picks one album image that is cropped and compressed with a max size of 200. Any other
     * source starts nothing, and the result stays pending.
     */
    @Override
    public void chooseImage(int source, JsResult result) {
        jsResponse = result;
        pendingRequestCode = 1001;
        if (source == 0) {
            ArrayList<DialogItem> options = new ArrayList<>();
            DialogItem albumItem = new DialogItem();
            albumItem.setTitle("相册");
            DialogItem cameraItem = new DialogItem();
            cameraItem.setTitle("拍照");
            options.add(albumItem);
            options.add(cameraItem);
            PersonalDialog sheetDialog = new PersonalDialog(context, "选择图片", R.color.common_desc, options);
            sheetDialog.setOnItemClickListener(which -> onCameraOrAlbumChosen(sheetDialog, which));
            sheetDialog.show();
        } else if (source == 1) {
            CLPMCameraOptions.Builder cameraOptions = fragment.getPhotoMaster().takePhoto();
            cameraOptions.setCount(1);
            cameraOptions.crop().compress().start();
        } else if (source == 2) {
            CLPMPickPhotoOptions.Builder albumOptions = fragment.getPhotoMaster().pickPhoto();
            albumOptions.setMaxCount(1);
            CLPMCompressOptions.Builder compressOptions = albumOptions.crop().compress();
            compressOptions.setMaxSize(200);
            compressOptions.start();
        }
    }

    @Override
    public void openMiniProgram(String appId, String path, String type, String extra, JsResult result) {
        // empty stub
    }

    @Override
    public void subscribeMessage(@Nullable String templateId, @Nullable String scene, JsResult callback, JsResult data) {
        // empty stub
    }

    @Override
    public void openScheme(String scheme, JsResult result) {
        // empty stub
    }

    @Override
    public void getAdvertInfo(JsResult result) {
        // empty stub
    }

    /**
     * The cause is not inspected; any error simply cancels the pending chooser callbacks.
     */
    void resetOnError(@Nullable Throwable cause) {
        resetUploadCallbacks();
    }

    void cancelUpload() {
        resetUploadCallbacks();
    }

    /**
     * Only the first path is uploaded, so the list must be non-empty. Paths that arrive without a
     * matching pendingRequestCode are ignored.
     */
    void onImagePicked(@NonNull List<String> imagePaths) {
        if (pendingRequestCode == 1001 || pendingRequestCode == 1004) {
            uploadImage(imagePaths.get(0));
        }
    }

    public void setEventListener(WebViewEventListener listener) {
        this.eventListener = listener;
    }

    public void setExtraInjectJs(String js) {
        this.extraInjectJs = js;
    }

    /**
     * Needed by configMenu and share, which call it without null checks.
     */
    public void setShareMenuConfig(ShareMenuConfig config) {
        this.shareMenuConfig = config;
    }

    public void setRefreshLayout(ChelunPtrRefresh layout) {
        this.refreshLayout = layout;
    }

    public void setShareHelper(ShareHelper helper) {
        this.shareHelper = helper;
    }

    // Request codes: 1/2 album for single/multiple callback, 3/4 camera for single/multiple callback
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out, cancels every pending
        // chooser callback.
        if (resultCode != Activity.RESULT_OK) {
            resetUploadCallbacks();
            return;
        }
        if (requestCode == 1) {
            // Code 1: the single callback gets the picked URI, or every pending callback is
            // cancelled if either the callback or the data is missing.
            if (uploadMessage == null || data == null || data.getData() == null) {
                resetUploadCallbacks();
            } else {
                uploadMessage.onReceiveValue(data.getData());
                uploadMessage = null;
            }
        } else if (requestCode == 2) {
            if (uploadMessageArray == null || data == null) {
                resetUploadCallbacks();
                return;
            }
            int count = 0;
            // Code 2: a multi-selection arrives as ClipData, and each item's URI is copied in
            // order, so three items give an array of three. Otherwise the single data URI is
            // wrapped in a one-element array, or null is sent.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                Uri[] uris = new Uri[clipData.getItemCount()];
                while (count < clipData.getItemCount()) {
                    uris[count] = clipData.getItemAt(count).getUri();
                    count++;
                }
                if (uris.length > 0) {
                    uploadMessageArray.onReceiveValue(uris);
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{uri});
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
            }
            // Cleared only after it has been answered, so the WebView's chooser is finished.
            uploadMessageArray = null;
        } else if (requestCode == 3) {
            // Code 3: with no single callback waiting, this returns and leaves cameraPhotoFile as
            // it was.
            if (uploadMessage == null) {
                return;
            }
            // A missing file or one that is not a regular file means the camera produced nothing,
            // so null is sent.
            if (cameraPhotoFile == null || !cameraPhotoFile.exists() || !cameraPhotoFile.isFile()) {
                uploadMessage.onReceiveValue(null);
                cameraPhotoFile = null;
                uploadMessage = null;
            } else {
                // The prepared image is returned as a file URI, and the file reference and
                // callback are then cleared.
                Uri photoUri = Uri.fromFile(FileProviderUtils.prepareImage(context, cameraPhotoFile));
                uploadMessage.onReceiveValue(photoUri);
                cameraPhotoFile = null;
                uploadMessage = null;
            }
        } else if (requestCode == 4) {
            // Code 4 follows the same checks as code 3 but answers the array callback with a
            // one-element array.
            if (uploadMessageArray == null) {
                return;
            }
            if (cameraPhotoFile == null || !cameraPhotoFile.exists() || !cameraPhotoFile.isFile()) {
                uploadMessageArray.onReceiveValue(null);
                cameraPhotoFile = null;
                uploadMessageArray = null;
            } else {
                Uri photoUri = Uri.fromFile(FileProviderUtils.prepareImage(context, cameraPhotoFile));
                if (photoUri != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{photoUri});
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
                cameraPhotoFile = null;
                uploadMessageArray = null;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A new chooser replaces whatever array callback was stored before.
        uploadMessageArray = filePathCallback;
        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE. Accept types are not read, so the picker
        // always offers images, and returning true tells the WebView this host will answer the
        // callback.
        if (fileChooserParams.getMode() == 1) {
            showImagePicker(true, true);
            return true;
        }
        showImagePicker(true, false);
        return true;
    }

    @Override
    public void login(JsResult result) {
        // empty stub
    }

    /**
     * Receives the page lifecycle and interception events forwarded by the host. Any method that
     * returns a value decides the WebView's behaviour, and when no listener is set those calls
     * fall back to null.
     */
    public interface WebViewEventListener {
        String onUrlIntercepted(WebView view, String url, boolean isRedirect);

        void onProgressChanged(WebView view, int progress);

        void onOpenFileUri(Uri uri);

        WebResourceResponse interceptRequest(WebView view, WebResourceRequest request);

        WebResourceResponse interceptResource(WebView view, String url);

        void onTitleChanged(String title);

        void onPageFinished(WebView view, String title);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    }
}
