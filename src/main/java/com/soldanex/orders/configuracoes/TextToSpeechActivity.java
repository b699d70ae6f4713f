package com.soldanex.orders.configuracoes;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;

/** Escolhe as informações do cliente que o widget de voz lê (BNConfiguracoesSpeech); cada opção é gravada ao marcar */
public class TextToSpeechActivity extends BaseActivity {

    private BNConfiguracoesSpeech configuracoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_text_to_speech);

        configuracoes = SoldanexDatabaseHelper.getInstance(this).getConfiguracoesSpeech();

        opcao(R.id.speech_apelido_cliente, configuracoes.getAPELIDO_CLIENTE(), configuracoes::setAPELIDO_CLIENTE);
        opcao(R.id.speech_limite_credito, configuracoes.getLIMITE_CREDITO(), configuracoes::setLIMITE_CREDITO);
        opcao(R.id.speech_valor_medio, configuracoes.getVALOR_MEDIO_COMPRA_CLIENTE(), configuracoes::setVALOR_MEDIO_COMPRA_CLIENTE);
        opcao(R.id.speech_data_ultimo_atendimento, configuracoes.getDATA_ULTIMO_ATENDIMENTO(), configuracoes::setDATA_ULTIMO_ATENDIMENTO);
        opcao(R.id.speech_valor_ultimo_atendimento, configuracoes.getVALOR_ULTIMO_ATENDIMENTO(), configuracoes::setVALOR_ULTIMO_ATENDIMENTO);
        opcao(R.id.speech_produtos_mais_vendidos, configuracoes.getPRODUTOS_MAIS_VENDIDOS(), configuracoes::setPRODUTOS_MAIS_VENDIDOS);
    }

    private void opcao(int id, String valor, java.util.function.Consumer<String> alterar) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked("S".equals(valor));
        checkBox.setOnCheckedChangeListener((botao, marcado) -> {
            alterar.accept(marcado ? "S" : "N");
            SoldanexDatabaseHelper.getInstance(this).updateConfiguracoesSpeech(configuracoes);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_text_to_speech;
    }
}
