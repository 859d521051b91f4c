package com.synolix.telegraphpublisher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

//This is effectively a custom view
//The view extends a LinearLayout, and it is a simple class to which you can subscribe onMeasure and onDraw listeners, in order to easily listen on them
public class JASLinearLayout extends LinearLayout {
    /**
     * Only one listener of each kind is held; setting another replaces it, and null removes it.
     */
    OnDraw d=null;
    OnMeasure m=null;
    public interface OnDraw{
        void onDraw(Canvas c);
    }
    public interface OnMeasure{
        void onMeasure(int width, int height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(d!=null){d.onDraw(canvas);}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener receives the raw MeasureSpecs, not pixel sizes, after the children are
        // measured.
        if(m!=null){m.onMeasure(widthMeasureSpec, heightMeasureSpec);}
    }

    public void setOnDraw(OnDraw d){
        this.d=d;
    }

    public void setOnMeasure(OnMeasure m){
        this.m=m;
    }

    public JASLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public JASLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }
}
