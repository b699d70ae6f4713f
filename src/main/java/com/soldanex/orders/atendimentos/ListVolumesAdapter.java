/*
 * Base list adapter for transport volumes (BNAtendimentoTransporteVolume) that condenses each
 * volume's filled fields into one text line, while subclasses handle the row's action icon.
 * getView reuses rows through a tag-held ViewHolder and fills the line with setExibicao. It then
 * rebinds the icon's click to onActionClick with the holder and the item at that position.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;

import java.util.ArrayList;

public abstract class ListVolumesAdapter extends ArrayAdapter<BNAtendimentoTransporteVolume> {

    /**
     * Used to read label strings in setExibicao; it is the same context passed to the superclass.
     */
    Context context;
    protected abstract void onActionClick(ViewHolder holder, BNAtendimentoTransporteVolume item);

    public ListVolumesAdapter(Context context, ArrayList<BNAtendimentoTransporteVolume> users) {
        super(context, R.layout.expandable_multiple_line_action_item, users);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and tagged with a holder; reused rows recover it from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_multiple_line_action_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BNAtendimentoTransporteVolume item = getItem(position);

        setExibicao(viewHolder, item);

        // The listener is rebuilt on every bind so a recycled row reports its current position,
        // and getItem runs only when the icon is clicked.
        final ViewHolder mViewHolder = viewHolder;
        ((ImageView) viewHolder.actionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(mViewHolder, getItem(position));
            }
        });

        return convertView;
    }

    /**
     * Adds a "label: value" part for each non-empty field in a fixed order (quantity, species,
     * brand, numbering, net weight, gross weight), joins the parts with ", " and passes the result
     * to Utils.abreviarTexto with 100. For example, with quantity "2", brand "X" and everything
     * else empty, the text is the quantidade label + ": 2, " + the marca label + ": X". Every
     * getter must return non-null, because isEmpty is called on each.
     */
    private void setExibicao(ViewHolder holder, BNAtendimentoTransporteVolume item) {
        ArrayList<String> strings = new ArrayList<>();
        if ( !item.getQUANTIDADE().isEmpty() ) {
            strings.add(context.getString(R.string.quantidade) + ": " + item.getQUANTIDADE());
        }
        if ( !item.getESPECIE().isEmpty() ) {
            strings.add(context.getString(R.string.especie) + ": " + item.getESPECIE());
        }
        if ( !item.getMARCA().isEmpty() ) {
            strings.add(context.getString(R.string.marca) + ": " + item.getMARCA());
        }
        if ( !item.getNUMERACAO().isEmpty() ) {
            strings.add(context.getString(R.string.numeracao) + ": " + item.getNUMERACAO());
        }
        if ( !item.getPESO_LIQUIDO().isEmpty() ) {
            strings.add(context.getString(R.string.peso_liquido) + ": " + item.getPESO_LIQUIDO());
        }
        if ( !item.getPESO_BRUTO().isEmpty() ) {
            strings.add(context.getString(R.string.peso_bruto) + ": " + item.getPESO_BRUTO());
        }
        String linha1 = Utils.abreviarTexto(Utils.join(strings, ", "), 100);
        holder.descricao.setText(linha1);
    }

    public class ViewHolder {
        public final TextView descricao;
        public final ImageView actionsButton;

        public ViewHolder(View view) {
            descricao = (TextView) view.findViewById(R.id.description1);
            actionsButton = (ImageView) view.findViewById(R.id.button_actions);
        }
    }
}
