package com.almetor.filemanager.util;

import android.content.Context;
import android.net.Uri;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.view.SingleChoiceDialog;

final class ToneSetting$1 implements RadioGroup.OnCheckedChangeListener {

	ToneSetting.BaseTone tone;
	Context context;
	Uri uri;
	SingleChoiceDialog dialog;

	@Override
	public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
		FileLog.logDebug("ToneSetting", "onCheckedChanged() checkedId=" + n);
		// 10001 targets slot 0, 10002 targets slot 1, and 10003 sets both slots in order.
		switch (n) {
		case 10001: {
			this.tone.setRingtone(this.context, this.uri, 0);
			break;
		}
		case 10002: {
			this.tone.setRingtone(this.context, this.uri, 1);
			break;
		}
		case 10003: {
			this.tone.setRingtone(this.context, this.uri, 0);
			this.tone.setRingtone(this.context, this.uri, 1);
			break;
		}
		}
		// The dismiss, media update and toast run for any checked id, even one outside the three
		// cases.
		dialog.dismiss();
		ToneSetting.updateMediaDbForRingtone(this.context, this.uri);
		Toast.makeText(this.context, R.string.tip_added_ringtone, Toast.LENGTH_SHORT).show();
	}
}
