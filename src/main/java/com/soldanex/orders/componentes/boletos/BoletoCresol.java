/*
 * Fills a BNBoleto for the Cresol bank from a BNBoletoPagamento and the unit's configured person,
 * then builds the barcode, the typed line and the bank code with its check digit. processarBoleto
 * first copies payment, payer and beneficiary data, then assembles the barcode from fixed-width
 * fields and hands it to monta_linha_digitavel, which reads it at fixed offsets. The private
 * modulo_10 and modulo_11 helpers compute the weighted sums that gerarCodigoBanco,
 * digitoVerificador_barra and getDigitoVerificadorNossoNumero turn into the bank-code digit, the
 * general barcode digit and the nosso número digit.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoCresol implements BoletosInterface {

    /**
     * Used only to reach DatabaseHelper for the payer address lookup.
     */
    private Context context;

    public BoletoCresol(Context context){
        this.context = context;
    }

    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento pagamento) throws Exception {

        // Runs before anything is written, so if it throws boleto is left as it was; 7 and 4 are
        // the widths the prefix and number are filled to below.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(pagamento, 7, 4);

        boleto.setPREFIXO_NOSSO_NUMERO(pagamento.getBOLETO_PREFIXO_NUMERO());
        boleto.setNOSSO_NUMERO(pagamento.getNOSSO_NUMERO());

        boleto.setDATA_VENCIMENTO(pagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(pagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(pagamento.getPROCESSAMENTO());
        boleto.setBANCO(pagamento.getBANCO());
        boleto.setBENEFICIARIO(pagamento.getBENEFICIARIO());
        boleto.setPRIMEIRA_INSTRUCAO(pagamento.getPRIMEIRA_INSTRUCAO());

        boleto.setPERCENTUAL_MORA(pagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(pagamento.getPERCENTUAL_MULTA());

        boleto.setCODIGO_BANCO("133");
        boleto.setBANCO_NOME("Cresol");

        boleto.setPAGADOR_NOME(pagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(pagamento.getCLIENTE_DOCUMENTO());

        // The payer address is looked up in the local database by the payment's client and
        // address; when none is found PAGADOR_ENDERECO keeps whatever value boleto already had.
        BNPessoaEndereco pessoaEndereco = DatabaseHelper.getInstance(this.context).getEnderecoPagamento(pagamento.getCLIENTE(), pagamento.getENDERECO());

        if(pessoaEndereco!=null)
            boleto.setPAGADOR_ENDERECO(pessoaEndereco);

        boleto.setQUANTIDADE("");
        // VALOR_BOLETO is never set in this method, so the caller must fill it before calling; it
        // also feeds the value field of the barcode.
        boleto.setVALOR_UNITARIO(boleto.getVALOR_BOLETO());

        boleto.setACEITE("N");
        boleto.setESPECIE_DOC("DM");

        boleto.setAGENCIA(pagamento.getAGENCIA());
        boleto.setAGENCIA_DV(pagamento.getAGENCIA_DIGITO());

        boleto.setCONTA(pagamento.getCONTA());
        boleto.setCONTA_DV(pagamento.getCONTA_DIGITO());

        boleto.setCEDENTE(pagamento.getCEDENTE());
        boleto.setCARTEIRA(pagamento.getCARTEIRA());

        // Beneficiary identity and address come from the global Configuracoes unit person, which
        // must be loaded with a non-null address, city and state.
        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());

        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());

        // Complement and district are appended only when non-empty, giving for example "Rua A, 10,
        // Centro" when only the district is filled; both must be non-null strings.
        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty())
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty())
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());

        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());
        

        String banco = boleto.getCODIGO_BANCO();

        // Three-digit code, a dash and a modulo 11 digit: for "133" the weights 2, 3, 4 from the
        // right give 6+9+4 = 19, 19 mod 11 = 8, 11-8 = 3, so "133-3".
        String banco_dv = gerarCodigoBanco(banco);


        String fator_vencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // Dots are stripped before zero-filling to ten places, so "150.00" becomes "15000" first.
        String valor = formata_numero(boleto.getVALOR_BOLETO(),10,"valor");
        String agencia = formata_numero(boleto.getAGENCIA(),4);
        String carteira = boleto.getCARTEIRA();

        // The prefix at width 7 followed by the sequence number at width 4, the same widths
        // checked at the start.
        String nosso_numero = formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 7) + formata_numero(boleto.getNOSSO_NUMERO(), 4);

        boleto.setNOSSO_NUMERO(nosso_numero);
        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nosso_numero, 11));

        // Longer values are cut from the left, keeping the rightmost 11 characters.
        if(boleto.getNUMERO_DOCUMENTO().length() > 11)
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring(boleto.getNUMERO_DOCUMENTO().length() - 11));

        // Carteira at width 2 prefixes the nosso número; this string goes into the barcode and is
        // also the input of the nosso número check digit.
        String nosso_num = formata_numero(carteira,2) + nosso_numero;

        String conta = formata_numero(boleto.getCONTA(),7);

        // Despite its name this holds the whole barcode: bank, "9", general check digit, then
        // due-date factor, value, agency, carteira plus nosso número, account and a trailing "0".
        // The check digit is computed over the same digits without itself and sits at index 4,
        // where monta_linha_digitavel expects it; every field must keep its width or all later
        // offsets shift.
        String campo_livre = banco + "9" + digitoVerificador_barra(banco + "9" + fator_vencimento + valor + agencia + nosso_num + conta + "0") + fator_vencimento + valor + agencia + nosso_num + conta + "0";
        String codigo_barra = campo_livre;


        // Replaced by the printed form carteira/nosso-número-DV; the digit uses modulo 11 with
        // weights 2 to 7, and the unpadded carteira is shown here.
        nosso_num = carteira + "/" + nosso_numero +"-"+ getDigitoVerificadorNossoNumero(nosso_num, 7);

        boleto.setCODIGO_BARRAS(codigo_barra);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigo_barra));
        boleto.setNOSSO_NUMERO(nosso_num);

        boleto.setCODIGO_BANCO_COM_DV(banco_dv);

    }

    /**
     * Only the first three characters are used, so the code must be at least three long or
     * substring throws.
     */
    private String gerarCodigoBanco(String codigo){

        String banco = codigo.substring(0,3);
        return banco +"-"+ getDigitoVerificador(banco);

    }

    private String formata_numero(String numero,int loop){
        return formata_numero(numero, loop, "geral");
    }

    /**
     * "geral" and "valor" strip dots before zero-filling, "convenio" fills the text as is, and any
     * other insert value yields an empty string.
     */
    private String formata_numero(String numero,int loop,String insert){
        String resultado = "";

        if (insert.equals("geral") || insert.equals("valor"))
            resultado = StringsUtils.colocarZeros(numero.replace(".", ""), loop);
        else if (insert.equals("convenio"))
            resultado = StringsUtils.colocarZeros(numero, loop);


        return resultado;
    }

    /**
     * Cuts the barcode into five typed-line groups: the first four characters plus positions 19 to
     * 23 with a modulo 10 digit, positions 24 to 33 with a digit, positions 34 to the end with a
     * digit, then the general check digit at index 4, then positions 5 to 18; each of the first
     * three is split by a dot after five characters.
     */
    private String monta_linha_digitavel(String codigo){

        String grupo1_inicio = codigo.substring(0,4);
        String grupo1_fim = codigo.substring(19,24);
        String grupo1_campo = grupo1_inicio + grupo1_fim;

        String grupo1_com_dv = grupo1_campo + modulo_10(grupo1_campo);

        String grupo1_parte1 = grupo1_com_dv.substring(0,5);
        String grupo1_parte2 = grupo1_com_dv.substring(5);

        String grupo_1 = grupo1_parte1 + "." + grupo1_parte2;

        String n_2 = codigo.substring(24,34);
        String n_2_com_dv = n_2 + modulo_10(n_2);

        String n_2_parte1 = n_2_com_dv.substring(0,5);
        String n_2_parte2 = n_2_com_dv.substring(5);

        String grupo_2 = n_2_parte1 + "." + n_2_parte2;

        String n_3 = codigo.substring(34,codigo.length());
        String n_3_com_dv =  n_3 + modulo_10(n_3);
        String n_3_parte1=n_3_com_dv.substring(0,5);
        String n_3_parte2=n_3_com_dv.substring(5);

        String grupo_3=n_3_parte1+"."+n_3_parte2;

        String codigo4=codigo.substring(4,5);
        String codigo5=codigo.substring(5,9);
        String codigo6=codigo.substring(9,19);
        String grupo_5 = codigo5+codigo6;

        return grupo_1+" "+grupo_2+" "+grupo_3+" "+codigo4+" "+grupo_5;

    }

    /**
     * Weights alternate 2, 1, 2 from the rightmost digit. Example "79": 9x2 = 18 becomes 9, 7x1 =
     * 7, total 16, 16 mod 10 = 6, result 10-6 = 4; a total ending in 0 yields "0". Non-digit
     * characters make Integer.valueOf throw.
     */
    private String modulo_10(String number){
        int total = 0;

        int i = number.length();
        int j = 2;

        while(i>0){

            int parcial = Integer.valueOf(number.substring((i-1), i)) * j;

            // products above 9 contribute the sum of their digits
            if(parcial > 9)
                parcial -= 9;

            total += parcial;

            if(j==2)j = 1;
            else j = 2;

            i--;
        }

        int total_modulo = total % 10;

        return total_modulo==0 ? "0" : String.valueOf(10 - total_modulo);
    }

    private String modulo_11(String number) {
        return modulo_11(number, 9);
    }

    /**
     * Weights run from 2 up to max from the rightmost digit and then restart at 2; the result is
     * the remainder of the weighted sum by 11, and a sum under 11 is returned as is, which equals
     * its remainder.
     */
    private String modulo_11(String number, int max) {


        int i = number.length();
        int j = 2;
        int total = 0;

        while (i > 0) {

            String array = number.substring((i - 1), i);
            total += Integer.valueOf(array) * j;

            if (j == max)
                j = 2;
            else
                j++;

            i--;
        }

        return String.valueOf(total>=11 ? (total % 11) : total);
    }

    /**
     * Eleven minus the remainder with weights 2 to 9, where 10 and 11 become 0.
     */
    private String getDigitoVerificador(String number){

        int split = (11 - Integer.valueOf(modulo_11(number)));
        return String.valueOf(split>9? 0 : split);

    }

    /**
     * Remainder 1 gives "P" and 0 gives "0"; remainders 2 to 10 give 11 minus the remainder, 9
     * down to 1.
     */
    private String getDigitoVerificadorNossoNumero(String number,int max){
        int split = Integer.valueOf(modulo_11(number, max));

        if (split == 1)
            return "P";
        else if (split == 0)
            return "0";

        split = (11 - split);

        return String.valueOf(split>9? 0 : split);

    }

    /**
     * General barcode digit: 11 minus the remainder with weights 2 to 9, except that results 0, 1,
     * 10 and 11 all become 1; remainder 5 gives 6, remainder 0 gives 11 and so 1.
     */
    private String digitoVerificador_barra(String numero){

        int split = (11 - Integer.valueOf(modulo_11(numero)));
        return String.valueOf(split==0 || split==1 || split>9? 1: split);

    }
}
