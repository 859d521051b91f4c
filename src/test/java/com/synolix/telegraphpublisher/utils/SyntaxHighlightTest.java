/*
 * Robolectric tests of SyntaxHighlight colouring an EditText with ForegroundColorSpans over the
 * whole text, over a range, in background passes, with added or recoloured schemes, and after
 * edits. The sample holds a keyword, a string containing a keyword, a comment, a capitalised name
 * and a number, so a single check covers how overlapping schemes resolve.
 */
package com.synolix.telegraphpublisher.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SyntaxHighlightTest {

	static final int KEYWORD = Color.parseColor("#5588aa"), NUMBER = Color.parseColor("#007979"),
			OBJECT = Color.parseColor("#33aa55"), STRING = Color.parseColor("#ee7777"), COMMENT = Color.parseColor("#888888");
	static final String CODE = "var s = \"if 1\"; // TODO\nx(Foo, 22);";

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
	private final EditText edt = new EditText(ctx);

	@Before
	public void runTasksInPlace() {
		// AsyncTasks run at once on the calling thread unless a test swaps the executor again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The colour of the highlight on the character at the start of word, 0 for none. */
	int colourOf(String word) {
		int at = edt.getText().toString().indexOf(word);
		ForegroundColorSpan[] spans = edt.getText().getSpans(at, at + 1, ForegroundColorSpan.class);
		// Takes the last span at that position, which the checks treat as the one that wins.
		return spans.length == 0 ? 0 : spans[spans.length - 1].getForegroundColor();
	}

	void assertHighlighted() {
		assertEquals(KEYWORD, colourOf("var"));
		assertEquals(STRING, colourOf("if"));
		assertEquals(COMMENT, colourOf("TODO"));
		assertEquals(OBJECT, colourOf("Foo"));
		assertEquals(NUMBER, colourOf("22"));
		assertEquals(0, colourOf("x("));
	}

	@Test
	public void highlightColoursEachSchemeLaterSchemesWinning() {
		edt.setText(CODE);
		SyntaxHighlight highlight = new SyntaxHighlight(edt);
		highlight.highlight();
		assertHighlighted();
		highlight.clear();
		assertEquals(0, colourOf("var"));
		// Only the span from x( to the end is coloured, so var stays plain while 22 gets the
		// number colour.
		highlight.highlight(CODE.indexOf("x("), CODE.length());
		assertEquals(0, colourOf("var"));
		assertEquals(NUMBER, colourOf("22"));
		highlight.asyncHighlight();
		shadowOf(Looper.getMainLooper()).idle();
		assertHighlighted();
	}

	@Test
	public void asyncHighlightAppliesEachTasksOwnMatchesOnlyToTheTextTheyCameFrom() {
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		edt.setText(CODE + " // a comment that is deleted while it is matched");
		SyntaxHighlight highlight = new SyntaxHighlight(edt);
		highlight.asyncHighlight();
		edt.setText(CODE);
		highlight.asyncHighlight();
		// The tasks run in reverse order with the stale one last, and its matches from the longer
		// text must leave no colours on the shorter one.
		background.get(1).run();
		background.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertHighlighted();
	}

	@Test
	public void colourSchemesCanBeAddedRecolouredAndDisabled() {
		edt.setText(CODE);
		SyntaxHighlight highlight = new SyntaxHighlight(edt);
		highlight.addColorScheme("todo", "TODO", "#ff0000");
		// inherit leaves keywords uncoloured, so var shows colour 0.
		highlight.setColors(Collections.singletonMap("keywords", "inherit"));
		highlight.highlight();
		assertEquals(Color.RED, colourOf("TODO"));
		assertEquals(0, colourOf("var"));
		highlight.setColors(Collections.singletonMap("keywords", "#0000ff"));
		// The array form, applied last, turns keywords green over the blue set by the map.
		highlight.setColors(Collections.nCopies(10, "#00ff00").toArray(new String[0]));
		highlight.highlight();
		assertEquals(Color.GREEN, colourOf("var"));
	}

	@Test
	public void editsAreHighlightedAfterTheTimeoutInBothModes() {
		ScrollView scroll = new ScrollView(ctx);
		LinearLayout outer = new LinearLayout(ctx), inner = new LinearLayout(ctx);
		scroll.addView(outer);
		outer.addView(inner);
		inner.addView(edt);
		ctx.setContentView(scroll);
		SyntaxHighlight highlight = new SyntaxHighlight(edt, true);
		// Edits are highlighted only after the 100 ms timeout has passed on the main looper.
		highlight.setTimeout(100);
		edt.setText(CODE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertHighlighted();

		highlight.setHighlightMode(SyntaxHighlight.MODE_SMART);
		highlight.clear();
		edt.append(" ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertHighlighted();

		// After disable, edits no longer trigger highlighting.
		highlight.disable();
		highlight.clear();
		edt.append(" ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, colourOf("var"));
	}
}
