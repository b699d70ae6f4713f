package com.soldanex.orders.atendimentos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits a type filter and a date range, then posts them as a sticky EventBus list in this order:
 * type code, start date, end date, type description.
 */
public class AtendimentosFiltroActivity extends BaseActivity {
    /* DECLARAÇÃO DO OBJETOSTATE CONTENDO TODOS OS DADOS SENDO UTILIZADOS*/
    private ArrayList<String> result = new ArrayList<>();
    /* FIM */

    /* DECLARAÇÃO DAS VARIÁVEIS DE USO GERAL */
    private boolean disableMenu = false;
    /**
     * The position in this spinner is the index into tiposAtendimento.
     */
    private Spinner classification;

    private TextView mDataInicial;
    private TextView mDataFinal;

    private ArrayList<BNAtendimentoTipo> tiposAtendimento;
    /* FIM */

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_filtro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_atendimento_filtro_pesquisa);

        String tipo = null;
        String dataInicial = null;
        String dataFinal = null;

        // Saved state takes precedence over the intent extras, so edits survive recreation.
        if (savedInstanceState == null) {
            tipo = getIntent().getStringExtra("tipo_atendimento");
            dataInicial = getIntent().getStringExtra("data_inicial");
            dataFinal = getIntent().getStringExtra("data_final");
        } else {
            tipo = savedInstanceState.getString("tipo_atendimento");
            dataInicial = savedInstanceState.getString("data_inicial");
            dataFinal = savedInstanceState.getString("data_final");
        }

        DateFormat dateFormat = Utils.getFormatadorData(this);

        // With no type given, the loop below only selects an entry whose code equals this value.
        if (tipo == null){
            tipo = "";
        }

        // Missing dates default to today, formatted for display.
        if (dataInicial == null){
            dataInicial = dateFormat.format( new Date() );
        }

        if (dataFinal == null){
            dataFinal = dateFormat.format( new Date() );
        }

        mDataInicial = findViewById(R.id.atendimentos_data_inicial_text);
        mDataInicial.setText( dataInicial );

        LinearLayout showDataInicialDialog = findViewById(R.id.atendimentos_data_inicial);

        showDataInicialDialog.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    DialogFragment newFragment = new DatePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("view", 1);
                    newFragment.setArguments(args);
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }
        );

        mDataFinal = findViewById(R.id.atendimentos_data_final_text);
        mDataFinal.setText( dataFinal );

        LinearLayout showDataFinalDialog = findViewById(R.id.atendimentos_data_final);

        showDataFinalDialog.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        DialogFragment newFragment = new DatePickerFragment();
                        Bundle args = new Bundle();
                        args.putInt("view", 2);
                        newFragment.setArguments(args);
                        newFragment.show(getSupportFragmentManager(), "datePicker");
                    }
                }
        );

        DatabaseHelper dbLocal = DatabaseHelper.getInstance(this);
        tiposAtendimento = dbLocal.getAtendimentoTipos();

        // The adapter starts empty and is filled in the same order as tiposAtendimento, which
        // keeps spinner positions and list indices aligned.
        SpinnerSingleLineAdapter tiposAtendimentoArrayAdapter = new SpinnerSingleLineAdapter(AtendimentosFiltroActivity.this, new ArrayList<String>());
        classification = (Spinner) findViewById(R.id.classification);
        classification.setAdapter(tiposAtendimentoArrayAdapter);

        for (BNAtendimentoTipo tipoAtendimento: tiposAtendimento) {
            // The match is by code, not by position, so a restored code still finds its entry.
            if (tipoAtendimento.getCODIGO().equals(tipo)){
                classification.setSelection(tiposAtendimento.indexOf(tipoAtendimento));
            }

            tiposAtendimentoArrayAdapter.add(tipoAtendimento.getDESCRICAO(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data_inicial", mDataInicial.getText().toString());
        outState.putString("data_final", mDataFinal.getText().toString());
        // The code is saved rather than the position, and a position of -1 or one out of range
        // saves nothing.
        int pos = classification.getSelectedItemPosition();
        if (pos >= 0 && pos < tiposAtendimento.size()) {
            outState.putString("tipo_atendimento", tiposAtendimento.get(pos).getCODIGO());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.atendimentos_filtro, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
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
        if (item.getItemId() == android.R.id.home) {
            if (!disableMenu){
                this.finish();
            }
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.atendimento_aplicar_filtro_action) {
            disableMenu = true;
            invalidateOptionsMenu();

            // The list is a field that is cleared and refilled here, so receivers depend on the
            // four-entry order.
            result.clear();

            // An empty code and an empty description stand for "no type selected".
            if (!tiposAtendimento.isEmpty() && classification.getSelectedItemPosition() > -1){
                result.add( tiposAtendimento.get(classification.getSelectedItemPosition()).getCODIGO() );
            }else{
                result.add("");
            }

            result.add(mDataInicial.getText().toString());
            result.add(mDataFinal.getText().toString());

            if (tiposAtendimento.size() > classification.getSelectedItemPosition() && classification.getSelectedItemPosition() >= 0){
                result.add( tiposAtendimento.get(classification.getSelectedItemPosition()).getDESCRICAO(this) );
            }else{
                result.add("");
            }

            // Posted sticky so a subscriber that registers after this screen closes still receives
            // it.
            EventBus.getDefault().postSticky(result);
            setResult(RESULT_OK, new Intent());
            this.finish();
        }else if (item.getItemId() == R.id.atendimento_remover_filtro_action){
            // This only resets the fields to the first type and today. Nothing is posted, so the
            // user still has to apply the filter.
            String dataHoje = Utils.getFormatadorData(this).format(new Date());

            if (!tiposAtendimento.isEmpty()){
                classification.setSelection(0);
            }

            mDataInicial.setText(dataHoje);
            mDataFinal.setText(dataHoje);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        if (!disableMenu){
            this.finish();
        }
    }

    /**
     * The host must be AtendimentosFiltroActivity. A "view" value of 1 edits the start date and
     * any other value edits the end date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            AtendimentosFiltroActivity activity = (AtendimentosFiltroActivity) getActivity();

            Date dtmEdicao = null;

            try {
                if (getArguments().getInt("view") == 1){
                    dtmEdicao = Utils.getFormatadorData(getActivity()).parse(activity.mDataInicial.getText().toString());
                }else{
                    // On a parse failure the picker opens at today.
                    dtmEdicao = Utils.getFormatadorData(getActivity()).parse(activity.mDataFinal.getText().toString());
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
            // Future dates cannot be chosen for either end of the range.
            dialog.getDatePicker().setMaxDate(dtmAgora.getTime());

            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();

            c.set(year, month, day);

            AtendimentosFiltroActivity activity = (AtendimentosFiltroActivity) getActivity();

            if (getArguments().getInt("view") == 1){
                activity.mDataInicial.setText( Utils.getFormatadorData(getActivity()).format(c.getTime()) );
            }else{
                activity.mDataFinal.setText( Utils.getFormatadorData(getActivity()).format(c.getTime()) );
            }
        }
    }
}
