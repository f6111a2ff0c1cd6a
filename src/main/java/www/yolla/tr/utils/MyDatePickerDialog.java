package www.yolla.tr.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker opened on initialTime, limited to minDate and, unless maxDate is -1, to maxDate.
 * All times are in milliseconds since the epoch.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, long initialTime, long maxDate, long minDate, OnDateSetListener listener) {
        super(context, listener, field(initialTime, Calendar.YEAR), field(initialTime, Calendar.MONTH), field(initialTime, Calendar.DAY_OF_MONTH));
        if (maxDate != -1) {
            getDatePicker().setMaxDate(maxDate);
        }
        getDatePicker().setMinDate(minDate);
    }

    private static int field(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }
}
