/*
 * Builds the fiscal inputs used by the tests: a PessoaTeste that answers as business unit, fiscal
 * profile and invoice-settings object at once, plus factories for products with per-state ICMS
 * rows and for CFOP lists. PessoaTeste keeps its values in public mutable fields that are read at
 * call time. So a test can change a field after construction, and every getter, the address ones
 * included, sees the new value. pessoaFisica and the factories return new objects on each call, so
 * tests share no mutable state through them.
 */
package br.com.soldanex;

import br.com.soldanex.pessoas.Cidade;
import br.com.soldanex.pessoas.Estado;
import br.com.soldanex.pessoas.Pais;
import br.com.soldanex.pessoas.PessoaComercialVenda;
import br.com.soldanex.pessoas.PessoaEndereco;
import br.com.soldanex.pessoas.PessoaFiscal;
import br.com.soldanex.pessoas.PessoaRelacionamento;
import br.com.soldanex.pessoas.UnidadeNegocio;
import br.com.soldanex.pessoas.UnidadeNegocioNotaFiscal;
import br.com.soldanex.produtos.ProdutoTributarioICMS;
import br.com.soldanex.tributacao.CFOP;

import com.soldanex.orders.shared.BNCidade;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNPais;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;
import com.soldanex.orders.shared.BNProdutoTributarioICMS;

import java.util.ArrayList;
import java.util.List;

/** Dados de entrada dos testes fiscais: pessoas/unidades com endereço, produtos e CFOPs */
public class DadosFiscaisTeste {

    /** pessoa (cliente) ou unidade de negócio com endereço e dados fiscais */
    public static class PessoaTeste implements UnidadeNegocio, PessoaFiscal, UnidadeNegocioNotaFiscal {
        /**
         * Defaults describe a legal entity ("J") with a 14-digit document and a state
         * registration; flags are "S"/"N" strings, and unset values such as the CSC and SAT
         * signature are empty strings.
         */
        public String codigo = "1", tipoPessoa = "J", documento = "11222333000181", ie = "110042490114", nome = "Mercado Exemplo Ltda", regiao = "",
                modalidade = "4", simplesAliquota = "", excessoSublimite = "N", consumidorFinal = "N", naoContribuinte = "N", stRegimeEspecial = "N",
                descontoPrazo = "N", freteIntegraBase = "N", signAC = "", cscCodigo = "", cscNumero = "";
        /**
         * estado is final and filled once by the constructor; the address reads it on every call.
         */
        public final BNEstado estado = new BNEstado();
        public final List<PessoaRelacionamento> relacionamentos = new ArrayList<>();
        public final List<ProdutoTributarioICMS> icms = new ArrayList<>();

        /**
         * The IBGE code doubles as the internal CODIGO, and the name is just the UF abbreviation:
         * new PessoaTeste("SP", "35") yields code 35, IBGE 35, abbreviation SP and name SP.
         */
        public PessoaTeste(String uf, String ibge) {
            estado.setCODIGO(ibge);
            estado.setSIGLA(uf);
            estado.setCODIGO_IBGE(ibge);
            estado.setNOME(uf);
        }

        public String getCODIGO() { return codigo; }
        public String getTIPO_PESSOA() { return tipoPessoa; }
        public String getDOCUMENTO() { return documento; }
        public String getDOCUMENTO2() { return ie; }
        public String getNOME() { return nome; }
        public String getAPELIDO() { return "Exemplo"; }
        public String getTELEFONE() { return "1133334444"; }
        public String getEMAIL() { return "fiscal@exemplo.com.br"; }
        public String getNACIONALIDADE() { return "B"; }
        public String getREGIAO() { return regiao; }
        public List<? extends PessoaRelacionamento> getRELACIONAMENTOS() { return relacionamentos; }
        public PessoaEndereco getENDERECO() { return endereco; }
        public PessoaComercialVenda getCOMERCIAL_VENDA() { return null; }
        /**
         * getDADOS_FISCAIS and getNOTA_FISCAL return this, so one object satisfies all three
         * interfaces and a field change shows through every view.
         */
        public PessoaFiscal getDADOS_FISCAIS() { return this; }
        /**
         * modalidade also backs getREGIME_TRIBUTARIO, so both report the same value.
         */
        public String getTRIBUTACAO_MODALIDADE() { return modalidade; }
        public String getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA() { return simplesAliquota; }
        public String getTRIBUTACAO_ARTIGO_SC_MVA() { return ""; }
        public String getTRIBUTACAO_NORMAL_PIS_ALIQUOTA() { return "1.65"; }
        public String getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA() { return "7.60"; }
        public String getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS() { return "N"; }
        public String getTRIBUTACAO_SIMPLES_GERAR_CREDITO() { return "N"; }
        public String getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE() { return excessoSublimite; }
        public String getCNAE() { return "4639701"; }
        public String getINSCRICAO_MUNICIPAL() { return ""; }
        public List<? extends ProdutoTributarioICMS> getICMS() { return icms; }
        public UnidadeNegocioNotaFiscal getNOTA_FISCAL() { return this; }
        /**
         * Although declared after the getter that returns it, this field is still initialized
         * during construction, so getENDERECO does not return null. It reads codigo and estado
         * from the enclosing object lazily.
         */
        public final PessoaEndereco endereco = new PessoaEndereco() {
            // The address code follows codigo, so a pessoaFisica address has code E2.
            public String getCODIGO() { return "E" + codigo; }
            public String getENDERECO() { return "Rua das Flores"; }
            // A new BNPais is built on every call, so changes made to a returned country are not
            // kept.
            public Pais getPAIS() { BNPais pais = new BNPais(); pais.setCODIGO("1"); pais.setCODIGO_BACEN("1058"); pais.setNOME("Brasil"); return pais; }
            public Estado getESTADO() { return estado; }
            // The city code is the state code plus 00001, for both CODIGO and CODIGO_IBGE; state
            // 35 gives 3500001.
            public Cidade getCIDADE() { BNCidade cidade = new BNCidade(); cidade.setCODIGO(estado.getCODIGO() + "00001"); cidade.setCODIGO_IBGE(estado.getCODIGO_IBGE() + "00001"); cidade.setNOME("Capital"); return cidade; }
            public String getBAIRRO() { return "Centro"; }
            public String getNUMERO() { return "100"; }
            public String getCOMPLEMENTO() { return ""; }
            public String getCEP() { return "01001000"; }
        };
        // dados fiscais
        public String getREGIME_TRIBUTARIO() { return modalidade; }
        public String getCONSUMIDOR_FINAL() { return consumidorFinal; }
        public String getICMS_NAO_CONTRIBUINTE() { return naoContribuinte; }
        public String getICMS_GERAR_CREDITO() { return "S"; }
        public String getICMS_GERAR_CREDITO_PRESUMIDO() { return "N"; }
        public String getICMS_ST_REGIME_ESPECIAL() { return stRegimeEspecial; }
        // nota fiscal da unidade
        public String getEMISSOR() { return "1"; }
        public String getIMPOSTO_DESCONTO_PRAZO() { return descontoPrazo; }
        public String getFRETE_INTEGRA_BASE_ICMS() { return freteIntegraBase; }
        public String getCONSIDERAR_ICMS_BASE_PIS_COFINS() { return "S"; }
        public String getNFCE_CSC_CODIGO() { return cscCodigo; }
        public String getNFCE_CSC_NUMERO() { return cscNumero; }
        public String getSAT_SIGN_AC() { return signAC; }
    }

