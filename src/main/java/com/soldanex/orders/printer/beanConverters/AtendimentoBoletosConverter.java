/*
 * Builds an AtendimentoBoletos record from an atendimento and its boletos. Each boleto is
 * converted one by one and their VALOR_BOLETO amounts are summed, while NOSSO_NUMERO, the
 * formatted value and DATA_VENCIMENTO are gathered into lists joined with "; ".
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.printer.lib.boletos.AtendimentoBoletos;
import com.soldanex.orders.printer.lib.boletos.Boleto;

import java.util.ArrayList;
import java.util.List;

public class AtendimentoBoletosConverter {

    private final Context context;
    private final BNAtendimento atendimento;
    private final ArrayList<BNBoleto> boletos;
    /**
     * Created once per converter, so calling converter() twice overwrites and returns the same
     * object.
     */
    private final AtendimentoBoletos registro = new AtendimentoBoletos();

    public AtendimentoBoletosConverter(Context context, BNAtendimento atendimento, ArrayList<BNBoleto> boletos) {
        this.context = context;
        this.atendimento = atendimento;
        this.boletos = boletos;
    }

    public AtendimentoBoletos converter() {
        // Shadows the boletos field: this list holds the converted Boleto objects, while
        // this.boletos holds the input.
        List<Boleto> boletos = new ArrayList<>();
        List<String> nNumeros = new ArrayList<>();
        List<String> valores = new ArrayList<>();
        List<String> vencimentos = new ArrayList<>();
        BigDecimalEx total = new BigDecimalEx();
        // All three string lists are appended in the same order, so the n-th entry of each joined
        // string refers to the same boleto.
        for (BNBoleto item : this.boletos) {
            boletos.add(
                    new BoletoConverter(context, item, atendimento).converter()
            );

            total = total.add(item.getVALOR_BOLETO());
            nNumeros.add(item.getNOSSO_NUMERO());
            valores.add(
                    new BigDecimalEx(item.getVALOR_BOLETO()).formatar()
            );
            vencimentos.add(item.getDATA_VENCIMENTO());
        }


        this.registro.boletos = boletos;
        this.registro.atendimento = new AtendimentoConverter(context, atendimento).converter();
        // Rounding is applied once to the summed total, not to each boleto.
        this.registro.totalBoletos = total.arredondar().doubleValue();
        this.registro.nossoNumeroPorBoleto = Utils.implode("; ", nNumeros);
        this.registro.valoresPorBoleto = Utils.implode("; ", valores);
        this.registro.vencimentosPorBoleto = Utils.implode("; ", vencimentos);

        return this.registro;
    }


}
