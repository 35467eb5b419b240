/*
 * Exercises the follow-task center dialog, the active-task list adapter, the APK download helper,
 * the red-packet count views and the reward tip, all hosted in a plain FragmentActivity built in
 * up() against a fresh AppServer. Tests change server state mid-test: follow tasks, coupon count,
 * or stopping the server outright. The UI is then expected to follow after a reload set off by a
 * fragment result, a pause and resume, or a button click. Background network work is covered by
 * waiting on TestServer.waitFor conditions rather than by idling. Helpers open the dialog, bind
 * list items, register fake installed apps, read the next launched package and find a finished
 * download by task id.
 */
package tasks;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chelun.support.clutils.utils.DensityUtils;
import com.chelun.support.config.OnlineConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tormeren.gameshell.activity.task.ActiveTaskAdapter;
import com.tormeren.gameshell.model.ActiveTask;
import com.tormeren.gameshell.ui.follow.sec.taskcenter.DownloadStepSecDialog;
import com.tormeren.gameshell.ui.follow.sec.taskcenter.TaskCenterDialog;
import com.tormeren.gameshell.utils.AdDownloadHelper;
import com.tormeren.gameshell.widget.RewardTipView;
import com.tormeren.gameshell.widget.reward.RedPkgNumberSecView;
import com.tormeren.gameshell.widget.reward.RedPkgNumberView;
import com.zaldelix.zcttl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;
import kotlin.Unit;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    AppServer s;
    ActivityController<FragmentActivity> c;
    FragmentActivity a;
    FragmentManager fm;
    Application app = RuntimeEnvironment.getApplication();
    AdDownloadHelper dl = AdDownloadHelper.INSTANCE;
    /**
     * Count of refresh callbacks from ActiveTaskAdapter; one successful receive expects 1, and the
     * failing branches expect 0.
     */
    int refreshed;

    @Before
    public void up() {
        s = TestServer.start();
        // Fresco keeps its setup in static state that outlives one test, so it is initialized only
        // if not done already.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app);
        c = Robolectric.buildActivity(FragmentActivity.class).setup();
        a = c.get();
        fm = a.getSupportFragmentManager();
    }

    @After
    public void down() {
        s.stop();
        // Clears the reward tip parameters that rewardTipShownOnceWhenEnabled sets, so they cannot
        // reach other tests.
        OnlineConfig.getInstance().put("reward_play_tip_enable", null);
        OnlineConfig.getInstance().put("reward_play_tip", null);
    }

    /**
     * Shows the dialog, waits for its fragment under the class-name tag, then for the list to hold
     * four tasks. taskCenterClicksByStatus relies on positions 0 to 3 being the doing, end, reward
     * and error tasks in that order.
     */
    View center() {
        TaskCenterDialog.Companion.show(TaskCenterDialog.Companion.newInstance(), fm);
        TestServer.waitFor(() -> fm.findFragmentByTag(TaskCenterDialog.class.getName()) != null);
        View v = fm.findFragmentByTag(TaskCenterDialog.class.getName()).requireView();
        TestServer.waitFor(() -> list(v).getAdapter().getItemCount() == 4);
        return v;
    }

    static RecyclerView list(View v) {
        return v.findViewById(R.id.rec_view);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String coupons(View v) {
        // The number view inside the reward info block, holding text such as "+10".
        return text(v.findViewById(R.id.fl_reward_info), R.id.number);
    }

    View item(RecyclerView rv, int i) {
        // RecyclerView binds holders only for laid-out positions, so the item is scrolled into
        // view and the holder awaited before use.
        rv.scrollToPosition(i);
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Registers pkg.Main with a MAIN/LAUNCHER filter so the package manager can resolve a launch
     * intent for pkg, which makes the app count as installed.
     */
    void install(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    String launched() {
        // Package of the next activity the application saw started, or null; reading it removes it
        // from the queue.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getPackageName();
    }

    File downloaded(String id) {
        File d = a.getExternalFilesDir("downloads");
        // Downloads are matched by the file-name suffix "_<id>.apk"; the first match is returned.
        FilenameFilter f = (x, n) -> n.endsWith("_" + id + ".apk");
        // Besides a matching file, the helper must no longer report the URL as downloading, so the
        // file is complete before callers check its size.
        TestServer.waitFor(() -> d.listFiles(f).length > 0 && !dl.isDownloading(s.getBaseUrl() + "files/" + id + ".apk"));
        return d.listFiles(f)[0];
    }

    int toasts() {
        return ShadowToast.shownToastCount();
    }

    @Test
    public void taskCenterLoadsAndReloads() {
        // The stored city must reach the list request as its city query parameter.
        com.chelun.support.prefs.PreferenceProvider.getPreferences(a).edit().putString("pre_location_city", "Wuhan").commit();
        View v = center();
        assertEquals("+10", coupons(v));
        assertEquals("Wuhan", s.getLastListQuery().get("city"));
        assertTrue(s.getLastListQuery().containsKey("smdid"));
        // The dialog root is the screen width less 20 dp.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(20f),
                v.findViewById(R.id.ll_root).getLayoutParams().width);
        View none = v.findViewById(R.id.tv_no_task);
        assertEquals(GONE, none.getVisibility());
        s.clearFollowTasks();
        s.setCoupons(3);
        // The "refreshList" result makes the dialog reload. With no follow tasks the empty view
        // shows, the list hides, and the count follows the new coupon total.
        fm.setFragmentResult("refreshList", new Bundle());
        TestServer.waitFor(() -> none.getVisibility() == VISIBLE);
        assertEquals(GONE, list(v).getVisibility());
        assertEquals("+3", coupons(v));
        s.addFollowTask("f9", "A", AppServer.DOING, "p.a", 1);
        // A pause and resume also reloads; the one added task brings the list back with a single
        // item.
        c.pause().resume();
        TestServer.waitFor(() -> list(v).getVisibility() == VISIBLE);
        assertEquals(GONE, none.getVisibility());
        assertEquals(1, list(v).getAdapter().getItemCount());
        // With the server stopped, a reload must show an error toast, detected as the toast count
        // rising.
        s.stop();
        int n = toasts();
        c.pause().resume();
        TestServer.waitFor(() -> toasts() > n);
    }

    @Test
    public void taskCenterClicksByStatus() {
        View v = center();
        RecyclerView rv = list(v);
        // doing: the step dialog; its "done" reloads the list
        item(rv, 0).findViewById(R.id.btn_action).performClick();
        TestServer.waitFor(() -> fm.findFragmentByTag(DownloadStepSecDialog.class.getName()) != null);
        s.setCoupons(7);
        // The step dialog's done button reloads the list, which picks up the new total of 7.
        fm.findFragmentByTag(DownloadStepSecDialog.class.getName()).requireView().findViewById(R.id.btn_done).performClick();
        TestServer.waitFor(() -> coupons(v).equals("+7"));
        // end: installed app opens, else it downloads
        install("com.example.follow.two");
        item(rv, 1).findViewById(R.id.btn_action).performClick();
        assertEquals("com.example.follow.two", launched());
        shadowOf(app.getPackageManager()).removePackage("com.example.follow.two");
        item(rv, 1).findViewById(R.id.btn_action).performClick();
        downloaded("f2");
        // reward: claimed on the server, reload shows the new count
        item(rv, 2).findViewById(R.id.btn_action).performClick();
        TestServer.waitFor(() -> coupons(v).equals("+12"));
        assertEquals(AppServer.DONE, (int) s.getFollowTaskStatus("f3"));
        // error: handled on the server, then reloaded
        item(rv, 3).findViewById(R.id.btn_action).performClick();
        // After the error click the server handles the task and item 3 reloads showing the doing
        // status label.
        TestServer.waitFor(() -> text(item(rv, 3), R.id.tv_status).equals(a.getString(R.string.task_status_doing)));
        v.findViewById(R.id.iv_release).performClick();
        // Releasing a task with too few coupons shows a custom toast view whose tv_text holds the
        // message.
        assertEquals("红包券不足，无法发布任务", text(ShadowToast.getLatestToast().getView(), R.id.tv_text));
        v.findViewById(R.id.iv_close).performClick();
        TestServer.waitFor(() -> fm.findFragmentByTag(TaskCenterDialog.class.getName()) == null);
    }

    ActiveTask task(String id, String status, String title, String img) {
        // Package is "pkg.<id>" and the APK URL is files/<id>.apk on the test server. The title is
        // passed twice, and tests read it back from both app_des and app_reward.
        return new ActiveTask(id, status, "pkg." + id, s.getBaseUrl() + "files/" + id + ".apk", "Nick",
                null, null, "App", title, title, img);
    }

    RecyclerView active(ActiveTask... tasks) {
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        // The callback is a Kotlin function type, so the lambda returns Unit; each call adds one
        // to refreshed.
        ActiveTaskAdapter ad = new ActiveTaskAdapter(() -> {
            refreshed++;
            return Unit.INSTANCE;
        });
        rv.setAdapter(ad);
        a.setContentView(rv);
        ad.submitTasks(Arrays.asList(tasks));
        return rv;
    }

    @Test
    public void activeTaskBindsAndReceives() {
        // The title "<b>Go</b>" is expected to display as plain "Go", so markup is rendered rather
        // than shown.
        View it = item(active(task("a1", "0", "<b>Go</b>", s.getBaseUrl() + "i.png")), 0);
        assertEquals("Nick", text(it, R.id.nick_name));
        assertEquals("App", text(it, R.id.app_name));
        assertEquals("Go", text(it, R.id.app_des));
        assertEquals("Go", text(it, R.id.app_reward));
        ViewGroup.LayoutParams lp = it.findViewById(R.id.app_img).getLayoutParams();
        // Width is the screen width less 136 dp, and the height keeps a 492:337 ratio in integer
        // division. Example: width 944 px gives 944 * 337 / 492 = 646.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(a, 136), lp.width);
        assertEquals(lp.width * 337 / 492, lp.height);
        assertEquals(GONE, it.findViewById(R.id.complete_view).getVisibility());
        it.findViewById(R.id.root_card).performClick();
        // Clicking a status "0" task receives it on the server, calls refresh once, and then
        // downloads its APK.
        TestServer.waitFor(() -> s.isTaskReceived("a1") && refreshed == 1);
        downloaded("a1");
    }

    @Test
    public void activeTaskClickBranches() {
        install("pkg.i");
        // Four click branches follow. The installed pkg.i opens, and status "2" a2 downloads
        // without receiving. Unknown zz fails with a server toast, and a1 fails with an empty
        // toast once the server is stopped. Blank or null titles and a null image give empty texts
        // and a hidden image.
        RecyclerView rv = active(task("i", "0", " ", null), task("a2", "2", null, null),
                task("zz", "0", "", ""), task("a1", "0", null, null));
        View it = item(rv, 0);
        assertEquals("", text(it, R.id.app_des));
        assertEquals("", text(it, R.id.app_reward));
        assertEquals(GONE, it.findViewById(R.id.app_img).getVisibility());
        // The complete marker shows for the installed app here and for status "2" below.
        assertEquals(VISIBLE, it.findViewById(R.id.complete_view).getVisibility());
        it.findViewById(R.id.root_card).performClick();
        assertEquals("pkg.i", launched());
        assertEquals(VISIBLE, item(rv, 1).findViewById(R.id.complete_view).getVisibility());
        item(rv, 1).findViewById(R.id.root_card).performClick();
        downloaded("a2");
        assertFalse(s.isTaskReceived("a2"));
        item(rv, 2).findViewById(R.id.root_card).performClick();
        TestServer.waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        s.stop();
        int n = toasts();
        item(rv, 3).findViewById(R.id.root_card).performClick();
        TestServer.waitFor(() -> toasts() > n);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(0, refreshed);
    }

    @Test
    public void downloadTellsTipView() {
        View it = item(active(task("d1", "1", null, null)), 0);
        View tip = it.findViewById(R.id.download_tip);
        it.findViewById(R.id.root_card).performClick();
        // The tip shows while the download runs and hides once it ends; the test server's APK is
        // 64 KiB.
        assertEquals(VISIBLE, tip.getVisibility());
        assertTrue(dl.isDownloading(s.getBaseUrl() + "files/d1.apk"));
        assertEquals(64 * 1024, downloaded("d1").length());
        assertEquals(GONE, tip.getVisibility());
    }

    @Test
    public void redPacketViewsCountAndCoins() {
        // With the Choreographer paused, animation frames advance only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true); // animations run with the clock
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        RedPkgNumberView v = new RedPkgNumberView(a, a);
        RedPkgNumberSecView sv = new RedPkgNumberSecView(a, root, a);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.leftMargin = lp.topMargin = 80;
        root.addView(v, lp);
        root.addView(sv, lp);
        v.setNumberText("+5");
        // A blank text and a null number are ignored, so the views keep "+5" and "+6"; setNumber
        // adds the plus sign itself.
        v.setNumberText(" ");
        sv.setNumber("6");
        sv.setNumber(null);
        assertEquals("+5", text(v, R.id.number));
        assertEquals("+6", text(sv, R.id.number));
        ViewGroup content = a.findViewById(android.R.id.content);
        idle(500);
        // After 500 ms the coin burst has added a third child to root with 9 views, and 11 views
        // sit in the second child of the content frame.
        ViewGroup layer = (ViewGroup) root.getChildAt(2), overlay = (ViewGroup) content.getChildAt(1);
        assertEquals(11, overlay.getChildCount());
        assertEquals(9, layer.getChildCount());
        // Resuming while the first burst still runs must not add coins: the overlay never grows
        // past 11 and the layer stays at 9.
        c.pause().resume(); // a second burst during the first adds no coins
        idle(500);
        assertTrue(overlay.getChildCount() <= 11);
        assertEquals(9, layer.getChildCount());
        // By 2.5 s of clock time every coin view is gone from both containers.
        idle(1500);
        assertEquals(0, overlay.getChildCount() + layer.getChildCount());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Finds the RewardTipView among the decor view's children; assertNull fails if a second one is
     * attached, so each call also checks there is at most one.
     */
    RewardTipView tip() {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        RewardTipView t = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof RewardTipView) {
                assertNull(t);
                t = (RewardTipView) decor.getChildAt(i);
            }
        }
        return t;
    }

    @Test
    public void rewardTipShownOnceWhenEnabled() {
        RewardTipView.Companion r = RewardTipView.Companion;
        OnlineConfig oc = OnlineConfig.getInstance();
        // Pending but not enabled, showTip adds nothing.
        r.setPending(true);
        r.showTip(a);
        assertNull(tip());
        oc.put("reward_play_tip_enable", "1");
        oc.put("reward_play_tip", "Hi");
        // Once enabled with text "Hi", two showTip calls still attach only one view.
        r.showTip(a);
        r.showTip(a);
        assertEquals("Hi", text(tip(), R.id.tv_intro));
        r.dismiss();
        assertNull(tip());
        // A blank tip text falls back to the task_reward_tip string.
        oc.put("reward_play_tip", " ");
        r.setPending(true);
        r.showTip(a);
        assertEquals(a.getString(R.string.task_reward_tip), text(tip(), R.id.tv_intro));
        // Once the activity is destroyed, dismiss leaves the attached view where it is.
        c.pause().stop().destroy();
        r.dismiss();
        assertNotNull(tip());
    }
}
