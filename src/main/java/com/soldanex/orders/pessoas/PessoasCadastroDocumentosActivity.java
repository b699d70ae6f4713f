/*
 * Edits one BNPessoaAlvara record for a person. The record and the person's list of records arrive
 * as sticky EventBus events on first creation, or from the saved-instance bundle after recreation;
 * the form is filled from them while PesquisarAlvarasTask loads the document types into the
 * spinner. Saving normalises and validates the number, checks it against the in-memory list and
 * the database, and may offer to reactivate an existing entry through ReativarAlvaraTask. A
 * successful save posts the edited record back as a sticky event and finishes with RESULT_OK.
 * Dates are stored as yyyy-MM-dd in the record and shown as dd/MM/yyyy in the form.
 */
package com.soldanex.orders.pessoas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNMedicamentoDocumento;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PessoasCadastroDocumentosActivity extends BaseActivity {

    private BroadcastReceiver connectivityChangeReceiver;

    /**
     * Set to true once saving starts: onPrepareOptionsMenu then disables every menu item, and the
     * home and back actions are ignored, so the screen cannot be saved or closed twice while
     * finishing.
     */
    private boolean disableMenu = false;

    private Spinner mTipoAlvaraSpinner;
    private MaterialDivider mTipoAlvaraDivider;
    private MaterialEditText mNumero;
    private CheckBox mVencido;
    private TextView mVencimento;

    private ArrayAdapter<String> alvarasAdapter;

    /**
     * Document types in the same order as the adapter entries, shifted by one because the adapter
     * holds a prompt first: type i is shown at spinner position i + 1.
     */
    private ArrayList<BNMedicamentoDocumento> alvaras = new ArrayList<>();

    /**
     * The record being edited; its fields are written only in salvarDocumentoAlvara and
     * ReativarAlvaraTask, and it is handed back to the caller as a sticky event.
     */
    private BNPessoaAlvara registro;
    /**
     * All of the person's records, including ones marked EXCLUIDO "S"; used only for duplicate
     * checks and extended after a reactivation.
     */
    private ArrayList<BNPessoaAlvara> pessoaAlvaras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_pessoas_cadastro_documentos);

        // removeStickyEvent both returns and clears each event, so they are consumed once; after
        // recreation they are gone and only the bundle written by onSaveInstanceState can restore
        // the two values. The list is taken as whatever ArrayList was posted sticky.
        if (savedInstanceState == null) {
            registro = EventBus.getDefault().removeStickyEvent(BNPessoaAlvara.class);
            pessoaAlvaras = EventBus.getDefault().removeStickyEvent(ArrayList.class);
        } else {
            registro = (BNPessoaAlvara)savedInstanceState.getSerializable("registro");
            pessoaAlvaras = (ArrayList<BNPessoaAlvara>)savedInstanceState.getSerializable("alvaras");
        }

        mTipoAlvaraSpinner = (Spinner) findViewById(R.id.pessoas_cadastro_alvaras_tipo);
        // The adapter starts empty and is filled by PesquisarAlvarasTask.
        alvarasAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<String>());
        if (mTipoAlvaraSpinner != null) mTipoAlvaraSpinner.setAdapter(alvarasAdapter);
        mTipoAlvaraDivider = (MaterialDivider)findViewById(R.id.pessoas_cadastro_alvaras_tipo_divider);

        mNumero = (MaterialEditText)findViewById(R.id.pessoas_cadastro_alvaras_numero);
        mNumero.setText(registro.getNUMERO());

        mVencido = (CheckBox)findViewById(R.id.pessoas_cadastro_alvaras_vencido);
        // Only the exact value "S" checks the box; any other value leaves it unchecked.
        mVencido.setChecked(registro.getVENCIDO().equals("S"));

        mVencimento = (TextView)findViewById(R.id.pessoas_cadastro_alvaras_vencimento);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // An empty VENCIMENTO leaves the field blank; otherwise the stored yyyy-MM-dd value is
        // shown as dd/MM/yyyy.
        if (!registro.getVENCIMENTO().isEmpty()) {
            Date date;
            String departureDate = null;
            try {
                date = format.parse(registro.getVENCIMENTO());
                departureDate = formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If the stored date cannot be parsed, today's date is shown instead of leaving the
            // field blank.
            if (departureDate == null) {
                departureDate = formatter.format(new Date());
            }

            mVencimento.setText(departureDate);
        }
        LinearLayout mVencimentoLayout = (LinearLayout)findViewById(R.id.pessoas_cadastro_alvaras_painel_vencimento);
        if (mVencimentoLayout != null) {
            mVencimentoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "view" argument value 1 tells DatePickerFragment to read and write
                    // mVencimento; no other value is handled.
                    DialogFragment newFragment = new DatePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("view", 1);
                    newFragment.setArguments(args);
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            });
        }

        // Runs on every onCreate, including after recreation; the task's constructor clears the
        // adapter and list first so entries are not doubled.
        new PesquisarAlvarasTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The sticky events were removed in onCreate, so these two values must be kept here to
        // survive recreation.
        outState.putSerializable("registro", registro);
        outState.putSerializable("alvaras", pessoaAlvaras);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pessoas_cadastro_documentos;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pessoas_cadastro_contatos, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Still returns true so the menu stays visible, only with its items disabled.
        if (disableMenu) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (!disableMenu) finish();
        } else if (id == R.id.salvar_action) {
            boolean ok;

            // The number is normalised with Utils.formatarTexto and written back to the field
            // before validation, so the checks and the saved value both see the normalised text.
            mNumero.setText(Utils.formatarTexto(mNumero.getText().toString()));

            // Empty text gives the informe_numero error; more than 30 characters gives the
            // thirty-character error; in both cases ok is false and the duplicate checks are
            // skipped.
            ok = !mNumero.getText().toString().isEmpty();
            if (ok) {
                ok = (mNumero.getText().toString().length() <= 30);
                if (!ok)
                    mNumero.setError(getString(R.string.numero_trinta_caracteres));
            } else {
                mNumero.setError(getString(R.string.informe_numero));
            }

            if (ok) {
                // A non-excluded list entry with the same CODIGO and the same number is the record
                // itself with its number unchanged, so adicionar becomes false and no duplicate
                // checks run.
                boolean adicionar = true;
                for (BNPessoaAlvara alvara : pessoaAlvaras) {
                    if (alvara.getEXCLUIDO().equals("N")) {
                        if (alvara.getCODIGO().equals(registro.getCODIGO())) {
                            if (alvara.getNUMERO().equals(mNumero.getText().toString())) {
                                adicionar = false;
                                break;
                            }
                        }
                    }
                }

                if (adicionar) {
                    boolean existente = false;

                    // Skips the record itself; any other entry with the same number is a duplicate
                    // whether excluded or not, and an excluded one also prompts for reactivation.
                    for (BNPessoaAlvara alvara : pessoaAlvaras) {
                        if (alvara.getCODIGO().equals(registro.getCODIGO())) continue;
                        if (alvara.getNUMERO().equals(mNumero.getText().toString())) {
                            if (alvara.getEXCLUIDO().equals("S")) reativarAlvara(alvara);
                            existente = true;
                            break;
                        }
                    }

                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

                    // The database lookup runs on the UI thread, and its result is only consulted
                    // when no duplicate was found in the list.
                    final BNPessoaAlvara alvaraExistente = dbHelper.getAlvaraByNumero(mNumero.getText().toString());

                    if (existente) {
                        ok = !existente;
                        mNumero.setError(getString(R.string.numero_existente));
                    } else {
                        // A number already in the database stops this save either way: for the
                        // same PESSOA the user is offered reactivation, which refills the form so
                        // they can save again; for another PESSOA the numero_existente_cliente
                        // error is shown.
                        if (alvaraExistente != null) {
                            ok = false;
                            if (alvaraExistente.getPESSOA().equals(registro.getPESSOA())) {
                                reativarAlvara(alvaraExistente);
                            } else {
                                mNumero.setError(getString(R.string.numero_existente_cliente));
                            }
                        }
                    }
                }
            }

            // Checked separately from the number, so both errors can show at once; position 0 or
            // an empty spinner fails.
            if (mTipoAlvaraSpinner.getSelectedItemPosition() <= 0) {
                ok = false;
                mTipoAlvaraDivider.setError(getString(R.string.selecione_tipo_alvara));
            }

            if (ok) {
                // No due date and not marked expired requires a yes/no confirmation; "no" leaves
                // the form open unchanged.
                if (mVencimento.getText().toString().isEmpty() && !mVencido.isChecked()) {
                    new AlertDialog.Builder(this).setMessage(R.string.confirmar_alvara_sem_vencimento)
                        .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                salvarDocumentoAlvara();
                            }
                        }).setNegativeButton(R.string.action_no, null).show();
                } else {
                    salvarDocumentoAlvara();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void salvarDocumentoAlvara() {
        // The menu is disabled before any field is written so repeated taps cannot start a second
        // save.
        disableMenu = true;
        invalidateOptionsMenu();

        // Validation has passed, so earlier error messages are cleared.
        mNumero.setError(null);
        mTipoAlvaraDivider.setError(null);

        registro.setNUMERO(mNumero.getText().toString());
        registro.setVENCIDO(mVencido.isChecked() ? "S" : "N");
        // position 0 of the spinner is the "select" placeholder
        registro.setDOCUMENTO(alvaras.get(mTipoAlvaraSpinner.getSelectedItemPosition() - 1).getCODIGO());
        registro.setDADOS_DOCUMENTO(alvaras.get(mTipoAlvaraSpinner.getSelectedItemPosition() - 1));

        // A STATUS of "1" is kept; any other value becomes "2".
        if (!registro.getSTATUS().equals("1")) {
            registro.setSTATUS("2");
        }

        // Reverse of the conversion in onCreate: dd/MM/yyyy text becomes yyyy-MM-dd, unparseable
        // text falls back to today, and an empty field clears VENCIMENTO.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat commitFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (!mVencimento.getText().toString().isEmpty()) {
            Date date;
            String formattedDate = null;
            try {
                date = formatter.parse(mVencimento.getText().toString());

                formattedDate = commitFormatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (formattedDate == null) {
                formattedDate = commitFormatter.format(new Date());
            }

            registro.setVENCIMENTO(formattedDate);
        } else {
            registro.setVENCIMENTO("");
        }

        // The result Intent carries no extras; the caller receives the edited record through the
        // sticky event, which is posted before finish.
        Intent data = new Intent();
        EventBus.getDefault().postSticky(registro);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Only shows the prompt; the reactivation runs in ReativarAlvaraTask when the user answers
     * yes, and "no" changes nothing.
     */
    private void reativarAlvara(final BNPessoaAlvara alvaraExistente) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.reativar_alvara))
                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ReativarAlvaraTask().execute(alvaraExistente);
                    }
                }).setNegativeButton(R.string.action_no, null).show();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the superclass, and does nothing while a save is in
        // progress.
        if (!disableMenu) finish();
    }

    /**
     * Reaches the host through getActivity and a cast, and reads and writes its mVencimento field
     * directly, so it works only inside this activity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Defaults to today; if the field holds a date that Utils.getFormatadorData can parse,
            // the picker opens on that date, and an empty or unparseable field keeps today.
            final Calendar c = Calendar.getInstance();
            Date actualDate = null;
            PessoasCadastroDocumentosActivity activity = (PessoasCadastroDocumentosActivity)getActivity();
            try {
                if (this.getArguments().getInt("view") == 1) {
                    actualDate = Utils.getFormatadorData(this.getActivity()).parse(activity.mVencimento.getText().toString());
                }
            } catch (ParseException e) {
                // falls back to the current date
            }
            if (actualDate != null)
                c.setTimeInMillis(actualDate.getTime());

            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value is passed
            // through unchanged.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // The picker's zero-based month matches Calendar.set; the result is written as
            // dd/MM/yyyy, the format salvarDocumentoAlvara parses.
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            PessoasCadastroDocumentosActivity activity = (PessoasCadastroDocumentosActivity)this.getActivity();
            if (this.getArguments().getInt("view") == 1) {
                activity.mVencimento.setText(sdf.format(c.getTime()));
            }
        }
    }

    /**
     * Loads the document types from DatabaseHelper off the UI thread and fills the spinner.
     */
    private class PesquisarAlvarasTask extends AsyncTask<String, Void, ArrayList<BNMedicamentoDocumento>> {
        private ProgressDialog spinnerDialog;

        /**
         * The constructor runs on the UI thread when the task is created in onCreate, so clearing
         * here is done before any result arrives.
         */
        private PesquisarAlvarasTask() {
            alvarasAdapter.clear();
            alvaras.clear();
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(PessoasCadastroDocumentosActivity.this);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(getString(R.string.aguarde));
            spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNMedicamentoDocumento> doInBackground(String... params) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(PessoasCadastroDocumentosActivity.this);
            return dbHelper.getAlvaras();
        }

        @Override
        protected void onPostExecute(ArrayList<BNMedicamentoDocumento> result) {
            // If the activity is finishing, the spinner is not filled and the return comes before
            // the dialog dismissal below.
            if (isFinishing()) return;

            // The prompt goes in first, so the type at list index i is selected at spinner
            // position i + 1 when its CODIGO equals the record's DOCUMENTO; with no match,
            // position 0 stays selected and saving will ask for a type.
            alvarasAdapter.add(getString((R.string.selecione_alvara)));
            if (!result.isEmpty()) {
                alvaras.addAll(result);
                for (int i = 0; i < alvaras.size(); i++) {
                    alvarasAdapter.add(alvaras.get(i).getDESCRICAO());
                    if (registro.getDOCUMENTO().equals(alvaras.get(i).getCODIGO())) {
                        mTipoAlvaraSpinner.setSelection(i + 1);
                    }
                }
            }
            alvarasAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();

            if (spinnerDialog != null) {
                spinnerDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reactivation replaces the edited record's contents with those of an existing entry and saves
     * that entry as active again.
     */
    private class ReativarAlvaraTask extends AsyncTask<BNPessoaAlvara, Void, Boolean> {
        private ProgressDialog spinnerDialog;

        /**
         * The progress dialog is shown from the constructor, which runs in the "yes" handler
         * before execute is called.
         */
        public ReativarAlvaraTask() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(PessoasCadastroDocumentosActivity.this);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(getString(R.string.aguarde));
            spinnerDialog.show();
        }

        @Override
        protected Boolean doInBackground(BNPessoaAlvara... params) {
            BNPessoaAlvara alvaraExistente = params[0];
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(PessoasCadastroDocumentosActivity.this);
            // The current record is inactivated in the database first; then its fields are
            // overwritten with the existing entry's values, EXCLUIDO is set to "N", and the merged
            // record is written back, with the returned Boolean deciding the outcome.
            dbHelper.inativarAlvara(registro);
            registro.setCODIGO(alvaraExistente.getCODIGO());
            registro.setDOCUMENTO(alvaraExistente.getDOCUMENTO());
            registro.setVENCIDO(alvaraExistente.getVENCIDO());
            registro.setVENCIMENTO(alvaraExistente.getVENCIMENTO());
            registro.setNUMERO(alvaraExistente.getNUMERO());
            registro.setEXCLUIDO("N");
            registro.setSTATUS(alvaraExistente.getSTATUS());
            registro.setDADOS_DOCUMENTO(alvaraExistente.getDADOS_DOCUMENTO());
            return dbHelper.reativarAlvara(registro);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isFinishing()) return;

            boolean ok = result;
            if (ok) {
                // contains uses the record class's equals, so the record is added to the list only
                // when it is not already there.
                if (!pessoaAlvaras.contains(registro))
                    pessoaAlvaras.add(registro);

                // The form is refilled from the reactivated record with the same date conversion
                // as onCreate, except that an empty VENCIMENTO clears the field.
                mNumero.setError(null);
                mNumero.setText(registro.getNUMERO());
                mVencido.setChecked(registro.getVENCIDO().equals("S"));

                for (int i = 0; i < alvaras.size(); i++) {
                    if (registro.getDOCUMENTO().equals(alvaras.get(i).getCODIGO())) {
                        mTipoAlvaraSpinner.setSelection(i + 1);
                    }
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                if (registro.getVENCIMENTO().isEmpty()) {
                    mVencimento.setText("");
                } else {
                    Date date;
                    String departureDate = null;
                    try {
                        date = format.parse(registro.getVENCIMENTO());
                        departureDate = formatter.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (departureDate == null) {
                        departureDate = formatter.format(new Date());
                    }

                    mVencimento.setText(departureDate);
                }
            } else {
                // On failure a long toast reports it, and the record's fields keep the values
                // copied in doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PessoasCadastroDocumentosActivity.this, getString(R.string.falha_reativar_alvara), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The dialog is dismissed after either outcome, but not when the early return for a
            // finishing activity was taken.
            if (spinnerDialog != null) {
                spinnerDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }
}
