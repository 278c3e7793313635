/*
 * Builds a bottom-anchored dialog as a vertical list of tappable text rows. builder must be called
 * first, because it creates the dialog and the layout that every other method uses. addSheetItem
 * numbers rows by their position when added, and show appends the cancel row before displaying.
 * Every row dismisses the dialog before running its own action.
 */
package com.daldevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选择框：每项一行，最后一行为取消
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private OnCancelClickListener onCancelClickListener;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Until this runs, dialog and lLayout_content are null, and the setters, addSheetItem and show
	 * would throw NullPointerException.
	 */
	public ActionSheetDialog builder() {
		lLayout_content = new LinearLayout(context);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lLayout_content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window is set to full width after setContentView, so the sheet spans the screen and
		// wraps its rows' height.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The index is captured now, so the first item reports 0, the second 1, and so on. The
		// cancel row is added later in show and gets no index.
		final int which = lLayout_content.getChildCount();
		addRow(strItem, color.getColor(), new Runnable() {
			@Override
			public void run() {
				listener.onClick(which);
			}
		});
		return this;
	}

	public ActionSheetDialog setOnCancelClickListener(OnCancelClickListener listener) {
		this.onCancelClickListener = listener;
		return this;
	}

	/**
	 * Each call appends another cancel row, so calling show twice shows two.
	 */
	public void show() {
		addRow("取消", Color.DKGRAY, new Runnable() {
			@Override
			public void run() {
				if (onCancelClickListener != null) {
					onCancelClickListener.onCancelClick();
				}
			}
		});
		dialog.show();
	}

	private void addRow(String text, int textColor, final Runnable onClick) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(textColor);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		// The padding is 14 dp in pixels: a density of 2.0 gives 28 px above and below.
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		row.setPadding(0, padding, 0, padding);
		StateListDrawable background = new StateListDrawable();
		// The pressed state must be added before the empty state set, which matches every state;
		// in the other order the pressed colour would never show.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.LTGRAY));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		row.setBackground(background);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the row's action, so the sheet is closed whatever that
				// action does.
				dialog.dismiss();
				onClick.run();
			}
		});
		lLayout_content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public enum SheetItemColor {
		Blue(0xFF037BFF);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public interface OnCancelClickListener {
		void onCancelClick();
	}
}
