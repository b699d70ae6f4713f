/*
 * Models a person with names, documents, nested fiscal and sales data, and lists of emails,
 * phones, addresses, contacts, permits and relationships. getEMAIL, getTELEFONE and getENDERECO
 * each pick one entry from a list: the first whose PRINCIPAL is "S", else the last entry, else a
 * fresh empty object, so callers never get null. getPAIS builds on getENDERECO and the app-wide
 * Configuracoes to fill in a missing country, and it stores the result in the PAIS field. Lists
 * and nested objects are created eagerly and returned by reference, so changes made through the
 * getters alter this record.
 */
package com.soldanex.orders.shared;

import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.pessoas.BNPessoaAlvara;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class BNPessoa extends BNBase {

    public final static int TIPO_CLIENTE = 3;
    public final static int TIPO_FABRICANTE = 5;
    public final static int TIPO_TRANSPORTADORA = 6;

    private String NOME = "";
    private String APELIDO = "";
    /**
     * NACIONALIDADE starts as "B" and TIPO_CADASTRO as "P"; every other string field starts empty.
     */
    private String NACIONALIDADE = "B";
    private String TIPO_PESSOA = "";
    private String DOCUMENTO = "";
    private String DOCUMENTO2 = "";
    private String TIPO_CADASTRO = "P";
    private String SITUACAO = "";
    private String DATA_CADASTRO = "";
    private String MEDIA_ATRASO = "";
    private String OBSERVACAO = "";
    private String IMAGEM = "";
    private String REGIAO = "";
    /**
     * Empty until it is set or derived; getPAIS fills it on the first read that finds it empty.
     */
    private String PAIS = "";

    /**
     * Each list is non-null at construction. getEMAIL, getTELEFONE and getENDERECO call isEmpty on
     * their lists, so those setters must not be given null.
     */
    private ArrayList<BNPessoaEmail> EMAILS = new ArrayList<>();
    private ArrayList<BNPessoaTelefone> TELEFONES = new ArrayList<>();
    private ArrayList<BNPessoaEndereco> ENDERECOS = new ArrayList<>();
    private ArrayList<BNPessoaContato> CONTATOS = new ArrayList<>();
    private ArrayList<BNPessoaAlvara> ALVARAS = new ArrayList<>();
    private ArrayList<BNPessoaRelacionamento> RELACIONAMENTOS = new ArrayList<>();

    private BNPessoaFiscal DADOS_FISCAIS = new BNPessoaFiscal();
    private BNPessoaComercialVenda COMERCIAL_VENDA = new BNPessoaComercialVenda();

        public String getNOME() {
            return NOME;
        }

        public void setNOME(String valor) {
            this.NOME = valor;
        }

        /**
         * Returns APELIDO when it is non-null and non-empty, otherwise NOME. A whitespace-only
         * APELIDO is returned as it is, unlike in formatarNomeApelido.
         */
        public String getNOME_EXIBICAO() {

            if((APELIDO == null) || (APELIDO.isEmpty())) {
                return NOME;
            }

            return APELIDO;

        }

        /**
         * Joins name and nickname with " - ": NOME "Ana" and APELIDO "Aninha" give "Ana - Aninha".
         * A null, empty or whitespace-only APELIDO yields NOME alone.
         */
        public String formatarNomeApelido(){

            if (StringUtils.isBlank(APELIDO)){
                return NOME;
            }

            return this.NOME + " - " + this.APELIDO;
        }

        public String getAPELIDO() {
            return APELIDO;
        }

        public void setAPELIDO(String valor) {
            this.APELIDO = valor;
        }

        public String getNACIONALIDADE() {
            return NACIONALIDADE;
        }

        public void setNACIONALIDADE(String valor) {
            this.NACIONALIDADE = valor;
        }

        public String getTIPO_PESSOA() {
            return TIPO_PESSOA;
        }

        public void setTIPO_PESSOA(String valor) {
            this.TIPO_PESSOA = valor;
        }

        public String getDOCUMENTO() {
            return DOCUMENTO;
        }

        public void setDOCUMENTO(String valor) {
            this.DOCUMENTO = valor;
        }

        public String getDOCUMENTO2() {
            return DOCUMENTO2;
        }

        public void setDOCUMENTO2(String valor) {
            this.DOCUMENTO2 = valor;
        }

        public String getSITUACAO() {
            return SITUACAO;
        }

        public void setSITUACAO(String valor) {
            this.SITUACAO = valor;
        }

        public String getDATA_CADASTRO() {
            return DATA_CADASTRO;
        }

        public void setDATA_CADASTRO(String valor) {
            this.DATA_CADASTRO = valor;
        }

        public String getMEDIA_ATRASO() {
            return MEDIA_ATRASO;
        }

        public void setMEDIA_ATRASO(String valor) {
            this.MEDIA_ATRASO = valor;
        }

        public ArrayList<BNPessoaEmail> getEMAILS() {
            return EMAILS;
        }

        public void setEMAILS(ArrayList<BNPessoaEmail> valor) {
            this.EMAILS = valor;
        }

        /**
         * Scans in list order, keeping the current entry and stopping at the first with PRINCIPAL
         * "S". With no primary entry the last email is returned, and with an empty list a new
         * BNPessoaEmail with default fields. Every entry's PRINCIPAL must be non-null, since
         * equals is called on it.
         */
        public BNPessoaEmail getEMAIL() {

            BNPessoaEmail email = new BNPessoaEmail();
            if (!this.EMAILS.isEmpty()){
                for (BNPessoaEmail bnPessoaEmail : EMAILS){
                    email = bnPessoaEmail;
                    if (email.getPRINCIPAL().equals("S")){
                        break;
                    }
                }
            }

            return email;
        }

        public ArrayList<BNPessoaTelefone> getTELEFONES() {
            return TELEFONES;
        }

        public void setTELEFONES(ArrayList<BNPessoaTelefone> valor) {
            this.TELEFONES = valor;
        }

        /**
         * Uses the same selection as getEMAIL: the first phone marked "S", otherwise the last
         * phone, otherwise a new empty BNPessoaTelefone.
         */
        public BNPessoaTelefone getTELEFONE() {

            BNPessoaTelefone telefone = new BNPessoaTelefone();
            if (!this.TELEFONES.isEmpty()){
                for (BNPessoaTelefone bnPessoaTelefone : TELEFONES){
                    telefone = bnPessoaTelefone;
                    if (telefone.getPRINCIPAL().equals("S")){
                        break;
                    }
                }
            }

            return telefone;
        }

        public ArrayList<BNPessoaEndereco> getENDERECOS() {
            return ENDERECOS;
        }

        public void setENDERECOS(ArrayList<BNPessoaEndereco> valor) {
            this.ENDERECOS = valor;
        }

        public ArrayList<BNPessoaContato> getCONTATOS() {
            return CONTATOS;
        }

        public void setCONTATOS(ArrayList<BNPessoaContato> valor) {
            this.CONTATOS = valor;
        }

        public ArrayList<BNPessoaRelacionamento> getRELACIONAMENTOS() {
            return RELACIONAMENTOS;
        }

        public void setRELACIONAMENTOS(ArrayList<BNPessoaRelacionamento> valor) {
            this.RELACIONAMENTOS = valor;
        }

        public String getTIPO_CADASTRO() {
            return TIPO_CADASTRO;
        }

        public void setTIPO_CADASTRO(String valor) {
            this.TIPO_CADASTRO = valor;
        }

        public String getOBSERVACAO() {
            return OBSERVACAO;
        }

        public void setOBSERVACAO(String valor) {
            this.OBSERVACAO = valor;
        }

        public ArrayList<BNPessoaAlvara> getALVARAS() {
            return ALVARAS;
        }

        public void setALVARAS(ArrayList<BNPessoaAlvara> valor) {
        this.ALVARAS = valor;
    }

        public String getREGIAO() {
            return REGIAO;
        }

        public void setREGIAO(String valor) {
            this.REGIAO = valor;
        }

        public BNPessoaFiscal getDADOS_FISCAIS() {
            return DADOS_FISCAIS;
        }

        public void setDADOS_FISCAIS(BNPessoaFiscal valor) {
            this.DADOS_FISCAIS = valor;
        }

        public BNPessoaComercialVenda getCOMERCIAL_VENDA() {
            return COMERCIAL_VENDA;
        }

        public void setCOMERCIAL_VENDA(BNPessoaComercialVenda valor) {
            this.COMERCIAL_VENDA = valor;
        }

        /**
         * Derives the country code lazily. When PAIS is null or empty, it takes the code of the
         * primary address's country. When that address has no country or an empty code, it uses
         * the configured default from Configuracoes instead. The result is written back to PAIS,
         * so later calls skip the lookup until setPAIS empties it again.
         */
        public String getPAIS() {

            if ((this.PAIS == null) || (this.PAIS.isEmpty())) {

                // Obter pelo país do endereço principal
                BNPessoaEndereco bnPessoaEndereco = getENDERECO();
                // getENDERECO never returns null. The address contributes only when its country
                // object is present and its code is non-empty; a new BNPessoaEndereco starts with
                // an empty code.
                if ((bnPessoaEndereco != null) &&
                        (bnPessoaEndereco.getPAIS() != null) &&
                        (!bnPessoaEndereco.getPAIS().getCODIGO().isEmpty())) {
                    this.PAIS = bnPessoaEndereco.getPAIS().getCODIGO();
                } else {
                    this.PAIS = Configuracoes.instance.getPais();
                }
            }

            return this.PAIS;
        }

        /**
         * Returns the first address with PRINCIPAL "S", else the last address, else a new
         * BNPessoaEndereco. That new address has an empty country code, which sends getPAIS to the
         * configured default. Address PRINCIPAL defaults to "", so unmarked addresses never match.
         */
        public BNPessoaEndereco getENDERECO() {

            BNPessoaEndereco endereco = new BNPessoaEndereco();
            if (!this.ENDERECOS.isEmpty()){
                for (BNPessoaEndereco bnPessoaEndereco : ENDERECOS){
                    endereco = bnPessoaEndereco;
                    if (endereco.getPRINCIPAL().equals("S")){
                        break;
                    }
                }
            }

        return endereco;
    }

        public void setPAIS(String valor) {
            this.PAIS = valor;
        }

        public String getIMAGEM() {
            return IMAGEM;
        }

        public void setIMAGEM(String valor) {
            this.IMAGEM = valor;
        }


    }
