/*
 * Fills a BNBoleto from a BNBoletoPagamento for bank code 085 and builds its barcode and typed
 * line. processarBoleto forms a nine-digit document number from prefix and sequence, prepends
 * account and account digit to make the nosso número, copies payment, payer and issuer data, and
 * appends a 39-character block of factor, value, cedente, account, document number and carteira
 * after the bank code, "9" and a check digit. modulo_11 here returns the bare remainder, and
 * gerarCodigoBanco and getDigitoVerificador each turn it into a digit with their own rules.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoCecred implements BoletosInterface {

    private Context context;

    public BoletoCecred(Context context){
        this.context = context;
    }

    /**
     * Mutates boleto in place; the configuration check runs first, so an Exception from it reaches
     * the caller before any field is set.
     */
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception{

        // valida campos necessarios para esse tipo de banco
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 3, 6);

        // Three-digit prefix plus six-digit sequence, the widths passed to the validation call;
        // "012" and "000007" give "012000007".
        String numero_documento = StringsUtils.colocarZeros(boletoPagamento.getBOLETO_PREFIXO_NUMERO(), 3) + StringsUtils.colocarZeros(boletoPagamento.getNOSSO_NUMERO(), 6);
        // Account padded to seven, its digit, then the document number: account 1234567 with digit
        // 8 gives "12345678012000007".
        String nosso_numero = formata_numero(boletoPagamento.getCONTA(), 7) + boletoPagamento.getCONTA_DIGITO() + numero_documento;

        boleto.setNOSSO_NUMERO(nosso_numero);
        boleto.setNUMERO_DOCUMENTO(numero_documento);

        boleto.setDATA_VENCIMENTO(boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(boletoPagamento.getPROCESSAMENTO());

        boleto.setBANCO(boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO(boletoPagamento.getBENEFICIARIO());

        boleto.setPRIMEIRA_INSTRUCAO(boletoPagamento.getPRIMEIRA_INSTRUCAO());
        boleto.setPERCENTUAL_MORA(boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(boletoPagamento.getPERCENTUAL_MULTA());

        boleto.setCODIGO_BANCO("085");
        boleto.setBANCO_NOME("Ailos");

        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());

        // Looked up by the payment's CLIENTE and ENDERECO; when nothing is found the boleto's
        // existing PAGADOR_ENDERECO stays.
        BNPessoaEndereco enderecoPagador = DatabaseHelper.getInstance(context).getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        if(enderecoPagador != null){
            boleto.setPAGADOR_ENDERECO(enderecoPagador);
        }

        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");

        boleto.setACEITE("N");
        boleto.setESPECIE("R$");
        boleto.setESPECIE_DOC("DM");

        //dados do boleto
        boleto.setAGENCIA   (boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setCONTA     (boletoPagamento.getCONTA());
        boleto.setCONTA_DV  (boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE   (boletoPagamento.getCEDENTE());
        // Copied as given; it is padded to two characters only when the barcode block is built.
        boleto.setCARTEIRA  (boletoPagamento.getCARTEIRA());

        // Configuracoes.instance must already hold the unit's PESSOA with address, city and state;
        // COMPLEMENTO and BAIRRO are appended only when non-empty and must be non-null.
        boleto.setIDENTIFICACAO  (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO      (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME   (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());
        boleto.setENDERECO       (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " +
                                  Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()){
            boleto.setENDERECO      (boleto.getENDERECO     () + ", " +
                                     Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()){
            boleto.setENDERECO      (boleto.getENDERECO     () + ", " +
                                     Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }

        boleto.setCIDADE_UF      (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " +
                                  Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());

        // calcula demais valores
        String codBanco = boleto.getCODIGO_BANCO();
        String codBancoDv = gerarCodigoBanco(codBanco);
        String fator_venc = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        String valor = formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");

        formata_numero(boleto.getAGENCIA(),4);
        String conta = formata_numero(boleto.getCONTA(),7);
        String contaDv = formata_numero(boleto.getCONTA_DV(),1);
        String carteira = formata_numero(boleto.getCARTEIRA(),2);

        // Factor, 10-digit value, 6-digit cedente, 7-digit account, account digit, 9-digit
        // document number and 2-digit carteira: 39 characters with a four-digit factor.
        String campo_livre= fator_venc + valor + formata_numero(boleto.getCEDENTE(), 6) + conta + contaDv + numero_documento + carteira;

        // The check digit sits at position 4 and is computed over the other 43 characters.
        String cod_barras =  codBanco + "9" + getDigitoVerificador(codBanco + "9" + campo_livre) + campo_livre;

        boleto.setNOSSO_NUMERO(nosso_numero);
        boleto.setNUMERO_DOCUMENTO(numero_documento);
        boleto.setCODIGO_BARRAS(cod_barras);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(cod_barras));
        boleto.setCODIGO_BANCO_COM_DV(codBancoDv);
    }

    // MONTA O CODIGO COM O "DV" DO BANCO
    private String gerarCodigoBanco(String cod) {
        // modulo_11 returns a remainder here, so the digit is 11 minus it with 10 and 11 folded to
        // 0; for "123" the remainder 5 gives "123-6".
        String parte1 = cod.substring(0, 3);
        String parte2 = modulo_11(parte1);
        int intParte2 = 11 - Integer.valueOf(parte2);
        intParte2 = intParte2 <= 9 ? intParte2 : 0;
        return (parte1 + "-" + String.valueOf(intParte2));
    }

    private String formata_numero(String numero, int loop) {
        return formata_numero(numero, loop, "geral");
    }

    /**
     * "geral" and "valor" strip dots before padding with colocarZeros, "convenio" pads as is, and
     * any other tipo returns an empty string.
     */
    private String formata_numero(String numero, int loop, String tipo) {
        String ret = "";
        if (tipo.equals("geral") || tipo.equals("valor")) {
            numero = numero.replace(".", "");
            ret = StringsUtils.colocarZeros(numero, loop);
        } else if (tipo.equals("convenio")) {
            ret = StringsUtils.colocarZeros(numero, loop);
        }
        return ret;
    }

    /**
     * Expects a full 44-character barcode, since substring bounds up to 34 throw on a shorter one;
     * groups are chars 0–3 with 19–23, then 24–33, then 34 to the end, each with its modulo_10
     * digit and a dot after the fifth character, then char 4 and chars 5–18.
     */
    private String monta_linha_digitavel(String cod) {

        // INICIO DA MONTAGEM DA LINHA DIGITAVEL

        // campo 1 da linha digitavel
        String campo1 = cod.substring(0, 4) + cod.substring(19, 24);
        String campo1_mod10 = modulo_10(campo1);
        String campo1_new = campo1 + campo1_mod10;

        // campo 2 da linha digitavel
        String campo2 = cod.substring(24, 34);
        String campo2_mod10 = modulo_10(campo2);
        String campo2_new = campo2 + campo2_mod10;

        // campo 3 da linha digitavel
        String campo3 = cod.substring(34, cod.length());
        String campo3_mod10 = modulo_10(campo3);
        String campo3_new = campo3 + campo3_mod10;

        String temp = campo1_new;
        campo1_new = temp.substring(0, 5) + "." + temp.substring(5);
        temp = campo2_new;
        campo2_new = temp.substring(0, 5) + "." + temp.substring(5);
        temp = campo3_new;
        campo3_new = temp.substring(0, 5) + "." + temp.substring(5);

        String campo4 = cod.substring(4, 5);
        String campo5 = cod.substring(5, 19);

        return campo1_new + " " + campo2_new + " " + campo3_new + " " + campo4 + " " + campo5;

    }

    /**
     * Weights digits 2,1,2,1… from the rightmost, subtracts 9 from two-digit products, and returns
     * 10 minus the total mod 10, or 0; "7" gives 14 → 5, digit 5.
     */
    private String modulo_10(String num) {
        int fator = 2;

        int auxiliar;
        int sub_total = 0;
        int total = 0;
        for (int i = num.length() - 1; i >= 0; i--) {
            auxiliar = Integer.valueOf(num.substring(i, i + 1)) * fator;
            if (auxiliar > 9) {
                auxiliar -= 9;
            }
            sub_total += auxiliar;
            if (fator == 2) {
                fator = 1;
            } else {
                fator = 2;
            }
        }
        total = sub_total % 10;
        if (total == 0) {
            return "0";
        } else {
            return "" + (10 - total);
        }
    }

    /**
     * Sum of digits weighted 2 to 9 from the right, restarting after 9, returned as sum mod 11 (0
     * to 10); "123" weighs to 16 and returns "5". A non-digit throws NumberFormatException.
     */
    private String modulo_11(String num) {
        int base = 9;
        int soma = 0;
        int fator = 2;
        int resto;
        for (int i = num.length() - 1; i >= 0; i--) {
            int parcial = Integer.valueOf(num.substring(i, i + 1)) * fator;
            soma += parcial;
            if (fator == base) {
                fator = 1;
            }
            fator++;
        }

        if (soma >= 11) {
            resto = soma % 11;
        } else {
            resto = soma;
        }
        return "" + resto;
    }

    /**
     * 11 minus the remainder; remainders 0, 1 and 10 give results outside 2–9 and become 1, so
     * remainder 5 gives 6 but remainder 1 gives 1.
     */
    private String getDigitoVerificador(String numero) {
        int digito = 11 - Integer.valueOf(modulo_11(numero));
        if(digito <= 1 || digito > 9){
            digito = 1;
        }
        return String.valueOf(digito);
    }
}
