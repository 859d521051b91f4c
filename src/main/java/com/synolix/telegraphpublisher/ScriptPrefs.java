/*
 * Hosts a preference screen whose behaviour comes from a JavaScript program run through Rhino.
 * onCreate builds a ContextScript and runs TelegraphPublisherPreferences in its scope. After that,
 * each lifecycle, menu, key and touch callback below forwards its arguments to the script function
 * of the same name. The boolean callbacks let the script consume an event and otherwise fall back
 * to the PreferenceActivity default, while the void callbacks run both the script and the default.
 * Script errors are shown as toasts rather than stopping the activity, and alert and toast are
 * public so script code can call them.
 */
package com.synolix.telegraphpublisher;

import adrt.ADRTLogCatReader;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.synolix.telegraphpublisher.utils.ThreadExceptionHandler;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class ScriptPrefs extends PreferenceActivity {
	
	/**
	 * Holds the Rhino context and scope for this activity; it is created in onCreate, so every
	 * callback below assumes onCreate has already run.
	 */
	private ContextScript contextScript;
	private Context jsContext;
	private String scriptPath;
	private ProgressDialog progressDialog;
	private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        	
			ADRTLogCatReader.onContext(this,"com.aide.ui");
        	// Stored before any script hook runs, so onPreCreate, onCreate and later script code
        	// reading the public field all see the same bundle.
        	scriptSavedInstanceState = savedInstanceState;
            new ThreadExceptionHandler(this, getMainLooper().getThread());
            notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Clears any notification posted under notificationId when this screen opens.
            notificationManager.cancel(notificationId);
			contextScript = new ContextScript(this);
			contextScript.initContext();
			// The listener is attached before any hook is called by name, so errors from
			// onPreCreate and onCreate already show as toasts.
			contextScript.setErrorListener(new ScriptPrefsErrorListener());
			// TelegraphPublisherPreferences runs its code against this context and scope before
			// any hook is called by name.
			Scriptable scope = contextScript.getScope();
			(new TelegraphPublisherPreferences()).exec(contextScript.getContext(), scope);
			// onPreCreate runs before super.onCreate, so it acts before PreferenceActivity sets
			// itself up, while the script's onCreate runs after it.
			contextScript.callFunction("onPreCreate", new Object[] {scriptSavedInstanceState});
			super.onCreate(savedInstanceState);
        	contextScript.callFunction("onCreate", new Object[] {scriptSavedInstanceState});

   }

	/**
	 * Id of the notification cancelled in onCreate.
	 */
	public final int notificationId = 1236;
	public Bundle scriptSavedInstanceState;
	
	public String getScriptPath () {
		return scriptPath;
			
	}
	
	/**
	 * A fixed name that script code can read, whatever intent started the screen.
	 */
	public String getActivityName () {

		return "ScriptPrefs";
			
	}
	
	/**
	 * Gives script code the device's SDK level.
	 */
	public int getApiLevel () {
		return Build.VERSION.SDK_INT;
	}
	
	public void alert (String msg) {
	
		// Cancelable, so the back key dismisses it; the title is always "Alert".
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setMessage(msg).create();
		dialog.setTitle("Alert");
		dialog.show();
	
	
	}
	
	/**
	 * The last toast shown, kept so the next call can replace it.
	 */
	Toast currentToast = null;
	
	public void toast (String msg) {
	
		// Cancelling the previous toast means a burst of messages shows only the newest one
		// instead of queueing each for its full long duration.
		if (currentToast != null) currentToast.cancel();
		// Uses the application context, so the toast does not hold a reference to this activity.
		currentToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        currentToast.show();

	}

	/**
	 * Reports each of the three Rhino error kinds as a toast with the error's message; unlike the
	 * service's listener, it does not close the screen.
	 */
	class ScriptPrefsErrorListener implements ContextScript.ErrorListener {
		@Override
		public void onJavaScriptException(JavaScriptException e) {
			toast(e.getMessage());
		}

		@Override
		public void onEcmaError(EcmaError e) {
			toast(e.getMessage());
		}

		@Override
		public void onEvaluatorException(EvaluatorException e) {
			toast(e.getMessage());
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Context.toBoolean converts the script's result by JavaScript rules. True consumes the
		// click, while false, 0, NaN, null, undefined or an empty string pass it to the default
		// handler. For example, a script returning 1 gives true and super is skipped.
		boolean result = Context.toBoolean(contextScript.callFunction("onPreferenceTreeClick", new Object[] {preferenceScreen, preference}));
		if (!result) return super.onPreferenceTreeClick(preferenceScreen, preference);
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = Context.toBoolean(contextScript.callFunction("onCreateOptionsMenu", new Object[] {menu}));
		if (!result) return super.onCreateOptionsMenu(menu);
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = Context.toBoolean(contextScript.callFunction("onPrepareOptionsMenu", new Object[] {menu}));
		if (!result) return super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = Context.toBoolean(contextScript.callFunction("onOptionsItemSelected", new Object[] {menuItem}));
		if (!result) return super.onOptionsItemSelected(menuItem);
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes are boxed as Integer so they reach the script as numbers; the same pattern is
		// used by the other key handlers.
		boolean result = Context.toBoolean(contextScript.callFunction("onKeyDown", new Object[] {new Integer(keyCode), event}));
		if (!result) return super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onKeyLongPress", new Object[] {new Integer(keyCode), event}));
		if (!result) return super.onKeyLongPress(keyCode, event);
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onKeyUp", new Object[] {new Integer(keyCode), event}));
		if (!result) return super.onKeyUp(keyCode, event);
		return result;
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		// The repeat count is passed as a second boxed number, after the key code.
		boolean result = Context.toBoolean(contextScript.callFunction("onKeyMultiple", new Object[] {new Integer(keyCode), new Integer(count), event}));
		if (!result) return super.onKeyMultiple(keyCode, count, event);
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onTouchEvent", new Object[] {event}));
		if (!result) return super.onTouchEvent(event);
		return result;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
		// featureId is boxed and passed first, in the same order as the Java signature.
		boolean result = Context.toBoolean(contextScript.callFunction("onMenuItemSelected", new Object[] {new Integer(featureId), menuItem}));
		if (!result) return super.onMenuItemSelected(featureId, menuItem);
		return result;
	}
	
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onKeyShortcut", new Object[] {new Integer(keyCode), event}));
		if (!result) return super.onKeyShortcut(keyCode, event);
		return result;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onTrackballEvent", new Object[] {event}));
		if (!result) return super.onTrackballEvent(event);
		return result;
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean result = Context.toBoolean(contextScript.callFunction("onGenericMotionEvent", new Object[] {event}));
		if (!result) return super.onGenericMotionEvent(event);
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = Context.toBoolean(contextScript.callFunction("onContextItemSelected", new Object[] {menuItem}));
		if (!result) return super.onContextItemSelected(menuItem);
		return result;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result = Context.toBoolean(contextScript.callFunction("onMenuOpened", new Object[] {new Integer(featureId), menu}));
		if (!result) return super.onMenuOpened(featureId, menu);
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// The script's onDestroy runs after the activity's own teardown.
		super.onDestroy();
		contextScript.callFunction("onDestroy", new Object[] {});
	}
	
	@Override
	public void onBackPressed() {
		// The script runs first because super.onBackPressed finishes the activity.
		contextScript.callFunction("onBackPressed", new Object[] {});
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		contextScript.callFunction("onStart", new Object[] {});
	}
	
	@Override
	protected void onPause() {
		// Sets the slide animation for the transition away from this screen, before super.onPause
		// runs.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		super.onPause();
		contextScript.callFunction("onPause", new Object[] {});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		contextScript.callFunction("onStop", new Object[] {});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		contextScript.callFunction("onResume", new Object[] {});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		contextScript.callFunction("onRestart", new Object[] {});
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		contextScript.callFunction("onUserInteraction", new Object[] {});
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		contextScript.callFunction("onLowMemory", new Object[] {});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The script sees the new configuration before the default handling applies it.
		contextScript.callFunction("onConfigurationChanged", new Object[] {newConfig});
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results reach the script before the default handler.
		contextScript.callFunction("onActivityResult", new Object[] {new Integer(requestCode), new Integer(resultCode), data});
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onTrimMemory(int level) {
		contextScript.callFunction("onTrimMemory", new Object[] {new Integer(level)});
		super.onTrimMemory(level);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		contextScript.callFunction("onContextMenuClosed", new Object[] {menu});
		super.onContextMenuClosed(menu);
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		contextScript.callFunction("onOptionsMenuClosed", new Object[] {menu});
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The script can add items to the context menu before super runs.
		contextScript.callFunction("onCreateContextMenu", new Object[] {menu, view, menuInfo});
		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	
}
