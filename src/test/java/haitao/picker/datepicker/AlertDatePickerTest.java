/*
 * Robolectric tests of AlertDatePicker built through its Builder. Each test builds the dialog on a
 * live Activity and shows it. It then finds views by id, clicks them, and checks text, style,
 * visibility, window placement and the date strings recorded in heard. Every click is followed by
 * idling the main looper, so work posted by the click, such as dismissal, has run before the
 * asserts. The inner DatePicker is reached as the parent of its year wheel.
 */
package haitao.picker.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import haitao.library.picker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDatePickerTest {

    private Activity activity;
    /**
     * Date strings from the builder's listener, in arrival order. JUnit creates a new instance for
     * each test, so this list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Date date(String text) {
        // Parses with date only; DatePickerTest shows that unparseable text gives null.
        return new DatePicker(activity).stringToDate(text, "yyyy-MM-dd");
    }

    private AlertDatePicker.Builder builder() {
        // Range is all of 2016, with 2016-05-20 as the default selection that the tests expect to
        // see first.
        return new AlertDatePicker.Builder(activity)
                .setDate(date("2016-01-01"), date("2016-12-31"), date("2016-05-20"))
                .setOnDateSelectedListener((date, dateStr) -> heard.add(dateStr));
    }

    private static void click(AlertDatePicker dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView text(AlertDatePicker dialog, int id) {
        return dialog.findViewById(id);
    }

    private static DatePicker picker(AlertDatePicker dialog) {
        // Works only while the year wheel is a direct child of the DatePicker.
        return (DatePicker) dialog.findViewById(R.id.year_picker).getParent();
    }

    private static void assertAtBottomFullWidth(AlertDatePicker dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
    }

    @Test
    public void confirmReportsTheSelectionCancelReportsNothingAndItWorksAgain() {
        AlertDatePicker.Builder builder = builder().setTitle("Pick a day");
        AlertDatePicker dialog = builder.show();
        assertTrue(dialog.isShowing());
        assertAtBottomFullWidth(dialog);
        assertEquals("Pick a day", text(dialog, R.id.title_tv).getText().toString());
        // With no cancel text set, the cancel button shows its built-in label.
        assertEquals("取消", text(dialog, R.id.cancel_tv).getText().toString());
        click(dialog, R.id.confirm_tv);
        assertFalse(dialog.isShowing());
        // Confirm closes the dialog and reports the untouched default date exactly once.
        assertEquals(List.of("2016-05-20"), heard);

        // Showing the builder again returns the same dialog instance, so the same view ids stay
        // valid. Cancel then closes it without adding to heard.
        assertEquals(dialog, builder.show());
        click(dialog, R.id.cancel_tv);
        assertFalse(dialog.isShowing());
        assertEquals(1, heard.size());

        builder.show();
        // After a cancel and a reshow, confirm is still enabled and reports again.
        assertTrue(text(dialog, R.id.confirm_tv).isEnabled());
        click(dialog, R.id.confirm_tv);
        assertEquals(List.of("2016-05-20", "2016-05-20"), heard);
    }

    @Test
    public void builderLooksReachTheDialogAndItsPicker() {
        AlertDatePicker dialog = builder()
                .setTitle(R.string.year)
                .setTitleColor(Color.RED).setTitleSize(20)
                .setCancelColor(Color.GREEN).setCancelSize(21)
                .setConfirmColor(Color.BLUE).setConfirmSize(22)
                .showCancel(false).showHitText(false).showTime(true)
                .show();
        // The title can also come from a string resource.
        assertEquals("年", text(dialog, R.id.title_tv).getText().toString());
        assertLook(text(dialog, R.id.title_tv), Color.RED, 20);
        assertLook(text(dialog, R.id.cancel_tv), Color.GREEN, 21);
        assertLook(text(dialog, R.id.confirm_tv), Color.BLUE, 22);
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_tv).getVisibility());
        // showHitText(false) hides the year label, and showTime(true) reveals the hour wheel.
        assertEquals(View.GONE, dialog.findViewById(R.id.year_tv).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hour_picker).getVisibility());
        // With time shown, the default date, parsed without a time, reads as midnight.
        assertEquals("2016-05-20 00:00", picker(dialog).getSelectDateStr());

        // The two-date setDate opens at the range start, and hint labels are visible when
        // showHitText is not called.
        AlertDatePicker twoDates = new AlertDatePicker.Builder(activity)
                .setTitle("t").setDate(date("2016-03-04"), date("2016-04-01")).show();
        assertEquals("2016-03-04", picker(twoDates).getSelectDateStr());
        assertEquals(View.VISIBLE, twoDates.findViewById(R.id.year_tv).getVisibility());
    }

    private static void assertLook(TextView view, int color, float sp) {
        assertEquals(color, view.getCurrentTextColor());
        // Sizes are given in sp, so the expected pixel size uses the same conversion, with a 0.01
        // px tolerance.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics());
        assertEquals(px, view.getTextSize(), 0.01f);
    }

    @Test
    public void withoutATitleTheBarePickerIsTheContent() {
        AlertDatePicker dialog = builder().show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // With no title, the DatePicker itself is the first content child and there is no confirm
        // button.
        assertTrue(content.getChildAt(0) instanceof DatePicker);
        assertNull(dialog.findViewById(R.id.confirm_tv));
        assertEquals("2016-05-20", picker(dialog).getSelectDateStr());
    }

    private static void touchOutside(AlertDatePicker dialog) {
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event at (-10, -10) is handed straight to the dialog's onTouchEvent.
        dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cancelableDecidesTouchOutsideAndTheDismissListenerHearsEveryClose() {
        // Held in an array so the lambda can increment it.
        int[] closes = {0};
        AlertDatePicker.Builder builder = builder().setTitle("t").setCancelable(false)
                .setOnDismissListener(dialog -> closes[0]++);
        AlertDatePicker dialog = builder.show();
        touchOutside(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, closes[0]);

        click(dialog, R.id.confirm_tv);
        builder.show();
        click(dialog, R.id.cancel_tv);
        builder.show();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // Confirm, cancel and a direct dismiss each count as one close, making 3. The outside
        // touch on the non-cancelable dialog counted none.
        assertEquals(3, closes[0]);

        AlertDatePicker cancelable = builder().setCancelable(true).show();
        touchOutside(cancelable);
        // With cancelable true, the same outside touch closes the dialog.
        assertFalse(cancelable.isShowing());
    }

    @Test
    public void aCallersThemeGivesTheSameDialog() {
        AlertDatePicker dialog = new AlertDatePicker.Builder(activity, android.R.style.Theme_Material_Light_Dialog)
                .setTitle("t").setOnDateSelectedListener((date, dateStr) -> heard.add(dateStr)).show();
        assertTrue(dialog.isShowing());
        assertAtBottomFullWidth(dialog);
        click(dialog, R.id.confirm_tv);
        assertFalse(dialog.isShowing());
        // No setDate was called, so the picker reports its built-in range start.
        assertEquals(List.of("2015-01-01"), heard);
    }
}
