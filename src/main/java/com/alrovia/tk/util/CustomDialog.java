package com.alrovia.tk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrovia.R;

/**
 * The bank's confirm dialog: a title, a message and up to two buttons, built with Builder (the
 * same dialog and layout as com.sc.tk.view.CustomDialog in the other copy of the bank module).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.alertdialog);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** The dialog, not yet shown; a button without a listener only closes it. */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.tk_dialog_custom, null);
			((TextView) view.findViewById(R.id.alert_title)).setText(title);
			((TextView) view.findViewById(R.id.alert_content)).setText(message);
			bind(dialog, (Button) view.findViewById(R.id.alert_yes), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) view.findViewById(R.id.alert_no), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
