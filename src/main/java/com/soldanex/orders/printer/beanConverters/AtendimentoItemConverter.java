/*
 * Turns one BNAtendimentoItem into a printable AtendimentoItem, folding surcharges and item taxes
 * into the unit price and the line total. Missing product data is fetched from DatabaseHelper and
 * stored back on the item, so the sale unit and its fractional flag can be filled.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.printer.lib.atendimentos.shared.AtendimentoItem;
import com.soldanex.orders.produtos.ProdutoUtils;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNUnidadeMedida;

public class AtendimentoItemConverter {
    private final AtendimentoItem registro;
    private final BNAtendimentoItem item;
    private final Context context;

    public AtendimentoItemConverter(Context context, BNAtendimentoItem item) {
        this.registro = new AtendimentoItem();
        this.context = context;
        this.item = item;
    }

    public AtendimentoItem converter() {
        this.registro.codigo = item.getCODIGO();

        this.registro.nome = ProdutoUtils.getProdutoExibicaoItem(item);
        this.registro.quantidade = new BigDecimalEx(item.getQUANTIDADE()).doubleValue();

        this.registro.observacao = item.getOBSERVACAO();

        this.registro.icmsSt = new BigDecimalEx(item.getVALOR_ICMS_ST()).doubleValue();
        this.registro.ipi = new BigDecimalEx(item.getVALOR_IPI()).doubleValue();
        this.registro.fcpSt = new BigDecimalEx(item.getVALOR_FCP_ST()).doubleValue();
        // The price adds ACRESCIMO_VALOR, ACRESCIMO_TOTALIZACAO, IPI, ICMS-ST and FCP-ST, each
        // divided by the quantity, to VALOR_UNITARIO, then rounds. For example, unit 5, quantity
        // 4, surcharge 2 and IPI 2 give 5 + 0.5 + 0.5 = 6.
        this.registro.preco = new BigDecimalEx(item.getVALOR_UNITARIO())
                .add(new BigDecimalEx(item.getACRESCIMO_VALOR()).divide(item.getQUANTIDADE()))
                .add(new BigDecimalEx(item.getACRESCIMO_TOTALIZACAO()).divide(item.getQUANTIDADE()))
                .add(new BigDecimalEx(this.registro.ipi).divide(this.registro.quantidade))
                .add(new BigDecimalEx(this.registro.icmsSt).divide(this.registro.quantidade))
                .add(new BigDecimalEx(this.registro.fcpSt).divide(this.registro.quantidade))
                .arredondar()
                .doubleValue();

        this.registro.desconto = new BigDecimalEx(item.getDESCONTO_VALOR()).doubleValue();

        // The total is quantity times unit price plus the same surcharges and taxes, rounded. The
        // discount is left out here and is subtracted by AtendimentoConverter when it sums
        // valorItens.
        this.registro.total = new BigDecimalEx(item.getQUANTIDADE())
                .multiply(item.getVALOR_UNITARIO())
                .add(item.getACRESCIMO_VALOR())
                .add(item.getACRESCIMO_TOTALIZACAO())
                .add(item.getVALOR_IPI())
                .add(item.getVALOR_ICMS_ST())
                .add(item.getVALOR_FCP_ST())
                .arredondar()
                .doubleValue();

        // Product data is reloaded when either the product or its sale unit is missing, and it is
        // cached on the item. If the lookup still yields no unit, unidadeMedidaVenda and its
        // fractional flag stay at their defaults.
        if (item.getDADOS_PRODUTO() == null || item.getDADOS_PRODUTO().getDADOS_UNIDADE_MEDIDA_VENDA() == null) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            BNProduto produto = db.getDadosProduto(item.getPRODUTO());
            item.setDADOS_PRODUTO(produto);
        }

        if (item.getDADOS_PRODUTO() != null) {
            if (item.getDADOS_PRODUTO().getDADOS_UNIDADE_MEDIDA_VENDA() != null) {
                BNUnidadeMedida unidadeMedidaVenda = item.getDADOS_PRODUTO().getDADOS_UNIDADE_MEDIDA_VENDA();
                this.registro.unidadeMedidaVenda = unidadeMedidaVenda.getSIGLA();
                this.registro.unidadeMedidaVendaFracionada = unidadeMedidaVenda.getQUANTIDADE_FRACIONADA().equals("S");
            }
        }
        return this.registro;
    }
}
