/*
 * Drives the privacy notice, the policy screen and the settings screen through Robolectric: each
 * test builds the activity with setup(), acts on its views, then checks result codes, started
 * intents or preference summaries. The notice is built twice, once per button, and the link in the
 * second instance is followed into the policy screen using the very intent the notice started. The
 * settings test writes the default shared preferences before it builds the screen, because the
 * summary is read from them.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.almetor.filemanager.activity.PrivacyPolicyActivity;
import com.almetor.filemanager.activity.PrivacyPolicyNoticeActivity;
import com.almetor.filemanager.activity.SettingsActivity;
import com.almetor.filemanager.model.StorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy notice, the policy screen it links to, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {

    @Test
    public void privacyNoticeOkCancelAndPolicyLink() {
        // A separate instance is needed for each button because the OK click finishes this one;
        // each result code is read from that instance's own shadow.
        Activity ok = Robolectric.buildActivity(PrivacyPolicyNoticeActivity.class).setup().get();
        ok.findViewById(R.id.notice_ok).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        Activity cancel = Robolectric.buildActivity(PrivacyPolicyNoticeActivity.class).setup().get();
        cancel.findViewById(R.id.notice_cancle).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());

        // The policy title inside the notice is a link to the policy screen.
        TextView content = cancel.findViewById(R.id.notice_content);
        // The first ClickableSpan in the notice text is taken as the policy link; clicking it
        // records the intent on the shadow instead of launching anything, and
        // getNextStartedActivity takes it from there.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent next = shadowOf(cancel).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        // The policy screen is built from the recorded intent, so it receives whatever the notice
        // put in it.
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        TextView text = policy.findViewById(R.id.privacy_policy_content);
        assertEquals(policy.getString(R.string.privacy_policy_text), text.getText().toString());
    }

    @Test
    public void settingsShowPrimaryFolder() {
        // commit finishes the write before the settings screen is built and reads this key for its
        // summary.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_primary_folder", "/storage/emulated/0/Download").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference is reached through the fragment added under the tag "settings"; the cast
        // fails if that key is not an EditTextPreference.
        EditTextPreference pref = (EditTextPreference) ((android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentByTag("settings")).findPreference("pref_key_primary_folder");
        assertEquals("Primary folder: /storage/emulated/0/Download", pref.getSummary().toString());
        // A new value updates the summary while the screen is shown.
        pref.getSharedPreferences().edit().putString("pref_key_primary_folder", StorageInfo.getPhonePath()).commit();
        // No looper idling comes between the commit and this check, so the summary must already
        // follow the new value by the time commit returns.
        assertEquals("Primary folder: " + StorageInfo.getPhonePath(), pref.getSummary().toString());
    }
}
