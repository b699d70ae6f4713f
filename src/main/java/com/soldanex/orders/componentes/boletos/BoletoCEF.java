/*
 * Fills a BNBoleto from a BNBoletoPagamento for bank code 104 and derives its barcode, typed line
 * and printed nosso número. processarBoleto copies payment, payer and bank data, reads the payer
 * address through DatabaseHelper and the issuer from the Configuracoes singleton, then builds the
 * free field and barcode with the private modulo_11 and modulo_10 helpers. Order matters: the
 * carteira code picks the RG or SR wallet, the wallet picks the nosso número start, and the raw
 * NOSSO_NUMERO is read into the barcode before it is overwritten with its printed form.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoCEF implements BoletosInterface {

    private Context context;

    public BoletoCEF(Context context){
        this.context = context;
    }

    /**
     * Mutates boleto in place. Exceptions from the configuration check, from Integer.parseInt on a
     * non-numeric CEDENTE or from substring on a nosso número of the wrong length reach the
     * caller, and the later two can leave the boleto partly filled.
     */
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception{

        // valida campos necessarios para esse tipo de banco
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 11, 4);

        // The carteira doubles as the start of the nosso número, and the wallet test below reads
        // it back: only the exact strings 01, 14 or 90 give RG, because String.matches needs the
        // whole value, and anything else gives SR.
        boleto.setINICIO_NOSSO_NUMERO   (boletoPagamento.getCARTEIRA());
        boleto.setPREFIXO_NOSSO_NUMERO  (boletoPagamento.getBOLETO_PREFIXO_NUMERO());
        // Raw sequence number; it is padded into nnum below and only afterwards replaced by the
        // printed form.
        boleto.setNOSSO_NUMERO          (boletoPagamento.getNOSSO_NUMERO());

        boleto.setDATA_VENCIMENTO       (boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO        (boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO    (boletoPagamento.getPROCESSAMENTO());

        boleto.setBANCO                 (boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO          (boletoPagamento.getBENEFICIARIO());

        boleto.setPRIMEIRA_INSTRUCAO    (boletoPagamento.getPRIMEIRA_INSTRUCAO());
        boleto.setPERCENTUAL_MORA       (boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA      (boletoPagamento.getPERCENTUAL_MULTA());

        boleto.setCODIGO_BANCO          ("104");
        boleto.setBANCO_NOME            ("Caixa Econômica Federal");

        boleto.setPAGADOR_NOME          (boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO     (boletoPagamento.getCLIENTE_DOCUMENTO());

        // Looked up by the payment's CLIENTE and ENDERECO; when nothing is found the boleto keeps
        // whatever PAGADOR_ENDERECO it already had.
        BNPessoaEndereco enderecoPagador = DatabaseHelper.getInstance(context).getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        if(enderecoPagador != null){
            boleto.setPAGADOR_ENDERECO(enderecoPagador);
        }

        boleto.setQUANTIDADE            ("");
        boleto.setVALOR_UNITARIO        ("");

        boleto.setACEITE                ("N");
        boleto.setESPECIE_DOC           ("DM");

        //dados do boleto
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setAGENCIA   (boletoPagamento.getAGENCIA());
        boleto.setCONTA     (boletoPagamento.getCONTA());
        boleto.setCONTA_DV  (boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE   (boletoPagamento.getCEDENTE());
        boleto.setCEDENTE_DV(boletoPagamento.getCEDENTE_DIGITO());

        //carteira/emissao do banco (SR ou RG)
        if (boleto.getINICIO_NOSSO_NUMERO().matches("01|14|90")) {
            // seta (RG) carteira registrada
            boleto.setCARTEIRA("RG");
        } else {
            // seta (SR) como carteira sem registro
            boleto.setCARTEIRA("SR");
        }

        // Configuracoes.instance must already hold the unit's PESSOA with address, city and state,
        // or these chains throw NullPointerException.
        boleto.setIDENTIFICACAO  (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO          ());
        boleto.setDOCUMENTO      (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO       ());
        boleto.setCEDENTE_NOME   (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME            ());
        // Built as street and number, then complement and district only when non-empty, e.g. "Rua
        // A, 10, Sala 2, Centro"; isEmpty skips only empty strings, so both must be non-null.
        boleto.setENDERECO       (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO        ().getENDERECO   () + ", " +
                                  Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO        ().getNUMERO     ());

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()){
            boleto.setENDERECO      (boleto.getENDERECO     () + ", " +
                                     Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO    ().getCOMPLEMENTO());
        }

        if(!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()){
            boleto.setENDERECO      (boleto.getENDERECO     () + ", " +
                                     Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO    ().getBAIRRO());
        }

        boleto.setCIDADE_UF      (Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO              ().getCIDADE     ().getNOME   () + " / " +
                                  Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO              ().getESTADO     ().getSIGLA  ());

        // calcula demais valores
        String codBanco = boleto.getCODIGO_BANCO();
        String codBancoDv = gerarCodigoBanco(codBanco);
        String fator_venc = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // Dots are removed before padding to 10 characters, so "150.75" is padded as "15075".
        String valor = formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");
        String campo_livre;


        // Both branches give seven characters. A six-digit cedente such as 012345 is followed by
        // its modulo_11 digit: weights 2 to 7 from the right sum to 50, 50 % 11 = 6, 11 − 6 = 5,
        // giving "0123455". A cedente of 1000000 or more is padded to seven with no digit.
        if (Integer.parseInt(boleto.getCEDENTE()) < 1000000) { //se o cedente for menor que 1000000 usa o cedente com 6 digitos seguido do seu dv no campo livre
            String cedente = formata_numero(boleto.getCEDENTE(), 6);
            campo_livre = cedente + formata_numero(digitoVerificador_NossoNumero(cedente), 1); // cedente + dv cedente
        } else {
            campo_livre = formata_numero(boleto.getCEDENTE(), 7);// se for maior, nao coloca
        }

        // Fifteen characters from the same widths, 11 and 4, passed to the validation call; the
        // reordering below depends on exactly 15.
        String nnum = formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 11) + formata_numero(boleto.getNOSSO_NUMERO(), 4);

        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nnum,10));
        // Only the last 10 characters are kept, e.g. nnum 000000000120007 gives 0000120007.
        if(boleto.getNUMERO_DOCUMENTO().length() > 10)
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring(boleto.getNUMERO_DOCUMENTO().length() - 10));

        // inicio do nosso numero conforme a carteira
        String nosso_numero_inicio;
        if (boleto.getCARTEIRA().equals("RG")) {
            nosso_numero_inicio = "14";
        } else {
            nosso_numero_inicio = "24";
        }
        String nosso_numero_dv = nosso_numero_inicio + nnum;
        // Reorders the 17-character start+nnum as chars 2–4, char 0, chars 5–7, char 1, chars
        // 8–16; "14"+"000000000120007" becomes "00010004000120007".
        String nosso_numero_aux = nosso_numero_dv.substring(2, 5) + nosso_numero_dv.substring(0, 1) +
                nosso_numero_dv.substring(5, 8) + nosso_numero_dv.substring(1, 2) +
                nosso_numero_dv.substring(8, 17);
        // Check digit of the free field over the 7-character cedente part and the 17 reordered
        // characters.
        String dv_campo_livre = modulo_11(campo_livre + nosso_numero_aux);

        // Bank code, "9", a check digit over everything else, then factor, 10-digit value and the
        // 25-character free field: 44 characters when the factor has four digits.
        String cod_barras = codBanco + "9" + digitoVerificador_barra(codBanco + "9" + fator_venc + valor + campo_livre + nosso_numero_aux + dv_campo_livre) + fator_venc + valor + campo_livre + nosso_numero_aux + dv_campo_livre;
        // Printed form start/nnum-digit, e.g. 14/000000000120007-d, set only after every step that
        // needed the raw number.
        boleto.setNOSSO_NUMERO(nosso_numero_inicio + '/' + nnum + '-' + digitoVerificador_NossoNumero(nosso_numero_inicio + nnum));

        boleto.setCODIGO_BARRAS(cod_barras);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(cod_barras));
        boleto.setCODIGO_BANCO_COM_DV(codBancoDv);
    }

    private String gerarCodigoBanco(String cod) {
        String parte1 = cod.substring(0, 3);
        String parte2 = modulo_11(parte1);
        return (parte1 + "-" + parte2);
    }

    /**
     * Weights digits 2 to 9 from the rightmost, restarting at 2 after 9, and returns 11 minus the
     * sum mod 11, with 10 and 11 turned into 0; for "123", 3·2 + 2·3 + 1·4 = 16, 16 % 11 = 5,
     * digit 6. A non-digit throws NumberFormatException.
     */
    private String modulo_11(String num) {
        int base = 9;
        int soma = 0;
        int fator = 2;
        int resto;
        int digito;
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
        digito = 11 - resto;
        if (digito > 9) {
            digito = 0;
        }
        return "" + digito;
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

    private String digitoVerificador_NossoNumero(String num) {
        return modulo_11(num);
    }

    /**
     * Typed line from the 44-character barcode: chars 0–3 with 19–23, then 24–33, then 34–43, each
     * followed by its modulo_10 digit and dotted after the fifth character, then the check digit
     * at char 4 and chars 5–18.
     */
    private String monta_linha_digitavel(String cod) {

        // INICIO DA MONTAGEM DA LINHA DIGITAVEL

        // completa o codigo com '0' até chegar na contagem 44
        if (cod.length() < 44) {
            while (cod.length() < 44) {
                cod = cod + '0';
            }
        }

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

        // campo 4 da linha digitavel
        String campo4 = cod.substring(4, 5);

        // campo 5 da linha digitavel
        String campo5 = cod.substring(5, 9) + cod.substring(9, 19);

        return campo1_new + " " + campo2_new + " " + campo3_new + " " + campo4 + " " + campo5;

    }

    /**
     * Weights digits 2,1,2,1… from the rightmost, subtracts 9 from two-digit products, and returns
     * 10 minus the total mod 10, or 0; "1234" gives 8,3,4,1, total 16, digit 4.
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
     * A zero from modulo_11 becomes 1, so the barcode check digit always lies between 1 and 9.
     */
    private String digitoVerificador_barra(String num) {
        String dv = modulo_11(num);
        if (dv.equals("0") || dv.equals("10") || dv.equals("11")) {
            dv = "1";
        }
        return dv;
    }
}
