/*
 * Carries the formatted text of one promissory note, which NotaPromissoriaTemplate draws verbatim
 * onto the printed image, so dates, amounts and documents must be formatted before these public
 * fields are set.
 */
package com.soldanex.orders.printer.lib.nota_promissoria;

public class NotaPromissoria {
    public String numero;
    public String vencimento;
    public String valor;
    public String valorExtenso;
    public String clienteNome;
    public String clienteEndereco;
    public String clienteEnderecoNumero;
    /**
     * Optional: the template leaves out this value and its separator when null or empty.
     */
    public String clienteEnderecoComplemento;
    public String clienteEnderecoBairro;
    public String clienteEnderecoCidade;
    public String clienteEnderecoUF;
    public String clienteEnderecoCep;
    public String clienteDocumento;
    public String empresaNome;
    public String empresaDocumento;
    public String empresaEnderecoCidade;
    public String empresaEnderecoUF;
    public String numeroAtendimento;
    public String descritivoData;
    public String cidadeAssinatura;
    public String dataAssinatura;
}
