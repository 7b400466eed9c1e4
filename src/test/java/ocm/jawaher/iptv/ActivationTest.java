/*
 * Drives the activation screen that SplashActivity opens, against the local panel whose answers
 * each test writes with Panel.set. The helpers read the tv_activate message and click a button,
 * then poll until the loading view is GONE, which is how a finished request shows. Cases cover the
 * start-up language, refusal codes, empty input and an unreachable panel, a saved code posted by
 * itself, reset, the update download, the language spinner and the settings button.
 */
package ocm.jawaher.iptv;

import static ocm.jawaher.iptv.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import ocm.jawaher.iptv.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    static String text(ActiveActivity active) {
        return ((TextView) active.findViewById(R.id.tv_activate)).getText().toString();
    }

    static void click(ActiveActivity active, int button) throws Exception {
        active.findViewById(button).performClick();
        // The click starts background work; polling until loading is GONE lets its result reach
        // the screen before the caller asserts.
        waitFor(() -> active.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    static void activate(ActiveActivity active, String code) throws Exception {
        ((EditText) active.findViewById(R.id.edt_input_code)).setText(code);
        click(active, R.id.activate_enter);
    }

    @Test
    public void startSetsUpGlobalAppliesTheLanguageAndOpensActivation() throws Exception {
        // Cleared first so the later assertion proves SplashActivity sets it again; ar is saved so
        // the first screen must come up in Arabic.
        Global.mac = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "ar").commit();
        ActiveActivity active = start();
        assertNotNull(Global.mac);
        assertEquals("ar", Global.spGlobal.getString("language", ""));
        assertEquals("مرحبا. أدخل رمز التفعيل.", text(active));
    }

    @Test
    public void refusalShowsItsOwnTextAndSwapsActivateForReset() throws Exception {
        set("code.22=This code used by another user\n");
        // Only code 22 has an entry. The test expects 11 to be refused as invalid, which hides
        // activate and shows reset, and 22 to get the another-user text.
        ActiveActivity active = start();
        activate(active, "11");
        assertEquals(active.getString(R.string.activate_invalid), text(active));
        assertEquals(View.GONE, active.findViewById(R.id.activate_enter).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.activate_reset).getVisibility());
        activate(active, "22");
        assertEquals(active.getString(R.string.activate_another_user), text(active));
    }

    @Test
    public void emptyCodeAndNoPanelAreTold() throws Exception {
        ActiveActivity active = start();
        activate(active, "");
        assertEquals(active.getString(R.string.activate_code_empty), text(active));
        // Pointing Global at a port nothing listens on makes the request fail, which is expected
        // to show not_online.
        point(freePort());
        activate(active, "11");
        assertEquals(active.getString(R.string.not_online), text(active));
    }

    @Test
    public void savedCodeIsPostedAfterOneSecond() throws Exception {
        set("code.33=This code is expired\n");
        // A code saved under active_code is filled in at start and shown as activating, but it is
        // posted only after the main looper's clock has advanced one second.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("active_code", "33").commit();
        ActiveActivity active = start();
        assertEquals("33", ((EditText) active.findViewById(R.id.edt_input_code)).getText().toString());
        assertEquals(active.getString(R.string.activating), text(active));
        // Advancing the paused main looper by one second runs the delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> active.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(active.getString(R.string.activate_expired), text(active));
    }

    @Test
    public void resetClearsTheCode() throws Exception {
        set("");
        ActiveActivity active = start();
        activate(active, "11");
        // Reset is expected to bring back the welcome text, an empty code field and the activate
        // button.
        click(active, R.id.activate_reset);
        assertEquals(active.getString(R.string.welcome), text(active));
        assertEquals("", ((EditText) active.findViewById(R.id.edt_input_code)).getText().toString());
        assertEquals(View.VISIBLE, active.findViewById(R.id.activate_enter).getVisibility());
        assertEquals(View.GONE, active.findViewById(R.id.activate_reset).getVisibility());
    }

    @Test
    public void updateCheck() throws Exception {
        set("version=1.0\napk=new.apk\n");
        // The panel advertises version 1.0, and the check is expected to report no update.
        ActiveActivity active = start();
        click(active, R.id.update_check);
        assertEquals("There is no new version", text(active));

        // The bytes of target/resources.ap_ are served as new.apk and must arrive unchanged.
        Path apk = Paths.get("target/resources.ap_");
        Files.write(FOLDER.resolve("upload/new.apk"), Files.readAllBytes(apk));
        set("version=1.1\napk=new.apk\n");
        click(active, R.id.update_check);
        // The download runs in the background, so the test waits for the installer intent instead
        // of reading it at once.
        waitFor(() -> shadowOf(active).peekNextStartedActivity() != null);
        Intent installer = shadowOf(active).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer must get a file stored directly in the app's files directory, with the
        // same bytes as the served one.
        File download = new File(installer.getData().getPath());
        assertEquals(active.getFilesDir(), download.getParentFile());
        assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(download.toPath()));

        // a file that is no package of this app is not offered to the installer
        Files.write(FOLDER.resolve("upload/other.apk"), "APK".getBytes());
        // A missing file and a file that is not an app package are each expected to end in the
        // download-error toast, with reset visible and no installer started.
        for (String name : new String[] {"missing.apk", "other.apk"}) {
            // Cleared each round so the wait sees this round's toast, not the last one's.
            ShadowToast.reset();
            set("version=1.1\napk=" + name + "\n");
            click(active, R.id.update_check);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Error while downloading", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, active.findViewById(R.id.activate_reset).getVisibility());
            assertNull(shadowOf(active).getNextStartedActivity());
        }
    }

    @Test
    public void languageChangeRestartsInArabic() throws Exception {
        ActiveActivity active = start();
        ((Spinner) active.findViewById(R.id.spn_country)).setSelection(1);
        // Selecting spinner position 1 is expected to save ar along with position 1 and to finish
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("ar", Global.spGlobal.getString("language", ""));
        assertEquals(1, Global.spGlobal.getInt("language_pos", 0));
        assertTrue(active.isFinishing());
        // Two hops: the activity the finished screen started, then the one that activity started,
        // which must show Arabic text.
        ActiveActivity arabic = follow(follow(active));
        assertEquals("مرحبا. أدخل رمز التفعيل.", text(arabic));
    }

    @Test
    public void settingsButtonOpensTheDeviceSettings() throws Exception {
        ActiveActivity active = start();
        active.findViewById(R.id.settings_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(active).getNextStartedActivity().getAction());
    }
}
