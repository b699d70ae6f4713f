/*
 * Edits one e-mail entry of a person's record. The entry and the list of that person's other
 * e-mails arrive as sticky EventBus events, or from saved state after recreation, and fill the
 * text field and three checkboxes. Saving first checks for an empty field, then the database
 * check, then duplicates in the list, then the rule that only one entry may be principal. A valid
 * save writes the form into the entry, posts it as a sticky event and finishes with RESULT_OK.
 * While the screen is open, a data-synced broadcast passes its "return" JSON to Utils.updateIds
 * for both the entry and the list.
 */
package com.soldanex.orders.pessoas;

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
import android.view.View;
import android.widget.CheckBox;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class PessoasCadastroEmailsActivity extends BaseActivity
{
    /**
     * Set once a save passes validation. After that, back, home and every menu item stop
     * responding, so the screen cannot be saved or finished a second time.
     */
    private boolean disableMenu = false;

    private BNPessoaEmail registro;
    private MaterialEditText email;
    private CheckBox emailPrincipal;
    private CheckBox emailExclusivo;
    private CheckBox emailNFE;
    private ArrayList<BNPessoaEmail> emails;

    private BroadcastReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_pessoas_cadastro_emails);

        if (savedInstanceState == null)
        {
            // On a fresh start the caller's sticky events are taken and removed, so they are not
            // delivered again to a later subscriber.
            registro = EventBus.getDefault().removeStickyEvent(BNPessoaEmail.class);
            emails = EventBus.getDefault().removeStickyEvent(ArrayList.class);
        }
        else
        {
            // After recreation the sticky events have already been consumed, so the copies written
            // in onSaveInstanceState are used instead.
            registro = (BNPessoaEmail) savedInstanceState.getSerializable("registro");
            emails = (ArrayList<BNPessoaEmail>) savedInstanceState.getSerializable("emails");
        }

        email = findViewById(R.id.pessoas_cadastro_email);
        email.addValidator(new RegexpValidator(getString(R.string.email_invalido), "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"));

        emailPrincipal = findViewById(R.id.pessoas_cadastro_email_principal);
        emailExclusivo = findViewById(R.id.pessoas_cadastro_email_exclusivo);

        emailNFE = findViewById(R.id.pessoas_cadastro_email_nfe);
        // The NF-e box is shown only when a license is loaded and PermissionChecker allows invoice
        // issuing. A hidden box keeps its checked state, and that state is still saved.
        emailNFE.setVisibility((Configuracoes.instance.getLicenca() != null && PermissionChecker.possuiEmissaoNotaFiscal() ? View.VISIBLE : View.GONE));

        email.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // When the field loses focus, the database check runs early, so the error shows
                // before the user saves. Empty text counts as valid here.
                if (!hasFocus)
                {
                    if (!isEmailValido())
                    {
                        email.setError(getString(R.string.email_exclusivo));
                    }
                    else
                    {
                        email.setError(null);
                    }
                }
            }
        });

        // Flags are stored as "S"/"N". Any value other than "S" leaves the box unchecked.
        if (registro != null)
        {
            email.setText(Utils.formatarTexto(registro.getEMAIL()));
            emailPrincipal.setChecked(registro.getPRINCIPAL().equals("S"));
            emailExclusivo.setChecked(registro.getEXCLUSIVO().equals("S"));
            emailNFE.setChecked(registro.getPADRAO_NFE().equals("S"));
        }

        // Registered at most once per instance and unregistered in onDestroy.
        if (connectivityChangeReceiver == null)
        {
            // Registra para receber o aviso de dados sincronizados
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("com.soldanex.orders.DATA_SYNCED");

            connectivityChangeReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The "return" extra is parsed into two separate arrays, one for the entry and
                    // one for the list. A JSON parse error is only printed.
                    if (Configuracoes.instance.getLicenca() != null)
                    {
                        if (intent.getAction().equals("com.soldanex.orders.DATA_SYNCED"))
                        {
                            try
                            {
                                Utils.updateIds(registro, new JSONArray(intent.getStringExtra("return")));
                                Utils.updateIds(emails, new JSONArray(intent.getStringExtra("return")));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            // From Android 13 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(connectivityChangeReceiver, connectivityFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
                registerReceiver(connectivityChangeReceiver, connectivityFilter);
        }
    }

    /**
     * Returns true for blank text, so the empty case gets its own message. Otherwise it asks
     * DatabaseHelper about the formatted address, passing the entry's CODIGO.
     */
    private boolean isEmailValido()
    {
        if(Utils.formatarTexto(email.getText().toString()).isEmpty())
            return true;

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        return dbHelper.isEmailValido(Utils.formatarTexto(email.getText().toString()), registro.getCODIGO());
    }

    @Override
    protected void onDestroy()
    {
        // Nulled after unregistering, so a second call cannot unregister the same receiver twice.
        if (connectivityChangeReceiver != null)
        {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Both objects are kept, because the sticky events cannot be read again after recreation.
        outState.putSerializable("registro", registro);
        outState.putSerializable("emails", emails);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pessoas_cadastro_emails, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs after invalidateOptionsMenu in the save path and disables every item.
        if (disableMenu)
        {
            for(int i = 0; i < menu.size(); i++)
            {
                menu.getItem(i).setEnabled(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            if(!disableMenu)
                finish();

            return true;
        }
        else if (id == R.id.salvar_action)
        {
            boolean okS = true;
            boolean emailDuplicado = false;

            for(BNPessoaEmail e : emails)
            {
                if(!e.getCODIGO().equals(this.registro.getCODIGO()) && e.getEMAIL().equals(Utils.formatarTexto(this.email.getText().toString())))
                {
                    emailDuplicado = true;
                    break;
                }
            }

            // Writes the formatted text back, so the field shows exactly what will be checked and
            // saved.
            email.setText(Utils.formatarTexto(email.getText().toString()));
            // Checks run in order, and only the first one that fails sets an error.
            if(email.getText().toString().isEmpty())
            {
                okS = false;
                email.setError(getString(R.string.informe_email));
            }
            else if(!isEmailValido())
            {
                okS = false;
                email.setError(getString(R.string.email_exclusivo));
            }
            else if(emailDuplicado)
            {
                okS = false;
                email.setError(getString(R.string.email_igual_usado));
            }
            else if(emailPrincipal.isChecked())
            {
                // Only one entry may be principal. If another one is, the save stops and a dialog
                // offers to demote that entry.
                BNPessoaEmail ep = null;

                for(BNPessoaEmail e : emails)
                {
                    if(e.getPRINCIPAL().equals("S") && !e.getCODIGO().equals(this.registro.getCODIGO()))
                    {
                        ep = e;
                        break;
                    }
                }

                if(ep != null)
                {
                    okS = false;
                    email.setError(getString(R.string.email_principal_cadastrado));

                    new AlertDialog.Builder(this).setMessage(getString(R.string.substituir_email_principal)).setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Choosing yes only clears the flag on the other entries. The user has
                            // to press save again to store this entry.
                            email.setError(null);

                            for(BNPessoaEmail e : emails)
                            {
                                if(e.getPRINCIPAL().equals("S") && !e.getCODIGO().equals(registro.getCODIGO()))
                                {
                                    e.setPRINCIPAL("N");

                                    // Entries with STATUS "1" keep it; any other status becomes
                                    // "2".
                                    if(!e.getSTATUS().equals("1"))
                                        e.setSTATUS("2");
                                }
                            }
                        }
                    }).setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }

            if (okS)
            {
                // Runs the regex validator. If it fails, the validator shows its own message and
                // nothing is saved.
                if (email.validate())
                {
                    disableMenu = true;
                    invalidateOptionsMenu();

                    email.setError(null);
                    registro.setEMAIL(Utils.formatarTexto(email.getText().toString()));
                    // The entry becomes principal when the box is checked or the list is empty.
                    // For example, a person's first e-mail is principal even with the box
                    // unchecked.
                    registro.setPRINCIPAL((emailPrincipal.isChecked() || emails.isEmpty() ? "S" : "N"));
                    registro.setEXCLUSIVO((emailExclusivo.isChecked() ? "S" : "N"));
                    registro.setPADRAO_NFE((emailNFE.isChecked() ? "S" : "N"));

                    // A blank CONTATO is stored as "0".
                    if (registro.getCONTATO().isEmpty())
                        registro.setCONTATO("0");

                    // Retorna para a activity chamadora
                    Intent resultIntent = new Intent();

                    // Adiciona o registro no EventBus
                    EventBus.getDefault().postSticky(registro);

                    // The result intent has no extras; the entry travels through the sticky event
                    // posted above.
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    return true;
                }
            }
        }

        // Reached for other items and for a save that failed validation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored once a save has started. super.onBackPressed is never called.
        if(!disableMenu)
            finish();
    }

    /**
     * Layout resource given to BaseActivity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pessoas_cadastro_emails;
    }
}
