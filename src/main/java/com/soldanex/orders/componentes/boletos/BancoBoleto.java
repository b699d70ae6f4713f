/*
 * Pairs each supported bank with an internal code and its 3-digit bank number, and finds a
 * constant by that bank number.
 */
package com.soldanex.orders.componentes.boletos;

public enum BancoBoleto {

    BANCO_DO_BRASIL("1", "001"),
    CAIXA("2", "104"),
    SANTANDER("3", "033"),
    BRADESCO("5", "237"),
    ITAU("6", "341"),
    HSBC("7", "399"),
    SICOOB("8", "756"),
    SICREDI("9", "748"),
    UNICRED("10", "136"),
    AILOS("11", "085"),
    BANRISUL("12", "041"),
    CRESOL("13", "133"),
    INTER("14", "077");

    private final String codigo;
    private final String codigoBanco;

    BancoBoleto(String codigo, String codigoBanco) {
        this.codigo = codigo;
        this.codigoBanco = codigoBanco;
    }

    public final String getCodigoBanco() {
        return codigoBanco;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * A linear scan with exact string equality: "1" does not match "001", and an unknown or null
     * number returns null rather than throwing, so callers must check for null.
     */
    public static BancoBoleto getUsandoCodigoBanco(String codigoBanco) {
        BancoBoleto banco = null;

        for (BancoBoleto type : BancoBoleto.values()) {

            if (type.codigoBanco.equals(codigoBanco)) {
                banco = type;
                break;
            }
        }

        return banco;
    }
}
