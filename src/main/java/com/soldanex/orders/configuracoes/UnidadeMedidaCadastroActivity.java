/*
 * Provides a screen to create or edit a unit of measure with a name, an abbreviation and a yes/no
 * choice for fractional quantities. The record to edit comes from a sticky EventBus event on first
 * creation, or from the saved-state bundle after recreation. A null record means a new one is
 * being created. On save, the name and abbreviation are validated for length and uniqueness
 * against the database, and the user may be offered to reactivate a matching record that is marked
 * deleted. Permissions are then checked, the record is stored and synced to the server, and the
 * screen finishes with RESULT_OK. A receiver, registered in onCreate and removed in onDestroy,
 * updates ids on the held record after a data sync, while back and home ask before discarding
 * edits.
 */
package com.soldanex.orders.configuracoes;

import android.app.Activity;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNUnidadeMedida;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class UnidadeMedidaCadastroActivity extends BaseActivity {

    /**
     * Record being edited, or null while creating. The reactivation dialogs replace it with the
     * deleted record that matched.
     */
    private BNUnidadeMedida unidadeMedida;
    private MaterialEditText nome;
    private MaterialEditText sigla;
    private Spinner spinnerUnidadeMedida;
    private MaterialDivider unidadeMedidaDivider;
    /**
     * Set when a reactivation has already written to the database, so leaving without saving still
     * reports RESULT_OK to the caller.
     */
    private boolean atualizarListaUnidadesdeMedida = false;
    /**
     * Set once a save starts. onPrepareOptionsMenu then disables every item, and
     * verificarAlteracoes stops finishing the screen while the sync is pending; nothing resets it.
     */
    private boolean disableMenu = false;
    private BroadcastReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_unidade_medida_cadastro);

        // removeStickyEvent consumes the event, so no later subscriber receives the same record.
        // On recreation the event is gone, so the copy saved in onSaveInstanceState is used
        // instead.
        if (savedInstanceState == null)
            unidadeMedida = EventBus.getDefault().removeStickyEvent(BNUnidadeMedida.class);
        else
            unidadeMedida = (BNUnidadeMedida) savedInstanceState.getSerializable("unidadeMedida");

        nome = findViewById(R.id.unidade_medida_cadastro_nome);
        sigla = findViewById(R.id.unidade_medida_cadastro_sigla);
        unidadeMedidaDivider = findViewById(R.id.un_medida_divider);
        spinnerUnidadeMedida = findViewById(R.id.unidade_medida_fracionada);
        // Item order matters: index 0 is "no" and index 1 is "yes", matching the setSelection
        // calls below.
        SpinnerSingleLineAdapter adapter = new SpinnerSingleLineAdapter(this, new ArrayList<String>());
        adapter.add(getString(R.string.action_no));
        adapter.add(getString(R.string.action_yes));
        spinnerUnidadeMedida.setAdapter(adapter);

        if (unidadeMedida != null) {
            nome.setText(Utils.formatarTexto(unidadeMedida.getNOME(this)));
            sigla.setText(Utils.formatarTexto(unidadeMedida.getSIGLA()));

            // Only "S" selects "yes"; any other flag value selects "no". equals is called on the
            // value itself, so a null flag would throw.
            if (unidadeMedida.getQUANTIDADE_FRACIONADA().equals("S"))
                spinnerUnidadeMedida.setSelection(1);
            else
                spinnerUnidadeMedida.setSelection(0);
        }

        if (connectivityChangeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");
            connectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts are ignored while no license is loaded. The "return" extra is
                    // parsed as a JSON array and passed with the held record to Utils.updateIds;
                    // malformed JSON is only printed.
                    if (Configuracoes.instance.getLicenca() != null) {
                        if (intent.getAction().equals("com.soldanex.orders.DATA_SYNCED"))
                            try {
                                Utils.updateIds(unidadeMedida, new JSONArray(intent.getStringExtra("return")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                }
            };

            // On API 33 and later the receiver is registered as not exported, so other apps cannot
            // deliver this action to it. Older versions have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectivityChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectivityChangeReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Nulling the field keeps a repeated call from
        // unregistering twice.
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept so a recreated screen restores the record, since the sticky event was already
        // removed on first creation.
        outState.putSerializable("unidadeMedida", unidadeMedida);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_unidade_medida_cadastro, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu during save triggers this pass. Items are only ever disabled here,
        // never re-enabled.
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

        // The Up button goes through the same unsaved-changes check as the back button.
        if (id == android.R.id.home) {
            verificarAlteracoes();
            return true;
        }

        if (id == R.id.cadastrar_unmedida_salvar_action) {
            final DatabaseHelper db = DatabaseHelper.getInstance(this);
            // Both inputs are normalized by Utils.formatarTexto before validation and lookup, so
            // duplicate checks compare normalized text.
            String nomeString = Utils.formatarTexto(nome.getText().toString());
            String siglaString = Utils.formatarTexto(sigla.getText().toString());
            // Both lookups run up front and either may return null; they are reused by the name
            // checks, the abbreviation checks and the reactivation dialogs.
            BNUnidadeMedida unMedidaNome = db.getUnidadeMedidaByNome(nomeString);
            BNUnidadeMedida unMedidaSigla = db.getUnidadeMedidaBySigla(siglaString);

            boolean cancel = false;

            // Name checks run in order and the first failure sets the field error: blank after
            // trimming, fewer than 3 characters, more than 40, or a duplicate. When editing, a
            // match counts as a duplicate only if the name differs from the record's own name. For
            // example, keeping "Caixa" while editing "Caixa" passes even though the lookup finds
            // that same record.
            if (nomeString.trim().isEmpty()) {
                nome.setError(getString(R.string.informe_nome));
                cancel = true;
            } else if (nomeString.length() < 3) {
                nome.setError(getString(R.string.nome_tres_caracteres));
                cancel = true;
            } else if (nomeString.length() > 40) {
                nome.setError(getString(R.string.nome_maximo_quarenta_caracteres));
                cancel = true;
            } else if (unidadeMedida != null && !Utils.formatarTexto(unidadeMedida.getNOME(this)).equals(nomeString) && unMedidaNome != null) {
                nome.setError(getString(R.string.nome_existente));
                cancel = true;
            } else if (unidadeMedida == null && unMedidaNome != null) {
                nome.setError(getString(R.string.nome_existente));
                cancel = true;

                if ("S".equals(unMedidaNome.getEXCLUIDO())) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.confirmar_reativar_unidade_medida)
                            .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Adopts the deleted record as the one being edited and clears
                                    // its deleted flag. Status "1" is kept and any other status
                                    // becomes "2", the same rule used at save time. The record is
                                    // written locally without a sync, and the flag makes closing
                                    // the screen report RESULT_OK.
                                    unidadeMedida = unMedidaNome;

                                    unidadeMedida.setEXCLUIDO("N");
                                    if (!unidadeMedida.getSTATUS().equals("1"))
                                        unidadeMedida.setSTATUS("2");

                                    nome.setText(Utils.formatarTexto(unidadeMedida.getNOME(UnidadeMedidaCadastroActivity.this)));
                                    sigla.setText(Utils.formatarTexto(unidadeMedida.getSIGLA()));

                                    if (unidadeMedida.getQUANTIDADE_FRACIONADA().equals("S"))
                                        spinnerUnidadeMedida.setSelection(1);
                                    else
                                        spinnerUnidadeMedida.setSelection(0);

                                    nome.setError(null);
                                    db.setUnidadeMedida(unidadeMedida);
                                    atualizarListaUnidadesdeMedida = true;
                                }
                            })
                            .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else
                nome.setError(null);

            // Abbreviation checks: empty (not trimmed), longer than 5 characters, or a duplicate,
            // which when editing counts only if the abbreviation was changed.
            if (siglaString.isEmpty()) {
                sigla.setError(getString(R.string.informe_sigla));
                cancel = true;
            } else if (siglaString.length() > 5) {
                sigla.setError(getString(R.string.sigla_maximo_cinco_caracteres));
                cancel = true;
            } else if (unidadeMedida != null && !Utils.formatarTexto(unidadeMedida.getSIGLA()).equals(siglaString) && unMedidaSigla != null) {
                sigla.setError(getString(R.string.sigla_existente));
                cancel = true;
            } else if (unidadeMedida == null && unMedidaSigla != null && !cancel) {
                sigla.setError(getString(R.string.sigla_existente));
                cancel = true;

                if ("S".equals(unMedidaSigla.getEXCLUIDO())) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.confirmar_reativar_unidade_medida_sigla)
                            .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    unidadeMedida = unMedidaSigla;

                                    unidadeMedida.setEXCLUIDO("N");
                                    if (!unidadeMedida.getSTATUS().equals("1"))
                                        unidadeMedida.setSTATUS("2");

                                    nome.setText(Utils.formatarTexto(unidadeMedida.getNOME(UnidadeMedidaCadastroActivity.this)));
                                    sigla.setText(Utils.formatarTexto(unidadeMedida.getSIGLA()));

                                    if (unidadeMedida.getQUANTIDADE_FRACIONADA().equals("S"))
                                        spinnerUnidadeMedida.setSelection(1);
                                    else
                                        spinnerUnidadeMedida.setSelection(0);

                                    sigla.setError(null);
                                    db.setUnidadeMedida(unidadeMedida);
                                    atualizarListaUnidadesdeMedida = true;
                                }
                            })
                            .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else
                sigla.setError(null);

            // Long.MIN_VALUE is AdapterView.INVALID_ROW_ID, the value returned when no spinner row
            // is selected.
            if (spinnerUnidadeMedida.getSelectedItemId() == Long.MIN_VALUE) {
                unidadeMedidaDivider.setError(getString(R.string.escolha_opcao));
                cancel = true;
            } else {
                unidadeMedidaDivider.setError(null);
            }

            // Any failed check leaves the errors showing on the fields and returns without saving.
            if (cancel) {
                return super.onOptionsItemSelected(item);
            }

            // A new record starts with status "1". An existing record keeps "1" if it already has
            // it; otherwise it becomes "2".
            if (this.unidadeMedida == null) {
                this.unidadeMedida = new BNUnidadeMedida();
                this.unidadeMedida.setSTATUS("1");
            } else if (!this.unidadeMedida.getSTATUS().equals("1"))
                this.unidadeMedida.setSTATUS("2");

            // A record whose stored name formats to empty is treated as an addition and needs
            // adicaoHabilitada(9). Without it, a toast is shown and nothing is saved.
            if (Utils.formatarTexto(unidadeMedida.getNOME(this)).isEmpty() && !PermissionChecker.adicaoHabilitada(9)) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnidadeMedidaCadastroActivity.this, getString(R.string.sem_permissao_unidade_medida), Toast.LENGTH_LONG).show();
                    }
                });
                return super.onOptionsItemSelected(item);
            }

            // Editing needs edicaoHabilitada(9) unless the same empty-name test marks the record
            // as an addition.
            if (PermissionChecker.edicaoHabilitada(9) || Utils.formatarTexto(unidadeMedida.getNOME(this)).isEmpty()) {

                // The menu is disabled before the asynchronous sync, so a second tap cannot save
                // again while it runs.
                disableMenu = true;
                invalidateOptionsMenu();

                // The spinner's displayed text is compared with the "yes" string: that match
                // stores "S", and anything else stores "N".
                if (spinnerUnidadeMedida.getSelectedItem().equals(getString(R.string.action_yes)))
                    unidadeMedida.setQUANTIDADE_FRACIONADA("S");
                else
                    unidadeMedida.setQUANTIDADE_FRACIONADA("N");
                unidadeMedida.setSIGLA(siglaString);
                unidadeMedida.setNOME(nomeString);

                // The record is stored locally first. The syncToServer callback ignores its data
                // argument and sets RESULT_OK before finishing the screen.
                db.setUnidadeMedida(unidadeMedida);
                db.syncToServer(new GenericCallback<String>() {
                    @Override
                    public void run(String data) {
                        Intent returnIntent = new Intent();
                        UnidadeMedidaCadastroActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                        UnidadeMedidaCadastroActivity.this.finish();
                    }
                });
                return true;
            } else {
                // Without edit permission a toast is shown, and the method falls through to the
                // superclass without saving.
                UnidadeMedidaCadastroActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnidadeMedidaCadastroActivity.this, getString(R.string.sem_permissao_editar_unidade_medida), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void verificarAlteracoes() {

        boolean teveAlteracao = false;
        String qtdFracionada;

        // Maps the spinner to "S" or "N" the same way save does, so the flags can be compared
        // directly.
        if (spinnerUnidadeMedida.getSelectedItem().equals(getString(R.string.action_yes)))
            qtdFracionada = "S";
        else
            qtdFracionada = "N";

        // With a new record, any non-empty field counts as a change. With an existing one, the raw
        // field text and the flag are compared with the record. For example, switching a record
        // flagged "S" to "no" yields "N" and triggers the prompt.
        if ((unidadeMedida == null && (!sigla.getText().toString().isEmpty() || !nome.getText().toString().isEmpty()) ||
                (unidadeMedida != null && !nome.getText().toString().equals(unidadeMedida.getNOME(this)))) ||
                (unidadeMedida != null && !sigla.getText().toString().equals(unidadeMedida.getSIGLA())) ||
                (unidadeMedida != null && !qtdFracionada.equals(unidadeMedida.getQUANTIDADE_FRACIONADA()))) {
            teveAlteracao = true;
        }

        if (teveAlteracao) {
            new android.app.AlertDialog.Builder(this).setMessage(R.string.confirm_lose_data)
                    .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming discards the edits. RESULT_OK is set only if a
                            // reactivation already changed the database.
                            if (atualizarListaUnidadesdeMedida) {
                                Intent returnIntent = new Intent();
                                UnidadeMedidaCadastroActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                            }
                            // While a save's sync is pending, back does not finish the screen; the
                            // sync callback finishes it instead.
                            if (!disableMenu)
                                finish();
                        }
                    })
                    .setNegativeButton(R.string.action_no, null).show();
        } else {
            if (atualizarListaUnidadesdeMedida) {
                Intent returnIntent = new Intent();
                UnidadeMedidaCadastroActivity.this.setResult(Activity.RESULT_OK, returnIntent);
            }
            if (!disableMenu)
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back button goes through the same unsaved-changes check as the Up button.
        verificarAlteracoes();
    }

    @Override
    protected int getLayoutResource() {
        // Layout resource handed to BaseActivity for this screen.
        return R.layout.activity_unidade_medida_cadastro;
    }
}
