/*
 * Lets the user get one paired Bluetooth device as a name and address pair, and reports it through
 * a Callback. A spinner is shown on the UI thread while MobilePrinter.getDevices reads the paired
 * list in the background, and the result is handled back on the UI thread. A name saved earlier
 * under the "impressora" preference key is reused if it is still paired. Otherwise the user picks
 * from a list and the choice is saved under that key. The callback receives null when nothing is
 * paired or the picker is cancelled.
 */
package com.soldanex.orders.printer.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldanex.orders.componentes.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class DispositivosAsyncTask extends AsyncTask<Void, Void, LinkedHashMap<String, String>> {

    /**
     * Held weakly, so the task does not keep the Context alive; each get() can return null once it
     * has been collected.
     */
    private final WeakReference<Context> context;
    private final MobilePrinter printer;
    private final Callback<DeviceData> callback;
    private ProgressDialog spinnerDialog;

    public DispositivosAsyncTask(Context context, MobilePrinter printer, Callback<DeviceData> callback) {
        this.context = new WeakReference<>(context);
        this.printer = printer;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        spinnerDialog = new ProgressDialog(context.get());
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
        spinnerDialog.setCancelable(false);
        spinnerDialog.setMessage("Carregando dispositivos");

        if(!spinnerDialog.isShowing()) {
            spinnerDialog.show();
        }
    }

    @Override
    protected LinkedHashMap<String, String> doInBackground(Void... voids) {
        return printer.getDevices();
    }

    @Override
    protected void onPostExecute(LinkedHashMap<String, String> values) {
        spinnerDialog.dismiss();

        if (values.isEmpty()) {
            callback.run(null);
            return;
        }

        final String impressora = com.soldanex.orders.componentes.Utils.getValorDasPreferencias(context.get(), "impressora", "");
        // A blank saved name, or one no longer among the paired devices, falls through to the
        // picker.
        if (!StringUtils.isBlank(impressora) && values.containsKey(impressora)) {
            final String MAC = values.get(impressora);
            callback.run(new DeviceData(impressora, MAC));
        } else {
            ListView modeList = new ListView(context.get());

            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(context.get(),
                    android.R.layout.select_dialog_item, new ArrayList<>(values.keySet()));
            modeList.setAdapter(modeAdapter);

            AlertDialog.Builder alert = new AlertDialog.Builder(context.get());


            alert.setTitle("Selecione a impressora");
            alert.setView(modeList);
            final AlertDialog dialog = alert.create();
            modeList.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                dialog.dismiss();
                // keySet and values of a LinkedHashMap iterate in the same insertion order, so one
                // position gives a matching name and address: position 1 of {A→x, B→y} gives B and
                // y.
                final String modelo = new ArrayList<>(values.keySet()).get(position);

                final String MAC = new ArrayList<>(values.values()).get(position);
                Utils.setValorDasPreferencias(context.get(), "impressora", modelo);
                callback.run(new DeviceData(modelo, MAC));
            });
            dialog.setOnCancelListener(dialogInterface -> callback.run(null));
            dialog.show();
        }
    }
}
