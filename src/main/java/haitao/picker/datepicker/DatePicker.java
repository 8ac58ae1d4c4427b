/*
 * Shows a date picker made of five wheels (year, month, day, hour, minute) whose entries are
 * limited to a start–end range. initDate turns the range into calendar fields, builds each wheel's
 * list of number strings and attaches the selection listeners. Each listener records the new index
 * and rebuilds the lists of the smaller wheels through the count* methods, so a wheel only offers
 * values inside the range for the larger values now chosen. The index fields and string lists are
 * the shared state, and getSelectDate reads them back and parses them into a Date. The hour and
 * minute wheels stay hidden unless showTime(true) is called.
 */
package haitao.picker.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import haitao.library.picker.R;
import haitao.picker.view.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePicker extends LinearLayout {


    private WheelView yearPicker; //年的滚轮
    private WheelView monthPicker;//月的滚轮
    private WheelView dayPicker; //日的滚轮
    private WheelView hourPicker; //小时的滚轮
    private WheelView minutePicker; //分钟的滚轮
    private TextView yearTv;
    private TextView monthTv;
    private TextView dayTv;
    private TextView hourTv;
    private TextView minuteTv;
    private OnDateSelectedListener onDateSelectedListener;
    private boolean showTime;
    /**
     * Each list holds plain unpadded numbers made with i + "", such as "3" rather than "03"; the
     * count* methods rely on this when they compare entries with startMonth + "" and the like.
     */
    protected List<String> yearData;
    protected List<String> monthData;
    protected List<String> dayData;
    protected List<String> hourData;
    protected List<String> minuteData;
    private Context context;
    private boolean showHint;
    private Date startDate;
    private Date endDate;
    private Date defaultSelectDate;
    /**
     * Used only when no start Date is set, and parsed with the yyyy-MM-dd pattern in initDate.
     */
    private String startDateStr = "2015-01-01";
    private String endDateStr = "2016-09-01";
    /**
     * Calendar fields of the two range ends, filled by initDate; months are 1-based here because
     * initDate adds 1 to Calendar.MONTH.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;


    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DatePicker(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated wheels and labels as children of this
        // layout, so the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.time_picker, this);
        yearPicker = findViewById(R.id.year_picker);
        monthPicker = findViewById(R.id.month_picker);
        dayPicker = findViewById(R.id.day_picker);
        hourPicker = findViewById(R.id.hour_picker);
        minutePicker = findViewById(R.id.minute_picker);
        yearTv = findViewById(R.id.year_tv);
        monthTv = findViewById(R.id.month_tv);
        dayTv = findViewById(R.id.day_tv);
        hourTv = findViewById(R.id.hour_tv);
        minuteTv = findViewById(R.id.minute_tv);
        // initDate must run before showTime because it creates the hour and minute lists; called
        // with false, showTime only hides views and leaves those lists untouched.
        initDate();
        showTime(false);

    }

    public void setDate(String startDate, String endDate) {
        this.endDateStr = endDate;
        this.startDateStr = startDate;
        // force initDate to parse the new strings
        this.startDate = null;
        initDate();
    }

    public void setDate(Date start, Date end) {
        // These Dates are used only when start is non-null; a null start makes initDate fall back
        // to parsing the two strings, which replaces end as well. A default date set earlier is
        // kept and still picks the opening position.
        this.startDate = start;
        this.endDate = end;
        initDate();
    }

    public void setDate(Date start, Date end,Date defaultSelectDate) {
        this.startDate = start;
        this.endDate = end;
        // With a default date, initDate builds each list for the default's year, month, day and
        // hour and selects the default rather than the range's start. The default must lie inside
        // the range, since the indexes are found by subtracting each list's first value.
        this.defaultSelectDate = defaultSelectDate;
        initDate();
    }
    /**
     * @param show 是否显示“年月日”文字提示
     */
    public void showHintText(boolean show) {
        showHint = show;
        dayTv.setVisibility(show ? VISIBLE : GONE);
        yearTv.setVisibility(show ? VISIBLE : GONE);
        monthTv.setVisibility(show ? VISIBLE : GONE);
        // The hour and minute labels appear only when both the hints and the time wheels are on.
        hourTv.setVisibility(show && showTime ? VISIBLE : GONE);
        minuteTv.setVisibility(show && showTime ? VISIBLE : GONE);
    }

    /**
     * @param showTime 是否显示时间部件
     */
    public void showTime(boolean showTime) {
        //显示小时与分钟
        this.showTime = showTime;
        hourPicker.setVisibility(showTime ? VISIBLE : GONE);
        minutePicker.setVisibility(showTime ? VISIBLE : GONE);

        // Time labels follow the hint setting only while the time wheels are shown. The time lists
        // are not kept up while hidden, so they are recomputed for the date now selected.
        if (showTime) {
            countHour();
            countMinute();
            hourTv.setVisibility(showHint ? VISIBLE : GONE);
            minuteTv.setVisibility(showHint ? VISIBLE : GONE);
        } else {
            hourTv.setVisibility(GONE);
            minuteTv.setVisibility(GONE);
        }

        LayoutParams ll = (LayoutParams) dayTv.getLayoutParams();
        // Gives the day label a 6 dp right margin when it is the last visible label, and none when
        // the time wheels follow it.
        ll.rightMargin = dp2px(context, showTime ? 0 : 6);
    }

    private int dp2px(Context context, float dp) {
        // densityDpi divided by DENSITY_DEFAULT (160) is the scale factor, and adding 0.5 before
        // the int cast rounds to the nearest pixel: 6 dp at 480 dpi gives 6 × 3 + 0.5 = 18.5, so
        // 18 px.
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);

    }

    /**
     * 当前选中项的下标
     */
    private int yearIndex = 0;
    private int monthIndex = 0;
    private int dayIndex = 0;
    private int hourIndex = 0;
    private int minuteIndex = 0;

    private void initDate() {
        if (null == startDate) {
            // On a parse failure stringToDate logs the error and returns null. This path also
            // overwrites endDate, so both ends come from the strings together.
            startDate = stringToDate(startDateStr, "yyyy-MM-dd");
            endDate = stringToDate(endDateStr, "yyyy-MM-dd");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH) + 1;
        startDay = cal.get(Calendar.DAY_OF_MONTH);
        startHour = cal.get(Calendar.HOUR_OF_DAY);
        startMinute = cal.get(Calendar.MINUTE);

        cal.setTime(endDate);
        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH) + 1;
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        endHour = cal.get(Calendar.HOUR_OF_DAY);
        endMinute = cal.get(Calendar.MINUTE);

        yearData = new ArrayList<>();
        monthData = new ArrayList<>();
        dayData = new ArrayList<>();
        minuteData = new ArrayList<>();

        // Years are inclusive at both ends; a range inside one year gives a single entry.
        for (int i = startYear; i <= endYear; i++) {
            yearData.add(i + "");
        }

        if (defaultSelectDate!=null){
            cal.setTime(defaultSelectDate);
            int defaultSelectYear = cal.get(Calendar.YEAR);
            int defaultSelectMonth = cal.get(Calendar.MONTH) + 1;
            int defaultSelectDay = cal.get(Calendar.DAY_OF_MONTH);
            int defaultSelectHour = cal.get(Calendar.HOUR_OF_DAY);
            int defaultSelectMinute = cal.get(Calendar.MINUTE);


            //months
            int startMonthCount = 1;
            int endMonthCount = 12;
            // The month list is trimmed at the front only in the start year and at the back only
            // in the end year; years in between get all twelve months.
            startMonthCount = defaultSelectYear == startYear ? startMonth : startMonthCount;
            endMonthCount = defaultSelectYear == endYear ? endMonth : endMonthCount;

            for (int i = startMonthCount; i <= endMonthCount; i++) {
                monthData.add(i + "");
            }


            int startDayCount = 1;
            // The day list runs to the length of the default's month, unless that month is the
            // range's last, where it stops at endDay.
            int endDayCount = days(defaultSelectYear, defaultSelectMonth);
            startDayCount = defaultSelectYear == startYear && defaultSelectMonth == startMonth ? startDay : startDayCount;
            endDayCount = defaultSelectYear == endYear && defaultSelectMonth == endMonth ? endDay : endDayCount;

            for (int i = startDayCount; i <= endDayCount; i++) {
                dayData.add(i + "");
            }


            //hours
            int startHourCount = 0;
            int endHourCount = 23;
            // Each smaller list is cut to the range only when every larger field of the default
            // equals the range's start (or end); for example, the hour list begins at startHour
            // only if the default falls on the start day.
            startHourCount = defaultSelectYear == startYear && defaultSelectMonth == startMonth && defaultSelectDay == startDay
                    ? startHour : startHourCount;
            endHourCount = defaultSelectYear == endYear && defaultSelectMonth == endMonth && defaultSelectDay == endDay
                    ? endHour : endHourCount;

            hourData = new ArrayList<>();
            for (int i = startHourCount; i <= endHourCount; i++) {
                hourData.add(i + "");
            }

            //minutes
            int startMinuteCount = 0;
            int endMinuteCount = 59;


            startMinuteCount = defaultSelectYear == startYear && defaultSelectMonth == startMonth && defaultSelectDay == startDay && defaultSelectHour == startHour
                    ? startMinute : startMinuteCount;
            endMinuteCount = defaultSelectYear == endYear && defaultSelectMonth == endMonth && defaultSelectDay == endDay && defaultSelectHour == endHour
                    ? endMinute : endMinuteCount;

            for (int i = startMinuteCount; i <= endMinuteCount; i++) {
                minuteData.add(i + "");
            }

            // Indexes are offsets from each list's first value: with a start minute of 15 in the
            // same hour and a default minute of 20, startMinuteCount is 15 and minuteIndex becomes
            // 5.
            minuteIndex = defaultSelectMinute - startMinuteCount;
            hourIndex = defaultSelectHour - startHourCount;
            dayIndex = defaultSelectDay - startDayCount;
            monthIndex = defaultSelectMonth - startMonthCount;
            yearIndex = defaultSelectYear - startYear;
        }else {
            // Opens at the range's start, whatever was selected before.
            yearIndex = monthIndex = dayIndex = hourIndex = minuteIndex = 0;
            /**
             * 初始化月
             */
            int startMonthCount = startMonth;
            // With no default, each list begins at the start value. It ends at the range's end
            // value only when all larger start and end fields match; otherwise it ends at the
            // natural maximum.
            int endMonthCount = startYear == endYear ? endMonth : 12;
            for (int i = startMonthCount; i <= endMonthCount; i++) {
                monthData.add(i + "");
            }


            /**
             * 初始化天
             */
            if (startYear == endYear && startMonth == endMonth) {
                for (int i = startDay; i <= endDay; i++) {
                    dayData.add(i + "");
                }
            } else {
                // When start and end fall in different months, the first month shown is the start
                // month, so the days run from startDay to that month's last day.
                int startDayCount = startDay;
                int endDayCount = days(startYear, startMonth);
                for (int i = startDayCount; i <= endDayCount; i++) {
                    dayData.add(i + "");
                }
            }

            /**
             * 初始化时
             */
            int startHourCount = startHour;
            int endHourCount = startYear == endYear && startMonth == endMonth && startDay == endDay ? endHour : 23;

            hourData = new ArrayList<>();
            for (int i = startHourCount; i <= endHourCount; i++) {
                hourData.add(i + "");
            }

            /**
             * 初始化分
             */
            int startMinuteCount = startMinute;
            int endMinuteCount = startYear == endYear && startMonth == endMonth && startDay == endDay && startHour == endHour
                    ? endMinute : 59;
            for (int i = startMinuteCount; i <= endMinuteCount; i++) {
                minuteData.add(i + "");
            }
        }

        // setData replaces each wheel's items before the position is set, so the index is applied
        // to the new list.
        yearPicker.setData(yearData);
        yearPicker.setSelectedItemPosition(yearIndex);
        monthPicker.setData(monthData);
        monthPicker.setSelectedItemPosition(monthIndex);
        dayPicker.setData(dayData);
        dayPicker.setSelectedItemPosition(dayIndex);
        hourPicker.setData(hourData);
        hourPicker.setSelectedItemPosition(hourIndex);
        minutePicker.setData(minuteData);
        minutePicker.setSelectedItemPosition(minuteIndex);

        // The wheels cascade from year down to minute, because each count* method reads the
        // current value of the larger wheels. A larger wheel must be recomputed before the smaller
        // ones. Hour and minute lists are recomputed here only while the time wheels are shown, and
        // by showTime when they are shown again.
        yearPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object data, int position) {
                yearIndex = position;
                countMonth();
                countDay();
                if (showTime) {
                    countHour();
                    countMinute();
                }
                notifySelect();
            }
        });

        monthPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object data, int position) {
                monthIndex = position;
                countDay();
                if (showTime) {
                    countHour();
                    countMinute();
                }
                notifySelect();
            }
        });

        dayPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object data, int position) {
                dayIndex = position;
                if (showTime) {
                    countHour();
                    countMinute();
                }
                notifySelect();
            }
        });

        hourPicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object data, int position) {
                hourIndex = position;
                countMinute();
                notifySelect();
            }
        });

        minutePicker.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object data, int position) {
                minuteIndex = position;
                countMinute();
                notifySelect();
            }
        });
    }


    private void notifySelect() {
        if (null != onDateSelectedListener) {
            Date date = getSelectDate();
            // Uses the same pattern as getSelectDateStr, so the listener gets a Date and a text
            // that agree with the current showTime setting.
            String dateStr = new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(date);
            onDateSelectedListener.onDateSelected(date, dateStr);
        }
    }


    private void countMonth() {
        int startMonthCount = 1;
        int endMonthCount = 12;
        // The old month value is read before the list is replaced, so the earlier choice can be
        // mapped onto the new list.
        int lastNum = Integer.parseInt(monthData.get(monthIndex));

        startMonthCount = yearData.get(yearIndex).equals(startYear + "") ? startMonth : startMonthCount;
        endMonthCount = yearData.get(yearIndex).equals(endYear + "") ? endMonth : endMonthCount;

        monthData = new ArrayList<>();
        for (int i = startMonthCount; i <= endMonthCount; i++) {
            monthData.add(i + "");
        }

        // Clamps the old month into the new range. If the start year's months begin at 3 and month
        // 2 was chosen in a later year, switching to the start year gives lastNum 2 ≤ 3, so index
        // 0 and month 3 is shown. A value inside the range keeps its number.
        if (lastNum <= startMonthCount) {
            monthIndex = 0;
        } else if (lastNum >= endMonthCount) {
            monthIndex = monthData.size() - 1;
        } else {
            monthIndex = lastNum - startMonthCount;
        }

        monthPicker.setData(monthData);
        monthPicker.setSelectedItemPosition(monthIndex);


    }

    private void countDay() {
        int startDayCount = 1;
        // The month length comes from the year and month now selected, so countMonth must already
        // have rebuilt the month list and index.
        int endDayCount = days(Integer.parseInt(yearData.get(yearIndex)), Integer.parseInt(monthData.get(monthIndex)));
        int lastNum = Integer.parseInt(dayData.get(dayIndex));

        startDayCount = yearData.get(yearIndex).equals(startYear + "") && monthData.get(monthIndex).equals(startMonth + "")
                ? startDay : startDayCount;

        endDayCount = yearData.get(yearIndex).equals(endYear + "") && monthData.get(monthIndex).equals(endMonth + "")
                ? endDay : endDayCount;


        this.dayData = new ArrayList<>();
        for (int i = startDayCount; i <= endDayCount; i++) {
            dayData.add(i + "");
        }

        // Switching from day 31 in a 31-day month to a 30-day month gives lastNum 31 ≥ 30, so the
        // last entry, day 30, is selected.
        if (lastNum <= startDayCount) {
            dayIndex = 0;
        } else if (lastNum >= endDayCount) {
            dayIndex = dayData.size() - 1;
        } else {
            dayIndex = lastNum - startDayCount;
        }
        dayPicker.setData(dayData);
        dayPicker.setSelectedItemPosition(dayIndex);
    }

    private void countHour() {

        int startHourCount = 0;
        int endHourCount = 23;
        int lastNum = Integer.parseInt(hourData.get(hourIndex));

        // The hour list is cut only on the range's first or last day; the string comparisons
        // depend on the unpadded list entries.
        startHourCount = yearData.get(yearIndex).equals(startYear + "") && monthData.get(monthIndex).equals(startMonth + "")
                && dayData.get(dayIndex).equals(startDay + "")
                ? startHour : startHourCount;

        endHourCount = yearData.get(yearIndex).equals(endYear + "") && monthData.get(monthIndex).equals(endMonth + "")
                && dayData.get(dayIndex).equals(endDay + "")
                ? endHour : endHourCount;


        this.hourData = new ArrayList<>();
        for (int i = startHourCount; i <= endHourCount; i++) {
            hourData.add(i + "");
        }

        if (lastNum <= startHourCount) {
            hourIndex = 0;
        } else if (lastNum >= endHourCount) {
            hourIndex = hourData.size() - 1;
        } else {
            hourIndex = lastNum - startHourCount;
        }

        this.hourPicker.setData(hourData);
        this.hourPicker.setSelectedItemPosition(hourIndex);

    }

    private void countMinute() {
        int startMinuteCount = 0;
        int endMinuteCount = 59;
        int lastNum = Integer.parseInt(minuteData.get(minuteIndex));

        // Minutes are cut only when year, month, day and hour all equal the start's (or the
        // end's), so this must run after countHour has set hourIndex.
        startMinuteCount = yearData.get(yearIndex).equals(startYear + "") && monthData.get(monthIndex).equals(startMonth + "")
                && dayData.get(dayIndex).equals(startDay + "") && hourData.get(hourIndex).equals(startHour + "")
                ? startMinute : startMinuteCount;

        endMinuteCount = yearData.get(yearIndex).equals(endYear + "") && monthData.get(monthIndex).equals(endMonth + "")
                && dayData.get(dayIndex).equals(endDay + "") && hourData.get(hourIndex).equals(endHour + "")
                ? endMinute : endMinuteCount;


        this.minuteData = new ArrayList<>();
        for (int i = startMinuteCount; i <= endMinuteCount; i++) {
            minuteData.add(i + "");
        }

        if (lastNum <= startMinuteCount) {
            minuteIndex = 0;
        } else if (lastNum >= endMinuteCount) {
            minuteIndex = minuteData.size() - 1;
        } else {
            minuteIndex = lastNum - startMinuteCount;
        }

        this.minutePicker.setData(minuteData);
        this.minutePicker.setSelectedItemPosition(minuteIndex);
    }

    /**
     * 计算天数 如果是闰年就返回29
     *
     * @param years  年
     * @param months 月
     * @return 天
     */
    public int days(int years, int months) {
        // A month outside 1 to 12 falls through every case and returns 0.
        int days = 0;
        switch (months) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                // Because && binds tighter than ||, this reads as divisible by 4 but not by 100,
                // or divisible by 400; a year divisible by 100 but not 400 gets 28.
                if ((years % 4 == 0) && (years % 100 != 0) || (years % 400 == 0)) {
                    days = 29;
                } else {
                    days = 28;
                }
        }
        return days;
    }


    /**
     * 将字符串转换成日期
     *
     * @param strTime
     * @param format  日期的格式
     * @return
     */
    public Date stringToDate(String strTime, String format) {
        // SimpleDateFormat uses the default locale and time zone. Its numeric fields also accept
        // single digits, so "yyyy-MM-dd" parses the unpadded values that getSelectDate builds.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            Log.e("date error", e.toString());
        }
        // Returns null when parsing fails, after logging the exception.
        return date;
    }


    public Date getSelectDate() {
        if (showTime) {
            // Rebuilds the date from the selected list strings, so seconds and milliseconds are
            // zero, and without the time wheels the hours and minutes are zero as well.
            return stringToDate(yearData.get(yearIndex) + "-" + monthData.get(monthIndex) + "-" + dayData.get(dayIndex)
                    + " " + hourData.get(hourIndex) + ":" + minuteData.get(minuteIndex), showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        } else {
            return stringToDate(yearData.get(yearIndex) + "-" + monthData.get(monthIndex) + "-" + dayData.get(dayIndex),
                    showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        }
    }

    public String getSelectDateStr() {
        // Formats the parsed Date again, so the text is zero-padded even though the list entries
        // are not.
        return new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format
                (getSelectDate());
    }


    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * notifySelect calls this after every wheel change. AlertDatePicker's confirm button instead
     * passes getSelectDate and getSelectDateStr to its own listener of this type.
     */
    public interface OnDateSelectedListener {
        /**
         * Listener called when the user selected a date
         *
         * @param date
         * @param dateStr same with date,format like "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" if {@code showTime} passed
         */
        void onDateSelected(Date date, String dateStr);
    }

}
