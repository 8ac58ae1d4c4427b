package haitao.picker.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import haitao.library.picker.R;

import java.util.Date;

/**
 * Bottom-anchored, full-width dialog that hosts a DatePicker. It is normally built and shown
 * through Builder.
 */
public class AlertDatePicker extends Dialog {

    /**
     * The context must be an Activity, because it is cast to set the owner activity; any other
     * Context throws ClassCastException. This constructor sets no window layout and relies on
     * onCreate for it.
     */
    protected AlertDatePicker(Context context) {
        super(context, R.style.DialogBottom);
        setOwnerActivity((Activity) context);
    }


    /**
     * The context is not cast here, so it need not be an Activity, and no owner activity is set.
     * The window is sized to full width and content height now, and onCreate sizes it again.
     */
    protected AlertDatePicker(Context context, int theme) {
        super(context, theme);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Runs for both constructors, so every instance ends up pinned to the bottom edge at full
     * screen width.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        //使dialog显示在屏幕底部
        params.gravity = Gravity.BOTTOM;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setAttributes(params);
    }




    /**
     * The builder for AlertDatePicker
     */
    public static class Builder {

        private Context context;
        private boolean cancelable = true;
        private CharSequence title;
        private AlertDatePicker chooser;
        private Date startDate;
        private Date endDate;
        private Date defaultSelectDate;
        private boolean showTime = false;
        private boolean showHint = true;
        private boolean showCancel = true;
        private float titleSize;
        private float cancelSize;
        private float confirmSize;
        private int titleColor;
        private int cancelColor;
        private int confirmColor;
        private TextView confirm_tv;
        private DatePicker.OnDateSelectedListener onDateSelectedListener;

