package com.synolix.telegraphpublisher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

//This is effectively a custom view
//The view is a simple class to which you can subscribe onMeasure and onDraw listeners, in order to easily listen on them
public class JASCustomView extends View {
    /**
     * Only one listener of each kind is held; setting another replaces it, and null removes it.
     */
    Ondraw d=null;
    Onmeasure m=null;
    public interface Ondraw{
        void onDraw(Canvas c);
    }
    public interface Onmeasure{
        void onMeasure(int width, int height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the view's own drawing, so whatever the listener draws lands on top.
        if(d!=null){d.onDraw(canvas);}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener receives the raw MeasureSpecs, not pixel sizes. It runs after the measured
        // size has been set.
        if(m!=null){m.onMeasure(widthMeasureSpec, heightMeasureSpec);}
    }

    public void setOnDraw(Ondraw d){
        this.d=d;
    }

    public void setOnMeasure(Onmeasure m){
        this.m=m;
    }

    public JASCustomView(Context context) {
        super(context);
    }

    public JASCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
