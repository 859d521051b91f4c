/*
 * Robolectric tests of the app's entry points: the script-driven settings screen, the crash
 * handler it installs, the script service and the boot receiver in the manifest. Scripts are
 * JavaScript source, passed in intent extras or written to temporary files, and results are read
 * back through Robolectric shadows. Toasts and started activities accumulate within one test, so
 * the counts depend on the order of steps.
 */
package com.synolix.telegraphpublisher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.synolix.telegraphpublisher.receivers.JASBootCompletedReceiver;
import com.synolix.telegraphpublisher.utils.ThreadExceptionHandler;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static String latestToast() {
		// Assumes the latest toast's view is a TextView; when no toast has been shown this throws.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static ContextScript scriptOf(Object owner) throws Exception {
		// getDeclaredField searches only the runtime class, so the field must be declared on the
		// owner's own class and not on a superclass.
		Field field = owner.getClass().getDeclaredField("contextScript");
		field.setAccessible(true);
		return (ContextScript) field.get(owner);
	}

	@Test
	public void settingsScreenSavesTheFileAccessCheckbox() {
		ScriptPrefs prefs = Robolectric.buildActivity(ScriptPrefs.class).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("fileAccessDlg");
		assertEquals("File access dialog", box.getTitle().toString());
		// Clicking position 0 toggles the first preference, which is the file access checkbox, and
		// the value lands in the default preferences file named after the package.
		prefs.getListView().performItemClick(null, 0, 0);
		assertTrue(box.isChecked());
		assertTrue(prefs.getSharedPreferences(prefs.getPackageName() + "_preferences", 0).getBoolean("fileAccessDlg", false));
	}

	@Test
	public void settingsScreenHandsCallbacksToItsScriptAndShowsItsErrors() throws Exception {
		ActivityController<ScriptPrefs> controller = Robolectric.buildActivity(ScriptPrefs.class).setup();
		ScriptPrefs prefs = controller.get();
		// a script without the function leaves the event to the base class
		assertFalse(prefs.onOptionsItemSelected(new RoboMenuItem()));
		ContextScript script = scriptOf(prefs);
		// Defines three callbacks the activity forwards to: onKeyDown is true only for key code 4,
		// onResume shows an alert and a toast, and onPause throws so that the error path runs.
		script.executeString("function onKeyDown(code, e) { return code == 4; }"
				+ "function onResume() { ctx.alert('resumed'); ctx.toast(ctx.getActivityName() + ' ' + (ctx.getApiLevel() > 20)); }"
				+ "function onPause() { throw 'broken'; }", "test");
		assertTrue(prefs.onKeyDown(4, null));
		// The string thrown by the script surfaces in a toast instead of crashing the activity,
		// and the slide-in animation is expected to be pending after the pause.
		controller.pause();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("broken"));
		assertEquals(R.anim.slide_in_from_left, shadowOf(prefs).getPendingTransitionEnterAnimationResourceId());
		controller.resume();
		// The text is the activity's simple name followed by true, because the test expects an API
		// level above 20.
		assertEquals("ScriptPrefs true", ShadowToast.getTextOfLatestToast());
		assertEquals("resumed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void crashReportIsInstalledOnTheMainThreadAndHandsOn() {
		Thread main = Looper.getMainLooper().getThread();
		Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
		Throwable[] seen = new Throwable[1];
		// Records whatever reaches the earlier handler, so the test can see that the crash report
		// chains to it.
		main.setUncaughtExceptionHandler((t, e) -> seen[0] = e);
		try {
			Robolectric.buildActivity(ScriptPrefs.class).setup();
			assertTrue(main.getUncaughtExceptionHandler() instanceof ThreadExceptionHandler);
			RuntimeException crash = new RuntimeException("crash");
			main.getUncaughtExceptionHandler().uncaughtException(main, crash);
			assertSame(crash, seen[0]);
		} finally {
			// Restores the main thread's handler so the handler installed by setup does not carry
			// over into other tests.
			main.setUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void serviceRunsScriptsFromItsExtras() throws Exception {
		ScriptService service = Robolectric.buildService(ScriptService.class).create().get();
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));

		Intent script = new Intent().putExtra("script",
				"Packages.com.synolix.telegraphpublisher.utils.JASToast.showToast(ctx, 'hello')");
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(script, 0, 2));
		service.onStartCommand(script, 0, 3);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("hello", latestToast());

		File file = File.createTempFile("service", ".js");
		try (FileWriter writer = new FileWriter(file)) {
			// The script's onStartCommand result becomes the service's own: id 4 gives 1, which
			// equals START_STICKY, and id 5 gives 3. onCreate and onConfigurationChanged report
			// through stopSelf ids 7 and 8.
			writer.write("function onCreate() { ctx.stopSelf(7); } function onStartCommand(i, f, id) { return id == 4 ? 1 : 3; }"
					+ "function onConfigurationChanged(c) { ctx.stopSelf(8); }");
		}
		Intent path = new Intent().putExtra("path", file.getPath());
		assertEquals(Service.START_STICKY, service.onStartCommand(path, 0, 4));
		assertEquals(3, service.onStartCommand(path, 0, 5));
		assertEquals(7, shadowOf(service).getStopSelfId());
		service.onConfigurationChanged(new Configuration());
		assertEquals(8, shadowOf(service).getStopSelfId());
		file.delete();
	}

	@Test
	public void serviceErrorPopsUpAndStops() {
		ScriptService service = Robolectric.buildService(ScriptService.class).create().get();
		// Calling an undefined function fails at run time; the error text names the function, and
		// the service stops itself.
		service.onStartCommand(new Intent().putExtra("script", "missing()"), 0, 1);
		assertTrue(latestToast().contains("missing"));
		assertTrue(shadowOf(service).isStoppedBySelf());
		ScriptService syntax = Robolectric.buildService(ScriptService.class).create().get();
		// A syntax error takes the same path, giving the second toast and a stop.
		syntax.onStartCommand(new Intent().putExtra("script", "if ("), 0, 1);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(shadowOf(syntax).isStoppedBySelf());
	}

	@Test
	public void serviceOpensTheAllFilesScreenWhenSetAndNotGranted() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.addExternalDir("sdcard");
		ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
		// All-files access is refused, so only the preference decides whether create opens the
		// settings screen.
		appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		Robolectric.buildService(ScriptService.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
		// commit writes synchronously, so the next create already sees the flag.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fileAccessDlg", true).commit();
		Robolectric.buildService(ScriptService.class).create();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.getAction());
		assertEquals("package:" + app.getPackageName(), started.getDataString());
		// Once access is allowed, create opens nothing even though the preference is still set.
		appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		Robolectric.buildService(ScriptService.class).create();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootReceiverIsRegisteredForBootCompleted() {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0);
		// Checks only the first match, so the boot receiver must be the first one the package
		// lists for boot completed.
		assertEquals(JASBootCompletedReceiver.class.getName(), receivers.get(0).activityInfo.name);
	}
}
