package com.soldanex.orders.atendimentos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads service records starting at the chosen date, one page of numberOfItens at a time. Each
 * page is saved before the next is requested, and the same progress dialog is kept across the
 * whole chain.
 */
public class AtendimentosDownloadActivity extends BaseActivity {
    /* DECLARAÇÃO DAS VARIÁVEIS DE USO GERAL */
    private TextView dataInicialLabel;
    /**
     * True while a download chain runs; menu items, Home and Back are all blocked until the
     * callback clears it.
     */
    private boolean disableMenu = false;

    /**
     * Offset of the next page requested from the server. It is reset to 0 on each new download and
     * raised by numberOfItens after each saved page. For example, 250 records are fetched at
     * offsets 0, 100 and 200.
     */
    private int searchStart = 0;
    /**
     * Page size sent to the server and also the step added to searchStart, so the two must stay
     * equal.
     */
    private int numberOfItens = 100;
    /* FIM */


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimentos_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_atendimentos_download);

        dataInicialLabel = findViewById(R.id.atendimentos_data_inicial_label);

        DateFormat dateFormat = Utils.getFormatadorData(this);
        // Starts at today, which is also the latest date the picker allows.
        dataInicialLabel.setText( dateFormat.format(new Date()) );

        LinearLayout showDataInicialDialog = findViewById(R.id.atendimentos_data_inicial);

        showDataInicialDialog.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    DialogFragment newFragment = new AtendimentosDownloadActivity.DatePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("view", 1);
                    newFragment.setArguments(args);
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.atendimentos_download, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Every item is disabled so a second download cannot start while one is in progress.
        if (disableMenu){
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if(item.getItemId() == android.R.id.home){
            // Home is swallowed during a download so the activity cannot finish under the running
            // tasks.
            if (!disableMenu){
                this.finish();
            }
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.atendimentos_download_action) {
            disableMenu = true;
            invalidateOptionsMenu();
            // A new download always starts from the first page, even after an earlier attempt
            // stopped partway.
            searchStart = 0;

            new AtendimentosDownloadActivity.DownloadAtendimentosTask(dataInicialLabel.getText().toString(), new GenericCallback<String>() {
                @Override
                public void run(String status) {
                    // Runs for every outcome so the menu is re-enabled. Only "1" closes the screen
                    // with RESULT_OK; "0" leaves it open for another try.
                    disableMenu = false;
                    invalidateOptionsMenu();
                    if (status.equals("1")){
                        setResult(RESULT_OK, new Intent());
                        AtendimentosDownloadActivity.this.finish();
                    }
                }
            }).execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        if (!disableMenu){
            this.finish();
        }
    }

    private class DownloadAtendimentosTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog taskProgress;
        private final String dataInicial;
        private GenericCallback<String> callback;

        public DownloadAtendimentosTask(String dataInicial, GenericCallback<String> callback){
            this.dataInicial  = dataInicial;
            this.callback = callback;
        }

        /**
         * Used for pages after the first, so the dialog that is already shown keeps its max and
         * progress.
         */
        public DownloadAtendimentosTask(String dataInicial, ProgressDialog taskProgress, GenericCallback<String> callback){
            this.dataInicial  = dataInicial;
            this.callback = callback;
            this.taskProgress = taskProgress;
        }

        @Override
        protected void onPreExecute() {
            if (this.taskProgress == null){
                taskProgress = new ProgressDialog(AtendimentosDownloadActivity.this);
                taskProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The user cannot dismiss the dialog, since that would leave the task chain
                // running with no visible state.
                taskProgress.setCancelable(false);
                taskProgress.setTitle(getString(R.string.baixando_atendimentos));
                taskProgress.setMessage(getString(R.string.aguarde));
                taskProgress.setIndeterminate(true);
                // Null formats hide the counters while the total is still unknown.
                taskProgress.setProgressNumberFormat(null);
                taskProgress.setProgressPercentFormat(null);
            }

            // A reused dialog is already visible, so it is not shown again.
            if (!taskProgress.isShowing()){
                taskProgress.show();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Utils.isOnline(AtendimentosDownloadActivity.this)){
                Date dataIniciald = new Date();
                DateFormat df = Utils.getFormatadorData(AtendimentosDownloadActivity.this);

                try {
                    dataIniciald = df.parse(dataInicial);
                } catch (ParseException e) {
                    Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.data_invalida), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                    return null;
                }

                // The server expects ISO dates whatever the display format of the label is.
                df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                String api = "baixar_atendimentos.php";

                // The range starts at midnight of the chosen day.
                String sdt = df.format(dataIniciald) + " 00:00:00";
                // The space is encoded because the query is built by plain concatenation. This
                // local shadows the field, which keeps the display-formatted text for the next
                // pages.
                String dataInicial = sdt.replace(" ", "%20");

                api = api + "?dataInicial=" + dataInicial;

                api = api + "&searchStart=" + searchStart;
                api = api + "&numberOfItens=" + numberOfItens;

                return RemoteServer.instance.get(AtendimentosDownloadActivity.this, api);
            }

            // Handled in onPostExecute like the server's own failure strings.
            return "OFFLINE";
        }

        @Override
        protected void onPostExecute(String resposta) {
            if (resposta != null){
                JSONObject json;
                // Known sentinel strings are checked first, and anything else is parsed as JSON.
                // The numbers in the messages tell the failure kinds apart.
                switch (resposta){
                    case "CONEXAO_LENTA":
                        taskProgress.dismiss();
                        taskProgress = null;

                        Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.error_remote_server, "(1)"), Toast.LENGTH_LONG).show();
                        callback.run("0");
                        break;
                    case "ERRO":
                        taskProgress.dismiss();
                        taskProgress = null;

                        Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.error_remote_server, "(2)"), Toast.LENGTH_LONG).show();
                        callback.run("0");
                        break;
                    case "OFFLINE":
                        taskProgress.dismiss();
                        taskProgress = null;

                        Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.error_offline_request), Toast.LENGTH_LONG).show();
                        callback.run("0");
                        break;
                    default:
                        try {
                            json = new JSONObject(resposta);

                            // Success requires STATUS to be the string "0", so a numeric 0 fails
                            // this equals check. A missing MENSAGEM throws and ends in the (4)
                            // branch.
                            if (!json.has("STATUS") || !json.get("STATUS").equals("0")){
                                Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.error_remote_server, "(3)") + " (" + json.getString("MENSAGEM") + ")", Toast.LENGTH_LONG).show();
                                taskProgress.dismiss();
                                taskProgress = null;
                                callback.run("0");
                            }else{
                                JSONArray registros = json.getJSONArray("REGISTROS");

                                // Only the first page sets up the determinate progress from
                                // TOTAL_REGISTROS. Later pages reuse the max already on the
                                // dialog.
                                if (searchStart == 0){
                                    int totalRegistros = Integer.parseInt( json.getString("TOTAL_REGISTROS") );

                                    // With a total of 0 the dialog stays indeterminate, and the
                                    // check below ends the download as a success.
                                    if (totalRegistros > 0) {
                                        // Shows saved/total, for example "100/250".
                                        taskProgress.setProgressNumberFormat("%1d/%2d");

                                        NumberFormat fmt = NumberFormat.getPercentInstance();
                                        fmt.setMaximumFractionDigits(0);
                                        taskProgress.setProgressPercentFormat(fmt);

                                        taskProgress.setIndeterminate(false);
                                        taskProgress.setProgress(0);
                                        taskProgress.setMax(totalRegistros);
                                    }
                                }

                                // An unknown total or an empty page ends the chain as a success
                                // without saving anything.
                                if (taskProgress.isIndeterminate() || registros.length() <= 0){
                                    taskProgress.dismiss();
                                    taskProgress = null;
                                    callback.run("1");
                                }else{
                                    // Saving runs off the UI thread and receives the dialog and
                                    // callback so it can continue or finish the chain.
                                    new SaveAtendimentosTask(registros, dataInicial, taskProgress, callback).execute();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(AtendimentosDownloadActivity.this, getString(R.string.error_remote_server, "(4)") + "(" + resposta + ")", Toast.LENGTH_LONG).show();
                            taskProgress.dismiss();
                            taskProgress = null;

                            e.printStackTrace();
                            callback.run("0");
                        }
                }
            }else{
                taskProgress.dismiss();
                taskProgress = null;
                callback.run("1");
            }

            super.onPostExecute(resposta);
        }
    }

    /**
     * Saves one page and then decides whether to request the next.
     */
    private class SaveAtendimentosTask extends AsyncTask<Void, Void, Void> {
        private final GenericCallback<String> callback;
        private ProgressDialog taskProgress;
        private String dataInicial;
        private final JSONArray registros;

        public SaveAtendimentosTask(JSONArray registros, String dataInicial, ProgressDialog taskProgress, GenericCallback<String> callback) {
            this.callback = callback;
            this.taskProgress = taskProgress;
            this.dataInicial  = dataInicial;
            this.registros = registros;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(AtendimentosDownloadActivity.this);
            db.salvarAtendimentosBaixados(registros, taskProgress);

            return null;
        }

        @Override
        protected void onPostExecute(Void resposta) {
            // Integer division gives 0 until progress reaches max; for example, 100/250 is 0 and
            // 250/250 is 1. Nothing in this class advances progress past setProgress(0), so the
            // chain ends only if the save step it is handed the dialog to moves it.
            if ((taskProgress.getProgress() / taskProgress.getMax()) >= 1){
                taskProgress.dismiss();
                taskProgress = null;
                callback.run("1");
            }else{
                // The next request is built with the updated offset and keeps the same dialog.
                searchStart += numberOfItens;
                new DownloadAtendimentosTask(dataInicial, taskProgress, callback).execute((Void) null);
            }

            super.onPostExecute(resposta);
        }
    }

    /**
     * The host must be AtendimentosDownloadActivity because the label is read and written
     * directly. The "view" value 1 selects dataInicialLabel.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            AtendimentosDownloadActivity activity = (AtendimentosDownloadActivity) getActivity();

            Date dtmEdicao = null;

            try {
                if (getArguments().getInt("view") == 1){
                    // If parsing fails the picker falls back to today.
                    dtmEdicao = Utils.getFormatadorData(getActivity()).parse(activity.dataInicialLabel.getText().toString());
                }
            } catch (ParseException ignored) {
            }

            // Use the current date as the default date in the picker
            if (dtmEdicao != null) {
                c.setTimeInMillis(dtmEdicao.getTime());
            }

            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // Verifica dia atual
            Date dtmAgora = new Date();
            // Dates after today cannot be picked.
            dialog.getDatePicker().setMaxDate(dtmAgora.getTime());

            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();

            // The month is zero-based on both the picker and Calendar, so it is passed through
            // unchanged.
            c.set(year, month, day);

            AtendimentosDownloadActivity activity = (AtendimentosDownloadActivity) getActivity();

            if (getArguments().getInt("view") == 1){
                activity.dataInicialLabel.setText( Utils.getFormatadorData(getContext()).format(c.getTime()) );
            }
        }
    }
}
