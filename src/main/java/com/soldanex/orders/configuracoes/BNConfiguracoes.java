package com.soldanex.orders.configuracoes;

import java.io.Serializable;

/** Configurações da licença recebidas no login (JSON "configuracoes"). */
public class BNConfiguracoes implements Serializable {
    private BNConfiguracoesAtendimento ATENDIMENTOS = new BNConfiguracoesAtendimento();
    private BNConfiguracoesProduto PRODUTOS = new BNConfiguracoesProduto();
    private BNConfiguracoesPessoa PESSOAS = new BNConfiguracoesPessoa();

    public BNConfiguracoesAtendimento getAtendimentos() {
        return ATENDIMENTOS;
    }

    public BNConfiguracoesProduto getProdutos() {
        return PRODUTOS;
    }

    public BNConfiguracoesPessoa getPessoas() {
        return PESSOAS;
    }
}
