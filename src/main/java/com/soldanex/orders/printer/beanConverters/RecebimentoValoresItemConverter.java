/*
 * Converts one BNAtendimentoRecebimento into a printable RecebimentoValoresItem. It fills a single
 * item held in a field, and it looks up the offline code in the database only when the receipt's
 * atendimento code is an offline one.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimentoRecebimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.RecebimentoValoresItem;

public class RecebimentoValoresItemConverter {

    private final RecebimentoValoresItem registro = new RecebimentoValoresItem();
    private final Context context;
    private final BNAtendimentoRecebimento recebimento;

    public RecebimentoValoresItemConverter(Context context, BNAtendimentoRecebimento recebimento) {
        this.context = context;
        this.recebimento = recebimento;
    }

    public RecebimentoValoresItem converter() {
        registro.codigo = getCodigoAtendimento();
        registro.data = Utils.dateFromRest(recebimento.getDATA());

        registro.vencimento = Utils.dateFromRest(recebimento.getDATA_VENCIMENTO());
        registro.total = new BigDecimalEx(recebimento.getVALOR()).doubleValue();
        // Open value before this payment is VALOR minus what had been received earlier, meaning
        // TOTAL_RECEBIDO minus VALOR_RECEBIDO. For example, 100 − (60 − 20) = 60.
        registro.valorEmAberto = new BigDecimalEx(recebimento.getVALOR()).subtract(new BigDecimalEx(recebimento.getTOTAL_RECEBIDO()).subtract(recebimento.getVALOR_RECEBIDO())).doubleValue();
        registro.totalAmortizado = new BigDecimalEx(recebimento.getVALOR_RECEBIDO()).doubleValue();
        // Balance still owed after this payment is VALOR minus TOTAL_RECEBIDO. With the same
        // numbers, 100 − 60 = 40, rounded before conversion to double.
        registro.saldoDevedor = new BigDecimalEx(recebimento.getVALOR()).subtract(recebimento.getTOTAL_RECEBIDO()).arredondar().doubleValue();

        return registro;
    }

    private String getCodigoAtendimento() {
        if (!Utils.isCodigoOffline(recebimento.getATENDIMENTO())) {
            return recebimento.getATENDIMENTO();
        }

        return DatabaseHelper.getInstance(context).getCodigoOffline(recebimento.getATENDIMENTO());
    }
}
