package IxdaLor;

import android.content.Context;
import android.view.LayoutInflater;

import com.dralerio.weapp.engine.ui.component.picker.TimePickerView;
import com.dralerio.weappimpl.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时分选择器对话框；时间写作 HH:mm，读不出的时间按未给出处理
 */
public class TimePickerDialog extends PickerDialog {

    private final TimePickerView pickerView;

    public TimePickerDialog(Context context, final String current, final String start, final String end) {
        this(context, (TimePickerView) LayoutInflater.from(context).inflate(R.layout.weapp_picker_time, null, false));
        // The wheels take their data once attached, so the first layout starts on the chosen rows.
        pickerView.post(new Runnable() {
            @Override
            public void run() {
                pickerView.setTimeRange(parse(current), parse(start), parse(end));
            }
        });
    }

    private TimePickerDialog(Context context, TimePickerView view) {
        super(context, view);
        pickerView = view;
    }

    /**
     * Times share the day TimePickerView's default range uses, so they compare by hour and minute.
     */
    static Calendar parse(String time) {
        String[] parts = time == null ? new String[0] : time.split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(PickerUtils.baseDate);
            calendar.set(2000, 0, 1, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            return calendar;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Date getSelectedTime() {
        return pickerView.getValue().getTime();
    }
}
