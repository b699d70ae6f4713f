/*
 * Holds one commission rule as a plain data holder implementing RegraComissionamento. Its getVALOR
 * and getPARAMETROS overrides are the interface's view of the rule.
 */
package com.soldanex.orders.comissoes;

import br.com.soldanex.atendimentos.RegraComissionamento;

import com.soldanex.orders.shared.BNBase;

import java.util.ArrayList;

public class BNRegraComissionamento extends BNBase implements RegraComissionamento {

    private String DESCRICAO = "";
    private String VALOR = "";
    /**
     * Priority is kept as text and defaults to "0". Description and value default to empty strings
     * rather than null.
     */
    private String PRIORIDADE = "0";

    private ArrayList<BNRegraComissionamentoParametro> PARAMETROS = new ArrayList<>();

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    @Override
    public String getVALOR() {
        return VALOR;
    }

    public void setVALOR(String VALOR) {
        this.VALOR = VALOR;
    }

    @Override
    public ArrayList<BNRegraComissionamentoParametro> getPARAMETROS() {
        // Returns the live list, so callers that add parameters change the rule. The setter swaps
        // the reference.
        return PARAMETROS;
    }

    public void setPARAMETROS(ArrayList<BNRegraComissionamentoParametro> PARAMETROS) {
        this.PARAMETROS = PARAMETROS;
    }

    public String getPRIORIDADE() {
        return PRIORIDADE;
    }

    public void setPRIORIDADE(String PRIORIDADE) {
        this.PRIORIDADE = PRIORIDADE;
    }
}
