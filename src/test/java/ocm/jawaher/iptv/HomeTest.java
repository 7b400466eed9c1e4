/*
 * Exercises the HomeActivity that Panel.home builds: the four tabs and the fragment each puts in
 * R.id.container, the background picker, the app launcher list, the admov banner poll and the exit
 * dialog. tab() checks a tab's label before clicking it by id.
 */
package ocm.jawaher.iptv;

import static ocm.jawaher.iptv.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import ocm.jawaher.iptv.fragments.AppLaunchFragment;
import ocm.jawaher.iptv.fragments.LiveChannelFragment;
import ocm.jawaher.iptv.fragments.SettingFragment;
import ocm.jawaher.iptv.fragments.VodChannelFragment;
import ocm.jawaher.iptv.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Clicks the tab and returns the fragment's view that it puts in the container. */
    static Fragment tab(HomeActivity home, int id, String title) {
        RadioButton tab = (RadioButton) home.findViewById(id);
        assertEquals(title, tab.getText().toString());
        tab.performClick();
        // Fragment transactions are posted, so the looper has to run before findFragmentById sees
        // the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    static int background(int layout, Activity activity) {
        // Reports which drawable resource the view's background was created from.
        return shadowOf(activity.findViewById(layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapTheFragment() throws Exception {
        HomeActivity home = home().get();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof LiveChannelFragment);
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.tabbar)).getChildCount());
        assertTrue(tab(home, 11, "Vods") instanceof VodChannelFragment);
        assertTrue(tab(home, 13, "Apps") instanceof AppLaunchFragment);
        assertTrue(tab(home, 12, "Setting") instanceof SettingFragment);
        // Checked by exact class because VodChannelFragment is also a LiveChannelFragment.
        assertEquals(LiveChannelFragment.class, tab(home, 10, "Lives").getClass());
    }

    @Test
    public void backgroundPickRepaintsHomeAndIsSaved() throws Exception {
        HomeActivity home = home().get();
        assertEquals(R.drawable.main_bg1, background(R.id.gudie_bg, home));
        SettingFragment setting = (SettingFragment) tab(home, 12, "Setting");
        ((ViewGroup) setting.getView()).getChildAt(2).performClick();
        assertEquals("main_bg3", Global.spGlobal.getString("mainbg", ""));
        assertEquals(R.drawable.main_bg3, background(R.id.gudie_bg, home));
        // A newly started activation screen must also use the saved background on its mainbg view.
        assertEquals(R.drawable.main_bg3, background(R.id.mainbg, start()));
    }

    @Test
    public void appsListsLaunchableAppsAndOpensTheOneClicked() throws Exception {
        HomeActivity home = home().get();
        ComponentName player = new ComponentName("tv.player", "tv.player.Main");
        ShadowPackageManager packageManager = shadowOf(home.getPackageManager());
        // Registers tv.player.Main with a MAIN/LAUNCHER filter so the fragment's query finds it.
        packageManager.addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(player, launcher);

        ListView apps = (ListView) ((AppLaunchFragment) tab(home, 13, "Apps")).getView();
        int i = apps.getCount() - 1;
        while (i >= 0 && !apps.getItemAtPosition(i).toString().contains("tv.player")) i--;
        apps.performItemClick(null, i, i);
        assertEquals(player, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void bannerPollsTheAdmovEvery30sWhileHomeIsInFront() throws Exception {
        set("admov=First\n");
        ActivityController<HomeActivity> controller = home();
        TextView banner = (TextView) controller.get().findViewById(R.id.txtAdmov);
        // Before the first poll the banner shows Global.pAdmovText as Panel.home set it.
        assertEquals("Hello", banner.getText().toString());
        // After 30 s of looper time a poll fires; its reply arrives from another thread, hence the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> banner.getText().toString().equals("First"));
        assertEquals("First", banner.getText().toString());

        set("admov=Second\n");
        // While Home is paused, a full period passes with the panel changed, and the banner must
        // keep First; the sleep gives any stray request time to land.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", banner.getText().toString());
        // After resume, the next period picks up Second.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> banner.getText().toString().equals("Second"));
        assertEquals("Second", banner.getText().toString());

        // With the panel unreachable, a failed poll must leave the last text in place.
        point(freePort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second", banner.getText().toString());
    }

    @Test
    public void backAsksBeforeGoingOut() throws Exception {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to go out", shadowOf(dialog).getMessage().toString());
        // The positive button is expected to keep Home open, and the neutral one to close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // After destroy, idling 30 s must leave nothing scheduled, so the banner poll does not
        // outlive the activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
