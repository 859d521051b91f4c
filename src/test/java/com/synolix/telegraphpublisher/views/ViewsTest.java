/*
 * Robolectric tests drive NumEditText's line numbers, row highlights, brace-block highlight and
 * word-wrap scroll swapping, and check that script-set listeners on the custom views fire. Each
 * editor test lays a view out at 400x800 inside a real Activity through editor(), then draws it
 * with drawn() onto a Canvas subclass that records text and rectangle paints instead of painting.
 * drawn() clears those shared recording lists first, so each count covers exactly one onDraw pass.
 */
package com.synolix.telegraphpublisher.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.synolix.telegraphpublisher.ContextScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> numbers = new ArrayList<String>();
	private final List<Paint> rects = new ArrayList<Paint>();
	/**
	 * drawText keeps the trimmed text, which is how the line numbers are collected, and drawRect
	 * keeps only the Paint, so rectangles can be counted per paint; other calls still draw into
	 * the 400x800 bitmap.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)) {
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			numbers.add(text.trim());
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			rects.add(paint);
		}
	};

	/**
	 * Five logical lines; at 400px with wrapping the long second line spans several rows, which is
	 * why more than five rows are asserted.
	 */
	static final String TEXT = "first\nsecond second second second second second second second second second second\nthird {\nin\n}";

	NumEditText editor(boolean wrap) {
		NumEditText editor = new NumEditText(ctx);
		editor.getEditor().setText(TEXT);
		if (wrap) editor.enableWordWrap();
		ctx.setContentView(editor);
		// Explicit measure and layout give the editor a fixed size, so getLineCount and onDraw
		// work on wrapped rows.
		editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		editor.layout(0, 0, 400, 800);
		return editor;
	}

	/**
	 * Paints are matched by identity, so only rectangles drawn with that exact Paint object count.
	 */
	int drawn(NumEditText editor, Paint paint) {
		numbers.clear();
		rects.clear();
		editor.onDraw(canvas);
		int count = 0;
		for (Paint p : rects) if (p == paint) count++;
		return count;
	}

	@Test
	public void numEditTextNumbersLogicalLinesAndHighlightsTheirRows() {
		NumEditText editor = editor(true);
		assertEquals(TEXT, editor.getText());
		int rows = editor.getEditor().getLineCount();
		assertTrue(rows > 5);
		Paint highlight = editor.getHighlightPaint();
		editor.highlightLine(1, Color.YELLOW);
		editor.highlightLines(new Integer[] {1, 3}, Color.YELLOW);
		assertEquals(2, drawn(editor, highlight));
		editor.highlightLine(4, Color.YELLOW, true);
		assertEquals(3, drawn(editor, highlight));
		editor.highlightLine(1, Color.YELLOW);
		editor.highlightLine(5, Color.YELLOW, true);
		assertEquals(1, drawn(editor, highlight));
		editor.highlightLine(3, Color.YELLOW, true);
		editor.unHighlightLine(0);
		assertEquals(1, drawn(editor, highlight));
		editor.highlightLine(4, Color.YELLOW, false);
		assertEquals(1, drawn(editor, highlight));
		editor.setStartingPosition(10);
		editor.highlightLine(12, Color.YELLOW);
		assertEquals(rows - 4, drawn(editor, highlight));
		// Only five numbers are drawn, one per logical line and not one per wrapped row.
		assertEquals(Arrays.asList("11", "12", "13", "14", "15"), numbers);

		editor.enableZebraLines(true);
		// Zebra rectangles fall on every other row starting at the first, so 9 rows would give 5.
		assertEquals((rows + 1) / 2, drawn(editor, editor.getZebraLinesPaint()));
	}

	@Test
	public void numEditTextHighlightsTheBlockAroundTheCursor() {
		// The AsyncTask body runs inline, and idle() then delivers its posted result before the
		// draw.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NumEditText editor = editor(true);
		editor.setStartingPosition(10);
		// With the caret on the closing brace, three rows are expected: "third {", "in" and "}".
		editor.getEditor().setSelection(TEXT.indexOf("}"));
		editor.highlightBetween('{', '}', Color.CYAN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, drawn(editor, editor.getHighlightPaint()));
		// Here the opening brace sits at offset 0, and offset 3 places the caret inside "in".
		editor.getEditor().setText("{\nin\n}");
		editor.getEditor().setSelection(3);
		editor.highlightBetween('{', '}', Color.CYAN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, drawn(editor, editor.getHighlightPaint()));
	}

	@Test
	public void numEditTextSwapsScrollViewsForWordWrap() {
		NumEditText editor = new NumEditText(ctx);
		assertSame(editor.getHorizontalScrollView(), editor.getChildAt(0));
		editor.enableWordWrap();
		assertSame(editor.getScrollView(), editor.getChildAt(0));
		editor.disableWordWrap();
		assertSame(editor.getHorizontalScrollView(), editor.getChildAt(0));
		// Turning wrap off nests the ScrollView inside the horizontal one rather than dropping it.
		assertSame(editor.getHorizontalScrollView(), editor.getScrollView().getParent());
		editor.disableWordWrap();
		// A second disable must not add another child.
		assertEquals(1, editor.getChildCount());
	}

	@Test
	public void customViewsCallTheListenersThatAScriptSets() {
		int width = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST);
		List<Object> calls = new ArrayList<Object>();
		View[] views = {new JASCustomView(ctx), new JASCustomViewGroup(ctx), new JASLinearLayout(ctx)};
		ContextScript script = new ContextScript(ctx);
		script.initContext();
		ScriptableObject.putProperty(script.getScope(), "calls", Context.javaToJS(calls, script.getScope()));
		ScriptableObject.putProperty(script.getScope(), "views", Context.javaToJS(views, script.getScope()));
		script.executeString("for (var i = 0; i < views.length; i++) {"
				+ " views[i].setOnDraw(function (c) { calls.add(c); });"
				+ " views[i].setOnMeasure(function (w, h) { calls.add(w); calls.add(h); }); }", "views");
		for (View v : views) {
			v.measure(width, height);
			v.draw(canvas);
		}
		// Numbers from the script arrive in Java as Double, so the measure specs are compared as
		// doubles; each view logs width, height, then canvas.
		double w = width, h = height;
		assertEquals(Arrays.asList(w, h, canvas, w, h, canvas, w, h, canvas), calls);
		assertEquals(50, views[2].getMeasuredWidth());
		calls.clear();
		ctx.setContentView(views[2]);
		// The window draw only reaches the listener once the layout is attached and the main
		// looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		ctx.getWindow().getDecorView().draw(canvas);
		assertTrue(calls.contains(canvas));
	}
}
