package com.soldanex.orders.configuracoes;

import java.io.Serializable;

/** Regra para clientes novos: quando ativa, a condição de pagamento (se houver) é imposta ao cliente novo. */
public class BNConfiguracoesPessoa implements Serializable {
    private String REGRA_NOVO_CLIENTE = "N";
    private String CONDICAO_PAGAMENTO;

    public boolean hasRegraNovoCliente() {
        return "S".equals(REGRA_NOVO_CLIENTE);
    }

    public String getCONDICAO_PAGAMENTO() {
        return CONDICAO_PAGAMENTO;
    }
}
