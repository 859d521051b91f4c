/*
 * Runs JavaScript as a background service through Rhino. onCreate sets up a ContextScript, turning
 * on its file access dialog when a stored preference asks for it, and then runs
 * TelegraphPublisherService in its scope. Starts that carry a script or path extra load code
 * through init, and a path is read only once per service instance. Other starts, and the remaining
 * callbacks except onBind, go to the script function of the same name. Any script error shows a
 * popup and stops the service.
 */
package com.synolix.telegraphpublisher;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class ScriptService extends Service {

	private ContextScript contextScript;
	private boolean file_access_dlg;
	/**
	 * Counts starts that carried a path extra; zero means no file has been loaded yet.
	 */
	int count = 0;
	
	  @Override
	    public IBinder onBind(Intent intent) {
	        // Returning null refuses binding to this service.
	        return null;
	    }

		@Override
	    public void onCreate() {
			  ADRTLogCatReader.onContext(this,"com.aide.ui");
			  // The name is the package name plus "_preferences", the file used for default shared
			  // preferences.
			  SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
			// Defaults to false when the preference has never been saved.
			file_access_dlg = sharedPreferences.getBoolean("fileAccessDlg", false);
			super.onCreate();
			contextScript = new ContextScript(this);
	        if(file_access_dlg){ 
	        	contextScript.showFileAccessDialog(true); 
	        }
			contextScript.initContext();
			contextScript.setErrorListener(new ScriptServiceErrorListener());
	        Scriptable scope = contextScript.getScope();
	        (new TelegraphPublisherService()).exec(contextScript.getContext(), scope);
		}
	 
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) { 
	    	// The script chooses the restart mode. A non-numeric result becomes NaN, and (int)NaN
	    	// is 0 in Java. A result of 2 gives START_NOT_STICKY.
	    	// A start with a script or path extra goes through init.
	    	if (intent != null && (intent.hasExtra("script") || intent.hasExtra("path"))) return init(intent, flags, startId);
	    	// A null intent, as on a sticky restart, also comes here and is passed to the script
	    	// as is.
	    	return (int)Context.toNumber(contextScript.callFunction("onStartCommand", new Object[] {intent, new Integer(flags), new Integer(startId)}));
	    }

	   	@Override
		public void onStart(Intent intent, int startId) {
	   		super.onStart(intent, startId);
	        	contextScript.callFunction("onStart", new Object[] {intent, new Integer(startId)});
		}

	    @Override
	    public void onDestroy() {
	    	contextScript.callFunction("onDestroy", new Object[] {});
	        super.onDestroy();
	    }

		private int init(Intent intent, int flags, int startId){
			// A script extra leaves this value in place, so such a start returns START_NOT_STICKY
			// without calling the script's onCreate or onStartCommand.
			int res = START_NOT_STICKY;
			// If both extras are present, only script is used.
			if(intent.hasExtra("script")) RunScript("",intent.getExtras().getString("script"),"");
			else if(intent.hasExtra("path"))
		        {
		            String path = intent.getExtras().getString("path");
					// the script file is loaded and its onCreate run only on the first start
					if(count == 0){
						// A later path, even one naming a different file, does not replace the
						// script already loaded.
						RunScript("",ScriptActivity.readFile(new File(path).getAbsolutePath()),"");
						contextScript.callFunction("onCreate", new Object[] {});
					}
					count++;
					// As in onStartCommand, the script's numeric result becomes the restart mode.
					res = (int)Context.toNumber(contextScript.callFunction("onStartCommand", new Object[] {intent, new Integer(flags), new Integer(startId)}));
		        } return res;
		}

	    private void RunScript(String top, String script, String bottom){
		    // Every caller in this class passes empty strings for top and bottom.
		    contextScript.setTop(top);
	        contextScript.setBottom(bottom);
	        contextScript.executeString(script, "ScriptService");
	    }

	    /**
	     * Because each handler calls stopSelf, an error in any script hook ends the whole service
	     * rather than just that call.
	     */
	    class ScriptServiceErrorListener implements ContextScript.ErrorListener {
	        @Override
	        public void onEcmaError(EcmaError error) {
	            Utils.popup(getApplicationContext(),error.getMessage());
				stopSelf();
	        }

	        @Override
	        public void onEvaluatorException(EvaluatorException error) {
	            Utils.popup(getApplicationContext(),error.getMessage());
				stopSelf();
	        }

	        @Override
	        public void onJavaScriptException(JavaScriptException error) {
	            Utils.popup(getApplicationContext(),error.getMessage());
				stopSelf();
	        }
	    }
		
		@Override
	public void onConfigurationChanged(Configuration newConfig) {
		contextScript.callFunction("onConfigurationChanged", new Object[] {newConfig});
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		contextScript.callFunction("onTaskRemoved", new Object[] {rootIntent});
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory() {
		contextScript.callFunction("onLowMemory", new Object[] {});
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		contextScript.callFunction("onTrimMemory", new Object[] {new Integer(level)});
		super.onTrimMemory(level);
	}
	
	
	@Override
	@RequiresApi(21)
	public boolean onUnbind(Intent intent) {
		contextScript.callFunction("onUnbind", new Object[] {intent});
		// Service's default returns false, and onRebind is only called after onUnbind has returned
		// true.
		return super.onUnbind(intent);
	}

	@Override
	@RequiresApi(21)
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		contextScript.callFunction("onRebind", new Object[] {intent});
	}

	}
