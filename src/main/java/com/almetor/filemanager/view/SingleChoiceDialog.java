/*
 * Builds a dialog of single-choice rows. The Builder takes parallel arrays of ids and texts and
 * checks that they are non-empty and equally long. create() then inflates the layout, shows or
 * hides the title, and fills a RadioGroup with one styled RadioButton per entry, separated by thin
 * dividers. Each button's view id is the caller's id, so the caller's OnCheckedChangeListener
 * learns the choice through checkedId. Each button draws its own check indicator at the end edge,
 * swapping between a normal and a selected drawable as its checked state changes.
 */
package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.transsion.ui.widget.ItelDialog;

public class SingleChoiceDialog extends ItelDialog {
    private TextView mTitleView;
    private View titleDivider;
    private RadioGroup radioGroup;

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            dismiss();
        }
    };

    public SingleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * These are parallel arrays: singleChoiceItemTexts[i] labels the button whose id is
         * singleChoiceItemIds[i].
         */
        private int[] singleChoiceItemIds;
        private String[] singleChoiceItemTexts;
        private RadioGroup.OnCheckedChangeListener checkedChangeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String title, int[] singleChoiceItemIds,
                       String[] singleChoiceItemTexts) {
            this.context = context;
            this.title = title;
            this.singleChoiceItemIds = singleChoiceItemIds;
            this.singleChoiceItemTexts = singleChoiceItemTexts;
        }

        public Builder(Context context, String title, int[] singleChoiceItemIds,
                       String[] singleChoiceItemTexts,RadioGroup.OnCheckedChangeListener checkedChangeListener) {
            this.context = context;
            this.title = title;
            this.singleChoiceItemIds = singleChoiceItemIds;
            this.singleChoiceItemTexts = singleChoiceItemTexts;
            this.checkedChangeListener = checkedChangeListener;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSingleChoiceItemIds(int[] singleChoiceItemIds) {
            this.singleChoiceItemIds = singleChoiceItemIds;
            return this;
        }

        public Builder setSingleChoiceItemTexts(String[] singleChoiceItemTexts) {
            this.singleChoiceItemTexts = singleChoiceItemTexts;
            return this;
        }

        public Builder setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener) {
            this.checkedChangeListener = checkedChangeListener;
            return this;
        }

        @SuppressLint("InflateParams")
        public SingleChoiceDialog create() {
            // create() throws on null or empty arrays and on unequal lengths: ids {1, 2, 3} with
            // texts {"A", "B"} fail the second check.
            if (singleChoiceItemIds == null || singleChoiceItemIds.length == 0 ||
                    singleChoiceItemTexts == null || singleChoiceItemTexts.length == 0) {
                throw new RuntimeException("SingleChoiceItems cannot be empty!");
            } else if (singleChoiceItemIds.length != singleChoiceItemTexts.length) {
                throw new RuntimeException("SingleChoiceItems id count !=  SingleChoiceItems text count.");
            }

            SingleChoiceDialog dialog = new SingleChoiceDialog(
                    context, R.style.TsTextInputDialog);
            LayoutInflater inflater = dialog.getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_single_choice, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            dialog.mTitleView = (TextView) layout.findViewById(R.id.title);
            dialog.titleDivider = layout.findViewById(R.id.title_divider);
            dialog.mTitleView.setText(title);
            // An empty title hides both the title and its divider, so the list starts at the top
            // of the dialog.
            if (!TextUtils.isEmpty(title)) {
                dialog.mTitleView.setText(title);
                dialog.mTitleView.setVisibility(View.VISIBLE);
                dialog.titleDivider.setVisibility(View.VISIBLE);
            } else {
                dialog.mTitleView.setVisibility(View.GONE);
                dialog.titleDivider.setVisibility(View.GONE);
            }
            // set the radio group
            dialog.radioGroup = (RadioGroup) layout.findViewById(R.id.content);

            // This is the row height in whole pixels, applied to every button.
            int radioButtonHeight = context.getResources().getDimensionPixelOffset(
                    R.dimen.ts_single_choice_radio_button_height);
            // getDimension returns pixels, so setTextSize below is given the unit as pixels.
            float textSize = context.getResources().getDimension(
                    R.dimen.ts_single_choice_radio_button_text_size);

            // These drawables are loaded once, before the loop, and reused by every button it
            // creates.
            final Drawable normalDrawable = context.getDrawable(R.drawable.ts_ic_radio_btn_normal);
            final Drawable selectedDrawable = context.getDrawable(R.drawable.ts_ic_radio_btn_selected);
            Drawable divider = context.getDrawable(R.drawable.ts_divider_radio_group);

            // With n entries, this adds n buttons and n - 1 dividers; for three entries, the
            // group's children are button, divider, button, divider, button.
            for (int i = 0; i < singleChoiceItemIds.length; i++) {
                final RadioButton radioButton = new RadioButton(context);
                // When this button is checked, its id reaches the group's listener as checkedId,
                // so distinct ids keep the choices distinguishable.
                radioButton.setId(singleChoiceItemIds[i]);
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, radioButtonHeight));
                // setting radio button indicator
                radioButton.setButtonDrawable(null);
                radioButton.setBackgroundColor(Color.TRANSPARENT);
                // The platform indicator is removed just above, and this normal drawable at the
                // end edge stands in for it; the listener below swaps in the selected drawable.
                radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, normalDrawable, null);
                // This runs both when the row is checked and when RadioGroup unchecks the previous
                // choice, so only one row shows the selected drawable.
                radioButton
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    // 被选中
                                    radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            null, null, selectedDrawable, null);
                                }else{
                                    // 取消选中
                                    radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            null, null, normalDrawable, null);
                                }
                            }
                        });
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                radioButton.setText(singleChoiceItemTexts[i]);
                dialog.radioGroup.addView(radioButton);
                // No divider is added after the last button.
                if (i < singleChoiceItemIds.length - 1) {
                    View dividerView = new View(context);
                    // The divider is a plain View one pixel high; it is not a RadioButton, so
                    // RadioGroup does not treat it as a choice.
                    dividerView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    dividerView.setBackground(divider);
                    dialog.radioGroup.addView(dividerView);
                }
            }

            // The listener is attached only if one was given; it receives the id of the chosen
            // row. create() checks no row, so the listener first fires on the user's first pick.
            if (checkedChangeListener != null) {
                dialog.radioGroup.setOnCheckedChangeListener(checkedChangeListener);
            }
            return dialog;
        }

    }

}
