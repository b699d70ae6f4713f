/*
 * Address view with its own code through HasCodigo, linking to country, state and city objects;
 * the remaining parts are plain strings.
 */
package br.com.soldanex.pessoas;

import br.com.soldanex.tributacao.HasCodigo;

public interface PessoaEndereco extends HasCodigo
{    
    public Pais getPAIS();
    public Estado getESTADO();
    public Cidade getCIDADE();
    public String getBAIRRO();
    public String getENDERECO();
    public String getNUMERO();
    public String getCOMPLEMENTO();
    public String getCEP();
}
