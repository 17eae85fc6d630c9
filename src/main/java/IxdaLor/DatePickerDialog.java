package IxdaLor;

import android.content.Context;
import android.view.LayoutInflater;

import com.dralerio.weapp.engine.ui.component.picker.DatePickerView;
import com.dralerio.weappimpl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月日选择器对话框；日期写作 yyyy-MM-dd，读不出的日期按未给出处理
 */
public class DatePickerDialog extends PickerDialog {

    private final DatePickerView pickerView;

    public DatePickerDialog(Context context, final String current, final String start, final String end) {
        this(context, (DatePickerView) LayoutInflater.from(context).inflate(R.layout.weapp_picker_date, null, false));
        // The wheels take their data once attached, so the first layout starts on the chosen rows.
        pickerView.post(new Runnable() {
            @Override
            public void run() {
                pickerView.setDateRange(parse(current), parse(start), parse(end));
            }
        });
    }

    private DatePickerDialog(Context context, DatePickerView view) {
        super(context, view);
        pickerView = view;
    }

    static Calendar parse(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(PickerUtils.baseDate);
            Calendar day = Calendar.getInstance();
            day.setTime(parsed);
            calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getSelectedDate() {
        return pickerView.getValue().getTime();
    }
}
