/*
 * Edits or creates one installment of a payment condition and validates it before handing it back
 * to the calling screen. The installment and its sibling list arrive as EventBus sticky events on
 * first creation, or from the saved instance state after recreation. An empty installment number
 * marks an installment being added: only then is the typed number checked against the sibling
 * list, and the add permission is required instead of the edit permission. Saving checks the
 * number against the database through DatabaseHelper.getParcela and may offer to reactivate a
 * deleted installment with that number. On success it posts the installment as a sticky event and
 * finishes with RESULT_OK, while a DATA_SYNCED broadcast received meanwhile updates the ids of the
 * installment and the list through Utils.updateIds.
 */
package com.soldanex.orders.configuracoes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class CondicoesParcelasCadastroActivity extends BaseActivity {

    private MaterialEditText  numeroParcela;
    private MaterialEditText  diasParcela;
    private MaterialEditText  percentualParcela;
    private BNCondicaoPagamentoParcela parcela;
    private ArrayList<BNCondicaoPagamentoParcela> parcelas = new ArrayList<BNCondicaoPagamentoParcela>();
    /**
     * Becomes true when a new installment is saved or a deleted one is reactivated; while set,
     * leaving by home, back or save posts parcela as a sticky event and reports RESULT_OK.
     */
    private boolean atualizarListaParcelas = false;
    private BroadcastReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_condicoes_parcelas_cadastro);

        // removeStickyEvent both reads and clears each event, so a later instance does not receive
        // the same installment again; after recreation the events are gone and the bundle is the
        // only source.
        if (savedInstanceState == null) {
            parcela = EventBus.getDefault().removeStickyEvent(BNCondicaoPagamentoParcela.class);
            // The list is keyed only by the raw ArrayList class, so it takes whichever ArrayList
            // was last posted as sticky.
            parcelas = EventBus.getDefault().removeStickyEvent(ArrayList.class);
        } else {
            parcela = (BNCondicaoPagamentoParcela) savedInstanceState.getSerializable("parcela");
            parcelas = (ArrayList<BNCondicaoPagamentoParcela>) savedInstanceState.getSerializable("parcelas");
        }

        numeroParcela = (MaterialEditText) findViewById(R.id.parcela_cadastro_numero);
        diasParcela = (MaterialEditText) findViewById(R.id.parcela_cadastro_dias);
        percentualParcela = (MaterialEditText) findViewById(R.id.parcela_cadastro_percentual);

        // Prefills the form from the installment handed in, so an edit starts from its stored
        // values.
        if (parcela != null) {
            numeroParcela.setText(parcela.getNUMERO());
            diasParcela.setText(parcela.getDIAS());
            percentualParcela.setText(parcela.getPERCENTUAL());
        }

       // The null check keeps a single receiver per instance; onDestroy unregisters it and clears
       // the field.
       if (connectivityChangeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");
            connectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ids are updated only while a licence is loaded. The broadcast's return extra
                    // must hold a JSON array, and a parse failure is only printed, so updateIds is
                    // not called for either object.
                    if (Configuracoes.instance.getLicenca() != null && intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
                        JSONArray lst = null;
                        try {
                            lst = new JSONArray(intent.getStringExtra("return"));
                            Utils.updateIds(parcela, lst);
                            Utils.updateIds(parcelas, lst);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
           // From API 33 a runtime receiver must declare whether it is exported;
           // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               registerReceiver(connectivityChangeReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
           } else {
               registerReceiver(connectivityChangeReceiver, intentFilter);
           }
        }
    }

    @Override
    protected void onDestroy()
    {
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as Serializable because onCreate reads them back from here instead of from
        // EventBus after recreation.
        outState.putSerializable("parcela", parcela);
        outState.putSerializable("parcelas", parcelas);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_condicoes_parcelas_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Leaving through the home button reports a change only when a new or reactivated
        // installment is pending.
        if (id == android.R.id.home) {
            if (atualizarListaParcelas) {
                EventBus.getDefault().postSticky(parcela);
                setResult(RESULT_OK, new Intent());
            }
            finish();
            return true;
        }
        if (id == R.id.cadastrar_parcelas_salvar_action) {
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            // Looked up before validation by the condition and the typed number; the EXCLUIDO
            // check below shows the result may be a deleted row, and null means no installment
            // with that number.
            BNCondicaoPagamentoParcela parcelaByNumero = db.getParcela(parcela.getCONDICAO(), Utils.formatarTexto(numeroParcela.getText().toString()));
            boolean checked = true;
            boolean numeroExistente = false;

            // Only new installments, marked by an empty number, are compared against the numbers
            // already in the sibling list; a match blocks saving and also suppresses the
            // reactivation offer below.
            if (Utils.formatarTexto(parcela.getNUMERO()).isEmpty()){
                for (BNCondicaoPagamentoParcela parcelaTemp : parcelas){
                    if (Utils.formatarTexto(parcelaTemp.getNUMERO()).equals(Utils.formatarTexto(numeroParcela.getText().toString()))){
                        numeroParcela.setError(getString(R.string.numero_parcela_adicionado));
                        checked = false;
                        numeroExistente = true;
                        break;
                    }
                }
            }

            if (Utils.formatarTexto(numeroParcela.getText().toString()).isEmpty()) {
                numeroParcela.setError(getString(R.string.informe_numero_parcela));
                checked = false;
            } else if (new BigDecimalEx(0).igualA(numeroParcela.getText().toString())) {
                numeroParcela.setError(getString(R.string.numero_parcela_maior_zero));
                checked = false;
            } else if (
                            // existing parcela kept its number, or no parcela with this number in the database
                            (parcela.getNUMERO().isEmpty() || parcela.getNUMERO().equals(Utils.formatarTexto(numeroParcela.getText().toString())))
                            && parcela.getNUMERO().isEmpty() == false
                            || parcelaByNumero == null)
            {
                // Because && binds tighter than ||, the condition above reduces to two cases: the
                // installment already has a number equal to the typed one, or the database has no
                // installment with the typed number. For example, editing installment 2 and
                // keeping 2 passes, while editing 2 and typing 3 when 3 exists falls to the
                // branches below. The error is cleared only if nothing failed earlier, so a
                // duplicate found in the list keeps its message.
                if (checked) {
                    numeroParcela.setError(null);
                }
            } else if ("S".equals(parcelaByNumero.getEXCLUIDO()) && parcela.getNUMERO().isEmpty() && !numeroExistente) {
                numeroParcela.setError(getString(R.string.numero_parcela_existente));

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.confirmar_reativar_parcela).setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        numeroParcela.setError(null);
                        numeroParcela.setText(Utils.formatarTexto(parcelaByNumero.getNUMERO()));
                        diasParcela.setText(Utils.formatarTexto(parcelaByNumero.getDIAS()));
                        percentualParcela.setText(Utils.formatarTexto(parcelaByNumero.getPERCENTUAL()));
                        // Confirming swaps in the database installment, refills the fields and
                        // marks it as not excluded and pending update. The user must still save
                        // again, because checked is false once the dialog is shown. That second
                        // save passes the number check, since parcela now carries the typed
                        // number.
                        parcela = parcelaByNumero;
                        if (!parcela.getSTATUS().equals("1")) {
                            parcela.setSTATUS("2");
                        }
                        parcela.setEXCLUIDO("N");
                        atualizarListaParcelas = true;
                    }
                }).setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .show();
                checked = false;
            } else if (parcela.getNUMERO().isEmpty()){
                parcela.setCODIGO(parcelaByNumero.getCODIGO());
                if (!parcela.getSTATUS().equals("1")) {
                    parcela.setSTATUS("2");
                }
            } else {
                // An existing installment given a number that another database installment already
                // holds is rejected.
                numeroParcela.setError(getString(R.string.numero_parcela_existente));
                checked = false;
            }

            // Days and percentage are validated even when the number failed, so every invalid
            // field shows its error at once.
            if (Utils.formatarTexto(diasParcela.getText().toString()).isEmpty()) {
                diasParcela.setError(getString(R.string.informe_vencimento_parcela));
                checked = false;
            }

            if (Utils.formatarTexto(percentualParcela.getText().toString()).isEmpty()) {
                percentualParcela.setError(getString(R.string.informe_percentual_parcela));
                checked = false;
            } else if (new BigDecimalEx(0).igualA(Utils.formatarTexto(percentualParcela.getText().toString()))) {
                percentualParcela.setError(getString(R.string.percentual_parcela_maior_zero));
                checked = false;
            }

            if (checked) {
                // The same STATUS rule as the reactivation and CODIGO-reuse branches applies:
                // status 1 is kept and anything else becomes 2.
                if (!parcela.getSTATUS().equals("1")) {
                    parcela.setSTATUS("2");
                }

                // Permission code 126 is checked at save time: adding needs adicaoHabilitada and
                // editing needs edicaoHabilitada. A denied save only shows a toast and leaves the
                // screen open with nothing stored.
                if (Utils.formatarTexto(parcela.getNUMERO()).isEmpty() && !PermissionChecker.adicaoHabilitada(126)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CondicoesParcelasCadastroActivity.this, getString(R.string.sem_permissao_adicionar_parcela), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (!Utils.formatarTexto(parcela.getNUMERO()).isEmpty() && !PermissionChecker.edicaoHabilitada(126)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CondicoesParcelasCadastroActivity.this, getString(R.string.sem_permissao_editar_parcela), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // This must be read before setNUMERO below, because afterwards the number is
                    // no longer empty and the installment would no longer count as new.
                    if (Utils.formatarTexto(parcela.getNUMERO()).isEmpty()) {
                        atualizarListaParcelas = true;
                    }
                    parcela.setNUMERO(Utils.formatarTexto(numeroParcela.getText().toString()));
                    parcela.setDIAS(Utils.formatarTexto(diasParcela.getText().toString()));
                    parcela.setPERCENTUAL(Utils.formatarTexto(percentualParcela.getText().toString()));

                    // An edit to an already numbered installment returns RESULT_OK without posting
                    // it, unless a reactivation set the flag earlier.
                    if (atualizarListaParcelas) {
                        EventBus.getDefault().postSticky(parcela);
                    }
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        }
        // Also reached after the save branch, including failed validation, so that menu event is
        // passed to the superclass instead of being reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it applies the same pending-change reporting as the home
        // button before finishing.
        if (atualizarListaParcelas) {
            EventBus.getDefault().postSticky(parcela);
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * The layout that the fields looked up in onCreate must come from.
     */
    @Override
    protected int getLayoutResource() { return R.layout.activity_condicoes_parcelas_cadastro; }
}
