/*
 * Copies an installment's due date, formatted by Utils.dateFromRest, and its amount as a double
 * into a Parcela; each converter instance fills and returns the same record.
 */
package com.soldanex.orders.printer.beanConverters;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.lib.atendimentos.shared.Parcela;

public class ParcelaConverter {

    private final Parcela registro;

    private final BNFinanceiroReceita parcela;

    public ParcelaConverter(BNFinanceiroReceita parcela) {
        this.registro = new Parcela();
        this.parcela = parcela;
    }

    public Parcela converter() {
        registro.vencimento = Utils.dateFromRest(parcela.getDATA_VENCIMENTO());
        registro.valor = new BigDecimalEx(parcela.getVALOR()).doubleValue();
        return registro;
    }

}
