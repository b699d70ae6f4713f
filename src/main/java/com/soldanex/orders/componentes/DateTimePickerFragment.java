/*
 * Picks a date and a time in two steps: the date dialog opens first, and confirming it opens a
 * time dialog. A single Calendar holds the starting value (the parsed argument or now) and
 * collects both choices. The listener receives the result with seconds set to zero.
 */
package com.soldanex.orders.componentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Escolha de data e hora: abre o calendário e, escolhida a data, o relógio.
 * Argumentos: "data_hora" (valor inicial, pode estar vazio) no formato "formato_data".
 */
public class DateTimePickerFragment extends DialogFragment {

    public interface OnDateTimePickerChange {
        void onChange(java.util.Date novaData);
    }

    private OnDateTimePickerChange onDateTimePickerChange;

    public void setOnDateTimePickerChange(OnDateTimePickerChange listener) {
        this.onDateTimePickerChange = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        Bundle args = getArguments();
        // Parses only a non-blank "data_hora", using "formato_data" or "dd/MM/yyyy HH:mm" by
        // default. Text that cannot be parsed leaves the current date and time.
        if (args != null && args.getString("data_hora", "").trim().length() > 0) {
            try {
                calendar.setTime(new SimpleDateFormat(args.getString("formato_data", "dd/MM/yyyy HH:mm")).parse(args.getString("data_hora")));
            } catch (ParseException e) {
                // data inválida: parte da data atual
            }
        }

        return new DatePickerDialog(requireActivity(), (view, year, month, day) -> {
            // The picker's month is 0-based, as Calendar expects, so it is passed unchanged.
            calendar.set(year, month, day);
            // The time dialog starts at the calendar's hour and minute and follows the device's
            // 24-hour setting.
            new TimePickerDialog(view.getContext(), (timeView, hora, minuto) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hora);
                calendar.set(Calendar.MINUTE, minuto);
                calendar.set(Calendar.SECOND, 0);
                // Without a listener the chosen value is dropped.
                if (onDateTimePickerChange != null) {
                    onDateTimePickerChange.onChange(calendar.getTime());
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(view.getContext())).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
