/*
 * Builds the XML that cancels a SAT fiscal coupon. gerarXML stores the note, rejects it once too
 * much time has passed since emission, then rebuilds xml from scratch: a CFeCanc root whose infCFe
 * has chCanc set to "CFe" plus the note's access key, an ide block carrying the unit's signAC, and
 * empty emit, dest and total elements. The two static helpers format and parse dates with a mask
 * and the default locale.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.exceptions.CupomFiscalTritaMinutosException;
import br.com.soldanex.exceptions.NotaFiscalSemDataEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalValidarException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SATCupomFiscalCancelamentoXML extends DocumentoFiscalXML {

    /**
     * Reset by montarXML on each call and returned by gerarXML; montarIdentificacao only appends,
     * so it must run after montarXML has opened the root.
     */
    protected String xml = "";

    public static String converterDateParaString(String mascara, Date data){

        SimpleDateFormat dateFormat = new SimpleDateFormat(mascara, Locale.getDefault());

        return dateFormat.format(data);
    }

    @Override
    public String gerarXML(NotaFiscal notaFiscal) throws NotaFiscalValidarException {
        this.notaFiscal = notaFiscal;
        validarDados();
        montarXML();

        return xml;
    }

    protected void montarXML() throws NotaFiscalSemDataEmissaoException {
        xml = "<CFeCanc>";
        xml += "<infCFe chCanc=\"CFe" + notaFiscal.getNFE().getCHAVE_ACESSO() + "\">";

        montarIdentificacao();
        xml += "<emit/>";
        xml += "<dest/>";
        xml += "<total/>";
        xml += "</infCFe>";
        xml += "</CFeCanc>";
    }

    @Override
    protected void montarIdentificacao() throws NotaFiscalSemDataEmissaoException {

        xml += "<ide>";
        xml += "<CNPJ>00000000000000</CNPJ>";
        xml += "<signAC>" + notaFiscal.getUNIDADE_SAT_SIGN_AC() + "</signAC>";
        xml += "<numeroCaixa>001</numeroCaixa>";
        xml += "</ide>";
    }

    @Override
    protected void validarDados() throws CupomFiscalTritaMinutosException {

        Calendar dataEmissao = Calendar.getInstance();
        // DATA_EMISSAO is expected as yyyy-MM-dd HH:mm:ss; an unparsable value becomes the current
        // time, so the difference is about zero and no exception follows.
        dataEmissao.setTime(converterStringParaDate("yyyy-MM-dd HH:mm:ss", notaFiscal.getDATA_EMISSAO()));

        Calendar dataAtual = Calendar.getInstance();
        dataAtual.setTime(new Date());

        // An emission time later than now gives a negative difference, which also passes the
        // check.
        long minutos = dataAtual.getTimeInMillis() - dataEmissao.getTimeInMillis();

        // Diferença em milissegundos; a partir de 28 minutos o cancelamento é recusado
        if (minutos>=1680000)
            throw new CupomFiscalTritaMinutosException();
    }

    public static Date converterStringParaDate(String mascara, String data){

        SimpleDateFormat dateFormat = new SimpleDateFormat(mascara, Locale.getDefault());

        try {
            return dateFormat.parse(data);
        } catch (ParseException e) {
            // A ParseException yields the current moment instead of propagating.
            return new Date();
        }
    }
}
