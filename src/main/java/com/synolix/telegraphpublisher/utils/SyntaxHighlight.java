/*
 * Colors JavaScript-like source in an EditText using regular expressions. Each ColorScheme pairs a
 * pattern with a color, and its matches become SHForegroundColorSpan ranges on the editor's
 * Editable. When highlighting is on, each text change drops the message pending on the handler and
 * queues a new one delayed by timeout, so a pass runs only after edits pause. The mode then picks
 * an asynchronous full pass, applied only if the text still equals the snapshot it scanned, or a
 * synchronous pass over the visible lines. Schemes run in array order and each match strips the
 * highlight spans it touches, so later schemes override earlier ones; only SHForegroundColorSpan
 * instances are ever removed.
 */
package com.synolix.telegraphpublisher.utils;

import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyntaxHighlight {

	public static final int MODE_NORMAL = 0;

	public static final int MODE_SMART = 1;

	/**
	 * Receives the delayed message queued by the text watcher; its registered callback starts the
	 * pass chosen by syntax_mode.
	 */
	private JASHandler hand;

	private EditText edt;

	/**
	 * Gates the automatic pass only; stays false with the one-argument constructor until enable()
	 * is called, while explicit highlight calls still work.
	 */
	private boolean syntax_highlight;

	/**
	 * Delay in milliseconds between the last edit and the pass; each new edit restarts it.
	 */
	private int timeout;

	/**
	 * Array order decides precedence: with the defaults, comments come last and win over strings,
	 * which win over keywords and numbers inside them.
	 */
	private ColorScheme[] schemes;

	private JASAsyncTask jas;

	/**
	 * Scratch result of the latest span lookup, overwritten by each removal.
	 */
	private CharacterStyle[] spans;

	/**
	 * Last match list delivered by an asynchronous pass, stored even when it is then discarded as
	 * stale.
	 */
	private List<Matched> lst;

	/**
	 * Starts at 0, MODE_NORMAL, so the asynchronous full pass is used unless setHighlightMode
	 * changes it.
	 */
	private int syntax_mode;

	public SyntaxHighlight(
			EditText edt) {
		this.init(edt);
	}

	public SyntaxHighlight(
			EditText edt,
			boolean highlight_syntax) {
		this.syntax_highlight = highlight_syntax;
		this.init(edt);
	}

	/**
	 * Calls setDefaultColors before anything else, so schemes is non-null by the time
	 * addColorScheme or setColors read it.
	 */
	private void init(
			EditText edt) {
		this.timeout = 1000;
		this.edt = edt;
		setDefaultColors();
		this.hand = new JASHandler();
		this.hand.handleMessage(new HighlightMessageHandler());
		this.edt.addTextChangedListener(new HighlightTextWatcher());
	}
	
	public void enable() {
		this.syntax_highlight = true;
	}
	
	public void disable() {
		this.syntax_highlight = false;
	}
	
	public void clear() {
		Editable edible = edt.getText();
		removeSpans(edible, SHForegroundColorSpan.class);
	}

	class HighlightMessageHandler implements JASHandler.MessageHandler {

		@Override
		public void handleMessage(
				Message msg) {
			// Any value other than the two mode constants makes the message do nothing.
			if (SyntaxHighlight.this.syntax_mode == MODE_NORMAL) {
				SyntaxHighlight.this.asyncHighlight();
			} else if (SyntaxHighlight.this.syntax_mode == MODE_SMART) {
				// Smart mode runs synchronously and rescans only from one line above the
				// viewport's top to its last visible line.
				SyntaxHighlight.this.highlight(SyntaxHighlight.this
						.getFirstVisibleCharPos(), SyntaxHighlight.this
						.getLastVisibleCharPos());
			}
		}

	}

	class HighlightTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(
				CharSequence s,
				int start,
				int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(
				CharSequence s,
				int start,
				int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(
				Editable s) {
			// Edits made while disabled queue nothing, and disable() does not remove a message
			// already queued, so that one still fires.
			if (syntax_highlight) {
				// Dropping pending messages first means a burst of keystrokes yields one pass,
				// timeout after the last keystroke.
				SyntaxHighlight.this.hand.removeCallbacksAndMessages(null);
				SyntaxHighlight.this.hand.sendMessageDelayed(
						SyntaxHighlight.this.hand.obtainMessage(),
						SyntaxHighlight.this.timeout);
			}
		}

	}

	/**
	 * Sets the timeout for the auto-syntax_highlight (has effect only when <em>syntax_highlight</em> is true).<br>
	 * Default is 1000 ms (1 second).
	 * 
	 * @param timeout
	 */
	public void setTimeout(
			int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sets the syntax_highlight mode (<strong>MODE_NORMAL</strong> | <strong>MODE_SMART</strong>).
	 * 
	 * @param mode
	 */
	public void setHighlightMode(
			int mode) {
		syntax_mode = mode;
	}

	public void addColorScheme(
			String name,
			String pattern, String color) {
		// A bad regex or color string throws before schemes changes. The new scheme is appended,
		// so it overrides every earlier one where matches overlap, until setDefaultColors replaces
		// the whole array.
		ColorScheme sch = new ColorScheme(
				name, Pattern.compile(pattern), Color.parseColor(color));
		List<ColorScheme> temp = new LinkedList<ColorScheme>(Arrays
				.asList(this.schemes));
		temp.add(sch);
		this.schemes = temp.toArray(new ColorScheme[temp.size()]);
	}

	public void addColorScheme(
			String name,
			Pattern pattern, String color) {
		ColorScheme sch = new ColorScheme(
				name, pattern, Color.parseColor(color));
		List<ColorScheme> temp = new LinkedList<ColorScheme>(Arrays
				.asList(this.schemes));
		temp.add(sch);
		this.schemes = temp.toArray(new ColorScheme[temp.size()]);
	}

	/**
	 * Looks colors up by scheme name. The value inherit disables that scheme; any other value
	 * enables it and is parsed as a color, which is how the symbols scheme, disabled by default,
	 * gets switched on. Names missing from the map keep their state.
	 */
	public void setColors(
			Map<String, String> colors) {
		String col;
		for (int i = 0, n = schemes.length; i < n; i++) {
			if (colors.containsKey(schemes[i].name)) {
				col = colors.get(schemes[i].name);
				if (col.equals("inherit")) {
					schemes[i].disabled = true;
				} else {
					schemes[i].disabled = false;
					schemes[i].color = Color.parseColor(col);
				}
			}
		}
	}

	/**
	 * Assigns by position, so colors[i] must follow the scheme order and hold at least
	 * schemes.length entries, nine with the defaults; disabled flags are left unchanged.
	 */
	public void setColors(
			String[] colors) {
		for (int i = 0, n = schemes.length; i < n; i++) {
			schemes[i].color = Color.parseColor(colors[i]);
		}
	}

	public void setDefaultColors() {
		ColorScheme keywords = new ColorScheme(
				"keywords",
				Pattern
						.compile("\\b(var|try|null|undefined|case|if|else|return|switch|new|throw|catch|finally|function|this|for|in|break|continue|void|let|const|class|do|while|with|default|instanceof|delete|typeof|true|false|NaN|yield|debugger)\\b"),
				Color.parseColor("#5588aa"));
		ColorScheme numbers = new ColorScheme(
				"numbers",
				Pattern.compile("(\\b(\\d*[.]?\\d+)\\b)"),
				Color.parseColor("#007979"));
		// Group 1 is the whitespace, parenthesis, comma or bracket before a capitalized name, and
		// group 2 is the name; passes color only group 2, so in "(Foo" just Foo is colored.
		ColorScheme objects = new ColorScheme(
				"objects",
				Pattern.compile("([\\s(,\\[])([A-Z][\\w\\d]*)"),
				Color.parseColor("#33aa55"));
		ColorScheme objects2 = new ColorScheme(
				"objects2",
				Pattern.compile("\\b(ctx|pkg|this)\\b"),
				Color.parseColor("#33aa99"));
		ColorScheme functions = new ColorScheme(
				"functions",
				Pattern
						.compile("\\b(decodeURI|decodeURIComponent|encodeURI|encodeURIComponent|escape|eval|isFinite|isNaN|isXMLName|parseFloat|parseInt|unescape|uneval|alert|print|importClass|importPackage|popup|saveText|prompt|confirm|loadText|select|setInterval|setTimeout|choose|range|load|bTask|bThread|jsArray|multichoice|runOnUIThread|bUIThread)\\b"),
				Color.parseColor("#876727"));
		// The lookbehind stops // preceded by a colon, as in a URL, from starting a comment;
		// MULTILINE ends a line comment at the line break, and DOTALL lets a block comment span
		// lines.
		ColorScheme comments = new ColorScheme(
				"comments",
				Pattern
						.compile(
								"((?<!\\:)//.*?$)|(/\\*.*?\\*/)",
								Pattern.MULTILINE | Pattern.DOTALL),
				Color.parseColor("#888888"));
		// A quote preceded by a backslash does not close the string, so "a\"b" is one match.
		ColorScheme strings = new ColorScheme(
				"strings",
				Pattern.compile("(\".*?(?<!\\\\)\")"),
				Color.parseColor("#ee7777"));
		ColorScheme strings2 = new ColorScheme(
				"strings2",
				Pattern.compile("('.*?(?<!\\\\)')"),
				Color.parseColor("#ee7777"));
		// The trailing true creates this scheme disabled.
		ColorScheme symbols = new ColorScheme(
				"symbols",
				Pattern.compile("([^\\w\\d\\s_\\$\"]+)"),
				Color.parseColor("#78aa44"),
				true);
		this.schemes = new ColorScheme[] {
				keywords, numbers, objects, objects2, functions, symbols,
				strings2, strings, comments };
	}

	/**
	 * For each enabled scheme and match, removes the highlight spans getSpans returns for the
	 * match range before adding the new one. An earlier span is therefore deleted whole, even its
	 * part outside the match: "if" inside a string loses its keyword span when the strings scheme
	 * colors the full string.
	 */
	public void highlight() {
		Editable edible = this.edt.getText();
		removeSpans(edible, SHForegroundColorSpan.class);
		for (ColorScheme scheme : this.schemes) {
			if (!scheme.disabled) {
				Matcher m = scheme.pattern.matcher(edible);
				while (m.find()) {
					if (scheme.name.equals("objects")) {
						removeSpansBetween(
								edible,
								m.start(2),
								m.end(2),
								SHForegroundColorSpan.class);
						edible.setSpan(
								new SHForegroundColorSpan(scheme.color), m
										.start(2), m.end(2),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						continue;
					}
					removeSpansBetween(
							edible,
							m.start(),
							m.end(),
							SHForegroundColorSpan.class);
					edible.setSpan(
							new SHForegroundColorSpan(scheme.color), m
									.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	/**
	 * Matches on the clamped substring and shifts each offset by start back into the full text.
	 * All highlight spans are removed first, so text outside the range is left uncolored. Needs
	 * start <= end after clamping, or substring throws. Patterns see only the substring, so a
	 * string or block comment opened before start is not recognized.
	 */
	public void highlight(
			int start,
			int end) {
		Editable edible = this.edt.getText();
		String str = edible.toString();
		int g = str.length();
		start = start < 0 ? 0 : start;
		end = end > g ? g : end;
		str = str.substring(start, end);
		removeSpans(edible, SHForegroundColorSpan.class);
		for (ColorScheme scheme : this.schemes) {
			if (!scheme.disabled) {
				Matcher m = scheme.pattern.matcher(str);
				while (m.find()) {
					if (scheme.name.equals("objects")) {
						removeSpansBetween(
								edible,
								start + m.start(2),
								start + m.end(2),
								SHForegroundColorSpan.class);
						edible.setSpan(
								new SHForegroundColorSpan(scheme.color), start
										+ m.start(2), start + m.end(2),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						continue;
					}
					removeSpansBetween(
							edible,
							start + m.start(),
							start + m.end(),
							SHForegroundColorSpan.class);
					edible.setSpan(
							new SHForegroundColorSpan(scheme.color), start
									+ m.start(), start + m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	public int getFirstVisibleCharPos() {
		// the enclosing ScrollView is either three or four levels above the editor
		View parent = (View) edt.getParent().getParent().getParent();
		ScrollView scv = parent instanceof ScrollView ? (ScrollView) parent
				: (ScrollView) parent.getParent();
		int start = (int) Math.floor((double) scv.getScrollY()
				/ edt.getLineHeight());
		start = start < 0 ? 0 : start;
		int first = 0;
		if (edt.getLayout() != null) {
			first = edt.getLayout().getLineStart(
					start > 0 ? start - 1 : start);
		}
		return first;
	}

	public int getLastVisibleCharPos() {
		// the enclosing ScrollView is either three or four levels above the editor
		View parent = (View) edt.getParent().getParent().getParent();
		ScrollView scv = parent instanceof ScrollView ? (ScrollView) parent
				: (ScrollView) parent.getParent();
		int currentY = scv.getScrollY();
		int screenHeight = scv.getHeight();
		int lineHeight = edt.getLineHeight();
		int maxLines = edt.getLineCount();
		int startLine = (int) Math.floor((double) currentY / lineHeight);
		startLine = startLine < 0 ? 0 : startLine;
		// With scrollY 250, height 600 and line height 40, startLine is 6 and endLine 6 + 15 = 21;
		// the integer division already rounds down, so ceil changes nothing. endLine is then
		// capped at the last line index.
		int endLine = (int) Math
				.ceil((double) startLine + (screenHeight / lineHeight));
		endLine = endLine >= maxLines ? maxLines - 1 : endLine;
		int last = 0;
		if (edt.getLayout() != null) {
			last = edt.getLayout().getLineEnd(endLine);
		}
		return last;
	}

	/**
	 * The text is copied to a String, so matching runs on a snapshot of the text at call time. Each
	 * task hands its own matches on, and they are applied only if the text is still that snapshot.
	 */
	public void asyncHighlight() {
		String str = this.edt.getText().toString();
		this.jas = new JASAsyncTask();
		this.jas.doInBackground(new MatchesInBackground(str));
		this.jas.onPostExecute(new ApplyMatchesPostExecute(str));
		this.jas.execute();
		// The field is cleared right after execute, so each call builds a fresh task and none is
		// held here.
		this.jas = null;
	}

	/**
	 * Runs getMatches on the snapshot string passed in, not on the live Editable.
	 */
	class MatchesInBackground implements JASAsyncTask.DoInBackground {

		public MatchesInBackground(
				String str) {
			this.str = str;
		}

		String str;

		@Override
		public Object doInBackground(
				Object... o) {
			return SyntaxHighlight.this.getMatches(str);
		}

	}

	class ApplyMatchesPostExecute implements JASAsyncTask.PostExecute {

		public ApplyMatchesPostExecute(
				String str) {
			this.str = str;
		}

		String str;

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(
				Object o) {
			SyntaxHighlight.this.lst = (List<Matched>) o;
			// Offsets were computed against the snapshot, so they are applied only while the text
			// is unchanged; otherwise they are dropped and the pass queued by the newer edit takes
			// over.
			if (SyntaxHighlight.this.lst != null
					&& str.equals(SyntaxHighlight.this.edt.getText().toString())) {
				removeSpans(
						SyntaxHighlight.this.edt.getText(),
						SHForegroundColorSpan.class);
				// List order is scheme order, so removing per match reproduces highlight()'s
				// override rule.
				for (Matched m : SyntaxHighlight.this.lst) {
					removeSpansBetween(
							SyntaxHighlight.this.edt.getText(),
							m.start,
							m.end,
							SHForegroundColorSpan.class);
					SyntaxHighlight.this.edt
							.getText()
							.setSpan(
									new SHForegroundColorSpan(m.color),
									m.start,
									m.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

	}

	/**
	 * Collects matches of each enabled scheme, grouped by scheme in array order and by position
	 * within each, without touching the editor; objects contributes only its group 2 range.
	 */
	public List<Matched> getMatches(
			CharSequence cs) {
		List<Matched> ret = new ArrayList<Matched>();
		Matcher m;
		for (ColorScheme cs0 : this.schemes) {
			if (!cs0.disabled) {
				m = cs0.pattern.matcher(cs);
				while (m.find()) {
					if (cs0.name.equals("objects")) {
						ret
								.add(new Matched(
										cs0.name,
										m.start(2),
										m.end(2),
										cs0.color));
						continue;
					}
					ret
							.add(new Matched(
									cs0.name,
									m.start(),
									m.end(),
									cs0.color));
				}
			}
		}
		return ret;
	}

	private void removeSpans(
			Editable edible,
			Class<? extends CharacterStyle> templ) {
		this.spans = edible.getSpans(0, edible.length(), templ);
		for (CharacterStyle obj : this.spans) {
			edible.removeSpan(obj);
		}
	}

	private void removeSpansBetween(
			Editable edible,
			int start,
			int end,
			Class<? extends CharacterStyle> templ) {
		this.spans = edible.getSpans(start, end, templ);
		for (CharacterStyle obj : this.spans) {
			edible.removeSpan(obj);
		}
	}

	/**
	 * Marker subclass, so removals match only spans created here.
	 */
	private class SHForegroundColorSpan extends ForegroundColorSpan {

		public SHForegroundColorSpan(
				int color) {
			super(color);
		}

	}

	/**
	 * The name keys setColors(Map) and the objects group rule; disabled schemes are skipped by
	 * every pass.
	 */
	private class ColorScheme {

		String name;

		Pattern pattern;

		int color;

		boolean disabled;

		ColorScheme(
				String name,
				Pattern pattern,
				int color) {
			this.name = name;
			this.pattern = pattern;
			this.color = color;
		}

		ColorScheme(
				String name,
				Pattern pattern,
				int color,
				boolean disabled) {
			this.name = name;
			this.pattern = pattern;
			this.color = color;
			this.disabled = disabled;

		}

		@Override
		public String toString() {
			return "ColorScheme {Name:"
					+ this.name + ",Pattern:" + this.pattern
					+ ",color:" + this.color + ",disabled:"
					+ this.disabled + "}";
		}
	}

	/**
	 * One span to apply, in snapshot offsets with end exclusive.
	 */
	private class Matched {

		final String type;

		final int start;

		final int end;

		final int color;

		Matched(
				String type,
				int start,
				int end,
				int color) {
			this.type = type;
			this.start = start;
			this.end = end;
			this.color = color;
		}

		@Override
		public String toString() {
			return "Matched {type:" + this.type
					+ ",start:" + this.start
					+ ",end:" + this.end
					+ ",color:" + this.color + "}";
		}
	}

	/**
	 * Removes all highlight spans from the text.
	 */
	public void clearHighlight() {
		// Leaves syntax_highlight as it is, so the next edit may color the text again.
		Editable edible = this.edt.getText();
		removeSpans(edible, SHForegroundColorSpan.class);
	}

}
