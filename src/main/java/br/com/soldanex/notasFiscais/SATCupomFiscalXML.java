/*
 * Builds the XML of a SAT fiscal coupon (CFe) from a NotaFiscal. gerarXML stores the note,
 * validates it, builds the document and then calls salvarDadosNFe, so a validation exception skips
 * both building and saving. montarXML resets the inherited xml field and calls the section
 * builders in document order, each appending to it: identification, issuer, recipient, optional
 * delivery address, items, an empty total, payments and additional information.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.exceptions.CupomFiscalSemSignACException;
import br.com.soldanex.exceptions.NotaFiscalSemAmbienteEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemDataEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemModeloDANFEException;
import br.com.soldanex.exceptions.NotaFiscalSemVersaoSistemaException;
import br.com.soldanex.exceptions.NotaFiscalValidarException;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.StringsUtils;

public class SATCupomFiscalXML extends DocumentoFiscalXML {

    /* Monta o código numérico do cupom a partir de dígitos da data de emissão. */
    @Override
    public String getCodigoNumerico() throws NotaFiscalSemDataEmissaoException {

        // The substrings below need at least 16 characters; a shorter non-empty value throws
        // StringIndexOutOfBoundsException.
        if (notaFiscal.getDATA_EMISSAO().isEmpty())
            throw new NotaFiscalSemDataEmissaoException();

        // For the yyyy-MM-dd HH:mm:ss layout that the cancellation class parses, indexes 14, 9,
        // 11, 8, 15 and 12 are the minute tens, day units, hour tens, day tens, minute units and
        // hour units, so day d1d2 at h1h2:m1m2 yields m1 d2 h1 d1 m2 h2.
        String cE = notaFiscal.getDATA_EMISSAO().substring(14, 15);
        cE += notaFiscal.getDATA_EMISSAO().substring(9, 10);
        cE += notaFiscal.getDATA_EMISSAO().substring(11, 12);
        cE += notaFiscal.getDATA_EMISSAO().substring(8, 9);
        cE += notaFiscal.getDATA_EMISSAO().substring(15, 16);
        cE += notaFiscal.getDATA_EMISSAO().substring(12, 13);

        return cE;
    }

    public String gerarXML(NotaFiscal notaFiscal) throws NotaFiscalValidarException {
        this.notaFiscal = notaFiscal;
        validarDados();
        montarXML();
        salvarDadosNFe();

        return xml;
    }

    protected void validarDados() throws NotaFiscalValidarException {
        // Shared note checks run first, so their exceptions come before the SAT checks below,
        // which go in order: emission date, DANFE model, signAC, environment, system version.
        NotaFiscalGeracao.validarDados(notaFiscal);

        if (notaFiscal.getDATA_EMISSAO().isEmpty())
            throw new NotaFiscalSemDataEmissaoException();
        if (modeloDANFE.isEmpty())
            throw new NotaFiscalSemModeloDANFEException();
        if (notaFiscal.getUNIDADE_SAT_SIGN_AC().isEmpty())
            throw new CupomFiscalSemSignACException();
        if (ambienteEmissao.isEmpty())
            throw new NotaFiscalSemAmbienteEmissaoException();
        if (versaoSistema.isEmpty())
            throw new NotaFiscalSemVersaoSistemaException();
    }

    @Override
    protected void montarXML() throws NotaFiscalSemDataEmissaoException {
        xml = "<CFe>";
        xml += "<infCFe versaoDadosEnt=\"0.07\">";
        montarIdentificacao();
        montarEmitente();
        montarDestinatario();

        // The entrega block is written only when the recipient address is non-empty.
        if (!notaFiscal.getDESTINATARIO_ENDERECO().isEmpty())
            montarDestinatarioEndereco();

        montarItens();
        // total is written as an empty element; no totals are computed here.
        xml += "<total/>";
        montarCobranca();
        montarInformacoesAdicionais();
        xml += "</infCFe>";
        xml += "</CFe>";
    }

    @Override
    protected void montarIdentificacao() throws NotaFiscalSemDataEmissaoException {

        xml += "<ide>";
        xml += "<CNPJ>" + "00000000000000" + "</CNPJ>";
        xml += "<signAC>" + notaFiscal.getUNIDADE_SAT_SIGN_AC() + "</signAC>";
        xml += "<numeroCaixa>" + "001" + "</numeroCaixa>";
        xml += "</ide>";
    }

    @Override
    protected void montarEmitente(){
        xml += "<emit>";
        xml += "<CNPJ>" + StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_CNPJ()) + "</CNPJ>";
        xml += "<IE>" + tratarInscricaoEstadual(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL()) + "</IE>";

        String inscMunicipal = StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_INSCRICAO_MUNICIPAL());

        // IM is left out when the municipal registration has no digits at all.
        if (!inscMunicipal.isEmpty())
            xml += "<IM>" + inscMunicipal + "</IM>";

        xml += "<indRatISSQN>N</indRatISSQN>";
        xml += "</emit>";
    }

    @Override
    protected void montarDestinatario(){
        xml += "<dest>";

        // A recipient in state EX is foreign: a present document goes as-is into idEstrangeiro;
        // any other state strips it to digits.
        if (notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("EX")) {
            if (!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_DOCUMENTO()))
                xml += "<idEstrangeiro>" + notaFiscal.getDESTINATARIO_DOCUMENTO() + "</idEstrangeiro>";
        }    else {
            String docDestinatario = StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_DOCUMENTO());

            if (!docDestinatario.isEmpty()) {
                // More than 11 digits means CNPJ, otherwise CPF, so a formatted 14-digit number
                // becomes CNPJ and an 11-digit one CPF; an empty result writes neither.
                if (docDestinatario.length() > 11)
                    xml += "<CNPJ>" + docDestinatario + "</CNPJ>";
                else
                    xml += "<CPF>" + docDestinatario + "</CPF>";
            }
        }

        if (!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_NOME()))
            xml += "<xNome>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_NOME(), 60) + "</xNome>";

        xml += "</dest>";
    }

    @Override
    protected void montarDestinatarioEndereco() {
        xml += "<entrega>";

        String logradouro = notaFiscal.getDESTINATARIO_ENDERECO_LOGRADOURO();

        // Street names shorter than two characters get an "R-" prefix, so "A" becomes "R-A" and an
        // empty one "R-".
        if (logradouro.length()<2)
            logradouro = "R-" + logradouro;

        xml += "<xLgr>" + codificarCaracteresEspeciais(logradouro, 60) + "</xLgr>";
        xml += "<nro>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_NUMERO(), 60) + "</nro>";

        String complemento = codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_COMPLEMENTO(), 60);

        // The complement is tested after encoding, so it is left out when the encoded text is
        // empty.
        if (!complemento.isEmpty())
            xml += "<xCpl>" + complemento + "</xCpl>";

        xml += "<xBairro>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_BAIRRO(), 60) + "</xBairro>";
        xml += "<xMun>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_NOME(), 60) + "</xMun>";
        xml += "<UF>" + notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA() + "</UF>";

        xml += "</entrega>";
    }

    @Override
    protected void montarCobranca() {

        // Without payments no pgto element is written at all.
        if (notaFiscal.getPAGAMENTOS().isEmpty())
            return;

        xml += "<pgto>";

        for (NotaFiscalPagamento pagamento : notaFiscal.getPAGAMENTOS()){
            // Each installment yields its own MP that repeats its payment's type code: three
            // installments give three MP entries with the same cMP, and a payment with none adds
            // nothing.
            for (NotaFiscalPagamentoParcela parcela : pagamento.getPARCELAS()) {
                xml += "<MP>";
                xml += "<cMP>" + getCodigoPagamentoTipo(pagamento) + "</cMP>";
                // The installment's text value is wrapped in BigDecimalEx before converterValor
                // formats it.
                xml += "<vMP>" + converterValor(new BigDecimalEx(parcela.getVALOR())) + "</vMP>";
                xml += "</MP>";
            }
        }
        xml += "</pgto>";
    }

    @Override
    protected void montarItemProduto(NotaFiscalItem item){

        String codigoBarras = StringsUtils.removerNaoNumericos(item.getPRODUTO_CODIGO_BARRAS());

        xml += "<prod>";
        xml += "<cProd>" + codificarCaracteresEspeciais(item.getPRODUTO_CODIGO(), 60) + "</cProd>";

        if (!codigoBarras.isEmpty())
            xml += "<cEAN>" + codigoBarras + "</cEAN>";

        xml += "<xProd>" + codificarCaracteresEspeciais(item.getPRODUTO_NOME(), 120) + "</xProd>";
        xml += "<NCM>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_NCM()) + "</NCM>";

        // String.matches needs a whole-string match, so only these exact codes qualify; "100" or
        // "0" do not, and any other code never emits CEST.
        if (item.getICMS().getCST_CSOSN().matches("10|30|60|70|90|201|202|203|500|900")){
            if (!item.getPRODUTO_CEST().isEmpty())
                xml += "<CEST>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_CEST()) + "</CEST>";
        }

        xml += "<CFOP>" + item.getCFOP() + "</CFOP>";
        xml += "<uCom>" + codificarCaracteresEspeciais(item.getPRODUTO_UNIDADE_MEDIDA(), 6) + "</uCom>";
        xml += "<qCom>" + converterValor(item.getQUANTIDADE(), 4) + "</qCom>";
        xml += "<vUnCom>" + converterValor(item.getVALOR_UNITARIO()) + "</vUnCom>";
        xml += "<indRegra>A</indRegra>";

        montarItemCampoOpcionalValor("vFrete", item.getFRETE());
        montarItemCampoOpcionalValor("vDesc", item.getDESCONTO_TOTAL());
        montarItemCampoOpcionalValor("vOutro", item.getACRESCIMO_TOTAL());

        xml += "</prod>";
    }
}
