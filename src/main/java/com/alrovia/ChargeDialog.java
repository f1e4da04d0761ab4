package com.alrovia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Told when a trial of paid media ends: "buy now" (bt_buynow) hands the click to the listener and
 * closes the dialog; a touch outside closes it.
 */
public class ChargeDialog extends Dialog {

	public interface ChargeDialogListener {
		void onClick(View view);
	}

	private final ChargeDialogListener listener;

	public ChargeDialog(Context context, int theme, ChargeDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readers_charge_dialog);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.bt_buynow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
