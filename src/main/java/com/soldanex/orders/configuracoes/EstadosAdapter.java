/*
 * Adapts a list of BNEstado items into rows with a checkbox showing the state's name, an address
 * counter and a delete icon, recycling rows through ViewHolder tags. Each item's BUSCA_CEP_ATIVADA
 * value drives its row, and checkbox clicks write back into that same item. What deleting does is
 * left to the subclass through onDeletarEndereco.
 */
package com.soldanex.orders.configuracoes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.shared.BNEstado;

import java.util.ArrayList;

public abstract class EstadosAdapter extends ArrayAdapter<BNEstado>
{
    public EstadosAdapter(Context context, ArrayList<BNEstado> values)
    {
        super(context,
              R.layout.condicoes_checkbox_item,
              values);
    }

    /**
     * Holds a row's views so recycled rows skip the findViewById lookups. It is stored as the
     * row's tag.
     */
    public class ViewHolder
    {
        public final CheckBox checkBoxItem;
        public final TextView countEnderecos;
        public final ImageView deleteEndereco;

        public ViewHolder(View itemView)
        {
            this.checkBoxItem = itemView.findViewById(R.id.estado_checkbox);
            this.countEnderecos = itemView.findViewById(R.id.enderecos_count);
            this.deleteEndereco = itemView.findViewById(R.id.endereco_delete);
        }
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {
        ViewHolder myViewHolder;

        // A new row is inflated and tagged with its holder; a recycled row takes the holder back
        // from its tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.estados_checkbox_item,
                                           parent,
                                           false);

            myViewHolder = new ViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }
        else
        {
            myViewHolder = (ViewHolder) convertView.getTag();
        }

        myViewHolder.checkBoxItem.setText(getItem(position).getNOME());
        // Only "1" counts as active. The box is then checked and locked, the delete icon shows and
        // the count hides. Any other value leaves the box editable with the count shown.
        boolean isAtivo = getItem(position).getBUSCA_CEP_ATIVADA()
                                           .equals("1");
        myViewHolder.checkBoxItem.setChecked(isAtivo);
        myViewHolder.checkBoxItem.setEnabled(!isAtivo);
        // Listeners are replaced on every bind so they act on this position, not on the item a
        // recycled row showed before. A click stores "2" when the box ends up checked and "0" when
        // cleared.
        myViewHolder.checkBoxItem.setOnClickListener((view) ->
                                                     {
                                                         getItem(position).setBUSCA_CEP_ATIVADA(myViewHolder.checkBoxItem.isChecked() ?
                                                                                                "2" :
                                                                                                "0");
                                                     });

        myViewHolder.deleteEndereco.setVisibility(isAtivo ?
                                                  View.VISIBLE :
                                                  View.GONE);
        myViewHolder.deleteEndereco.setOnClickListener((view) ->
                                                       {
                                                           onDeletarEndereco(getItem(position));
                                                       });

        myViewHolder.countEnderecos.setVisibility(isAtivo ?
                                                  View.GONE :
                                                  View.VISIBLE);
        myViewHolder.countEnderecos.setText(getItem(position).getTOTAL_ENDERECOS());

        return convertView;
    }

    /**
     * Called with the row's item when its delete icon is tapped.
     */
    public abstract void onDeletarEndereco(BNEstado estado);
}
