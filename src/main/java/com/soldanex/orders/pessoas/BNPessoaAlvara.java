/*
 * Plain data holder built on BNBase. Its string fields start empty and VENCIDO starts as "N", so
 * the getters return non-null strings until a setter stores null. DADOS_DOCUMENTO starts null. No
 * setter checks or derives anything.
 */
package com.soldanex.orders.pessoas;

import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNMedicamentoDocumento;

public class BNPessoaAlvara extends BNBase {


    private String PESSOA = "";
    private String DOCUMENTO = "";
    private String VENCIMENTO= "";
    private String NUMERO = "";
    /**
     * Defaults to "N". Nothing in this class updates it from VENCIMENTO, so callers must set it
     * themselves.
     */
    private String VENCIDO = "N";
    /**
     * The constructor leaves this null, so callers must check it before use.
     */
    private BNMedicamentoDocumento DADOS_DOCUMENTO;

    public BNPessoaAlvara() {

    }

    public String getVENCIMENTO() {
        return VENCIMENTO;
    }

    public void setVENCIMENTO(String VENCIMENTO) {
        this.VENCIMENTO = VENCIMENTO;
    }

    public String getVENCIDO() {
        return VENCIDO;
    }

    public void setVENCIDO(String VENCIDO) {
        this.VENCIDO = VENCIDO;
    }

    public String getNUMERO() {
        return NUMERO;
    }

    public void setNUMERO(String NUMERO) {
        this.NUMERO = NUMERO;
    }

    public String getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(String PESSOA) {
        this.PESSOA = PESSOA;
    }

    public String getDOCUMENTO() {
        return DOCUMENTO;
    }

    public void setDOCUMENTO(String DOCUMENTO) {
        this.DOCUMENTO = DOCUMENTO;
    }

    public BNMedicamentoDocumento getDADOS_DOCUMENTO() {
        return DADOS_DOCUMENTO;
    }

    public void setDADOS_DOCUMENTO(BNMedicamentoDocumento DADOS_DOCUMENTO) {
        this.DADOS_DOCUMENTO = DADOS_DOCUMENTO;
    }
}
