package com.almetor.filemanager.util;

import android.content.Context;
import android.net.Uri;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.view.SingleChoiceDialog;

final class ToneSetting$2 implements RadioGroup.OnCheckedChangeListener {

	ToneSetting.BaseTone tone;
	Context context;
	Uri uri;
	SingleChoiceDialog dialog;

	@Override
	public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
		FileLog.logDebug("ToneSetting", "onCheckedChanged() checkedId=" + n);
		// Uses the same id-to-slot mapping as the ringtone listener, applied to the message tone.
		switch (n) {
		case 10001: {
			this.tone.setMmstone(this.context, this.uri, 0);
			break;
		}
		case 10002: {
			this.tone.setMmstone(this.context, this.uri, 1);
			break;
		}
		case 10003: {
			this.tone.setMmstone(this.context, this.uri, 0);
			this.tone.setMmstone(this.context, this.uri, 1);
			break;
		}
		}
		// This runs for any checked id, even one no case matched.
		dialog.dismiss();
		ToneSetting.updateMediaDbForMmstone(this.context, this.uri);
		Toast.makeText(this.context, R.string.tip_added_mmstone, Toast.LENGTH_SHORT).show();
	}
}
