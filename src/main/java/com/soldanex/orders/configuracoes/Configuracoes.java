/*
 * Holds app-wide settings in one shared static instance: licence, general configuration, unit
 * configuration, seller and country. The country defaults to the BRASIL value of Pais and the
 * seller to a fresh BNVendedor. The attendance, product and person getters read through the
 * general configuration, so they throw NullPointerException until setConfiguracoes has stored a
 * non-null object.
 */
package com.soldanex.orders.configuracoes;

import com.soldanex.orders.componentes.Pais;

import java.io.Serializable;

public class Configuracoes implements Serializable {

    /**
     * A mutable public field, so any code can replace the shared instance as well as change what
     * it holds.
     */
    public static Configuracoes instance = new Configuracoes();

    private BNLicenca licenca;
    private BNConfiguracoes configuracoes;
    private BNPessoaUnidade configuracoesUnidade;
    private BNVendedor vendedor = new BNVendedor();
    private String pais = Pais.BRASIL.getValue();

    /**
     * Null until set; the installment screen's sync receiver skips id updates while this is null.
     */
    public BNLicenca getLicenca() {
        return licenca;
    }

    public void setLicenca(BNLicenca licenca) {
        this.licenca = licenca;
    }

    public BNConfiguracoesAtendimento getConfiguracoesAtendimento() {
        return configuracoes.getAtendimentos();
    }

    public BNPessoaUnidade getConfiguracoesUnidade(){ return configuracoesUnidade; }

    public void setConfiguracoesUnidade(BNPessoaUnidade configuracoesUnidade) {
        this.configuracoesUnidade = configuracoesUnidade;
    }

    public BNConfiguracoesProduto getConfiguracoesProduto() {
        return configuracoes.getProdutos();
    }

    public BNConfiguracoesPessoa getConfiguracoesPessoa() {
        return configuracoes.getPessoas();
    }

    public BNConfiguracoes getConfiguracoes() { return  configuracoes; }

    public void setConfiguracoes(BNConfiguracoes configuracoes) {
        this.configuracoes = configuracoes;
    }

    public BNVendedor getVendedor() {
        return vendedor;
    }

    public void setVendedor(BNVendedor vendedor) {
        this.vendedor = vendedor;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }
}
