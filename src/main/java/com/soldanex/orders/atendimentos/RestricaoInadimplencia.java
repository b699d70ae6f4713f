/*
 * Enumerates the codes of the setting for restricting sales to defaulting customers and decides,
 * from that setting and the customer's open installments, whether a customer is restricted; it
 * also maps an index to a color string.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;

import java.util.ArrayList;
import java.util.Arrays;

public enum RestricaoInadimplencia {
    SEM_RESTRICAO("1"),
    COM_RESTRICAO("2"),
    VENDA_RESTRITA("3"),

    ;

    /**
     * Matched against the configuration value RESTRICAO_VENDA_INADIMPLENTES.
     */
    private final String codigo;
    private static final ArrayList<String> colors = new ArrayList<>(Arrays.asList("#64DD17", "#64DD17", "#FFC107", "#FF0000") );

    RestricaoInadimplencia(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * True only when the customer has a sales profile with PERFIL equal to zero, license and
     * attendance settings are loaded, the setting is not SEM_RESTRICAO, and the rounded open
     * installments total is above zero; any missing piece returns false.
     */
    public static boolean temRestricao(Context context, BNPessoa customer) {
        if (customer == null || customer.getCOMERCIAL_VENDA() == null || !new BigDecimalEx(customer.getCOMERCIAL_VENDA().getPERFIL()).igualA(0))
            return false;

        if (Configuracoes.instance.getLicenca() == null || Configuracoes.instance.getConfiguracoesAtendimento() == null) return false;

        String restricaoCliente = Configuracoes.instance.getConfiguracoesAtendimento().getRESTRICAO_VENDA_INADIMPLENTES();
        if (SEM_RESTRICAO.getCodigo().equals(restricaoCliente)) return false;

        BigDecimalEx value = DatabaseHelper.getInstance(context).getValorTotalParcelasEmAberto(customer.getCODIGO(), true);

        return value.arredondar().maiorQue(0);
    }

    /**
     * Indexes at or beyond the list size fall back to index 0.
     */
    public static String getColor(int index) {
        if (index >= colors.size()) index = 0;

        return colors.get(index);
    }

}
