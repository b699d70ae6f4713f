/*
 * Turns a stored fiscal invoice into the printer's NotaFiscal record, reading most fields from the
 * invoice object and the rest from its embedded XML through PrinterUtils.getTagValue. converter
 * returns null for a missing invoice or a blank series; otherwise it fills registro and ends with
 * the QR code step. That step picks the DANFCe or SAT-CFe layout by the DANFE model and leaves the
 * QR fields untouched for any other model.
 */
package com.soldanex.orders.printer.beanConverters;

import br.com.rentetix.notasfiscais.modelos.FormatosDanfe;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.printer.lib.atendimentos.shared.NotaFiscal;
import com.amazonaws.util.StringUtils;

public class NotaFiscalConverter {
    
    private final NotaFiscal registro;
    
    private final BNNotaFiscal notaFiscal;
    
    public NotaFiscalConverter(BNNotaFiscal notaFiscal) {
        this.registro = new NotaFiscal();
        this.notaFiscal = notaFiscal;
    }

    public NotaFiscal converter() {
        if (notaFiscal == null || StringUtils.isBlank(notaFiscal.getSERIE())) {
            return null;
        }
        
        registro.numero = notaFiscal.getNUMERO();
        registro.serie = notaFiscal.getSERIE();
        registro.chaveAcesso = notaFiscal.getNFE().getCHAVE_ACESSO();
        
        registro.dataHoraEmissao = Utils.dateTimeFromRest(notaFiscal.getDATA_EMISSAO());
        if (!StringUtils.isBlank(registro.dataHoraEmissao)) {
            // Keeps only the first 16 characters of the formatted date-time, so the formatted text
            // must be at least that long.
            registro.dataHoraEmissao = registro.dataHoraEmissao.substring(0, 16);
        }
        
        registro.dataHoraAutorizacao = Utils.dateTimeFromRest(notaFiscal.getNFE().getPROTOCOLO_DATA());
        registro.protocoloAutorizacao = notaFiscal.getNFE().getPROTOCOLO();
        
        registro.naturezaDaOperacao = notaFiscal.getNATUREZA_OPERACAO();
        registro.dataHoraSaida = Utils.dateTimeFromRest(notaFiscal.getTRANSPORTE_DATA_SAIDA());
        if (!StringUtils.isBlank(registro.dataHoraSaida)) {
            registro.dataHoraSaida = registro.dataHoraSaida.substring(0, 16);
        }
        
        // sem protocolo de autorização e com tipo de emissão "5" na chave de acesso
        registro.contingencia = !notaFiscal.getNFE().getXML().contains("protNFe") 
                            && notaFiscal.getNFE().getCHAVE_ACESSO().startsWith("5", 34);
        
        // The test-environment flag is true only when the XML's tpAmb tag holds exactly "2".
        registro.homologacao = PrinterUtils.getTagValue(notaFiscal.getNFE().getXML(), "tpAmb").equals("2");
        
        // Each occurrence of the label gets a ";" inserted right after it.
        registro.informacoesComplementares = PrinterUtils.getTagValue(notaFiscal.getNFE().getXML(), "infCpl")
                .replace("Nota(s) referenciada(s): ", "Nota(s) referenciada(s): ;");
        
        preencherQRCode();
        
        return registro;
    }

    private void preencherQRCode() {
        if (FormatosDanfe.NFCE.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE())) {
            preencherQRCodeDANFCe();
        } else if (FormatosDanfe.SAT_CFE.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE())) {
            preencherQRCodeSAT_CFe();
        }
    }
    
    private void preencherQRCodeDANFCe() {
        String qrCodeAux = PrinterUtils.getTagValue(notaFiscal.getNFE().getXML(), "qrCode");
        // CDATA markers are stripped. The consultation URL is the text before the first "?", so
        // "host/consulta?p=1" gives "host/consulta". It is empty when there is no "?" or when "?"
        // is the first character.
        qrCodeAux = qrCodeAux.replace("<![CDATA[", "").replace("]]>", "");
        registro.urlConsulta = qrCodeAux.indexOf("?") > 0 ? qrCodeAux.substring(0, qrCodeAux.indexOf("?")) : "";
        registro.urlQrCode = qrCodeAux;
    }
    
    /**
     * Builds the QR text as five pipe-separated fields: access key, dEmi and hEmi joined, vCFe,
     * consumer document and the signature.
     */
    private void preencherQRCodeSAT_CFe() {
        String xml = notaFiscal.getNFE().getXML();
        
        String dest = PrinterUtils.getTagValue(xml, "dest");
        // The consumer document is the CNPJ inside dest, with the CPF used when the CNPJ is empty.
        String docConsumidor = PrinterUtils.getTagValue(dest, "CNPJ");
        if (docConsumidor.isEmpty()) {
            docConsumidor = PrinterUtils.getTagValue(dest, "CPF");
        }
        String chaveAcesso = notaFiscal.getNFE().getCHAVE_ACESSO();
        String dataHoraEmissao = PrinterUtils.getTagValue(xml, "dEmi") + PrinterUtils.getTagValue(xml, "hEmi");
        String valorVenda = PrinterUtils.getTagValue(xml, "vCFe");
        String assinaturaQRCODE = PrinterUtils.getTagValue(xml, "assinaturaQRCODE");
        
        String qrCode = chaveAcesso + "|";
        qrCode += dataHoraEmissao + "|";
        qrCode += valorVenda + "|";
        qrCode += docConsumidor + "|";
        qrCode += assinaturaQRCODE;
        
        registro.urlQrCode = qrCode;
    }
    
}
