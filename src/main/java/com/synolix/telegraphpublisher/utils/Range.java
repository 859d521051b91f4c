/*
 * Shows a slider dialog for choosing an integer between start and end inclusive, with labels for
 * both bounds and the current value. The SeekBar works in offsets from start, so every value is
 * shifted by start on the way in and out. Dragging updates the centre label and forwards to an
 * optional SkbChangeListener. waitUntilDismiss blocks via Lock until the dialog closes and returns
 * pos: the chosen value after Ok, or -1 after Cancel.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

public final class Range {
	public int pos;
	public int start;
	public int end;
	public SkbChangeListener skbcl;
	public AlertDialog.Builder alertDialogBuilder;
	public AlertDialog ad;
	public SeekBar skb;
	public TextView t1;
	public TextView t2;
	public TextView t3;

	public Range(Context context, String title, String message, int start,
			int end, int value, boolean showApplicationIcon) {
		this.start = start;
		this.end = end;
		View v = LayoutInflater
				.from(context)
				.inflate(R.layout.dlg_range, null);
		((TextView) v.findViewById(R.id.dlg_rangeTextView)).setText(message);
		t1 = (TextView) v.findViewById(R.id.dlg_rangelTextView);
		t1.setText(String.valueOf(this.start));
		t2 = (TextView) v.findViewById(R.id.dlg_rangerTextView);
		t2.setText(String.valueOf(this.end));
		t3 = (TextView) v.findViewById(R.id.dlg_rangecTextView);
		// An initial value outside start..end leaves the centre label as the layout has it, the
		// bar at 0, and pos at 0.
		if (value <= this.end && value >= this.start) {
			t3.setText(String.valueOf(value));
		}
		skb = (SeekBar) v.findViewById(R.id.dlg_rangeSeekBar);
		// For example, start 10, end 50 and value 25 give a maximum of 40 and a progress of 15.
		skb.setMax(this.end - this.start);
		if (value <= this.end && value >= this.start) {
			skb.setProgress(value - this.start);
			this.pos = value;
		}
		skb.setOnSeekBarChangeListener(new ProgressListener());
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		this.alertDialogBuilder.setTitle(title).setView(v);
		this.alertDialogBuilder.setPositiveButton("Ok", new ConfirmListener());
		this.alertDialogBuilder.setNegativeButton("Cancel", new CancelListener());

		if (showApplicationIcon) {
			this.alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		}
		this.ad = this.alertDialogBuilder.create();
	}

	
	public SeekBar getSeekBar() {
		return this.skb;
	}

	
	public TextView getTextView1() {
		return this.t1;
	}

	
	public TextView getTextView2() {
		return this.t2;
	}

	
	public TextView getTextView3() {
		return this.t3;
	}

	
	public void setOnChange(SkbChangeListener p) {
		this.skbcl = p;
	}

	public final void show() {
		this.ad.show();
	}
	
	public int waitUntilDismiss() {
		Lock.prepare();
		this.ad.show();
		this.ad.setOnDismissListener(new DismissListener());
		Lock.lock();
		// If the dialog closes without a button, pos keeps its initial value rather than
		// reflecting the slider.
		return this.pos;
	}

	
	class ConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Converts the bar offset back into the range: a progress of 15 with start 10 yields
			// 25.
			pos = skb.getProgress() + start;
			ad.dismiss(); // 关闭窗口
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			 pos = -1;
              ad.dismiss();
		}
	}

	class ProgressListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int position,
				boolean realTimeTrackingTouch) {
			// position is the raw bar offset, and the forwarded callback receives it unshifted.
			t3.setText(String.valueOf(start + position));
			if (skbcl != null) {
				skbcl.onProgressChanged(seekBar, position, realTimeTrackingTouch);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	public static interface SkbChangeListener {
		void onProgressChanged(SeekBar seekBar, int position,
				boolean realTimeTrackingTouch);
	}

	class DismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

}
