/*
 * Sets the title, then inflates the policy layout into the activity_content container that
 * BaseActivity's onCreate put in place, so super.onCreate has to run first.
 */
package com.almetor.filemanager.activity;

import android.os.Bundle;

import com.almetor.filemanager.R;

/** Shows the privacy policy text; opened from the privacy notice's link and the main menu. */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy_text_title);
        getLayoutInflater().inflate(R.layout.activity_privacy_policy,
                (android.view.ViewGroup) findViewById(R.id.activity_content));
    }
}
