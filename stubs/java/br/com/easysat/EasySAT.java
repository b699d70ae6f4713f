// Stands in for the SAT device library (br.com.easysat.EasySAT, the USB SAT-CF-e equipment of São Paulo).
// It keeps the device's state (activation code, serial number, CF-e counter, last sale) and answers in the
// SAT reply format "session|code|...|Base64 CF-e|yyyyMMddHHmmss|CFe+key|...": a sale becomes a CF-e built
// from the sale XML (series, number, date, access key, total); cancelarUltimaVenda cancels only the last sale.
// The USB device is recognised by VENDOR_ID (Robolectric's UsbManager shadow provides device and permission).
package br.com.easysat;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasySAT {
    public static final int VENDOR_ID = 0x0525;

    /** state of the (single) SAT equipment */
    private static String codigoAtivacaoSAT = "";
    private static String numeroSerieSAT = "900000001";
    private static int ultimoNumeroCFe = 0;
    private static String ultimaChave = "";
    private static String ultimoXML = "";

    private final UsbManager usbManager;
    private UsbDevice device;

    public EasySAT(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /** activation done once by the taxpayer (AtivarSAT): the code every later command must carry */
    public static void ativarSAT(String codigoAtivacao, String numeroSerie) {
        codigoAtivacaoSAT = codigoAtivacao;
        numeroSerieSAT = numeroSerie;
        ultimoNumeroCFe = 0;
        ultimaChave = "";
        ultimoXML = "";
    }

    public static boolean isEasySATDevice(UsbDevice device) {
        return device != null && device.getVendorId() == VENDOR_ID;
    }

    public void setDevice(UsbDevice device) {
        this.device = device;
    }

    public synchronized String enviarDadosVenda(long numeroSessao, String codigoAtivacao, String xmlDadosVenda) throws SATNotConnectedException, SATCommunicationException {
        verificarConexao();
        if (!codigoAtivacaoSAT.equals(codigoAtivacao))
            return numeroSessao + "|06001|0000|Código de ativação inválido||Código de ativação não confere com o do SAT";
        // Any XML containing these two substrings is accepted here, while a real SAT checks the
        // sale file against the CF-e layout and answers 06010 for any content error.
        if (xmlDadosVenda == null || !xmlDadosVenda.contains("<infCFe") || !xmlDadosVenda.contains("<det"))
            return numeroSessao + "|06010|1999|Erro de validação do conteúdo||Arquivo de venda inválido";

        Date agora = new Date();
        String cnpj = tag(xmlDadosVenda.substring(xmlDadosVenda.indexOf("<emit>")), "CNPJ");
        // each item gets vProd (qCom x vUnCom) and vItem (vProd - vDesc + vOutro); ICMSTot sums them and the taxes
        // (ICMS: vItem x pICMS %; PIS/COFINS: vBC x pPIS/pCOFINS, rates given as fractions)
        BigDecimal total = BigDecimal.ZERO, vProd = BigDecimal.ZERO, vDesc = BigDecimal.ZERO, vOutro = BigDecimal.ZERO, vICMS = BigDecimal.ZERO;
        String[][] contribuicoes = {{"PIS", "pPIS"}, {"COFINS", "pCOFINS"}, {"PISST", "pPIS"}, {"COFINSST", "pCOFINS"}};
        BigDecimal[] vContribuicoes = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        StringBuffer corpo = new StringBuffer();
        Matcher det = Pattern.compile("<det .*?</det>").matcher(xmlDadosVenda.substring(xmlDadosVenda.indexOf("</ide>") + 6, xmlDadosVenda.indexOf("</infCFe>")));
        while (det.find()) {
            String p = tag(det.group(), "prod");
            BigDecimal produto = valor(p, "qCom").multiply(valor(p, "vUnCom")).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal item = produto.add(valor(p, "vFrete")).add(valor(p, "vOutro")).subtract(valor(p, "vDesc"));
            vProd = vProd.add(produto);
            vDesc = vDesc.add(valor(p, "vDesc"));
            vOutro = vOutro.add(valor(p, "vFrete")).add(valor(p, "vOutro"));
            vICMS = vICMS.add(item.multiply(valor(tag(det.group(), "ICMS"), "pICMS")).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP));
            for (int i = 0; i < contribuicoes.length; i++) {
                String grupo = tag(det.group(), contribuicoes[i][0]);
                vContribuicoes[i] = vContribuicoes[i].add(valor(grupo, "vBC").multiply(valor(grupo, contribuicoes[i][1])).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
            total = total.add(item);
            // Only vProd and vItem are added to each det; unlike a real SAT, which writes the
            // item's computed vICMS, vPIS and vCOFINS into its tax groups, this stub only adds
            // those taxes into the ICMSTot sums.
            det.appendReplacement(corpo, Matcher.quoteReplacement(det.group().replace("</vUnCom>", "</vUnCom><vProd>" + produto + "</vProd>")
                    .replace("</prod>", "<vItem>" + item + "</vItem></prod>")));
        }
        det.appendTail(corpo);
        String vCFe = total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        int numero = ultimoNumeroCFe + 1;
        String chave = gerarChave(agora, cnpj, numero);
        String ide = ide(agora, chave, numero, tag(xmlDadosVenda, "signAC"), cnpj, vCFe);
        corpo.replace(corpo.indexOf("<total/>"), corpo.indexOf("<total/>") + 8, "<total><ICMSTot><vICMS>" + vICMS + "</vICMS><vProd>" + vProd + "</vProd><vDesc>"
                + vDesc.setScale(2) + "</vDesc><vPIS>" + vContribuicoes[0] + "</vPIS><vCOFINS>" + vContribuicoes[1]
                + "</vCOFINS><vPISST>" + vContribuicoes[2] + "</vPISST><vCOFINSST>" + vContribuicoes[3] + "</vCOFINSST><vOutro>"
                + vOutro.setScale(2) + "</vOutro></ICMSTot><vCFe>" + vCFe + "</vCFe></total>");
        // The CF-e built here has no XML Signature element, whereas a real SAT signs every CF-e it
        // emits.
        String cfe = "<CFe><infCFe Id=\"CFe" + chave + "\" versao=\"0.07\" versaoDadosEnt=\"0.07\">" + ide + corpo + "</infCFe></CFe>";

        ultimoNumeroCFe = numero;
        ultimaChave = "CFe" + chave;
        ultimoXML = cfe;
        return resposta(numeroSessao, "06000|0000|Emitido com sucesso + conteúdo notas.", cfe, agora, ultimaChave, vCFe, tag(cfe, "assinaturaQRCODE"));
    }

    public synchronized String cancelarUltimaVenda(long numeroSessao, String codigoAtivacao, String chave, String xmlCancelamento) throws SATException {
        verificarConexao();
        if (!codigoAtivacaoSAT.equals(codigoAtivacao))
            return numeroSessao + "|07001|0000|Código de ativação inválido||Código de ativação não confere com o do SAT";
        // Only the key and chCanc are compared here; a real SAT also refuses to cancel once 30
        // minutes have passed since the sale, a limit this stub does not keep.
        if (ultimaChave.isEmpty() || !ultimaChave.equals(chave) || xmlCancelamento == null || !xmlCancelamento.contains("chCanc=\"" + chave + "\""))
            return numeroSessao + "|07007|1412|Cupom não é o último emitido||Só o último CF-e emitido pode ser cancelado";

        Date agora = new Date();
        String cnpj = tag(ultimoXML.substring(ultimoXML.indexOf("<emit>")), "CNPJ");
        String vCFe = tag(ultimoXML, "vCFe");
        int numero = ultimoNumeroCFe + 1;
        String chaveCanc = gerarChave(agora, cnpj, numero);
        String cfeCanc = "<CFeCanc><infCFe Id=\"CFe" + chaveCanc + "\" chCanc=\"" + chave + "\">"
                + ide(agora, chaveCanc, numero, tag(xmlCancelamento, "signAC"), cnpj, vCFe)
                + ultimoXML.substring(ultimoXML.indexOf("<emit>"), ultimoXML.indexOf("</emit>") + 7)
                + "<dest/><total><vCFe>" + vCFe + "</vCFe></total></infCFe></CFeCanc>";

        ultimoNumeroCFe = numero;
        ultimaChave = "";
        ultimoXML = "";
        return resposta(numeroSessao, "07000|0000|Cupom cancelado com sucesso + conteúdo CF-eSAT cancelado.", cfeCanc, agora, "CFe" + chaveCanc, vCFe, tag(cfeCanc, "assinaturaQRCODE"));
    }

    private void verificarConexao() throws SATNotConnectedException {
        if (device == null || usbManager == null || !usbManager.hasPermission(device))
            throw new SATNotConnectedException();
    }

    private String resposta(long sessao, String codigos, String xml, Date data, String chave, String valor, String assinatura) {
        return sessao + "|" + codigos + "|||" + Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + "|" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(data) + "|" + chave + "|" + valor + "||" + assinatura;
    }

    private String ide(Date data, String chave, int numero, String signAC, String cnpj, String vCFe) {
        String dEmi = new SimpleDateFormat("yyyyMMdd", Locale.US).format(data);
        return "<ide><cUF>35</cUF><cNF>" + chave.substring(37, 43) + "</cNF><mod>59</mod><nserieSAT>" + numeroSerieSAT
                + "</nserieSAT><nCFe>" + String.format(Locale.US, "%06d", numero) + "</nCFe><dEmi>" + dEmi
                + "</dEmi><hEmi>" + new SimpleDateFormat("HHmmss", Locale.US).format(data) + "</hEmi><cDV>" + chave.substring(43)
                + "</cDV><tpAmb>2</tpAmb><CNPJ>00000000000000</CNPJ><signAC>" + signAC + "</signAC><assinaturaQRCODE>"
                + assinar(chave + "|" + dEmi + "|" + vCFe + "|" + cnpj) + "</assinaturaQRCODE><numeroCaixa>001</numeroCaixa></ide>";
    }

    /** cUF(2) AAMM(4) CNPJ(14) modelo 59(2) nº série SAT(9) nº CF-e(6) código numérico(6) DV(1) */
    private String gerarChave(Date data, String cnpj, int numero) {
        String chave = "35" + new SimpleDateFormat("yyMM", Locale.US).format(data) + String.format("%14s", cnpj).replace(' ', '0')
                + "59" + numeroSerieSAT + String.format(Locale.US, "%06d", numero)
                + String.format(Locale.US, "%06d", (int) (data.getTime() / 1000 % 1000000));
        int soma = 0, peso = 2;
        for (int i = chave.length() - 1; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return chave + (dv >= 10 ? 0 : dv);
    }

    private String assinar(String conteudo) {
        try {
            // This assinaturaQRCODE is only a SHA-256 digest of the serial number plus the
            // content, whereas a real SAT makes it an RSA signature with the private key of its
            // certificate.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest((numeroSerieSAT + conteudo).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String tag(String xml, String nome) {
        Matcher m = Pattern.compile("<" + nome + ">(.*?)</" + nome + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static BigDecimal valor(String xml, String nome) {
        String v = tag(xml, nome);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }
}
