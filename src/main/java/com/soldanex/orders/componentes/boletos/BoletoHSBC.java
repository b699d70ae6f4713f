/*
 * Fills a BNBoleto for HSBC from a BNBoletoPagamento and the unit's configured person, then builds
 * the barcode, typed line and bank code with its digit. processarBoleto assembles the barcode
 * digits without the general check digit, gets that digit from digitoVerificador_barra and inserts
 * it at index 4, and monta_linha_digitavel then cuts the result into the five typed-line groups.
 * The barcode ends with a day-of-year block from dataJuliano and uses the padded cedente, not the
 * account, as its seven-digit account field.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BoletoHSBC implements BoletosInterface {

    private Context context;

    public BoletoHSBC(Context context){
        this.context = context;
    }

    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento pagamento) throws Exception {
        // Runs before any field is written; 9 and 4 are the widths the prefix and number are
        // filled to below.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(pagamento, 9, 4);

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

        boleto.setCODIGO_BANCO("399");
        boleto.setBANCO_NOME("HSBC");

        boleto.setPAGADOR_NOME(pagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(pagamento.getCLIENTE_DOCUMENTO());

        // When no payer address is found in the local database, PAGADOR_ENDERECO keeps its earlier
        // value.
        BNPessoaEndereco pessoaEndereco = DatabaseHelper.getInstance(this.context).getEnderecoPagamento(pagamento.getCLIENTE(), pagamento.getENDERECO());

        if(pessoaEndereco!=null)
            boleto.setPAGADOR_ENDERECO(pessoaEndereco);

        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");

        boleto.setACEITE("");
        boleto.setESPECIE_DOC("");

        boleto.setAGENCIA(pagamento.getAGENCIA());
        boleto.setAGENCIA_DV(pagamento.getAGENCIA_DIGITO());

        boleto.setCONTA(pagamento.getCONTA());
        boleto.setCONTA_DV(pagamento.getCONTA_DIGITO());

        boleto.setCEDENTE(pagamento.getCEDENTE());
        boleto.setCARTEIRA(pagamento.getCARTEIRA());

        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());

        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty())
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty())
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());

        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());


        String banco = boleto.getCODIGO_BANCO();
        String banco_dv = gerarCodigoBanco(banco);

        String fator_vencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        String valor = formata_numero(boleto.getVALOR_BOLETO(),10,"valor");
        // The seven-digit account block is built from CEDENTE; the same value later replaces
        // AGENCIA on the boleto.
        String conta = formata_numero(boleto.getCEDENTE(),7);

        // Due date is read as text; dataJuliano expects day, month and year at positions 0-1, 3-4
        // and 6-9, as in 05/02/2024.
        String vencimento = boleto.getDATA_VENCIMENTO();
        // Thirteen characters: prefix at width 9 then number at width 4; it stays in NOSSO_NUMERO
        // with no check digit appended.
        String nosso_numero = formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 9) + formata_numero(boleto.getNOSSO_NUMERO(), 4);

        boleto.setNOSSO_NUMERO(nosso_numero);
        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nosso_numero, 13));

        // Values longer than 13 are cut from the left, keeping the rightmost 13 characters.
        if(boleto.getNUMERO_DOCUMENTO().length() > 13)
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring(boleto.getNUMERO_DOCUMENTO().length() - 13));
        // All barcode digits except the general check digit: bank, "9", factor, value, account,
        // document number, the date block and a fixed "2".
        String dv_campo_livre = banco +"9" + fator_vencimento + valor + conta + boleto.getNUMERO_DOCUMENTO() + dataJuliano(vencimento) + "2";

        String digito = digitoVerificador_barra(dv_campo_livre);

        // The digit goes in at index 4, after bank and "9", which is where monta_linha_digitavel
        // reads it.
        String codigo_barra = dv_campo_livre.substring(0, 4) + digito + dv_campo_livre.substring(4);

        boleto.setCODIGO_BARRAS(codigo_barra);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigo_barra));
        // AGENCIA is overwritten with the padded cedente only after the barcode is built, so the
        // barcode does not depend on this value.
        boleto.setAGENCIA(conta);
        boleto.setCODIGO_BANCO_COM_DV(banco_dv);


    }

    /**
     * Digit from modulo_11 in mode 0: for "399" the weights 2, 3, 4 from the right give 18+27+12 =
     * 57, times 10 is 570, 570 mod 11 = 9, so "399-9".
     */
    private String gerarCodigoBanco(String codigo){

        String banco = codigo.substring(0,3);
        return banco +"-"+ modulo_11(banco);

    }

    private String modulo_11(String valor){
        return modulo_11(valor,9,0);
    }

    /**
     * Weighted sum from the rightmost digit with weights 2 up to base and back to 2. Mode r=0
     * returns (sum x 10) mod 11 with 10 mapped to "0"; r=1 returns the plain sum mod 11; any other
     * r returns an empty string.
     */
    private String modulo_11(String num,int base, int r){


        BigDecimalEx sum = new BigDecimalEx(0);

        String[] numbers = new String[num.length()];

        String[] parte   = new String[num.length()];

        int fator = 2;
        for(int countNumber = num.length();countNumber>0;countNumber--){

            int value = countNumber - 1;
            numbers[value] = num.substring(value, countNumber);
            parte[value] = String.valueOf((Integer.valueOf(numbers[value]) * fator));

            sum = sum.add(parte[value]);

            // Setting 1 and then incrementing restarts the cycle at 2.
            if(fator == base)
                fator = 1;

            fator++;
        }

        if (r == 0) {
            sum = sum.multiply(10);

            int number = Integer.valueOf(String.valueOf((sum.intValue() % 11)));
            if(String.valueOf(number).equals("10"))
                return "0";

            return String.valueOf(number);

        } else if (r == 1){
            int res  = sum.intValue() % 11;
            return String.valueOf(res);
        }

        return "";

    }

    private String formata_numero(String numero,int loop){
        return formata_numero(numero, loop, "geral");
    }

    private String formata_numero(String numero,int loop,String insert){
        String resultado = "";

        if (insert.equals("geral") || insert.equals("valor"))
            resultado = StringsUtils.colocarZeros(numero.replace(".", ""), loop);
        else if (insert.equals("convenio"))
            resultado = StringsUtils.colocarZeros(numero, loop);

        return resultado;
    }

    private String monta_linha_digitavel(String codigo){

        // Barcodes shorter than 44 get trailing zeros so the fixed substrings below cannot run
        // past the end.
        if(codigo.length()<44){

            while(codigo.length()< 44)
                codigo+="0";

        }

        String inicio_barra = codigo.substring(0,4);

        String campo_barra = codigo.substring(19,24);
        String dv_campo_barra = modulo_10(inicio_barra+campo_barra);

        String grupo_1 = formatar(inicio_barra + campo_barra + dv_campo_barra,5);

        // Groups 2 and 3 are positions 24-33 and 34-43, each followed by its own modulo 10 digit
        // and split after five characters.
        String n_2 = codigo.substring(24,26) + codigo.substring(26,34);

        String dv_n2 = modulo_10(n_2);

        String grupo_2 = formatar(n_2 + dv_n2,5);

        String n_3 = codigo.substring(34,39) + codigo.substring(39,43) + codigo.substring(43,44);

        String dv_n3 = modulo_10(n_3);

        String grupo_3 = formatar(n_3 + dv_n3,5);

        // Group 4 is the general check digit, group 5 positions 5 to 18.
        String grupo_4 = codigo.substring(4,5);

        String grupo_5 = codigo.substring(5,9) + codigo.substring(9,19);


        return grupo_1 + " " + grupo_2 + " " + grupo_3 + " " + grupo_4 + " " + grupo_5;

    }

    /**
     * Inserts a dot after the first number characters: "12345678901" with 5 gives "12345.678901".
     */
    private String formatar(String valor,int number){
        return valor.substring(0,number) +"."+ valor.substring(number);
    }

    /**
     * Weights 2 and 1 alternate from the right and the digits of each product are added, so 9x2 =
     * 18 counts as 9. Example "79": 9+7 = 16, 16 mod 10 = 6, result 4; a total ending in 0 gives
     * 0.
     */
    private String modulo_10(String num) {
        String[] numeros = new String[num.length()];
        String[] parte = new String[num.length()];

        String total = "0";
        int fator = 2;

        for(int countNumber = num.length();countNumber>0;countNumber--){

            int value = countNumber - 1;
            numeros[value] = num.substring(value, countNumber);
            parte[value] = String.valueOf(Integer.valueOf(numeros[value]) * fator);
            int sum = 0;
            for(int s=0;s<parte[value].length();s++){
                sum += Character.getNumericValue(parte[value].charAt(s));
            }

            parte[value] = String.valueOf(sum);
            total = String.valueOf(Integer.parseInt(total) + sum);

            if(fator == 2)
                fator = 1;
            else fator = 2;
        }

        double resto = new BigDecimalEx(total).doubleValue() % 10 ;
        double dv2 = ((resto == 0) ? 0 : (10 - resto));

        return String.valueOf(new BigDecimalEx(String.valueOf(dv2)).intValue());

    }

    /**
     * Uses the plain remainder (mode 1) with weights 2 to 9; remainders 0, 1 and 10 give 1, the
     * others give 11 minus the remainder, so 4 gives 7.
     */
    private String digitoVerificador_barra(String numero){

        int number = Integer.valueOf(modulo_11(numero,9,1));
        return String.valueOf(number==0 || number==1 || number==10? 1 : 11 - number);

    }

    /**
     * Day of year from a date string plus the last digit of the year: "05/02/2024" is 36 days
     * after 31 Dec 2023, giving "036" + "4" = "0364".
     */
    private String dataJuliano(String data){

        int day = Integer.valueOf(data.substring(0,2));
        int month = Integer.valueOf(data.substring(3,5));
        int year = Integer.valueOf(data.substring(6,10));

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Date dateBase = new Date();

        try {
            // Month and day are not zero-filled, which SimpleDateFormat accepts when parsing
            // numeric fields.
            date = myFormat.parse(year+"-"+month+"-"+day);
            dateBase = myFormat.parse((year - 1) + "-12-31");

        } catch (ParseException e) {
            // A parse failure is only printed; if the first parse fails both dates keep the moment
            // they were created, so the day count comes out as 0.
            e.printStackTrace();
        }

        // Millisecond difference in the default time zone, divided below by the length of a day
        // and truncated toward zero.
        long diff = date.getTime() - dateBase.getTime();

        return StringsUtils.colocarZeros((int)(diff / (1000 * 60 * 60 * 24)),3) + data.substring(9,10);

    }

}
