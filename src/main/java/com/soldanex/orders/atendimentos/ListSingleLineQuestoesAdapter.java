/*
 * Adapter for the questionnaire entries (BNAtendimentoQuestionario) of one BNAtendimento, showing
 * each entry's description in a single text view. Tapping that text posts the entry and the
 * atendimento as sticky EventBus events. It then opens AtendimentoResumoTrademarketingActivity
 * with a custom exit transition.
 */
package com.soldanex.orders.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ListSingleLineQuestoesAdapter extends ArrayAdapter<BNAtendimentoQuestionario> {

    private final ArrayList<BNAtendimentoQuestionario> dataset;
    private final Context context;
    /**
     * One atendimento is shared by all rows and is posted together with whichever question is
     * tapped.
     */
    private final BNAtendimento atendimento;

    public ListSingleLineQuestoesAdapter(Context context, BNAtendimento atendimento, ArrayList<BNAtendimentoQuestionario> dataset) {
        super(context, R.layout.atendimento_questao_item, dataset);
        this.context = context;
        this.atendimento = atendimento;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Read before the row is prepared and captured as final, so the click listener below
        // refers to this position's entry.
        final BNAtendimentoQuestionario item = dataset.get(position);

        if ( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.atendimento_questao_item, parent, false);
            viewHolder.mQuestao = (TextView) convertView.findViewById(R.id.atendimento_questao);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every call so a recycled row opens the question it currently shows
        viewHolder.mQuestao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sticky events are kept by EventBus after posting, so the activity started next
                // can still receive both objects when it registers later.
                EventBus.getDefault().postSticky(item);
                EventBus.getDefault().postSticky(atendimento);
                // The cast to Activity that follows requires this adapter to be built with an
                // Activity context; any other Context would throw ClassCastException on tap.
                context.startActivity(new Intent(context, AtendimentoResumoTrademarketingActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);
            }
        });

        viewHolder.mQuestao.setText(item.getDESCRICAO());

        return convertView;
    }

    static class ViewHolder {
        private TextView mQuestao;
    }
}
