/*
 * Base list adapter that shows one transport summary per BNAtendimento in
 * atendimento_transporte_item rows, while subclasses handle the action icon's click. Each row
 * shows the freight modality, the delivery method, the freight value as currency and a vehicle
 * line. getView reuses rows through a tag-held ViewHolder and reads the item by position from the
 * list kept in dataset. It hides the delivery and vehicle lines whenever their text is empty.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;

import java.util.ArrayList;

public abstract class ListMultipleLinesTransporteAdapter extends ArrayAdapter<BNAtendimento> {

    /**
     * The same list given to the ArrayAdapter constructor; getView indexes it directly by
     * position.
     */
    private final ArrayList<BNAtendimento> dataset;
    private final Context context;

    protected abstract void onActionClick(ViewHolder holder);

    public ListMultipleLinesTransporteAdapter(Context context, ArrayList<BNAtendimento> dataset) {
        super(context, R.layout.atendimento_transporte_item, dataset);
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and tagged only when none is offered for reuse; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.atendimento_transporte_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BNAtendimento item = dataset.get(position);

        viewHolder.modalidadeFrete.setText(item.getDESCRICAO_FRETE_MODALIDADE(context));
        viewHolder.formaEntrega.setText(item.getFORMA_ENTREGA_EXIBICAO());
        // Visibility is set in both directions on every bind, so a reused row whose line was
        // hidden for an earlier item shows it again.
        viewHolder.formaEntrega.setVisibility(item.getFORMA_ENTREGA_EXIBICAO().isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.valorFrete.setText(new BigDecimalEx(item.getFRETE_VALOR()).formatarMoeda());
        viewHolder.veiculo.setText(getTextoVeiculo(item));
        // Reads back the text just set, so the vehicle line is hidden exactly when getTextoVeiculo
        // returned an empty string.
        viewHolder.veiculo.setVisibility(viewHolder.veiculo.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Unlike the payment adapter, this callback receives only the holder, not the item.
        final ViewHolder mViewHolder = viewHolder;
        ((ImageView) viewHolder.actionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(mViewHolder);
            }
        });

        return convertView;
    }

    /**
     * Returns a line only when both the formatted plate and the state abbreviation are non-empty;
     * otherwise it returns "", which hides the row's vehicle view. For plate ABC1234 and state SP,
     * the result is the veiculo_placa string followed by ": ABC1234 | UF: SP". Both getters must
     * return non-null, because isEmpty is called on them.
     */
    private String getTextoVeiculo(BNAtendimento item) {
        String veiculoPresente =  item.getTransporteVeiculoPlacaFormatada();
        String estadoPresente =  item.getTRANSPORTE_VEICULO_ESTADO_SIGLA();
        return (!veiculoPresente.isEmpty() && !estadoPresente.isEmpty()) ?
                        context.getString(R.string.veiculo_placa) + ": " + veiculoPresente + " | UF: " + estadoPresente :
                        "";
    }

    /**
     * Static, so it holds no reference to an adapter; its private fields are still accessible from
     * the enclosing adapter class.
     */
    static class ViewHolder {
        private TextView modalidadeFrete;
        private TextView formaEntrega;
        private TextView veiculo;
        private TextView valorFrete;
        public final ImageView actionsButton;
        public ViewHolder(View view) {
            modalidadeFrete = (TextView) view.findViewById(R.id.atendimento_modalidade_frete);
            formaEntrega = (TextView) view.findViewById(R.id.atendimento_forma_entrega);
            veiculo = (TextView) view.findViewById(R.id.atendimento_transporte_veiculo);
            valorFrete = (TextView) view.findViewById(R.id.atendimento_frete_valor);
            actionsButton = (ImageView) view.findViewById(R.id.button_actions);

        }
    }
}
