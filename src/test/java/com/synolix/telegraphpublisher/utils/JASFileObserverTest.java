/*
 * Checks that JASFileObserver passes file-system events to the listener set with setOnEvent, and
 * ignores them when no listener is set.
 */
package com.synolix.telegraphpublisher.utils;

import static org.junit.Assert.*;

import android.os.FileObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JASFileObserverTest {

	@Test
	public void handsFileEventsToItsListenerAndDropsThemWithNone() throws Exception {
		String dir = Files.createTempDirectory("observed").toString();
		// Fed an event directly with no listener; the test passes as long as this does not throw.
		new JASFileObserver(dir).onEvent(FileObserver.CREATE, "dropped");
		JASFileObserver observer = new JASFileObserver(dir, FileObserver.CREATE);
		String[] created = new String[1];
		// Events arrive on the observer's own thread, so a latch waits up to 10 seconds for the
		// create event.
		CountDownLatch seen = new CountDownLatch(1);
		observer.setOnEvent((events, path) -> {
			created[0] = path;
			seen.countDown();
		});
		observer.startWatching();
		try {
			new File(dir, "new.txt").createNewFile();
			assertTrue(seen.await(10, TimeUnit.SECONDS));
			assertEquals("new.txt", created[0]);
		} finally {
			observer.stopWatching();
		}
	}
}
