/*
 * Robolectric tests of DatePicker. The picker is set as the activity's content, so its wheels are
 * measured and laid out before tests drag them. Tests set a range or default date, drag wheels
 * with synthetic touch sequences, and check the exposed yearData, monthData, dayData, hourData and
 * minuteData lists. They also check the selected string and Date, label visibility, and each
 * string the listener reported. The listener in setUp asserts that every reported string already
 * equals getSelectDateStr, so a report sent before the selection updates fails the test. days and
 * stringToDate are called directly.
 */
package haitao.picker.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import haitao.library.picker.R;
import haitao.picker.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    private Activity activity;
    private DatePicker picker;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new DatePicker(activity);
        picker.setOnDateSelectedListener((date, dateStr) -> {
            assertEquals(dateStr, picker.getSelectDateStr());
            heard.add(dateStr);
        });
        activity.setContentView(picker);
        // Runs pending layout so the wheels have sizes before any drag reads them.
        ShadowLooper.idleMainLooper();
    }

    private Date date(String text) {
        return picker.stringToDate(text, "yyyy-MM-dd HH:mm");
    }

    private static List<String> range(int from, int to) {
        // Inclusive list of plain numbers, e.g. range(3, 4) is ["3", "4"], matching the wheels'
        // items, which have no leading zero.
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + "");
        }
        return items;
    }

    /** Drags the wheel by this many rows with a finger: positive rows bring later items up. */
    private void drag(int wheelId, int rows) {
        // Flushes layout queued by an earlier setDate or showTime, so getHeight is current.
        ShadowLooper.idleMainLooper();
        WheelView wheel = picker.findViewById(wheelId);
        // Equals WheelView's row height only while the wheel is measured at its own five-row
        // height with no vertical padding.
        float rowHeight = wheel.getHeight() / 5f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter each. For rows = 1 and 64 px rows, the finger goes up 16, 32,
        // 48, then 64 px, raising scroll by one row.
        for (int step = 1; step <= 4; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
                    y - rows * rowHeight * step / 4, 0));
        }
        // The release rounds scroll to the nearest row and triggers the listener.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - rows * rowHeight, 0));
    }

    @Test
    public void builtFromCodeOrLayoutOpensAtTheBuiltInRangeStartWithTimeHidden() {
        DatePicker fromLayout = new DatePicker(activity, Robolectric.buildAttributeSet().build());
        for (DatePicker each : Arrays.asList(picker, fromLayout)) {
            // Both constructors give the built-in 2015–2016 range and open at its first day.
            assertEquals(Arrays.asList("2015", "2016"), each.yearData);
            assertEquals(range(1, 12), each.monthData);
            assertEquals(range(1, 31), each.dayData);
            assertEquals("2015-01-01", each.getSelectDateStr());
            assertEquals(View.VISIBLE, each.findViewById(R.id.day_picker).getVisibility());
            assertEquals(View.GONE, each.findViewById(R.id.hour_picker).getVisibility());
            assertEquals(View.GONE, each.findViewById(R.id.minute_picker).getVisibility());
        }
    }

    @Test
    public void stringRangeCoversTheWheelsFromItsStart() {
        // The drag comes first, to show that setDate resets the selection to the new range start
        // instead of keeping the dragged year.
        drag(R.id.year_picker, 1);
        picker.setDate("2016-03-05", "2016-04-10");
        assertEquals(Arrays.asList("2016"), picker.yearData);
        assertEquals(range(3, 4), picker.monthData);
        // Days start at 5 because March is the start month; the end day 10 limits only April.
        assertEquals(range(5, 31), picker.dayData);
        assertEquals("2016-03-05", picker.getSelectDateStr());
    }

    @Test
    public void dateRangeOpensAtItsStartOrAtTheDefaultDate() {
        picker.setDate(date("2015-11-20 10:30"), date("2016-02-05 18:45"));
        assertEquals(range(11, 12), picker.monthData);
        // November 2015 has 30 days, counted from the start day 20.
        assertEquals(range(20, 30), picker.dayData);
        assertEquals("2015-11-20", picker.getSelectDateStr());

        // The third date is the default. Its year 2016 ends in February, so the months are 1–2 and
        // the days 1–5.
        picker.setDate(date("2015-11-20 10:30"), date("2016-02-05 18:45"), date("2016-02-03 12:40"));
        picker.showTime(true);
        assertEquals(range(1, 2), picker.monthData);
        assertEquals(range(1, 5), picker.dayData);
        // All 24 hours show because 2016-02-03 is neither the start day nor the end day.
        assertEquals(range(0, 23), picker.hourData);
        assertEquals("2016-02-03 12:40", picker.getSelectDateStr());
    }

    @Test
    public void draggingTheYearNarrowsAndClampsTheSmallerWheelsAndTellsTheListener() {
        picker.setDate(date("2015-03-10 00:00"), date("2016-02-20 00:00"));
        // Moving to 2016 clamps month 3 down to 2, the last month, and day 10 fits within 1–20, so
        // one report of 2016-02-10 arrives.
        drag(R.id.year_picker, 1);
        assertEquals(range(1, 2), picker.monthData);
        assertEquals(range(1, 20), picker.dayData);
        assertEquals(Arrays.asList("2016-02-10"), heard);
        // With time hidden, the selected Date is at midnight.
        assertEquals(date("2016-02-10 00:00"), picker.getSelectDate());
    }

    @Test
    public void monthAndDayClampToTheNearestEndWithLeapFebruary() {
        // Opens at 2016-01-31. Moving to February clamps 31 to 29 in the leap year. Moving back to
        // 2015 clamps month 2 up to 3, the start month, while day 29 fits in 10–31.
        picker.setDate(date("2015-03-10 00:00"), date("2016-06-20 00:00"), date("2016-01-31 00:00"));
        drag(R.id.month_picker, 1);
        assertEquals(range(1, 29), picker.dayData);
        drag(R.id.year_picker, -1);
        assertEquals(range(3, 12), picker.monthData);
        assertEquals(range(10, 31), picker.dayData);
        assertEquals(Arrays.asList("2016-02-29", "2015-03-29"), heard);
    }

    @Test
    public void timeWheelsShowAndTheSelectionCarriesTheTime() {
        picker.setDate(date("2016-02-05 10:30"), date("2016-02-06 08:15"));
        picker.showTime(true);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.hour_picker).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.minute_picker).getVisibility());
        assertEquals("2016-02-05 10:30", picker.getSelectDateStr());
        assertEquals(date("2016-02-05 10:30"), picker.getSelectDate());

        picker.showTime(false);
        assertEquals(View.GONE, picker.findViewById(R.id.hour_picker).getVisibility());
        assertEquals("2016-02-05", picker.getSelectDateStr());
    }

    @Test
    public void timeWheelsNarrowAndClampAtTheRangeEnd() {
        picker.setDate(date("2016-02-05 10:30"), date("2016-02-06 08:15"));
        picker.showTime(true);
        // On the start day the hours begin at 10, and at 10 o'clock the minutes begin at 30.
        assertEquals(range(10, 23), picker.hourData);
        assertEquals(range(30, 59), picker.minuteData);
        // Moving to the end day narrows hours to 0–8 and minutes to 0–15, clamping 10:30 to 08:15.
        drag(R.id.day_picker, 1);
        assertEquals(range(0, 8), picker.hourData);
        assertEquals(range(0, 15), picker.minuteData);
        assertEquals(Arrays.asList("2016-02-06 08:15"), heard);
    }

    @Test
    public void hintLabelsFollowShowHintTextAndTheTimeWheels() {
        int[] dateLabels = {R.id.year_tv, R.id.month_tv, R.id.day_tv};
        int[] timeLabels = {R.id.hour_tv, R.id.minute_tv};
        // Time labels stay hidden until the time wheels are shown, and showHintText(false) hides
        // all five labels.
        picker.showHintText(true);
        assertVisibility(View.VISIBLE, dateLabels);
        assertVisibility(View.GONE, timeLabels);
        picker.showTime(true);
        assertVisibility(View.VISIBLE, timeLabels);
        assertEquals("时", ((android.widget.TextView) picker.findViewById(R.id.hour_tv)).getText().toString());
        picker.showHintText(false);
        assertVisibility(View.GONE, dateLabels);
        assertVisibility(View.GONE, timeLabels);
    }

    private void assertVisibility(int visibility, int[] ids) {
        for (int id : ids) {
            assertEquals(visibility, picker.findViewById(id).getVisibility());
        }
    }

    @Test
    public void daysCountsLeapYearsAndStringToDateRejectsBadText() {
        assertEquals(29, picker.days(2016, 2));
        assertEquals(28, picker.days(2015, 2));
        // 1900 is a century year not divisible by 400, so its February has 28 days, while 2000 has
        // 29.
        assertEquals(28, picker.days(1900, 2));
        assertEquals(29, picker.days(2000, 2));
        assertEquals(30, picker.days(2015, 4));
        assertEquals(31, picker.days(2015, 12));
        assertEquals(date("2016-02-05 00:00"), picker.stringToDate("2016-02-05", "yyyy-MM-dd"));
        // Unparseable text yields null rather than an exception.
        assertNull(picker.stringToDate("not a date", "yyyy-MM-dd"));
    }
}
