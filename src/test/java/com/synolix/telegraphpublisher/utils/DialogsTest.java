/*
 * Robolectric tests of the script dialogs, the Lock they wait on and JASToast. Each blocking
 * dialog is built inside onWorker while a user action presses buttons, taps rows or edits fields
 * of the latest dialog, and the test then checks the value the blocking call returns. Calls to
 * show() without blocking run on the main thread, which must be idled before the dismissal shows.
 */
package com.synolix.telegraphpublisher.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.telegraphpublisher.R;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Each blocking call runs as a script's thread makes it: on a worker with its own looper, where
 * the dialog is shown and the user's action is posted before the call blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		// Acts on whichever dialog was shown last, so it must run only after that dialog exists.
		dialog().getButton(button).performClick();
	}

	/** For a dialog opened with show() on the main thread, whose button clicks are queued there. */
	static void assertPressOnMainClosesIt(int button) {
		press(button);
		// Until the main looper is idled, the queued click has not run and the dialog still shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog().isShowing());
	}

	static void tap(int position) {
		dialog().getListView().performItemClick(null, position, position);
	}

	static <T> T onWorker(Callable<T> blockingCall, Runnable user) throws Exception {
		// A new single-thread executor for each call gives each blocking call its own thread and
		// looper.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try {
			Future<T> result = worker.submit(() -> {
				Lock.prepare();
				// The handler targets the looper that Lock.prepare() gives this thread. The action
				// therefore runs only when the blocking call pumps that looper, and by then its
				// dialog has been shown.
				new Handler(Looper.myLooper()).post(user);
				return blockingCall.call();
			});
			// The 10 second limit turns a call that never returns into a TimeoutException, and
			// shutdownNow then interrupts the worker.
			return result.get(10, TimeUnit.SECONDS);
		} finally {
			worker.shutdownNow();
		}
	}

	@Test
	public void alertShowsTheTextAndReturnsAfterOk() throws Exception {
		String[] shown = new String[1];
		onWorker(() -> {
			new Alert(ctx, "Title", "some text", true).waitUntilDismiss();
			return null;
		}, () -> {
			// The alert shows its text in an EditText, which is read here before OK dismisses it.
			shown[0] = ((EditText) dialog().findViewById(R.id.edtItem)).getText().toString();
			press(DialogInterface.BUTTON_POSITIVE);
		});
		assertEquals("some text", shown[0]);
		new Alert(ctx, "t", "x", false).show();
		assertPressOnMainClosesIt(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void confirmIsTrueOnlyAfterOk() throws Exception {
		assertTrue(onWorker(() -> new Confirm(ctx, "t", "sure?", false).waitUntilDismiss(), () -> press(DialogInterface.BUTTON_POSITIVE)));
		assertFalse(onWorker(() -> new Confirm(ctx, "t", "sure?", false).waitUntilDismiss(), () -> press(DialogInterface.BUTTON_NEGATIVE)));
		// Dismissing without pressing a button counts as not confirmed.
		assertFalse(onWorker(() -> new Confirm(ctx, "t", "sure?", false).waitUntilDismiss(), () -> dialog().dismiss()));
		new Confirm(ctx, "t", "sure?", false).show();
		assertPressOnMainClosesIt(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void promptReturnsTheTypedTextOrNullAfterCancel() throws Exception {
		assertEquals("typed", onWorker(() -> new Prompt(ctx, "t", "name?", "x", false).waitUntilDismiss(), () -> {
			((EditText) dialog().findViewById(R.id.edtp)).setText("typed");
			press(DialogInterface.BUTTON_POSITIVE);
		}));
		// The negative button gives null, not the initial text x.
		assertNull(onWorker(() -> new Prompt(ctx, "t", "name?", "x", false).waitUntilDismiss(), () -> press(DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void jasPromptShowsItsFieldsAndHandsClicksToLateListeners() {
		// In this seven-argument form the second field and its label are hidden; the six-argument
		// form below shows them.
		JASPrompt one = new JASPrompt(ctx, "t", "message", "text", "Yes", "No", 0);
		AlertDialog shown = one.getAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("Yes", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, one.getEditText2().getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.tvp1).getVisibility());
		String[] got = new String[2];
		// Listeners set after the dialog is shown still receive the clicks. Only the positive one
		// fires here, so got[1] stays null.
		one.setOnNegativeClick((d, which) -> got[1] = "no");
		one.getEditText().setText("typed");
		one.setOnPositiveClick((d, which) -> got[0] = one.getEditText().getText().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {"typed", null}, got);

		JASPrompt two = new JASPrompt(ctx, "t", "first", "second", "a", "b");
		assertEquals(View.VISIBLE, two.getEditText2().getVisibility());
		assertEquals("second", ((TextView) two.getAlertDialog().findViewById(R.id.tvp1)).getText().toString());
		// The test expects the fourth argument as the second label, the last argument in the
		// second field, and Ok on the positive button.
		assertEquals("b", two.getEditText2().getText().toString());
		assertEquals("Ok", two.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void selectReturnsTheTappedItem() throws Exception {
		// Select returns as soon as a row is tapped, with no button press: tapping position 1
		// gives b.
		assertEquals("b", onWorker(() -> new Select(ctx, "t", new String[] {"a", "b", "c"}, false).waitUntilDismiss(), () -> tap(1)));
	}

	@Test
	public void chooseReturnsTheLastTappedItemThePreselectedOneOrNothingAfterCancel() throws Exception {
		String[] items = {"a", "b", "c"};
		Choose tapped = new Choose(ctx, "t", items, 0, false);
		// Only the last tap before OK counts: taps on 1 and then 2 give c and returnPos 2.
		assertEquals("c", onWorker(tapped::getReturnString, () -> {
			tap(1);
			tap(2);
			press(DialogInterface.BUTTON_POSITIVE);
		}));
		assertEquals(2, tapped.returnPos);
		// With no tap, OK returns the preselected index 1.
		assertEquals(1, (int) onWorker(() -> new Choose(ctx, "t", items, 1, true).getReturnInt(), () -> press(DialogInterface.BUTTON_POSITIVE)));
		Choose cancelled = new Choose(ctx, "t", items, 1, false);
		// Cancel gives -1 from getReturnInt and leaves returnValue null.
		assertEquals(-1, (int) onWorker(cancelled::getReturnInt, () -> press(DialogInterface.BUTTON_NEGATIVE)));
		assertNull(cancelled.returnValue);
		new Choose(ctx, "t", items, 1, false).show();
		assertPressOnMainClosesIt(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void multiChoiceReturnsTickedIndicesInOrderEmptyWhenNoneAndNullAfterCancel() throws Exception {
		String[] items = {"a", "b", "c"};
		// Indices come back in item order, not tap order: taps on 2 and then 0 give {0, 2}.
		assertArrayEquals(new int[] {0, 2}, onWorker(() -> new MultiChoice(ctx, "t", items, new int[] {}, false).getReturnInt(), () -> {
			tap(2);
			tap(0);
			press(DialogInterface.BUTTON_POSITIVE);
		}));
		// The preselection {1, 0} also comes back in item order as a, b. None ticked gives an
		// empty array, while cancel gives null.
		assertArrayEquals(new String[] {"a", "b"}, onWorker(() -> new MultiChoice(ctx, "t", items, new int[] {1, 0}, false).getReturnString(), () -> press(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(0, onWorker(() -> new MultiChoice(ctx, "t", items, new int[] {}, false).getReturnString(), () -> press(DialogInterface.BUTTON_POSITIVE)).length);
		assertNull(onWorker(() -> new MultiChoice(ctx, "t", items, new int[] {2}, false).getReturnString(), () -> press(DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void rangeReturnsStartPlusProgressOrMinusOneAfterCancel() throws Exception {
		// Start 10 and initial value 15 put the bar at progress 5; progress 12 both shows and
		// returns 10 + 12 = 22.
		assertEquals(22, (int) onWorker(() -> new Range(ctx, "t", "how many?", 10, 30, 15, false).waitUntilDismiss(), () -> {
			SeekBar bar = (SeekBar) dialog().findViewById(R.id.dlg_rangeSeekBar);
			assertEquals(5, bar.getProgress());
			bar.setProgress(12);
			assertEquals("22", ((TextView) dialog().findViewById(R.id.dlg_rangecTextView)).getText().toString());
			press(DialogInterface.BUTTON_POSITIVE);
		}));
		assertEquals(-1, (int) onWorker(() -> new Range(ctx, "t", "m", 0, 5, 2, false).waitUntilDismiss(), () -> press(DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void lockWaitsForUnlockOrForItsTime() throws Exception {
		assertEquals(Duration.ZERO, onWorker(() -> {
			Lock.lock(1000);
			// Zero means nothing is still scheduled on the worker's looper once lock returns after
			// unLock.
			return shadowOf(Looper.myLooper()).getNextScheduledTaskTime();
		}, Lock::unLock));
		assertEquals("timed out", onWorker(() -> {
			Lock.lock(1000);
			return "timed out";
		}, () -> ShadowSystemClock.advanceBy(Duration.ofSeconds(1))));
	}

	@Test
	public void jasToastReplacesThePreviousToastAtTheTop() {
		JASToast first = new JASToast(ctx, "first", null);
		// Passing the previous toast makes the new one cancel it before showing.
		JASToast second = new JASToast(ctx, "second", first.getToast());
		assertTrue(shadowOf(first.getToast()).isCancelled());
		Toast shown = ShadowToast.getLatestToast();
		assertSame(second.getToast(), shown);
		assertEquals("second", ((TextView) shown.getView()).getText().toString());
		assertEquals(Gravity.TOP, shown.getGravity());
		assertEquals(Toast.LENGTH_LONG, shown.getDuration());
		JASToast.showToast(ctx, "third");
		assertEquals("third", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
