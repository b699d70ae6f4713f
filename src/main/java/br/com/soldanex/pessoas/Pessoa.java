/*
 * Read-only person contract that adds string fields, a relationship list and nested address, sales
 * and fiscal views to the code inherited from HasCodigo.
 */
package br.com.soldanex.pessoas;

import br.com.soldanex.tributacao.HasCodigo;

import java.util.List;

public interface Pessoa extends HasCodigo
{
    public String getTIPO_PESSOA();//PF PJ 
    public String getDOCUMENTO();//CNPJ
    public String getDOCUMENTO2();//CPF
    public String getNOME();
    public String getAPELIDO();
    public String getTELEFONE();
    public String getEMAIL();
    public String getNACIONALIDADE();
    public String getREGIAO();
    
    /**
     * The wildcard lets implementers return a list of their own PessoaRelacionamento subtype;
     * callers can read elements but cannot add them.
     */
    public List<? extends PessoaRelacionamento> getRELACIONAMENTOS();
    public PessoaEndereco getENDERECO();
    public PessoaComercialVenda getCOMERCIAL_VENDA();
    public PessoaFiscal getDADOS_FISCAIS();
}
