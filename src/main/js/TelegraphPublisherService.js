// Script of the background service (ScriptService): ctx is the service.
function onStartCommand(intent, flags, startId) {
	return Packages.android.app.Service.START_NOT_STICKY;
}
