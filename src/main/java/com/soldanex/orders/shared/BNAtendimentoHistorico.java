/*
 * Holds one history entry of an attendance as strings, on top of the code, status and deletion
 * flag inherited from BNBase, and adds a static helper that turns a status code into localized
 * display text.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import com.soldanex.orders.R;

public class BNAtendimentoHistorico extends BNBase {
    private String ATENDIMENTO = "";
    private String TIPO = "";
    private String DATA = "";
    private String OBSERVACAO = "";
    /**
     * PERMISSAO starts as "2" on every new instance, while the other four fields start as empty
     * strings.
     */
    private String PERMISSAO = "2";

    /**
     * Maps the string codes "1" through "10" to text read from string resources through the given
     * Context. For example, "6" returns the text of R.string.faturado. The method is static and
     * takes the code as an argument, so it never reads any instance's TIPO.
     */
    public static String getTIPO_EXIBICAO(Context context, String codigo) {
        // A switch on a String throws NullPointerException when codigo is null, so callers must
        // pass a non-null code.
        switch (codigo) {
            case "1":
                return context.getString(R.string.registrado);
            case "2":
                return context.getString(R.string.pagamento_pendente);
            case "3":
                return context.getString(R.string.pagamento_efetuado);
            case "4":
                return context.getString(R.string.conferido);
            case "5":
                return context.getString(R.string.separado);
            case "6":
                return context.getString(R.string.faturado);
            case "7":
                return context.getString(R.string.despachado);
            case "8":
                return context.getString(R.string.entregue);
            case "9":
                return context.getString(R.string.cancelado);
            case "10":
                return context.getString(R.string.informacoes_encaminhada_cliente);
        }

        // Any code outside "1" to "10", such as "0", "11" or " 1" with a space, falls through to
        // an empty string instead of failing.
        return "";
    }

    public String getATENDIMENTO() {
        return ATENDIMENTO;
    }

    public void setATENDIMENTO(String value) {
        this.ATENDIMENTO = value;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String value) {
        this.TIPO = value;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String value) {
        this.DATA = value;
    }

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String value) {
        this.OBSERVACAO = value;
    }

    public String getPERMISSAO() {
        return PERMISSAO;
    }

    public void setPERMISSAO(String value) {
        this.PERMISSAO = value;
    }
}
