package com.soldanex.orders.shared;

import com.soldanex.orders.atendimentos.BNAtendimentoTipo;

import java.io.Serializable;
import java.util.ArrayList;

/** Resumo de vendas de um período (filtros, vendas, recebimentos e estoque do veículo). */
public class BNResumoVenda implements Serializable {
    private String tipoAtendimento = "";
    private String periodoInicial = "";
    private String periodoFinal = "";
    private String observacao = "";
    private String vendedor = "";
    private String veiculo = "";
    private BNAtendimentoTipo dadosTipoAtendimento;
    private ArrayList<BNProduto> produtosVeiculo = new ArrayList<>();
    private final BNResumoVendaPagamentos vendas = new BNResumoVendaPagamentos();
    private final BNResumoVendaPagamentos recebimentoValores = new BNResumoVendaPagamentos();

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    public void setTipoAtendimento(String tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    public String getPeriodoInicial() {
        return periodoInicial;
    }

    public void setPeriodoInicial(String periodoInicial) {
        this.periodoInicial = periodoInicial;
    }

    public String getPeriodoFinal() {
        return periodoFinal;
    }

    public void setPeriodoFinal(String periodoFinal) {
        this.periodoFinal = periodoFinal;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public BNAtendimentoTipo getDadosTipoAtendimento() {
        return dadosTipoAtendimento;
    }

    public void setDadosTipoAtendimento(BNAtendimentoTipo dadosTipoAtendimento) {
        this.dadosTipoAtendimento = dadosTipoAtendimento;
    }

    public ArrayList<BNProduto> getProdutosVeiculo() {
        return produtosVeiculo;
    }

    public void setProdutosVeiculo(ArrayList<BNProduto> produtosVeiculo) {
        this.produtosVeiculo = produtosVeiculo;
    }

    public BNResumoVendaPagamentos getVendas() {
        return vendas;
    }

    public BNResumoVendaPagamentos getRecebimentoValores() {
        return recebimentoValores;
    }
}