        public Builder setOnDismissListener(@Nullable DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        private DialogInterface.OnDismissListener onDismissListener;


        public Builder setOnDateSelectedListener(DatePicker.OnDateSelectedListener onDateSelectedListener) {
            this.onDateSelectedListener = onDateSelectedListener;
            return this;
        }

        /**
         * A null start makes DatePicker ignore both dates and fall back to its built-in string
         * range.
         */
        public Builder setDate(Date start, Date end) {
            this.startDate = start;
            this.endDate = end;
            return this;
        }

        /**
         * A null defaultSelectDate opens the wheels at the start of the range. Otherwise the date
         * must lie between start and end, because the wheel positions are computed from it.
         */
        public Builder setDate(Date start, Date end,Date defaultSelectDate) {
            this.startDate = start;
            this.endDate = end;
            this.defaultSelectDate = defaultSelectDate;
            return this;
        }

        /**
         * Construction API, you should use this
         *
         * @param context
         */
        public Builder(Context context) {
            // The dialog is created once per Builder. Every create() and show() call fills and
            // returns this same instance.
            chooser = new AlertDatePicker(context);
            this.context = context;
            init();
        }

        /**
         * Construction API, you should use this
         *
         * @param context
         * @param theme   the style used for dialog
         */
        public Builder(Context context, int theme) {
            chooser = new AlertDatePicker(context, theme);
            this.context = context;
            init();
        }

        /**
         * set titile font size
         *
         * @param size title text font size
         * @return Builder
         */

        public Builder setTitleSize(float size) {
            this.titleSize = size;
            return this;
        }

        /**
         * sets the cancel text size
         *
         * @param size cancel text size
         * @return Builder
         */

        public Builder setCancelSize(float size) {
            this.cancelSize = size;
            return this;
        }

        /**
         * sets the confirm text size
         *
         * @param size confirm text size
         * @return Builder
         */
        public Builder setConfirmSize(float size) {
            this.confirmSize = size;
            return this;
        }


        /**
         * sets the title text color
         *
         * @param color
         * @return
         */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * sets the cancel text color
         *
         * @param color
         * @return
         */
        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        /**
         * sets the confim text color
         *
         * @param color
         * @return
         */

        public Builder setConfirmColor(int color) {
            this.confirmColor = color;
            return this;
        }

        private void init() {

        }

        /**
         * Sets the title shown above the date picker
         *
         * @param title the title text
         * @return Builder
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }


        /**
         * show time pick wheel view ?
         *
         * @param show
         * @return Builder
         */
        public Builder showTime(boolean show) {
            this.showTime = show;
            return this;
        }

        /**
         * show cancel button ?
         *
         * @param show
         * @return Builder
         */
        public Builder showCancel(boolean show) {
            this.showCancel = show;
            return this;
        }

        /**
         * show 年月日文字提示 ？
         *
         * @param show
         * @return Builder
         */
        public Builder showHitText(boolean show) {
            this.showHint = show;
            return this;
        }

        /**
         * Sets the title shown above the date picker
         *
         * @param titleId the resource id of title
         * @return Builder
         */
        public Builder setTitle(int titleId) {
            // The resource string is resolved right away from the Builder's context.
            this.title = context.getResources().getString(titleId);
            return this;

        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         */
        public Builder setCancelable(boolean cancelable) {
            // Applied to the dialog and to touches outside it in create().
            this.cancelable = cancelable;
            return this;
        }

        /**
         * create the date picker dialog
         *
         * @return AlertDatePicker
         */
        public AlertDatePicker create() {
            // Builds a new DatePicker on each call. Selection therefore restarts from the
            // configured default every time the dialog is created.
            LayoutInflater inflater;
            if (chooser == null) {
                return null;
            }
            final DatePicker datePicker = new DatePicker(context);
            datePicker.setDate(startDate, endDate,defaultSelectDate);
            datePicker.showHintText(showHint);
            datePicker.showTime(showTime);

            LinearLayout linearLayout = null;

            // Only a titled dialog gets confirm and cancel buttons. Without a title the bare
            // picker becomes the content, and onDateSelectedListener is never called from this
            // dialog.
            if (title != null) {
                inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_time_picker, null);
                linearLayout = view.findViewById(R.id.root_ll);
                linearLayout.addView(datePicker);
                TextView titleTv = view.findViewById(R.id.title_tv);
                titleTv.setText(title);
                confirm_tv = view.findViewById(R.id.confirm_tv);
                TextView cancel_tv = view.findViewById(R.id.cancel_tv);

                // Zero means "not set" for every color and size below. A color of 0 or a size of 0
                // therefore leaves the layout's own value in place.
                if (titleColor != 0)
                    titleTv.setTextColor(titleColor);

                if (cancelColor != 0)
                    cancel_tv.setTextColor(cancelColor);

                if (confirmColor != 0)
                    confirm_tv.setTextColor(confirmColor);


                // TextView.setTextSize(float) treats the value as sp.
                if (titleSize != 0)
                    titleTv.setTextSize(titleSize);

                if (cancelSize != 0)
                    cancel_tv.setTextSize(cancelSize);

                if (confirmSize != 0)
                    confirm_tv.setTextSize(confirmSize);

                if (!showCancel) {
                    cancel_tv.setVisibility(View.GONE);
                }

                // The button is disabled as it is tapped so that a second tap before the dialog
                // closes cannot report the date twice. The dismiss listener below enables it again
                // so the reused dialog works on its next show.
                confirm_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooser.dismiss();
                        confirm_tv.setEnabled(false);
                        if (null != onDateSelectedListener)
                            onDateSelectedListener.onDateSelected(datePicker.getSelectDate(),
                                    datePicker.getSelectDateStr());
                    }
                });

                cancel_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooser.dismiss();
                    }
                });
            }


            // Replaces any dismiss listener on the dialog with the one that re-enables the confirm
            // button and then hands the close on to the caller's listener.
            chooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // without a title there is no confirm button
                    if (confirm_tv != null) {
                        confirm_tv.setEnabled(true);
                    }
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                }
            });

            // Without a title, linearLayout stays null, so the picker itself has to be the content
            // view.
            chooser.setContentView(title == null ? datePicker : linearLayout);
            chooser.setCanceledOnTouchOutside(cancelable);
            chooser.setCancelable(cancelable);

            return chooser;
        }

        /**
         * show the dialog ,and return the dialog
         *
         * @return AlertDatePicker
         */
        public AlertDatePicker show() {
            // Each show() goes through create(), so the picker is rebuilt and the selection reset.
            // The returned dialog is the same instance create() returned.
            create().show();
            return chooser;
        }


    }
}
