// Script of the settings screen (ScriptPrefs): ctx is the activity.
function onCreate(savedInstanceState) {
	ctx.addPreferencesFromResource(Packages.com.synolix.telegraphpublisher.R.xml.preferences);
}
