package com.soldanex.orders.produtos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.shared.BNProduto;

import org.greenrobot.eventbus.EventBus;

import br.com.soldanex.utils.BigDecimalEx;

/**
 * Detalhes de um produto dentro do atendimento (preço com impostos da operação, estoque, descrição)
 */
public class ProdutosDetalhesActivity extends ProdutosBaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_detalhes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_produtos_detalhes);
        BNProduto produto = EventBus.getDefault().removeStickyEvent(BNProduto.class);
        if (produto == null) {
            finish();
            return;
        }
        produto = calcularPrecosEImpostos(this, atendimento, produto, operacaoFiscal);
        ((TextView) findViewById(R.id.produto_nome)).setText(produto.getNOME());
        ((TextView) findViewById(R.id.produto_codigo_barras)).setText(produto.getCODIGO_BARRAS());
        ((TextView) findViewById(R.id.produto_fabricante)).setText(produto.getFABRICANTE());
        ((TextView) findViewById(R.id.produto_preco)).setText(new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_VENDA()).formatarMoeda());
        ((TextView) findViewById(R.id.produto_estoque)).setText(produto.getESTOQUE().getQUANTIDADE_ATUAL());
        ((TextView) findViewById(R.id.produto_descricao)).setText(produto.getDESCRICAO());
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
