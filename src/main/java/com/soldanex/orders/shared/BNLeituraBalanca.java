/*
 * Holds five Integer settings and a BNUnidadeMedida UNIDADE_MEDIDA_VENDA. It only stores these
 * values and parses nothing itself. It neither extends BNBase nor implements Serializable.
 */
package com.soldanex.orders.shared;

public class BNLeituraBalanca {
    /**
     * The boxed Integer fields start as null, so unboxing one into an int before it is set throws
     * NullPointerException. They are protected, so subclasses and classes in this package can read
     * them without the getters.
     */
    protected Integer DIGITO_IDENTIFICADOR;
    protected Integer DIGITO_INICIAL_PRODUTO;
    protected Integer DIGITO_INICIAL_QUANTIDADE;
    protected Integer NUMERO_DIGITOS_PRODUTO;
    protected Integer NUMERO_DIGITOS_QUANTIDADE;
    /**
     * UNIDADE_MEDIDA_VENDA is null until set, like the Integer fields.
     */
    protected BNUnidadeMedida UNIDADE_MEDIDA_VENDA;

    public Integer getDIGITO_IDENTIFICADOR() {
        return DIGITO_IDENTIFICADOR;
    }

    public void setDIGITO_IDENTIFICADOR(Integer value) {
        this.DIGITO_IDENTIFICADOR = value;
    }

    public Integer getDIGITO_INICIAL_PRODUTO() {
        return DIGITO_INICIAL_PRODUTO;
    }

    public void setDIGITO_INICIAL_PRODUTO(Integer value) {
        this.DIGITO_INICIAL_PRODUTO = value;
    }

    public Integer getDIGITO_INICIAL_QUANTIDADE() {
        return DIGITO_INICIAL_QUANTIDADE;
    }

    public void setDIGITO_INICIAL_QUANTIDADE(Integer value) {
        this.DIGITO_INICIAL_QUANTIDADE = value;
    }

    public Integer getNUMERO_DIGITOS_PRODUTO() {
        return NUMERO_DIGITOS_PRODUTO;
    }

    public void setNUMERO_DIGITOS_PRODUTO(Integer value) {
        this.NUMERO_DIGITOS_PRODUTO = value;
    }

    public Integer getNUMERO_DIGITOS_QUANTIDADE() {
        return NUMERO_DIGITOS_QUANTIDADE;
    }

    public void setNUMERO_DIGITOS_QUANTIDADE(Integer value) {
        this.NUMERO_DIGITOS_QUANTIDADE = value;
    }

    public BNUnidadeMedida getUNIDADE_MEDIDA_VENDA() {
        return UNIDADE_MEDIDA_VENDA;
    }

    public void setUNIDADE_MEDIDA_VENDA(BNUnidadeMedida value) {
        this.UNIDADE_MEDIDA_VENDA = value;
    }
}
