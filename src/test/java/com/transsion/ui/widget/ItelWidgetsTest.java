/*
 * Checks the UI library's dialog, check box, time picker, button, bottom bar, popup menu and
 * preferences under Robolectric, each built inside a fresh Activity. Listeners write what they
 * report into the shared reported array, whose two slots start at -100 so an absent callback stays
 * distinguishable from a real value. Popups are reached through the shadow application's most
 * recent popup window, whose content holds the list clicked in the tests.
 */
package com.transsion.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.transsion.ui.R;
import com.transsion.ui.view.popup.PopupMenu;
import com.transsion.ui.widget.preference.ItelSubPreference;
import com.transsion.ui.widget.preference.ItelSwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItelWidgetsTest {
    private Activity activity;
    private final int[] reported = {-100, -100};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void generalDialogShowsAndReportsPositiveClick() {
        // Clicking the right button reports BUTTON_POSITIVE to the listener and dismisses the
        // dialog.
        ItelGeneralDialog dialog = new ItelDialog(activity).createBuilder();
        dialog.setTitle("Delete");
        dialog.setMessage("Delete 2 files?");
        dialog.setPositiveButton("OK", (d, which) -> reported[0] = which);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, reported[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkBoxStyleComesFromXml() {
        // The same widget built with the style attribute set to 2 and without it; only the state
        // count of its button drawable differs.
        ItelCheckBox selectAll = new ItelCheckBox(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itelCheckBoxStyle, "2").build());
        ItelCheckBox list = new ItelCheckBox(activity, Robolectric.buildAttributeSet().build());
        // select-all styles add a disabled state to the checked and default ones
        assertEquals(3, ((StateListDrawable) selectAll.getButtonDrawable()).getStateCount());
        assertEquals(2, ((StateListDrawable) list.getButtonDrawable()).getStateCount());
    }

    /**
     * The hour is set as hour of day, 0 to 23; the listener stores hour and minute in the two
     * slots.
     */
    private ItelTimePicker timePicker(int hourOfDay, int minute) {
        ItelTimePicker picker = new ItelTimePicker(activity);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        picker.setOnTimeChangedListener((view, h, m) -> {
            reported[0] = h;
            reported[1] = m;
        });
        return picker;
    }

    /**
     * Clicks the first child of the hour or minute column, which the tests below rely on to step
     * the value up by one.
     */
    private void stepUp(ItelTimePicker picker, int pickerId) {
        ((ViewGroup) picker.findViewById(pickerId)).getChildAt(0).performClick();
    }

    @Test
    public void timePickerHourStepCrossesNoon() {
        // 11:30 stepped up one hour reports hour of day 12 with the minute unchanged.
        ItelTimePicker picker = timePicker(11, 30);
        stepUp(picker, R.id.hour);
        assertEquals(12, reported[0]);
        assertEquals(30, reported[1]);
    }

    @Test
    public void minuteWrapCarriesIntoHourWrappingPastTwelve() {
        ItelTimePicker picker = timePicker(12, 59);
        stepUp(picker, R.id.minute);
        // 12:59 PM + 1 min: the minute wraps to 0 and the hour 12 + 1 wraps to 1 PM
        assertEquals(13, reported[0]);
        assertEquals(0, reported[1]);

        // Switching views keeps the hour of day.
        picker.setIs24HourView(!picker.is24HourView());
        // Toggling 12/24-hour view twice leaves the hour of day at 13 each time.
        assertEquals(13, (int) picker.getCurrentHour());
        picker.setIs24HourView(!picker.is24HourView());
        assertEquals(13, (int) picker.getCurrentHour());
    }

    @Test
    public void buttonTakesItsTextSizeWhenUnbounded() {
        ItelButton button = new ItelButton(activity);
        button.setText("Paste");
        button.setPadding(8, 8, 8, 8);
        // Measuring with an unspecified size of 0 still yields positive dimensions from the text
        // and its 8 px padding.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(unspecified, unspecified);
        assertTrue(button.getMeasuredWidth() > 0);
        assertTrue(button.getMeasuredHeight() > 0);
    }

    @Test
    public void bottomBarMoreOpensPopupWithTheRest() {
        ItelBottomBar bar = new ItelBottomBar(activity);
        activity.setContentView(bar);
        Integer[] images = new Integer[6];
        Arrays.fill(images, R.drawable.more);
        bar.setValues(new String[]{"Copy", "Move", "Delete", "Share", "Rename", "Details"}, images);
        bar.setOnItemClickListener(position -> reported[0] = position);
        ViewGroup texts = bar.findViewById(R.id.itel_bottombar_text_layout);
        // Six titles give five text children: four items and a More entry at index 4.
        assertEquals(5, texts.getChildCount());
        texts.getChildAt(4).performClick();
        ListView list = latestPopupList();
        // The popup holds the 6 − 4 = 2 remaining titles, and its row 1, Details, reports bar
        // position 5.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(5, reported[0]);

        // New values replace the items instead of adding to them.
        bar.setValues(new String[]{"Copy", "Move"}, new Integer[]{R.drawable.more, R.drawable.more});
        assertEquals(2, texts.getChildCount());
        // A title without an image ends the bar there.
        bar.setValues(new String[]{"Copy", "Move", "Share"}, new Integer[]{R.drawable.more, R.drawable.more});
        assertEquals(2, texts.getChildCount());
    }

    @Test
    public void popupMenuReportsEnabledItemsOnly() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // Paste is named in setTitles; clicking it reports nothing, while Copy reports item id 0,
        // its row index.
        PopupMenu menu = new PopupMenu(activity);
        menu.setTitles(new ArrayList<>(Arrays.asList("Paste")));
        menu.setOnMenuItemClickListener(item -> {
            reported[0] = item.getItemId();
            return true;
        });
        menu.show(anchor, new ArrayList<>(Arrays.asList("Copy", "Paste")));
        ListView list = latestPopupList();
        list.performItemClick(null, 1, 1);
        assertEquals(-100, reported[0]);
        list.performItemClick(null, 0, 0);
        assertEquals(0, reported[0]);
    }

    private ListView latestPopupList() {
        // The popup's content view holds its list under android.R.id.list.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(android.R.id.list);
    }

    @Test
    public void preferencesBindFromXmlAttributes() {
        // The title attribute binds into the row's title view, and setChecked carries to the row's
        // switch.
        ItelSwitchPreference wifi = new ItelSwitchPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Wi-Fi").build());
        wifi.setChecked(true);
        View row = wifi.getView(null, new LinearLayout(activity));
        assertEquals("Wi-Fi", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertTrue(((ItelSwitch) row.findViewById(R.id.switchWidget)).isChecked());

        ItelSubPreference sub = new ItelSubPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Storage").build());
        View subRow = sub.getView(null, new LinearLayout(activity));
        // The sub-preference's title view uses the library's own R.id.title, not the platform id.
        assertEquals("Storage", ((TextView) subRow.findViewById(R.id.title)).getText().toString());
    }
}
