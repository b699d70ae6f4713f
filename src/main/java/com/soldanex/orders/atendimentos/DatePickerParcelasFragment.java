/*
 * Date picker dialog that sets due dates for a list of installments. Before it is shown, the
 * caller injects the shared list, the installment being edited and optionally the list adapter
 * through the setters. The dialog opens on that installment's due date. Once a date is picked, it
 * rewrites the due date of that installment and every later one in yyyy-MM-dd form, then refreshes
 * the adapter.
 */
package com.soldanex.orders.atendimentos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.soldanex.orders.componentes.ListSingleLineAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerParcelasFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private ArrayList<BNFinanceiroReceita> parcelasDataSet = new ArrayList<>();
    private ListSingleLineAdapter<BNFinanceiroReceita> parcelasAdapter;
    /**
     * Starts as a blank installment that is not in the default empty list, so onDateSet does
     * nothing until setParcelaEdicao and setParcelasDataSet are both called.
     */
    private BNFinanceiroReceita parcelaEdicao = new BNFinanceiroReceita();

    public DatePickerParcelasFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year;
        int month;
        int day;

        Date dataBase = null;
        try {
            // Opens on the edited installment's due date when it is set and parses as yyyy-MM-dd;
            // empty or unparsable text falls back to today.
            if (parcelaEdicao != null && !parcelaEdicao.getDATA_VENCIMENTO().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dataBase = sdf.parse(parcelaEdicao.getDATA_VENCIMENTO());
            }
        } catch (ParseException e) {
            dataBase = null;
        }

        if (dataBase != null) {
            c.setTimeInMillis(dataBase.getTime());
        }

        year =  c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        try {
            // The minimum is now plus one second, so days before today cannot be chosen; a failure
            // here is logged and the dialog is still returned.
            dialog.getDatePicker().setMinDate(
                    Calendar.getInstance().getTimeInMillis() + 1000);
        } catch (Exception e) {
            Log.e("datePicker", e.getMessage());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Finds the edited installment with indexOf, which compares by equals; when it is not in
        // the list, the pick is ignored.
        int i = parcelasDataSet.indexOf(parcelaEdicao);

        if (i == -1) {
            return;
        }

        // The chosen date applies to the edited installment; the following ones fall one month apart
        int inicio = i;
        // Only the edited installment and later ones change; earlier ones keep their dates.
        for (i = parcelasDataSet.indexOf(parcelaEdicao); i < parcelasDataSet.size(); i++) {
            BNFinanceiroReceita parcela = parcelasDataSet.get(i);
            Calendar vencimento = (Calendar) calendar.clone();
            // Each offset is added to a fresh clone of the picked date, so month-end clamping does
            // not build up. Picking day 31 for index 1 of 4, with a 30-day month next and then a
            // 31-day month, gives days 31, 30 and 31.
            vencimento.add(Calendar.MONTH, i - inicio);
            parcela.setDATA_VENCIMENTO(sdf.format(vencimento.getTime()));
        }

        // The adapter is optional; without it the items still change, but nothing is redrawn here.
        if (parcelasAdapter != null)
            parcelasAdapter.notifyDataSetChanged();
    }

    public void setParcelaEdicao(BNFinanceiroReceita parcelaEdicao) {
        this.parcelaEdicao = parcelaEdicao;
    }

    public void setParcelasDataSet(ArrayList<BNFinanceiroReceita> parcelasDataSet) {
        this.parcelasDataSet = parcelasDataSet;
    }

    public void setParcelasAdapter(ListSingleLineAdapter<BNFinanceiroReceita> parcelasAdapter) {
        this.parcelasAdapter = parcelasAdapter;
    }
}
