/*
 * Shows the questions and answers of one trade-marketing questionnaire of an attendance, titled
 * with the client's display name. Both the questionnaire and the attendance come off the event bus
 * as sticky events, and the screen closes if either is missing. The item list is filled only when
 * AtendimentosTasks.buscarVisitaTarefaItens hands its result to the callback, which sets a
 * ListMultipleLinesQuestoesAdapter on the list.
 */
package com.soldanex.orders.atendimentos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.trademarketing.BNAtendimentoCadastroQuestionarioItem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;
import com.soldanex.orders.trademarketing.ListMultipleLinesQuestoesAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Perguntas e respostas de um questionário de trade marketing do atendimento
 */
public class AtendimentoResumoTrademarketingActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_resumo_trademarketing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BNAtendimentoQuestionario questionario = EventBus.getDefault().removeStickyEvent(BNAtendimentoQuestionario.class);
        // Both sticky events are removed before the null check, so neither stays on the bus even
        // when the screen closes.
        BNAtendimento atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
        if (questionario == null || atendimento == null) {
            finish();
            return;
        }
        setTitle(atendimento.getCLIENTE_EXIBICAO());
        ((TextView) findViewById(R.id.questionario_descricao)).setText(questionario.getDESCRICAO());
        AtendimentosTasks.buscarVisitaTarefaItens(this, questionario, new GenericCallback<ArrayList<BNAtendimentoCadastroQuestionarioItem>>() {
            @Override
            public void run(ArrayList<BNAtendimentoCadastroQuestionarioItem> itens) {
                ((ListView) findViewById(R.id.questionario_itens)).setAdapter(new ListMultipleLinesQuestoesAdapter(AtendimentoResumoTrademarketingActivity.this, itens));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
