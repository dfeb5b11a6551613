/*
 * Shows a privacy-policy notice whose text has the policy title marked as tappable links, and
 * hands the user's choice back to the caller as the activity result. onCreate inflates the layout,
 * styles the text, then wires both buttons to onClick. Cancel returns RESULT_CANCELED and OK
 * returns RESULT_OK, and both finish the activity. Tapping a marked title opens
 * PrivacyPolicyActivity through the inner TextClick span.
 */
package com.almetor.filemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.almetor.filemanager.R;

import java.util.Locale;

public class PrivacyPolicyNoticeActivity extends Activity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView okButton;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_notice);
        cancelButton = findViewById(R.id.notice_cancle);
        // contentView must be found before applyNoticeText runs, because that method sets its text
        // and movement method.
        contentView = findViewById(R.id.notice_content);
        applyNoticeText();
        okButton = findViewById(R.id.notice_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    protected void applyNoticeText(){
        // In Chinese locales the title is searched for wrapped in 《》, so only bracketed mentions
        // become links.
        boolean isZh = Locale.getDefault().getLanguage().equals("zh");
        String mTags;
        if (isZh){
            mTags = "《"+getResources().getString(R.string.privacy_policy_text_title)+"》";
        }else{
            mTags = getResources().getString(R.string.privacy_policy_text_title);
        }
        String totalContent = getResources().getString(R.string.privacy_policy_notic_content);
        SpannableStringBuilder builder = new SpannableStringBuilder(totalContent);
        // Outside Chinese locales the first match stays unstyled
        int cnt = isZh ? 1 : 0;
        int startIndex = 0;
        while (true) {
            startIndex = totalContent.indexOf(mTags, startIndex);
            if (startIndex == -1) break;
            // Example: if the content holds the title three times, all three are styled in
            // Chinese, and elsewhere only the second and third are.
            if (cnt > 0) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#2280ff"));
                // Both spans cover the same range, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge out of the link.
                builder.setSpan(foregroundColorSpan, startIndex, startIndex + mTags.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new TextClick();
                builder.setSpan(clickableSpan, startIndex, startIndex + mTags.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod, so it
                // is set only once a link has been added.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Searching resumes after the match, so the same occurrence is never found twice and
            // matches never overlap.
            startIndex = startIndex + mTags.length();
            cnt++;
        }
        contentView.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_cancle:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.notice_ok:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Link span that opens the full policy screen; its colour comes from the ForegroundColorSpan
     * laid over the same range.
     */
    private class TextClick extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivacyPolicyNoticeActivity.this,PrivacyPolicyActivity.class);
            PrivacyPolicyNoticeActivity.this.startActivity(intent);
        }

        @Override public void updateDrawState(TextPaint ds) {
            // Overriding the default draw state drops the link underline, leaving only the blue
            // text colour.
            ds.setUnderlineText(false);
        }
    }
}
