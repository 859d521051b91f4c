/*
 * Builds and immediately shows an alert dialog with one or two labelled text fields, taken from
 * the dlg_prompt layout, and an Ok/Cancel pair of buttons. All three constructors funnel into
 * init, which fills the views, wires the buttons and calls show before the constructor returns.
 * Callers attach their own click handlers afterwards through setOnPositiveClick and
 * setOnNegativeClick. This works even though the dialog is already showing, because the inner
 * button listeners read those fields only when a button is pressed. Callers read the typed values
 * through getEditText and getEditText2.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

public final class JASPrompt {
	
	private View view;
	private EditText edt, edt2;
	/**
	 * Default button labels, replaced in init only by non-null positiveText or negativeText.
	 */
	private String ptext = "Ok", ntext = "Cancel";
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private positiveClick positiveClickListener;
	private negativeClick negativeClickListener;
	private TextView messageTextView, messageTextView2;

	public interface positiveClick {
		void onClick(DialogInterface i,int p);
	}

	public interface negativeClick {
		void onClick(DialogInterface i,int p);
	}

	public JASPrompt(Context context,String title,String message,String text){
		
		init(context,title,message,null,text,null,null,null);
		
	}
	
	public JASPrompt(Context context,String title,String message,String text,String positiveText,String negativeText,int tmp){
		
		init(context,title,message,null,text,null,positiveText,negativeText);
		
	}
	
	public JASPrompt(Context context,String title,String message,String message2,String text,String text2){
		
		init(context,title,message,message2,text,text2,null,null);
	}
	
	
	/**
	 * The second label and second field stay at whatever visibility the layout gives them unless
	 * message2 or text2 is non-null. A null message or text likewise keeps the layout's own text.
	 */
	public void init(Context context,String title,String message,String message2, String text,String text2,String positiveText, String negativeText) {
        builder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dlg_prompt, null);
        messageTextView = (TextView) view.findViewById(R.id.tvp);
		if (message != null) messageTextView.setText(message);
		edt = (EditText) view.findViewById(R.id.edtp);
		if (text != null) edt.setText(text);
        messageTextView2 = (TextView) view.findViewById(R.id.tvp1);
		if (message2 != null) {
			messageTextView2.setVisibility(View.VISIBLE);
			messageTextView2.setText(message2);
		}
		edt2 = (EditText) view.findViewById(R.id.edtp1);
		if (text2 != null) {
            edt2.setVisibility(View.VISIBLE);
            edt2.setText(text2);
        }
        builder.setView(view);
		if (positiveText != null) ptext = positiveText;
		if (negativeText != null) ntext = negativeText;
        builder.setPositiveButton(ptext,new PositiveButtonListener());
		builder.setNegativeButton(ntext, new NegativeButtonListener());
        // The title is set on the created dialog rather than on the builder, just before it is
        // shown.
        dialog = builder.create();
		dialog.setTitle(title);
		dialog.show();
	}
	
	public void setOnPositiveClick(positiveClick p){
        positiveClickListener = p;
	}
	
	public void setOnNegativeClick(negativeClick p) {
        negativeClickListener = p;
	}
	
	public AlertDialog getAlertDialog(){
		return dialog;
	}
	
	public EditText getEditText(){
		return edt;
	}
	public EditText getEditText2(){
		return edt2;
	}
	
	/**
	 * Forwards a click to the caller's handler if one is set by then, so a button pressed before
	 * any handler is attached does nothing beyond the dialog's own dismissal.
	 */
	class PositiveButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface di, int which) {
			if (positiveClickListener != null) {
				positiveClickListener.onClick(di, which);
			}
		}
	}
	class NegativeButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface di, int which) {
			if (negativeClickListener != null) {
				negativeClickListener.onClick(di, which);
			}
		}
	}

}
