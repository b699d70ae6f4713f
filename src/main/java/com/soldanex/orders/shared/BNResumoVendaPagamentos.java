package com.soldanex.orders.shared;

import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;

import java.io.Serializable;
import java.util.ArrayList;

/** Bloco de totais do resumo de vendas: pagamentos por meio, total, troco e total bonificado. */
public class BNResumoVendaPagamentos implements Serializable {
    private ArrayList<BNAtendimentoPagamento> pagamentos = new ArrayList<>();
    /**
     * Amounts are kept as text and start at "0", so a summary with no sales shows zero instead of
     * null.
     */
    private String total = "0";
    private String troco = "0";
    private String totalBonificado = "0";

    /**
     * Returns the list itself, not a copy, so adding to it changes this summary.
     */
    public ArrayList<BNAtendimentoPagamento> getPagamentos() {
        return pagamentos;
    }

    public void setPagamentos(ArrayList<BNAtendimentoPagamento> pagamentos) {
        this.pagamentos = pagamentos;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTroco() {
        return troco;
    }

    public void setTroco(String troco) {
        this.troco = troco;
    }

    public String getTotalBonificado() {
        return totalBonificado;
    }

    public void setTotalBonificado(String totalBonificado) {
        this.totalBonificado = totalBonificado;
    }
}