    /**
     * Switches the defaults to an individual ("F") with an 11-digit document and no state
     * registration; every other default, the consumer and contributor flags included, stays as in
     * PessoaTeste.
     */
    public static PessoaTeste pessoaFisica(String uf, String ibge) {
        PessoaTeste pessoa = new PessoaTeste(uf, ibge);
        pessoa.codigo = "2";
        pessoa.tipoPessoa = "F";
        pessoa.documento = "52998224725";
        pessoa.ie = "";
        pessoa.nome = "Maria da Silva";
        return pessoa;
    }

    /** ICMS do produto para um estado (CST, alíquota da operação e alíquota interna do destino) */
    public static BNProdutoTributarioICMS icms(String estado, String cst, String aliquotaOrigem, String aliquotaDestino) {
        BNProdutoTributarioICMS icms = new BNProdutoTributarioICMS();
        icms.setESTADO(estado);
        icms.setCST(cst);
        icms.setALIQUOTA_ORIGEM(aliquotaOrigem);
        icms.setALIQUOTA_DESTINO(aliquotaDestino);
        // MVA adjustment is always off for rows built here.
        icms.setMVA_AJUSTAR("N");
        return icms;
    }

    /**
     * Each product gets exactly one price entry, and one ICMS row per vararg in the order given;
     * with no rows its ICMS list gains nothing. Origin "0", the NCM and the unit UN are the same
     * for every product.
     */
    public static BNProduto produto(String codigo, String precoVenda, BNProdutoTributarioICMS... icms) {
        BNProduto produto = new BNProduto();
        produto.setCODIGO(codigo);
        produto.setNOME("Produto " + codigo);
        produto.setORIGEM("0");
        produto.setNCM("22021000");
        produto.setUNIDADE_MEDIDA_VENDA("1");
        produto.setUNIDADE_MEDIDA_VENDA_SIGLA("UN");
        produto.setFABRICACAO_PROPRIA("N");
        BNProdutoPreco preco = new BNProdutoPreco();
        preco.setPRECO_VENDA(precoVenda);
        produto.getPRECOS().add(preco);
        for (BNProdutoTributarioICMS item : icms) {
            produto.getICMS().add(item);
        }
        return produto;
    }

    public static CFOP cfop(String codigo, String operacaoFiscal, String icmsST) {
        CFOP cfop = new CFOP();
        cfop.setCODIGO(codigo);
        cfop.setDESCRICAO("CFOP " + codigo);
        cfop.setOPERACAO_FISCAL(operacaoFiscal);
        cfop.setICMS_ST(icmsST);
        return cfop;
    }

    /** CFOPs de venda (com e sem ST), bonificação, venda de ST retido e nota de cupom fiscal */
    public static List<CFOP> cfopsPadrao() {
        List<CFOP> cfops = new ArrayList<>();
        // The same five entries are added for prefix 5 and then 6, giving ten CFOPs in the order
        // 5102, 5403, 5910, 5405, 5929, 6102 and so on.
        for (String prefixo : new String[]{"5", "6"}) {
            cfops.add(cfop(prefixo + "102", "1", "N"));
            // Only the x403 entries have ICMS_ST set to "S".
            cfops.add(cfop(prefixo + "403", "1", "S"));
            cfops.add(cfop(prefixo + "910", "2", "N"));
            // x405 keeps ICMS_ST at "N" but is flagged as ST retained earlier.
            CFOP retido = cfop(prefixo + "405", "1", "N");
            retido.setICMS_ST_RETIDO_ANTERIORMENTE("S");
            cfops.add(retido);
            // x929 has an empty fiscal operation, unlike the sale entries ("1") and x910 ("2").
            cfops.add(cfop(prefixo + "929", "", "N"));
        }
        return cfops;
    }
}
