package com.soldanex.orders.pessoas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.shared.BNPessoaTelefone;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Cadastro de um telefone: recebe (sticky) o BNPessoaTelefone e a lista de telefones, devolve (sticky) o telefone
 */
public class PessoasCadastroTelefonesActivity extends BaseActivity
{
    private static final List<String> TIPOS = Arrays.asList("L", "C", "R", "D", "N", "X");

    private BNPessoaTelefone registro;
    private ArrayList<BNPessoaTelefone> telefones;
    private Spinner tipo;
    private MaterialEditText ddi;
    private MaterialEditText ddd;
    private MaterialEditText telefone;
    private MaterialEditText ramal;
    private CheckBox telefonePrincipal;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_pessoas_cadastro_telefones);

        if (savedInstanceState == null)
        {
            registro = EventBus.getDefault().removeStickyEvent(BNPessoaTelefone.class);
            telefones = EventBus.getDefault().removeStickyEvent(ArrayList.class);
        }
        else
        {
            registro = (BNPessoaTelefone) savedInstanceState.getSerializable("registro");
            telefones = (ArrayList<BNPessoaTelefone>) savedInstanceState.getSerializable("telefones");
        }

        tipo = findViewById(R.id.pessoas_cadastro_telefone_tipo);
        ddi = findViewById(R.id.pessoas_cadastro_telefone_ddi);
        ddd = findViewById(R.id.pessoas_cadastro_telefone_ddd);
        telefone = findViewById(R.id.pessoas_cadastro_telefone);
        ramal = findViewById(R.id.pessoas_cadastro_telefone_ramal);
        telefonePrincipal = findViewById(R.id.pessoas_cadastro_telefone_principal);

        List<String> descricoes = new ArrayList<>();
        for (String t : TIPOS)
        {
            BNPessoaTelefone exemplo = new BNPessoaTelefone();
            exemplo.setTIPO(t);
            descricoes.add(exemplo.getDESCRICAO_TIPO(this));
        }
        tipo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, descricoes));

        Intent intent = getIntent();
        if (intent.getBooleanExtra("esconder_principal", false))
            telefonePrincipal.setVisibility(View.GONE);

        tipo.setSelection(Math.max(0, TIPOS.indexOf(registro.getTIPO())));
        ddi.setText(registro.getDDI().isEmpty() ? getDDIPadrao(intent.getStringExtra("pais_origem")) : registro.getDDI());
        ddd.setText(registro.getDDD());
        telefone.setText(registro.getTELEFONE());
        ramal.setText(registro.getRAMAL());
        telefonePrincipal.setChecked(registro.getPRINCIPAL().equals("S"));
    }

    private String getDDIPadrao(String paisOrigem)
    {
        if (Pais.BRASIL.getValue().equals(paisOrigem))
            return "55";
        else if (Pais.PORTUGAL.getValue().equals(paisOrigem))
            return "351";
        else if (Pais.PARAGUAI.getValue().equals(paisOrigem))
            return "595";
        else if (Pais.BOLIVIA.getValue().equals(paisOrigem))
            return "591";
        return "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("registro", registro);
        outState.putSerializable("telefones", telefones);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pessoas_cadastro_emails, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (id == R.id.salvar_action)
        {
            String numero = telefone.getText().toString().replaceAll("[^0-9]", "");
            String numeroDdd = ddd.getText().toString().replaceAll("[^0-9]", "");

            if (numero.isEmpty())
            {
                telefone.setError(getString(R.string.informe_telefone));
                return true;
            }

            for (BNPessoaTelefone t : telefones)
            {
                if (!t.getCODIGO().equals(registro.getCODIGO()) && t.getTELEFONE().equals(numero) && t.getDDD().equals(numeroDdd))
                {
                    telefone.setError(getString(R.string.numero_existente));
                    return true;
                }
            }

            if (telefonePrincipal.isChecked())
            {
                for (BNPessoaTelefone t : telefones)
                {
                    if (t.getPRINCIPAL().equals("S") && !t.getCODIGO().equals(registro.getCODIGO()))
                    {
                        t.setPRINCIPAL("N");
                        if (!t.getSTATUS().equals("1"))
                            t.setSTATUS("2");
                    }
                }
            }

            registro.setTIPO(TIPOS.get(Math.max(0, tipo.getSelectedItemPosition())));
            registro.setDDI(ddi.getText().toString().replaceAll("[^0-9]", ""));
            registro.setDDD(numeroDdd);
            registro.setTELEFONE(numero);
            registro.setRAMAL(ramal.getText().toString().replaceAll("[^0-9]", ""));
            registro.setPRINCIPAL((telefonePrincipal.isChecked() || telefones.isEmpty() ? "S" : "N"));

            if (registro.getCONTATO().isEmpty())
                registro.setCONTATO("0");

            // Adiciona o registro no EventBus e retorna para a activity chamadora
            EventBus.getDefault().postSticky(registro);
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_pessoas_cadastro_telefones;
    }
}
