/*
 * Checked exception with one fixed message; it extends Exception directly, so it carries no
 * settings list.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para CFOPs não localizadas
 */
public class CFOPsNaoCarregadosException extends Exception {

    public CFOPsNaoCarregadosException() {
        super("Nenhuma CFOP configurada para este tipo de operação. Verifique as configurações de CFOP.");
    }
}
