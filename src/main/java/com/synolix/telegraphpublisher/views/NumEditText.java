package com.synolix.telegraphpublisher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.synolix.telegraphpublisher.utils.JASAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//This is a custom view that uses constituent views to add line numbering and the likes
//This class uses a LinearLayout that contains an EditText view as the text editor, and draws line numbers and highlighted lines itself.
//The actual EditText can always be accessed through the getEditor method
//The class provides useful methods to highlight text, and to make EditText behave like an IDE's editor
//It also takes care of scrolling if the text is longer than the device's viewport
public class NumEditText extends LinearLayout{
	private Context ctx;
	private HorizontalScrollView hsv;
	private Rect rect;
	private EditText edt;
	private ScrollView sv;
	private Paint paint, hPaint, bPaint, lPaint, slPaint;
	private int ncolor=-1;
	private float nsize=20;
	private int len=2;
	private Style pstyle=Paint.Style.FILL;
	private boolean disabled=false;
	private int position=0;
	private int highlightpos=-1;
	private int paddingLeft=0;
	private int lineoffset=3;
	private List<Integer> lines=new ArrayList<Integer>();
	int matchStart, matchEnd;
	private int spaces=0;
	private int numpadding=5;
	private boolean zebraLines;
	
	public NumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);	
		init(context);
	}

	public NumEditText(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context c){
		this.ctx=c;
		// A LinearLayout skips onDraw by default, and the numbers, highlights and separators are
		// all drawn there.
		this.setWillNotDraw(false);
		rect = new Rect();
		paint=new Paint();
		paint.setAntiAlias(true);
		hPaint=new Paint();
		bPaint=new Paint();
		lPaint=new Paint();
		slPaint=new Paint();
		// An almost transparent black, so the zebra rows only faintly tint the text behind them.
		slPaint.setColor(Color.parseColor("#05000000"));
		slPaint.setStrokeWidth(2);
		paint.setStyle(pstyle);
		paint.setColor(ncolor);
		if(nsize==0){nsize=edt.getTextSize();}
		paint.setTextSize(nsize);
		hPaint.setTextSize(nsize);
		hsv=new HorizontalScrollView(ctx);
		hsv.setFillViewport(true);
		hsv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		sv=new ScrollView(ctx);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		sv.setFillViewport(true);
		edt=new EditText(ctx);
		edt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		//behavioral settings of the editor
		edt.setMinWidth(20000);
		edt.setGravity(Gravity.TOP);
		edt.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edt.setSingleLine(false);
		edt.setLineSpacing(0, 1);
		//End of behavioral settings of the editor
		sv.addView(edt);
		this.setPadding(3, 0, 3, 0);
		hsv.addView(sv);
		this.addView(hsv);
	}
	
	/**
	 * Turn on wordwrap. It is off by default.
	 */
	public void enableWordWrap(){
		// The scroll view must be detached from its old parent before it is added here, or addView
		// throws.
		getHorizontalScrollView().removeAllViews();
		this.removeAllViews();
		this.addView(getScrollView());
	}
	
	/**
	 * Turn off wordwrap. It is off by default.
	 */
	public void disableWordWrap(){
		this.removeAllViews();
		// Add the scroll view back only when it is missing, since adding a view that already has a
		// parent throws.
		if(getHorizontalScrollView().getChildCount()==0){getHorizontalScrollView().addView(getScrollView());}
		this.addView(getHorizontalScrollView());
	}

	
	/**
	 * Returns the editor's text
	 * @return String representation of the editor's content
	 */
	public String getText() {
		return edt.getText().toString();
	}
	
	/**
	 * Gets a reference of the editor.
	 * @return The EditText view serving as this view's editor
	 */
	public EditText getEditor(){
		return edt;
	}
	
	/**
	 * Gets a reference of the scrollview containing the editor.
	 * @return The ScrollView containing the editor
	 */
	public ScrollView getScrollView(){
		return sv;
	}
	
	/**
	 * Gets a reference of the horizontal scrollview containing the scrollview.
	 * @return The HorizontalScrollView containing the scrollview.
	 */
	public HorizontalScrollView getHorizontalScrollView(){
		return hsv;
	}
	
	/**
	 * Returns the line Paint used to draw the line separators for each line. Use this to customize the appearance of lines further.
	 * @return The Paint used to draw the line separators
	 */
	public Paint getLinePaint(){
		return lPaint;
	}
	
	/**
	 * Returns the line numbering Paint, used to customize the look of the continuous numbering of the lines. Use this to customize properties such as color, transparency, and so forth.
	 * @return The Paint used to draw the numbers
	 */
	public Paint getNumPaint(){
		return paint;
	}
	
	/**
	 * Gets the Paint used to draw the highlights. Useful if you want to further customize the look of the highlights.
	 * @return The highlight paint object
	 */
	public Paint getHighlightPaint(){
		return hPaint;
	}
	
	/**
	 * Sets how far to the left of the text the vertical separator line is drawn.
	 * @param lineoffset The horizontal distance in pixels between the separator line and the text
	 */
	public void setLineOffset(int lineoffset){
		this.lineoffset=lineoffset;
	}
	
	/**
	 * Returns the line offset, which is how far to the left of the text the vertical separator line is drawn
	 * @return Int representing the horizontal distance of the vertical separator line from the text
	 */
	public int getLineOffset(){
		return lineoffset;
	}
	
	/**
	 * Sets the font Color of the line numbers. This color is applied to the paint object used to draw the line numbers
	 * @param ncolor The color of the line numbers. Default is white.
	 */
	public void setNumColor(int ncolor){
		this.ncolor=ncolor;
		paint.setColor(ncolor);
	}
	
	/**
	 * Returns the currently set font color for the line numbers.
	 * @return The set font color
	 */
	public int getNumColor(){
		return ncolor;
	}
	
	/**
	 * Sets the font size of the line numbers. This makes the adjustments to the paint object itself.
	 * @param nsize Represents the size of the font the line numbers are drawn with. The default is 20.
	 */
	public void setNumTextSize(float nsize){
		this.nsize=nsize;
		paint.setTextSize(nsize);
	}
	
	/**
	 * Enables zebra strips on lines. Remove by disabling.
	 * @param enable Boolean value indicating whether this should be done or not
	 */
	public void enableZebraLines(boolean enable){
		this.zebraLines=enable;
	}
	
	
	/**
	 * Whether the zebra lines must be stroked or filled.<br>
	 *Default is fill.
	 * @param stroked boolean value to indicate true or false for stroked respectively
	 */
	public void makeZebraLinesStroked(boolean stroked){
		slPaint.setStyle(stroked ? Style.STROKE : Style.FILL);
	}
	
	/**
	 * Retrieves the Paint being used for zebra lines
	 * @return The Paint used for zebra lines
	 */
	public Paint getZebraLinesPaint(){
		return slPaint;
	}
	
	/**
	 * Returns the text size of the line numbers
	 * @return The text size used for the line numbers
	 */
	public float getNumTextSize(){
		return nsize;
	}
	
	/**
	 * Applies a style to the paint used to draw the numbers, such as stroke or fill.
	 * @param pstyle Specifies the paint style used to draw the line numbers. Default is Fill.
	 */
	public void setNumPaintStyle(Style pstyle){
		this.pstyle=pstyle;
		paint.setStyle(pstyle);
	}
	
	
	/**
	 * Disables or enables line numbering. Numbering is enabled by default.
	 * @param disable Boolean value that specifies disabling or enabling
	 */
	public void disableNumbering(boolean disable){
		this.disabled=disable;
	}
	
	
	/**
	 * Specifies at which number the line numbering begins.
	 * @param start Integer we are supposed to start the line numbering from. Default is 0.
	 */
	public void setStartingPosition(int start){
		// Numbers start at start+1, so the default of 0 shows 1 on the first line.
		this.position=start;
	}
	
	/**
	 * Highlights only the specified line, clearing all other highlights.
	 * @param line Integer specifying the line where the highlight should happen
	 * @param color Integer specifying the color of the highlight
	 */
	public void highlightLine(int line, int color){
		lines.clear();
		// highlightpos marks a single-line highlight. The next keep-style call drops it instead of
		// adding to it.
		highlightpos=line;
		// Line values are the numbers as drawn, that is 1-based and including the starting
		// position.
		lines.add(new Integer(line));
		hPaint.setColor(color);
		invalidate();
	}
	
	
	/**
	 * Highlights the specified line. If keep is true, earlier highlights are kept, unless the last highlight was set by highlightLine(int, int).<br>
	 * The color is applied to all highlighted lines.
	 * @param line Integer specifying the line where the highlight should happen
	 * @param color Integer specifying the color of the highlight
	 * @param keep Boolean that dictates whether other highlights should be kept
	 */
	public void highlightLine(int line, int color, boolean keep){
		if(highlightpos!=-1){
			highlightpos=-1;
			lines.clear();
		}
		if(!keep){lines.clear();}
		lines.add(new Integer(line));
		hPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * Removes the highlight at the given position of the list of highlighted lines.
	 * @param offset The index within the list of highlighted lines
	 */
	public void unHighlightLine(int offset){
		// Offset is an index into the highlight list, not a line number. An index outside the list
		// throws.
		lines.remove(offset);
		invalidate();
	}
	
	/**
	 * Clears the highlighted lines from the internal stack of highlighted lines.
	 */
	public void clearHighlightedLines(){
		lines.clear();
		invalidate();
	}
	
	/**
	 * Highlights an array of given lines, replacing all other highlights.
	 * @param lines Lines array that specifies the lines we are to draw the lines in the color that the "color" param specifies
	 * @param color Integer specifying the color of the highlight
	 */
	public void highlightLines(Integer[] lines, int color){
		highlightpos=-1;
		this.lines.clear();
		this.lines.addAll(Arrays.asList(lines));
		hPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * Highlights the lines enclosed by the pair of specified characters surrounding the cursor, using the specified color.<br>
	 * It searches backwards and forwards from the cursor for the unmatched opening and closing characters, in the background.
	 * @param a opening character to search
	 * @param b closing character to search
	 * @param color Integer specifying the color of the highlight
	 */
	public void highlightBetween(char a, char b, int color){
		lines.clear();
		String text=edt.getText().toString();
		// The search starts from the cursor: backwards from the character before it, forwards from
		// the character after it.
		int index=edt.getSelectionStart();
		JASAsyncTask t=new JASAsyncTask();

		t.doInBackground(new BracketSearchTask(text,a,b,index));
		t.onPostExecute(new BracketHighlightCallback(color));
		t.execute(new Object[]{matchEnd,matchStart});
	}

	class BracketSearchTask implements JASAsyncTask.DoInBackground{
		private final String text;
		private final char a, b;
		private final int index;
		BracketSearchTask(String t, char a, char b, int index){this.text=t; this.a=a; this.b=b; this.index=index;}
		@Override
		public Object doInBackground(Object[] params) {
			matchStart=find_opening_index(text,a,b,index);
			// -1 means no opening character was found, and then no closing search is made.
			if(matchStart!=-1){matchEnd=find_closing_index(text,a,b,index);}
			return null;
		}
	}

	class BracketHighlightCallback implements JASAsyncTask.PostExecute{
		private final int color;
		BracketHighlightCallback(int color){this.color=color;}
		@Override
		public void onPostExecute(Object result) {
			// Logical lines are counted by the newlines before each offset, so wrapped rows don't
			// shift them, and the starting position is added as onDraw does.
			String text=getText();
			int mStart=position+find_line_index(text,matchStart)-spaces;
			int mEnd=position+find_line_index(text,matchEnd)-spaces;
			if(matchStart!=-1){
				for(int i=mStart;i<=mEnd;i++){
					// Lines counted here are 0-based and highlights use the drawn 1-based numbers,
					// hence i+1. Keep is true so every line of the block stays highlighted.
					highlightLine(i+1, color, true);
				}
			}else{
				invalidate();
			}
		}
	}
	
	/**
	 * Finds the 0-based logical line of an index within a piece of text
	 */
	private int find_line_index(String text, int index){
		int result=0;
		for(int i=0;i<index&&i<text.length();i++){
			if(text.charAt(i)=='\n'){result++;}
		}
		return result;
	}
	
	/**
	 * Finds the closing index of a pair of characters within a piece of text
	 */
	private int find_closing_index(String text, char a, char b, int index){
		// Returns one past the unmatched closing character, or 0 when none is found. For "a{b}c"
		// and index 2, the '}' at 3 gives 4; so does index 3, since the search starts at index.
		int result=0;
		int count=0;
		index--;
		// Nested pairs push count up and their closers bring it back. Only a closer with no opener
		// after the cursor reaches -1.
		while(index<text.length()-1){
			index++;
			if(text.charAt(index)==a){count++;}
			if(text.charAt(index)==b){count--;}
			if(count==-1){
				result=index+1;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Finds the opening index of a pair of characters within a piece of text
	 */
	private int find_opening_index(String text, char a, char b, int index){
		// Returns the index of the unmatched opening character, or -1 when none is found. For
		// "a{b}c" and index 2, this gives 1.
		int result=-1;
		int count=0;
		while(index>0){
			index--;
			if(text.charAt(index)==a){count--;}
			if(text.charAt(index)==b){count++;}
			if(count==-1){
				result=index;
				break;
			}
		}
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!disabled){
			int start=position;
			int y=edt.getBaseline();//The editor calculates the y of each line automatically
	        for(int i=0;i<edt.getLineCount();i++){
	        	if(zebraLines)
		       	 {//draw for every even line to make it look like lines
		       		// Counts layout rows, so wrapped rows are striped like any other row.
		       		if((i%2)==0){
		       				canvas.drawRect(-3,y-edt.getLineHeight()
		       			,edt.getLayout().getWidth()+this.paddingLeft+numpadding+6,y, slPaint);	       					       		
		       		}
		       	}
	        	if(i==0){//We know we are at the first line
	        			if(lines.contains(new Integer(start+1))){
	        				// The band is shifted down a quarter line height from the baseline, so
	        				// it also covers the part of the text below the baseline.
	        				canvas.drawRect(paddingLeft+numpadding, (y-edt.getLineHeight())+(edt.getLineHeight()/4),edt.getLayout().getWidth()+paddingLeft+numpadding, y+(edt.getLineHeight()/4), hPaint);
	        			}
		        		canvas.drawText(" "+(start+1), 0+numpadding, y, paint);//draw the line number
		        		canvas.drawLine(paddingLeft-lineoffset+numpadding, y-edt.getLineHeight(), paddingLeft-lineoffset+numpadding, y, lPaint);
		        		start++;
		        		y+=edt.getLineHeight()+edt.getLineSpacingExtra();//so we move the vertical cursor down appropriately		
		        		continue;
	        		}else{//otherwise this could either be a line break or a wordwrap
		        		// Row i>0 starts at least at offset 1, so the character before it exists.
		        		// A newline there means a new logical line, which gets a number.
		        		if(edt.getText().charAt(edt.getLayout().getLineStart(i)-1)=='\n'){//a new logical line starts here
		        			if(lines.contains(new Integer(start+1))){
		        				canvas.drawRect(paddingLeft+numpadding, (y-edt.getLineHeight())+(edt.getLineHeight()/4),edt.getLayout().getWidth()+numpadding+paddingLeft, y+(edt.getLineHeight()/4), hPaint);
		        			}
		        			canvas.drawText(" "+(start+1), +0+numpadding, y, paint);
		        			canvas.drawLine(paddingLeft-lineoffset+numpadding, y-edt.getLineHeight(), paddingLeft-lineoffset+numpadding, y, lPaint);
		        			start++;
		        			y+=edt.getLineHeight()+edt.getLineSpacingExtra();
		        		}else{//a wrapped continuation of the previous line, so no number is drawn
		        			// Start was already advanced past this logical line, so it equals that
		        			// line's number. Wrapped rows of a highlighted line are filled too.
		        			if(lines.contains(new Integer(start))){
		        				canvas.drawRect(paddingLeft+numpadding, (y-edt.getLineHeight())+(edt.getLineHeight()/4),edt.getLayout().getWidth()+paddingLeft+numpadding, y+(edt.getLineHeight()/4), hPaint);
		        			}
		        			canvas.drawLine(paddingLeft-lineoffset+numpadding, y-edt.getLineHeight(), paddingLeft-lineoffset+numpadding, y, lPaint);
		        			y+=edt.getLineHeight()+edt.getLineSpacingExtra();
		        		}
		       		}
	        	}
	        int length=(String.valueOf(edt.getLineCount())).length();
	        if(len!=length){//determine if this is a longer number...
	        	len=length;
	        }
	        // Worked example: 3 digits at text size 20 give 3*20/2 + (int)(20*1.8) = 30 + 36 = 66.
	        // The padding then adds numpadding, for 71.
	        paddingLeft=(length*(int) getNumTextSize()/2) + (int) (getNumTextSize()*1.8);//formula to determine margin of line numbers from text-view
	        this.setPadding(paddingLeft+numpadding, 0, 3, 0);
		}else{this.setPadding(numpadding+3, 0, 3, 0);}
		}
}
