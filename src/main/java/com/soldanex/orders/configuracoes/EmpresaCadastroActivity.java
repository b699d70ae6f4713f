package com.soldanex.orders.configuracoes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNPessoaTelefone;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Dados da empresa usados sem licença (impressões, PDFs, e-mails): a pessoa da unidade do vendedor
 * (DatabaseHelper.getEmpresa) com e-mail, telefone e endereço principais
 */
public class EmpresaCadastroActivity extends BaseActivity {

    private BNPessoa empresa;
    private BNPessoaEmail email;
    private BNPessoaTelefone telefone;
    private BNPessoaEndereco endereco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_dados_empresa);

        empresa = DatabaseHelper.getInstance(this).getEmpresa();
        if (empresa == null) {
            empresa = new BNPessoa();
            empresa.setCODIGO(Configuracoes.instance.getVendedor() != null ? Configuracoes.instance.getVendedor().getUNIDADE() : "0");
        }
        if (empresa.getEMAILS().isEmpty()) {
            email = new BNPessoaEmail();
            email.setPRINCIPAL("S");
            empresa.getEMAILS().add(email);
        }
        if (empresa.getTELEFONES().isEmpty()) {
            telefone = new BNPessoaTelefone();
            telefone.setPRINCIPAL("S");
            empresa.getTELEFONES().add(telefone);
        }
        if (empresa.getENDERECOS().isEmpty()) {
            endereco = new BNPessoaEndereco();
            endereco.setPRINCIPAL("S");
            empresa.getENDERECOS().add(endereco);
        }
        email = empresa.getEMAILS().get(0);
        telefone = empresa.getTELEFONES().get(0);
        endereco = empresa.getENDERECOS().get(0);

        campo(R.id.empresa_nome).setText(empresa.getNOME());
        campo(R.id.empresa_apelido).setText(empresa.getAPELIDO());
        campo(R.id.empresa_documento).setText(empresa.getDOCUMENTO());
        campo(R.id.empresa_email).setText(email.getEMAIL());
        campo(R.id.empresa_telefone).setText(telefone.getTELEFONE());
        campo(R.id.empresa_cep).setText(endereco.getCEP());
        campo(R.id.empresa_endereco).setText(endereco.getENDERECO());
        campo(R.id.empresa_numero).setText(endereco.getNUMERO());
        campo(R.id.empresa_bairro).setText(endereco.getBAIRRO());
        TextView cidade = findViewById(R.id.empresa_cidade); // cidade e UF do cabeçalho dos relatórios (RelatorioBasePDF)
        cidade.setText(Utils.getCidadeEstado(endereco));
        cidade.setOnClickListener(v -> Utils.escolherCidade(this, endereco, cidade));
    }

    private MaterialEditText campo(int id) {
        return findViewById(id);
    }

    private String texto(int id) {
        return Utils.formatarTexto(campo(id).getText().toString());
    }

    private void salvar() {
        if (texto(R.id.empresa_nome).isEmpty()) {
            campo(R.id.empresa_nome).setError(getString(R.string.informe_nome));
            return;
        }
        empresa.setNOME(texto(R.id.empresa_nome));
        empresa.setAPELIDO(texto(R.id.empresa_apelido));
        empresa.setDOCUMENTO(texto(R.id.empresa_documento));
        String documento = empresa.getDOCUMENTO().replaceAll("\\D+", "");
        if (!documento.isEmpty()) empresa.setTIPO_PESSOA(documento.length() == 11 ? "F" : "J"); // CPF ou CNPJ no cabeçalho dos relatórios
        email.setEMAIL(texto(R.id.empresa_email));
        telefone.setTELEFONE(texto(R.id.empresa_telefone));
        endereco.setCEP(texto(R.id.empresa_cep));
        endereco.setENDERECO(texto(R.id.empresa_endereco));
        endereco.setNUMERO(texto(R.id.empresa_numero));
        endereco.setBAIRRO(texto(R.id.empresa_bairro));

        DatabaseHelper.getInstance(this).setEmpresa(empresa);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empresa_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cadastrar_empresa_salvar_action) {
            salvar();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_empresa_cadastro;
    }
}
