/*
 * Shows each questionnaire item as a row with its question text and its answer. Answers of data
 * type "1" are shown as the raw collected value. Answers of any other type are treated as an
 * option code, looked up among the item's options, and shown by that option's description. Row
 * views are recycled, with their two text views cached in a holder kept in the view's tag.
 */
package com.soldanex.orders.trademarketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanex.orders.R;

import java.util.ArrayList;

public class ListMultipleLinesQuestoesAdapter extends ArrayAdapter<BNAtendimentoCadastroQuestionarioItem> {
    private final Context context;
    private final ArrayList<BNAtendimentoCadastroQuestionarioItem> dataset;

    public ListMultipleLinesQuestoesAdapter(Context context, ArrayList<BNAtendimentoCadastroQuestionarioItem> dataset) {
        super(context, R.layout.atendimento_questoes_item, dataset);
        this.context = context;
        this.dataset = dataset;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view to reuse; otherwise the holder
        // saved in the tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.atendimento_questoes_item, parent, false);
            viewHolder.mQuestao = (TextView) convertView.findViewById(R.id.atendimento_questao_item);
            viewHolder.mResposta = (TextView) convertView.findViewById(R.id.atendimento_resposta_item);


            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        BNAtendimentoCadastroQuestionarioItem questionario = this.dataset.get(position);

        viewHolder.mQuestao.setText(questionario.getDESCRICAO());

        // Any type other than "1" stores an option code, so the code is matched against each
        // option's code and the first match supplies the displayed text.
        if (!(questionario.getTIPO_DADOS().equals("1"))) {
            // Cleared first so that a recycled row never keeps the previous item's answer; if no
            // option code matches, the answer stays blank.
            viewHolder.mResposta.setText("");
            for (BNAtendimentoCadastroQuestionarioItemOpcao op : questionario.getOPCOES()) {
                if (op.getCODIGO().equals(questionario.getITEM().getDADOS_COLETADOS())) {
                    viewHolder.mResposta.setText(op.getDESCRICAO());
                    break;
                }
            }
        } else
            viewHolder.mResposta.setText(questionario.getITEM().getDADOS_COLETADOS());

        return convertView;
    }

    static class ViewHolder {
        private TextView mQuestao;
        private TextView mResposta;
    }

}
