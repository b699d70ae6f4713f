/*
 * Builds a business unit's invoicing profile from a BNPessoaUnidade and exposes it through
 * getters. The constructor copies the unit's tax settings and then picks the issuing party: the
 * unit's own person, or, for a broker unit with an EMISSOR set, that person loaded from the
 * database. It then copies that party's identity through atualizarDadosEmitente, wraps the invoice
 * settings, and copies the ICMS rules and relationships. atualizarDadosEmitente is public, so
 * identity fields can be replaced later, but tax, invoice, ICMS and relationship data stay as the
 * constructor set them.
 */
package com.soldanex.orders.coreUtils;

import android.content.Context;

import br.com.soldanex.pessoas.PessoaComercialVenda;
import br.com.soldanex.pessoas.PessoaEndereco;
import br.com.soldanex.pessoas.PessoaFiscal;
import br.com.soldanex.pessoas.PessoaRelacionamento;
import br.com.soldanex.pessoas.UnidadeNegocio;
import br.com.soldanex.pessoas.UnidadeNegocioNotaFiscal;
import br.com.soldanex.produtos.ProdutoTributarioICMS;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaComercialVenda;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UnidadeNegocioImpl implements UnidadeNegocio {

    /**
     * Empty-string defaults last only until the constructor calls atualizarDadosEmitente, which
     * assigns each of these plus REGIAO.
     */
    private String CODIGO = "", NOME = "", APELIDO = "", NACIONALIDADE = "", TIPO_PESSOA = "",
        DOCUMENTO = "", DOCUMENTO2 = "", EMAIL= "", TELEFONE = "";
    /**
     * The constructor assigns every field here except REGIAO straight from the unit's getters, so
     * the "N" and "S" defaults are replaced by whatever the unit holds.
     */
    private String TRIBUTACAO_MODALIDADE = "", TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA = "", TRIBUTACAO_SIMPLES_GERAR_CREDITO = "N",
        TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE = "", TRIBUTACAO_ARTIGO_SC_MVA = "", TRIBUTACAO_NORMAL_PIS_ALIQUOTA = "",
        TRIBUTACAO_NORMAL_COFINS_ALIQUOTA = "", TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS = "S", INSCRICAO_MUNICIPAL = "",
        CNAE = "", REGIAO = "";
    private PessoaEndereco ENDERECO = new PessoaEnderecoImpl();
    private PessoaFiscal DADOS_FISCAIS = new PessoaFiscalImpl();
    /**
     * Never reassigned in this class, so getCOMERCIAL_VENDA always returns this fresh instance
     * rather than data from the unit.
     */
    private PessoaComercialVenda COMERCIAL_VENDA = new BNPessoaComercialVenda();
    /**
     * Null until the constructor wraps the unit's invoice settings.
     */
    private UnidadeNegocioNotaFiscal NOTA_FISCAL;
    private ArrayList<PessoaRelacionamento> RELACIONAMENTOS = new ArrayList<PessoaRelacionamento>();
    private List<ProdutoTributarioICMS> ICMS = new ArrayList<ProdutoTributarioICMS>();

    public UnidadeNegocioImpl(Context mActivity, BNPessoaUnidade unidade) {


        TRIBUTACAO_MODALIDADE = unidade.getTRIBUTACAO_MODALIDADE();
        TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA = unidade.getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA();
        TRIBUTACAO_SIMPLES_GERAR_CREDITO = unidade.getTRIBUTACAO_SIMPLES_GERAR_CREDITO();
        TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE = unidade.getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE();
        TRIBUTACAO_ARTIGO_SC_MVA = unidade.getTRIBUTACAO_ARTIGO_SC_MVA();
        TRIBUTACAO_NORMAL_PIS_ALIQUOTA  = unidade.getTRIBUTACAO_NORMAL_PIS_ALIQUOTA();
        TRIBUTACAO_NORMAL_COFINS_ALIQUOTA = unidade.getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA();
        TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS = unidade.getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS();
        INSCRICAO_MUNICIPAL = unidade.getINSCRICAO_MUNICIPAL();
        CNAE = unidade.getCNAE();

        BNPessoa emitente = unidade.getPESSOA();
        // Broker case: with BROKER "S" and EMISSOR "123", the issuer is looked up by "123". With
        // BROKER "N", or an empty EMISSOR, the unit's own person is kept.
        if(unidade.getBROKER().equals("S") && !StringUtils.isEmpty(unidade.getPESSOAS_UNIDADE_NF().getEMISSOR())) {
            DatabaseHelper helper = DatabaseHelper.getInstance(mActivity);
            BNPessoa _emitente = helper.getPessoa(unidade.getPESSOAS_UNIDADE_NF().getEMISSOR());
            // If the lookup finds no person, emitente stays the unit's own person.
            if(_emitente != null) {
                emitente = helper.getDadosPessoa(_emitente);
                // Only the code is taken back from the unit's own person, so getCODIGO identifies
                // the unit while name, documents, address and fiscal data come from the issuer.
                emitente.setCODIGO(unidade.getPESSOA().getCODIGO());
            }
        }
        // Must run after the issuer choice above so the identity fields reflect the chosen party.
        atualizarDadosEmitente(emitente);

        NOTA_FISCAL = new UnidadeNegocioNotaFiscalImpl(unidade.getPESSOAS_UNIDADE_NF());

        ICMS.clear();
        ICMS.addAll(unidade.getPESSOAS_UNIDADE_TRIBUTACAO_ICMS());


        // Relationships always come from the unit's own person, even when a broker issuer supplied
        // the identity fields.
        RELACIONAMENTOS.addAll(unidade.getPESSOA().getRELACIONAMENTOS());

    }

    /**
     * Copies the party's identity into this object. E-mail and phone are read from nested objects,
     * with the phone already formatted. Address and fiscal data are wrapped in new Impl objects,
     * replacing the previous ones.
     */
    public void atualizarDadosEmitente(BNPessoa pessoa) {
        CODIGO = pessoa.getCODIGO();
        NOME = pessoa.getNOME();
        APELIDO = pessoa.getAPELIDO();
        NACIONALIDADE = pessoa.getNACIONALIDADE();
        TIPO_PESSOA = pessoa.getTIPO_PESSOA();
        DOCUMENTO = pessoa.getDOCUMENTO();
        DOCUMENTO2 = pessoa.getDOCUMENTO2();
        REGIAO = pessoa.getREGIAO();
        EMAIL = pessoa.getEMAIL().getEMAIL();
        TELEFONE = pessoa.getTELEFONE().getTelefoneFormatado();
        ENDERECO = new PessoaEnderecoImpl(pessoa.getENDERECO());
        DADOS_FISCAIS = new PessoaFiscalImpl(pessoa.getDADOS_FISCAIS());
    }

    @Override
    public String getTRIBUTACAO_MODALIDADE() {
        return this.TRIBUTACAO_MODALIDADE;
    }

    @Override
    public String getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA() {
        return this.TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA;
    }

    @Override
    public String getTRIBUTACAO_SIMPLES_GERAR_CREDITO() {
        return this.TRIBUTACAO_SIMPLES_GERAR_CREDITO;
    }

    @Override
    public String getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE() {
        return this.TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE;
    }

    @Override
    public String getTRIBUTACAO_ARTIGO_SC_MVA() {
        return this.TRIBUTACAO_ARTIGO_SC_MVA;
    }

    @Override
    public String getTRIBUTACAO_NORMAL_PIS_ALIQUOTA() {
        return this.TRIBUTACAO_NORMAL_PIS_ALIQUOTA;
    }

    @Override
    public String getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA() {
        return this.TRIBUTACAO_NORMAL_COFINS_ALIQUOTA;
    }

    @Override
    public String getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS() {
        return this.TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS;
    }

    @Override
    public String getINSCRICAO_MUNICIPAL() {
        return this.INSCRICAO_MUNICIPAL;
    }

    @Override
    public String getCNAE() {
        return this.CNAE;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it affect this object.
     */
    @Override
    public List<? extends ProdutoTributarioICMS> getICMS() {
        return this.ICMS;
    }

    @Override
    public UnidadeNegocioNotaFiscal getNOTA_FISCAL() {
        return this.NOTA_FISCAL;
    }

    @Override
    public String getNOME() {
        return this.NOME;
    }

    @Override
    public String getAPELIDO() {
        return this.APELIDO;
    }

    @Override
    public String getNACIONALIDADE() {
        return this.NACIONALIDADE;
    }

    @Override
    public String getTIPO_PESSOA() {
        return this.TIPO_PESSOA;
    }

    @Override
    public String getDOCUMENTO() {
        return this.DOCUMENTO;
    }

    @Override
    public String getDOCUMENTO2() {
        return this.DOCUMENTO2;
    }

    @Override
    public String getEMAIL() {
        return this.EMAIL;
    }

    @Override
    public String getTELEFONE() {
        return this.TELEFONE;
    }

    @Override
    public PessoaEndereco getENDERECO() {
        return this.ENDERECO;
    }

    @Override
    public String getREGIAO() {
        return this.REGIAO;
    }

    @Override
    public PessoaFiscal getDADOS_FISCAIS() {
        return this.DADOS_FISCAIS;
    }

    @Override
    public PessoaComercialVenda getCOMERCIAL_VENDA() {
        return this.COMERCIAL_VENDA;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    @Override
    public ArrayList<? extends PessoaRelacionamento> getRELACIONAMENTOS() {
        return this.RELACIONAMENTOS;
    }

    @Override
    public String getCODIGO() {
        return CODIGO;
    }
}
