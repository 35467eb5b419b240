/*
 * Robolectric tests for the app's dialogs and small widgets: common and custom dialog fragments,
 * toasts, the captcha input dialog, the update dialog with its download, the ad count-down and
 * close views, the pull-to-refresh header, and the WeChat entry activity. Each test gets a fresh
 * FragmentActivity and fragment manager. Tests that need the network start a TestServer, which the
 * teardown stops. Time is advanced by idling the main looper for set durations, and background
 * results are awaited with TestServer.waitFor.
 */
package dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.*;
import android.util.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import appserver.AppServer;
import com.chelun.support.clutils.utils.DensityUtils;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tormeren.gameshell.activity.LauncherActivity;
import com.tormeren.gameshell.service.download.DownloadCenter;
import com.tormeren.gameshell.utils.*;
import com.tormeren.gameshell.widget.*;
import com.tormeren.gameshell.widget.dialog.*;
import com.tormeren.gameshell.widget.refresh.*;
import com.zaldelix.zcttl.R;
import com.zaldelix.zcttl.wxapi.WXEntryActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed activity.
     */
    private final FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final FragmentManager fm = act.getSupportFragmentManager();
    private AppServer server;

    @After
    public void stop() {
        // Only tests that serve files or captchas start a server, so it may be null.
        if (server != null) server.stop();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then. idle(0) runs only
        // what is already due, such as a pending fragment show.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int vis(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    @Test
    public void commonDialog() {
        boolean[] ran = new boolean[2];
        // Each callback records whether the dialog was already gone when it ran.
        CommonDialogFragment.Builder a = new CommonDialogFragment.Builder().setTitle("标题").setContent("内容")
                .setPositiveText("好").setNegativeText("不").setNegativeCallback(() -> { ran[1] = !dialog().isShowing(); return null; });
        a.show(fm);
        idle(0);
        Dialog d = dialog();
        assertEquals("标题内容好不", text(d, R.id.common_dialog_title) + text(d, R.id.common_dialog_content)
                + text(d, R.id.common_dialog_positive_btn) + text(d, R.id.common_dialog_negative_btn));
        assertEquals(View.GONE, vis(d, R.id.common_dialog_desc));
        assertEquals(View.VISIBLE, vis(d, R.id.common_dialog_negative_btn));
        DisplayMetrics m = act.getResources().getDisplayMetrics();
        // The window width is the screen width minus 100dp. For example, 1080 px at density 3
        // gives 1080 - 300 = 780.
        assertEquals((int) (m.widthPixels - 100 * m.density), d.getWindow().getAttributes().width);
        // Showing a second dialog dismisses the first and leaves a single fragment.
        new CommonDialogFragment.Builder().setContent("二").setPositiveCallback(() -> { ran[0] = !dialog().isShowing(); return null; }).show(fm);
        idle(0);
        assertFalse(d.isShowing());
        assertEquals(1, fm.getFragments().size());
        click(dialog(), R.id.common_dialog_positive_btn);
        // The same builder can show again after its dialog has closed.
        a.show(fm);
        idle(0);
        click(dialog(), R.id.common_dialog_negative_btn);
        assertTrue(ran[0] && ran[1]);
    }

    @Test
    public void customDialogAsSslDialog() {
        int[] which = new int[2];
        // HTML tags in the content are rendered rather than shown as text.
        CustomDialogFragment.Builder b = new CustomDialogFragment.Builder().setContent("当前网站证书<b>不可信</b>，是否要继续访问？")
                .setContentGravity(Gravity.CENTER).setContentFontSize(16f).setButtonConfirmText("继续")
                .setButtonCancelText("返回").setButtonConfirmBackground(R.drawable.selector_rounded_red_btn_3);
        CustomDialogFragment f = b.build();
        f.setConfirmListener((di, w) -> which[0] = w);
        f.show(fm);
        idle(0);
        Dialog d = dialog();
        TextView c = d.findViewById(R.id.textview_content);
        assertEquals(View.GONE, vis(d, R.id.textview_title));
        assertEquals("当前网站证书不可信，是否要继续访问？", c.getText().toString());
        assertEquals(Gravity.CENTER, c.getGravity());
        // The font size is in sp, so the pixel size is 16 times scaledDensity.
        assertEquals(16 * c.getResources().getDisplayMetrics().scaledDensity, c.getTextSize(), 0.01);
        assertEquals("继续返回", text(d, R.id.button_confirm) + text(d, R.id.button_cancel));
        assertEquals(R.drawable.selector_rounded_red_btn_3, shadowOf(d.findViewById(R.id.button_confirm).getBackground()).getCreatedFromResId());
        assertFalse(f.isCancelable());
        click(d, R.id.button_confirm);
        // Each build() gives a new fragment, and the listeners get the standard positive or
        // negative button constant.
        f = b.build();
        f.setCancelListener((di, w) -> which[1] = w);
        f.show(fm);
        idle(0);
        click(dialog(), R.id.button_cancel);
        assertFalse(d.isShowing() || dialog().isShowing());
        assertArrayEquals(new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}, which);
    }

    private int customGravity(String s) {
        new CustomDialogFragment.Builder().setContent(s).build().show(fm);
        idle(0);
        return ((TextView) dialog().findViewById(R.id.textview_content)).getGravity();
    }

    @Test
    public void customDialogGravityRule() {
        // A 16-character content is centred, and a 17-character one is aligned to start and
        // centred vertically.
        assertEquals(Gravity.CENTER, customGravity("1234567890123456"));
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.START, customGravity("12345678901234567"));
    }

    @Test
    public void toasts() {
        ToastUtils t = ToastUtils.INSTANCE;
        t.showToast(act, "普通");
        assertEquals("普通", ShadowToast.getTextOfLatestToast());
        // A custom toast cancels the one before it. Empty text cancels the current toast without
        // showing anything, and nothing is shown after the activity finishes, so three toasts are
        // shown in total.
        t.showCustomToast(act, "一");
        Toast first = ShadowToast.getLatestToast();
        t.showCustomToast(act, "二");
        Toast second = ShadowToast.getLatestToast();
        assertEquals("二", ((TextView) second.getView().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(Gravity.FILL_HORIZONTAL, second.getGravity());
        assertTrue(shadowOf(first).isCancelled());
        t.showCustomToast(act, "");
        assertTrue(shadowOf(second).isCancelled());
        act.finish();
        t.showCustomToast(act, "三");
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /**
     * Records the dialog's callback as one string, so a single comparison checks every argument.
     */
    static class Cb implements VerifyInputDialog.InputCallback {
        String got;

        public void onConfirm(String input, String key, String ticket) {
            got = input + "," + key + "," + ticket;
        }

        public void cancel() {
            got = "cancel";
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verifyInputDialog() {
        server = TestServer.start();
        Cb cb = new Cb();
        VerifyInputDialog d = new VerifyInputDialog(act, "", null, null, cb);
        d.show();
        ImageView img = d.findViewById(R.id.image);
        // The image arrives asynchronously, and its bitmap is scaled to 40dp high.
        TestServer.waitFor(() -> img.getDrawable() != null);
        Drawable first = img.getDrawable();
        assertEquals(DensityUtils.dp2px(40f), ((BitmapDrawable) first).getBitmap().getHeight());
        // Tapping the code view fetches a new captcha, the second ticket the server issued.
        click(d, R.id.tv_code);
        TestServer.waitFor(() -> img.getDrawable() != first);
        String ticket = server.getCaptchaTickets().get(1), url = server.getBaseUrl() + "captcha/" + ticket + ".png";
        ((EditText) d.findViewById(R.id.et_verify)).setText(server.getCaptchaCode(ticket));
        // Confirming passes the typed code, the image URL and the ticket, then closes the dialog.
        click(d, R.id.tv_apply);
        assertEquals(server.getCaptchaCode(ticket) + "," + url + "," + ticket, cb.got);
        assertFalse(d.isShowing());
        // Given an existing URL and ticket, the dialog loads that image without asking for a new
        // ticket, so the server still has two.
        VerifyInputDialog d2 = new VerifyInputDialog(act, "标题", "", url, ticket, cb);
        d2.show();
        TestServer.waitFor(() -> ((ImageView) d2.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(2, server.getCaptchaTickets().size());
        click(d2, R.id.tv_skip);
        assertEquals("cancel", cb.got);
        assertFalse(d2.isShowing());
    }

    @Test
    public void verifyEmptyInput() {
        Cb cb = new Cb();
        // With a blank title and empty input, confirming shows one toast and neither closes the
        // dialog nor calls back.
        VerifyInputDialog d = new VerifyInputDialog(act, "  ", "", null, cb);
        d.show();
        click(d, R.id.tv_apply);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(d.isShowing() && cb.got == null);
    }

    private Dialog update(boolean forced, String link, String md5, String keyFrom) {
        UpdateAppDialog.Factory.newInstance(forced, link, "新版本", md5, keyFrom).show(fm);
        // Runs the pending show transaction now, so the dialog exists on return.
        fm.executePendingTransactions();
        return dialog();
    }

    @Test
    public void updateNotForced() {
        server = TestServer.start();
        String link = server.getBaseUrl() + "files/n.apk";
        // The update flag is set here so the test can see the dialog clear it after a finished
        // download.
        AppStateHelper.setUpdate(true);
        Dialog d = update(false, link, null, null);
        assertEquals(View.VISIBLE, vis(d, R.id.iv_close));
        assertEquals("新版本", text(d, R.id.tv_content));
        assertFalse(DownloadCenter.isDownloading(link));
        click(d, R.id.iv_confirm);
        assertTrue(DownloadCenter.isDownloading(link));
        TestServer.waitFor(() -> !DownloadCenter.isDownloading(link));
        assertFalse(d.isShowing() || AppStateHelper.isUpdate());
        // With an empty link, confirming keeps the dialog open, and the close button dismisses it.
        d = update(false, "", null, null);
        click(d, R.id.iv_confirm);
        assertTrue(d.isShowing());
        click(d, R.id.iv_close);
        assertFalse(d.isShowing());
    }

    private void installer() throws Exception {
        TestServer.clearFileProviderRoots();
        // Registers an activity that views apk files, so the install intent can resolve.
        ComponentName c = new ComponentName("i", "I");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("application/vnd.android.package-archive");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private void waitForInstallPrompt() {
        // Waits for the install intent, after which the confirm button is shown again.
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, vis(dialog(), R.id.iv_confirm));
    }

    @Test
    public void updateForced() throws Exception {
        server = TestServer.start();
        installer();
        String link = server.getBaseUrl() + "files/a.apk";
        byte[] apk = new URL(link).openStream().readAllBytes();
        // The expected value is the MD5 of the served bytes as 32 uppercase hex digits,
        // zero-padded by %032X.
        Dialog d = update(true, link, String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))), null);
        TextView tv = d.findViewById(R.id.tv_progress);
        ProgressBar bar = d.findViewById(R.id.progress_bar);
        // A forced update hides the close button and starts downloading without a tap.
        assertEquals(View.GONE, vis(d, R.id.iv_close));
        // Runs main-thread tasks one at a time until the progress text appears, and fails after
        // ten seconds.
        for (long end = System.currentTimeMillis() + 10_000; tv.getVisibility() != View.VISIBLE; Thread.sleep(2)) {
            shadowOf(getMainLooper()).runOneTask();
            assertTrue(System.currentTimeMillis() < end);
        }
        assertEquals(bar.getProgress() + "%", tv.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitForInstallPrompt();
    }

    @Test
    public void updateMd5Mismatch() throws Exception {
        server = TestServer.start();
        installer();
        String link = server.getBaseUrl() + "files/b.apk";
        // A mismatching MD5 shows a retry toast, resets progress, and starts no install. With
        // keyFrom set to offline, the same MD5 still leads to the install prompt.
        Dialog d = update(true, link, "0123", null);
        TestServer.waitFor(() -> "下载异常请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, vis(d, R.id.iv_confirm));
        assertEquals(View.GONE, vis(d, R.id.tv_progress));
        assertEquals(0, ((ProgressBar) d.findViewById(R.id.progress_bar)).getProgress());
        assertNull(shadowOf(act).getNextStartedActivity());
        update(true, link, "0123", "offline");
        waitForInstallPrompt();
    }

    @Test
    public void updateDownloadFails() {
        server = TestServer.start();
        String link = server.getBaseUrl() + "files/c.apk";
        // Stopping the server first makes the download fail.
        server.stop();
        Dialog d = update(true, link, null, null);
        TestServer.waitFor(() -> "下载异常请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, vis(d, R.id.iv_confirm));
        assertEquals(View.GONE, vis(d, R.id.progress_bar));
    }

    @Test
    public void countDownAndCloseAd() {
        int[] n = new int[2];
        CountDownView c = new CountDownView(act);
        TextView label = (TextView) c.getChildAt(0);
        c.setCountDownEnd(() -> { n[0]++; return null; });
        c.start(() -> { n[1]++; return null; });
        // Counting starts at three seconds and drops by one each second.
        assertEquals("剩余3秒", label.getText().toString());
        idle(1000);
        assertEquals("剩余2秒", label.getText().toString());
        idle(2000);
        assertEquals("关闭", label.getText().toString());
        // After the end the label reads close. By the click, the end callback and the one given to
        // start have each run once.
        label.performClick();
        assertArrayEquals(new int[] {1, 1}, n);
        CloseAdView a = new CloseAdView(act);
        assertEquals("关闭", ((TextView) a.getChildAt(0)).getText().toString());
        // setCloseEnabled(true) makes the view clickable.
        a.setCloseEnabled(true);
        assertTrue(a.isClickable());
    }

    @Test
    public void countDownWithoutClickAfterEnd() {
        int[] n = new int[1];
        CountDownView c = new CountDownView(act);
        // With clickAfterEnd false, a click after the count-down runs nothing. Turning it back on
        // lets the same click run the callback.
        c.setClickAfterEnd(false);
        c.start(() -> { n[0]++; return null; });
        idle(3000);
        c.getChildAt(0).performClick();
        assertEquals(0, n[0]);
        c.setClickAfterEnd(true);
        c.getChildAt(0).performClick();
        assertEquals(1, n[0]);
    }

    @Test
    public void ptrHeader() {
        // The Choreographer is paused so header animations advance only with the looper clock.
        ShadowChoreographer.setPaused(true);
        ChelunPtrRefresh frame = new ChelunPtrRefresh(act);
        frame.setOffsetToRefresh(200);
        PtrDefaultHeader h = (PtrDefaultHeader) frame.getHeaderView();
        View arrow = h.findViewById(R.id.xlistview_header_arrow);
        PtrIndicator pull = new PtrIndicator();
        // Pulled 100 of the 200 needed to refresh, the arrow has turned 180 degrees.
        pull.setCurrentPos(100);
        h.onUIPositionChange(frame, true, PtrFrameLayout.PTR_STATUS_PREPARE, pull);
        assertEquals(180f, arrow.getRotation(), 0.1f);
        // Refresh spins the arrow, and after the first frame plus 500 ms it is near a full turn.
        h.onUIRefreshBegin(frame);
        idle(16);
        idle(500);
        assertEquals(359.5f, arrow.getRotation(), 0.1f);
        // Completion fades the arrow. It is at half opacity after 300 ms, and after another 400 ms
        // it is fully opaque with its rotation reset.
        h.onUIRefreshComplete(frame);
        idle(16);
        idle(300);
        assertEquals(0.5f, arrow.getAlpha(), 0.01f);
        idle(400);
        assertEquals(1f, arrow.getAlpha(), 0f);
        assertEquals(0f, arrow.getRotation(), 0f);
    }

    @Test
    public void wxEntry() {
        WXEntryActivity w = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        shadowOf(w).resetIsFinishing(); // finished by onCreate (intent not from WeChat)
        // A request to get a message from WeChat is ignored: nothing starts and the activity stays
        // open.
        w.onReq(new GetMessageFromWX.Req());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(w.isFinishing());
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject());
        // A shown app-extend message opens LauncherActivity and finishes the entry activity.
        w.onReq(req);
        assertEquals(LauncherActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }
}
