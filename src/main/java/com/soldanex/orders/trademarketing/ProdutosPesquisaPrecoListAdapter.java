/*
 * Shows a paged product list, built fully in code, where a competitor price is typed for each
 * product. Each row's price field writes through registrarPreco into the survey list from
 * getListaProdutosPesquisa, keyed by product code and grade code. Subclasses supply that list,
 * fill rows in setExibicao and fetch more products in onPaginate. onBindViewHolder calls
 * onPaginate when a row near the end of a full page is bound, and setSearchEnd re-arms or stops
 * that trigger.
 */
package com.soldanex.orders.trademarketing;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.shared.BNAtendimentoPesquisaProduto;
import com.soldanex.orders.shared.BNProduto;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import br.com.soldanex.utils.BigDecimalEx;

/**
 * Lista paginada (35 por página) de produtos em que se digita o preço da concorrência;
 * o preço digitado fica na lista de pesquisa do atendimento (getListaProdutosPesquisa).
 */
public abstract class ProdutosPesquisaPrecoListAdapter extends RecyclerView.Adapter<ProdutosPesquisaPrecoListAdapter.ViewHolder> {

    /**
     * Row views built in code: two images, a column of five texts, the price field and an icon,
     * laid out side by side in the wrapper.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The price watcher records edits against whatever product this field holds, so it must
         * point at the product being shown before the price text is set.
         */
        public BNProduto produto;
        public final LinearLayout wrapper;
        public final ImageView imagem;
        public final ImageView imagemBroken;
        public final TextView mNome;
        public final TextView mAtributosGrade;
        public final TextView mCodigoBarras;
        public final TextView mFabricante;
        public final TextView mEstoque;
        public final EditText mPreco;
        public final ImageView mIconeConcorrencia;

        ViewHolder(LinearLayout wrapper) {
            super(wrapper);
            Context ctx = wrapper.getContext();
            this.wrapper = wrapper;
            imagem = new ImageView(ctx);
            imagemBroken = new ImageView(ctx);
            LinearLayout textos = new LinearLayout(ctx);
            textos.setOrientation(LinearLayout.VERTICAL);
            mNome = adicionarTexto(textos);
            mAtributosGrade = adicionarTexto(textos);
            mCodigoBarras = adicionarTexto(textos);
            mFabricante = adicionarTexto(textos);
            mEstoque = adicionarTexto(textos);
            mPreco = new EditText(ctx);
            mPreco.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mIconeConcorrencia = new ImageView(ctx);
            wrapper.addView(imagem);
            wrapper.addView(imagemBroken);
            // Width 0 with weight 1 gives the text column all the width the other views leave
            // free.
            wrapper.addView(textos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // 100 dp converted to pixels: at density 2.0 the field is 200 px wide.
            wrapper.addView(mPreco, new LinearLayout.LayoutParams((int) (100 * ctx.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
            wrapper.addView(mIconeConcorrencia);

            mPreco.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text set while binding also fires this watcher, so it updates the survey
                    // list just as typing does.
                    if (produto != null) {
                        registrarPreco(produto, s.toString());
                    }
                }
            });
        }

        private TextView adicionarTexto(LinearLayout pai) {
            TextView texto = new TextView(pai.getContext());
            pai.addView(texto);
            return texto;
        }
    }

    protected final BNAtendimento atendimento;
    /**
     * Held by reference; getItemCount reads its size directly.
     */
    private final ArrayList<BNProduto> dataset;
    /**
     * Set when onPaginate is called and cleared only by setSearchEnd, so the trigger fires once
     * per page.
     */
    private boolean paginating = false;
    private boolean searchEnd = false;

    public ProdutosPesquisaPrecoListAdapter(Context context, BNAtendimento atendimento, ArrayList<BNProduto> dataset) {
        this.atendimento = atendimento;
        this.dataset = dataset;
    }

    public abstract void onPaginate();

    public abstract void setExibicao(ViewHolder viewHolder, BNProduto produto);

    /**
     * Iterated and changed in place by getProdutoPesquisa and registrarPreco.
     */
    abstract ArrayList<BNAtendimentoPesquisaProduto> getListaProdutosPesquisa();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout wrapper = new LinearLayout(parent.getContext());
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(wrapper);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setExibicao(holder, dataset.get(position));

        // Fires only when the count is a multiple of 35 and the bound row lies in the last
        // quarter. With 35 items, position 26 gives 2600/35 = 74 and does not fire, while position
        // 27 gives 77 and does. A count such as 50 never fires.
        if (!searchEnd && !paginating && getItemCount() % 35 == 0 && (position * 100) / getItemCount() >= 75) {
            paginating = true;
            onPaginate();
        }
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Clears paginating. After a page is loaded, calling it with false lets the next page be
     * requested, and calling it with true stops paging.
     */
    public void setSearchEnd(boolean end) {
        searchEnd = end;
        paginating = false;
    }

    /** Mostra os atributos da grade do produto (ex.: "Azul - M"), quando houver. */
    public void montarAtributosGrade(ViewHolder viewHolder, BNProduto produto) {
        ArrayList<String> atributos = new ArrayList<>();
        if (produto.getINFORMACOES_GRADE() != null) {
            for (String atributo : new String[]{produto.getINFORMACOES_GRADE().getATRIBUTO1_EXIBICAO(),
                    produto.getINFORMACOES_GRADE().getATRIBUTO2_EXIBICAO(), produto.getINFORMACOES_GRADE().getATRIBUTO3_EXIBICAO()}) {
                // Blank attributes are skipped, so with only the second one set to G the line
                // shows G alone, with no separator.
                if (StringUtils.isNotBlank(atributo)) atributos.add(atributo);
            }
        }
        viewHolder.mAtributosGrade.setText(StringUtils.join(atributos, " - "));
        viewHolder.mAtributosGrade.setVisibility(atributos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Linear search by product code and grade; returns null when no entry matches, which
     * registrarPreco treats as no price recorded yet.
     */
    public BNAtendimentoPesquisaProduto getProdutoPesquisa(BNProduto produto) {
        for (BNAtendimentoPesquisaProduto item : getListaProdutosPesquisa()) {
            if (item.getPRODUTO().equals(produto.getCODIGO()) && item.getGRADE().equals(getGrade(produto))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Blank text removes the entry. Text that throws NumberFormatException leaves the previous
     * price in place. Valid text creates the entry if it is absent and overwrites its price.
     */
    private void registrarPreco(BNProduto produto, String texto) {
        BNAtendimentoPesquisaProduto item = getProdutoPesquisa(produto);
        if (StringUtils.isBlank(texto)) {
            if (item != null) getListaProdutosPesquisa().remove(item);
            return;
        }
        String preco;
        try {
            preco = new BigDecimalEx(texto).toString();
        } catch (NumberFormatException e) {
            return;
        }
        if (item == null) {
            item = new BNAtendimentoPesquisaProduto();
            item.setPRODUTO(produto.getCODIGO());
            item.setGRADE(getGrade(produto));
            getListaProdutosPesquisa().add(item);
        }
        item.setPRECO(preco);
    }

    /**
     * All products without grade info share grade 0, so they are matched on product code alone.
     */
    private static String getGrade(BNProduto produto) {
        return produto.getINFORMACOES_GRADE() != null ? produto.getINFORMACOES_GRADE().getCODIGO() : "0";
    }
}
