/*
 * Checks Splach_screen, the activity that the manifest's launcher intent opens: launch() confirms
 * that and builds it through setup(). assertOpensList() idles the main looper, joins the splash's
 * thread for up to 10 s and idles again, then expects recycled_list to have been started and the
 * splash to be finishing. The tests share the "user" preferences and the package manager of one
 * application instance, so the second launch in a test sees what the first one stored.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * When a package with this name is installed, the old-version dialog appears.
     */
    private static final String OLD = "com.z2p.devops.playstroredeals_paidappsforfree";
    private final Application app = RuntimeEnvironment.getApplication();

    private Splach_screen launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splach_screen.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Splach_screen.class, launch).setup().get();
    }

    private static void assertOpensList(Splach_screen splash) throws InterruptedException {
        // Tasks still posted at creation run first; the join returns silently after 10 s and
        // leaves the failure to the assertions; the second idle runs whatever the thread left on
        // the main looper.
        shadowOf(getMainLooper()).idle();
        splash.thread.join(10000);
        shadowOf(getMainLooper()).idle();
        assertEquals(recycled_list.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startCountsRunsKeepsTheIdAndOpensTheList() throws Exception {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = app.getSharedPreferences("user", 0);
        assertOpensList(launch());
        assertEquals(1, prefs.getInt("times", 0));
        // With no stored id the splash stores a positive number; once "42" is set, the next launch
        // keeps it.
        assertTrue(Long.parseLong(prefs.getString("id", "0")) > 0);

        prefs.edit().putString("id", "42").apply();
        assertOpensList(launch());
        assertEquals(2, prefs.getInt("times", 0));
        assertEquals("42", prefs.getString("id", "0"));
    }

    @Test
    public void noNetworkShowsTheSnackbarUntilTryAgainFindsOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active default network the splash sees no connection at start.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        Splach_screen splash = launch();
        shadowOf(getMainLooper()).idle();
        TextView text = splash.nointernet.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet !  ", text.getText().toString());
        assertTrue(splash.nointernet.isShown());

        splash.nointernet.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
        // A retry with still no network leaves the thread unstarted and the snackbar showing.
        assertEquals(Thread.State.NEW, splash.thread.getState());
        assertTrue(splash.nointernet.isShown());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        splash.nointernet.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Once a network is active, the same snackbar action starts the thread on the same
        // activity.
        assertOpensList(splash);
    }

    @Test
    public void oldAppDialogOkOrBackOpensTheListAndDeleteOpensItsSettingsToo() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = OLD;
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = OLD;
        shadowOf(app.getPackageManager()).installPackage(old);

        Splach_screen splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OLD version detected ", shadowOf(dialog).getTitle().toString());
        // While the dialog is open the thread has not started, so opening the list waits on the
        // user's choice.
        assertEquals(Thread.State.NEW, splash.thread.getState());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpensList(splash);
        assertFalse(dialog.isShowing());

        splash = launch();
        // Back cancels the dialog and must lead to the list just as OK does.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertOpensList(splash);

        splash = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the old package as a package: URI, and the list is
        // still opened afterwards.
        assertEquals("package:" + OLD, settings.getDataString());
        assertOpensList(splash);
    }
}
