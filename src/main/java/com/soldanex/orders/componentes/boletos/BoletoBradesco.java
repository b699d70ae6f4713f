/*
 * Fills a BNBoleto for Bradesco (bank code 237) from a BNBoletoPagamento after a configuration
 * check. It copies dates, rates, account and payer fields, adds the issuing unit from
 * Configuracoes and the payer address from DatabaseHelper, then builds the barcode, the typeable
 * line and the printed nosso número. The bank-code, barcode and nosso-número check digits all
 * start from the same modulo_11 weighted sum and differ only in weight cycle and in how the sum
 * maps to a digit. modulo_10 serves the typeable line. NOSSO_NUMERO is written three times per
 * call, and the document number is taken from its intermediate eleven-digit form.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoBradesco implements BoletosInterface {

    /**
     * Used only to reach DatabaseHelper for the payer's address.
     */
    private Context context;

    public BoletoBradesco(Context context) {
        this.context = context;
    }

    /**
     * The eleven-digit nosso número must exist before the document number and free field, and the
     * barcode before the typeable line. The amount is read from boleto itself, so it must be set
     * on entry; it is also copied into VALOR_UNITARIO.
     */
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception {

        // Runs before any field is written, so anything it throws propagates with boleto
        // untouched. Its widths 7 and 4 match the prefix and sequence widths padded below.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 7, 4);

        // Raw values are stored here and padded later from boleto's own getters.
        boleto.setPREFIXO_NOSSO_NUMERO(boletoPagamento.getBOLETO_PREFIXO_NUMERO());
        boleto.setNOSSO_NUMERO(boletoPagamento.getNOSSO_NUMERO());

        boleto.setDATA_VENCIMENTO(boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(boletoPagamento.getPROCESSAMENTO());

        boleto.setBANCO(boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO(boletoPagamento.getBENEFICIARIO());
        boleto.setPRIMEIRA_INSTRUCAO(boletoPagamento.getPRIMEIRA_INSTRUCAO());

        boleto.setPERCENTUAL_MORA(boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(boletoPagamento.getPERCENTUAL_MULTA());

        boleto.setCODIGO_BANCO("237");
        boleto.setBANCO_NOME("Bradesco");
        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());

        // Looked up by the client and address values of boletoPagamento, and ignored when null.
        BNPessoaEndereco pagadorEndereco = DatabaseHelper.getInstance(this.context).getEnderecoPagamento(
                boletoPagamento.getCLIENTE(),
                boletoPagamento.getENDERECO()
        );

        if (pagadorEndereco != null) {
            boleto.setPAGADOR_ENDERECO(pagadorEndereco);
        }

        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO(boleto.getVALOR_BOLETO());
        boleto.setACEITE("N");
        boleto.setESPECIE_DOC("DM");

        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA());

        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());

        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }
        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());

        String codigoBanco = boleto.getCODIGO_BANCO();
        // For "237", 7*2 + 3*3 + 2*4 = 31 and 31 mod 11 = 9. getDigitoVerificador gives 11 - 9 =
        // 2, so the result is "237-2".
        String codigoBancoDv = gerarCodigoBanco(codigoBanco);

        // Calculando o FATOR DE VENCIMENTO
        String fatorVencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());

        // Calculando o VALOR DO BOLETO
        String valorBoleto = formata_numero(
                boleto.getVALOR_BOLETO(),
                10,
                "valor"
        );

        String agencia = formata_numero(
                boleto.getAGENCIA(),
                4
        );
        // The printed nosso número uses carteira unpadded, while the free field and its check
        // digit use it padded to two digits.
        String carteira = boleto.getCARTEIRA();

        // Seven-digit prefix plus four-digit sequence gives the eleven-digit nosso número.
        String nossoNumero = formata_numero(
                boleto.getPREFIXO_NOSSO_NUMERO(),
                7
        );
        nossoNumero += formata_numero(
                boleto.getNOSSO_NUMERO(),
                4
        );
        // Temporary value, replaced at the end by the carteira/number-digit form.
        boleto.setNOSSO_NUMERO(nossoNumero);

        // Número do documento: últimos 10 dígitos do nosso número
        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nossoNumero, 10));
        // An eleven-character value keeps its last ten, so "00000120345" becomes "0000120345".
        if (boleto.getNUMERO_DOCUMENTO().length() > 10) {
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring(boleto.getNUMERO_DOCUMENTO().length() - 10));
        }

        // Campo livre: agência + carteira + nosso número + conta + "0"
        String carteiraNossoNumero = formata_numero(carteira, 2) + nossoNumero;

        // The free field is 4 + 2 + 11 + 7 + 1 = 25 digits.
        String conta = formata_numero(boleto.getCONTA(), 7);

        String zerosLivre = agencia + carteiraNossoNumero + conta + "0";

        // The code is "2379" (bank plus currency), then the check digit over the other 43 digits,
        // then factor, amount and free field. With a four-digit factor the total is 44 digits.
        String codigoBarras = codigoBanco + "9" + digitoVerificador_barra(codigoBanco + "9" + fatorVencimento + valorBoleto + zerosLivre) + fatorVencimento + valorBoleto + zerosLivre;
        // Printed as carteira/nossonúmero-digit, where the digit is computed over the padded
        // carteira and nosso número with weights 2 to 7.
        String nossoNumeroAux = carteira + "/" + nossoNumero + "-" + getDigitoVerificadorNossoNumero(carteiraNossoNumero, 7);

        boleto.setCODIGO_BARRAS(codigoBarras);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigoBarras));
        boleto.setNOSSO_NUMERO(nossoNumeroAux);
        boleto.setCODIGO_BANCO_COM_DV(codigoBancoDv);


    }

    /**
     * Keeps the first three characters and appends "-" and getDigitoVerificador's digit, so the
     * input needs at least three characters.
     */
    private String gerarCodigoBanco(String codigoBanco) {
        String razao;
        String parteNumero;
        String resto;
        String modulo;
        String codigoBancoComDv;

        razao = codigoBanco;
        parteNumero = codigoBanco;
        razao = razao.substring(0,3);
        resto = razao;
        modulo = this.getDigitoVerificador(resto);
        parteNumero = razao;
        codigoBancoComDv = parteNumero + "-" + modulo;

        return codigoBancoComDv;
    }

    private String formata_numero(String numero, int loop) {
        return this.formata_numero(numero, loop, "geral");
    }

    /**
     * "geral" and "valor" strip dots, and "convenio" pads as is. Any other mode leaves the initial
     * empty string.
     */
    private String formata_numero(String numero, int loop, String insert_pos) {
        String ret = "";
        if(insert_pos.equals("geral") || insert_pos.equals("valor")) {
            String aux = numero.replace(".","");
            ret = StringsUtils.colocarZeros(aux, loop);
        }else if(insert_pos.equals("convenio") ) {
            ret = StringsUtils.colocarZeros(numero, loop);
        }

        return ret;
    }

    private String monta_linha_digitavel(String codigo) {
        //POSIÇÃO - TAMANHO - CONTEÚDO
        //01  03    Identificação da instituição financeira (Bradesco = 237).
        //04  01   Código da moeda (9 para Real).
        //05  01   DAC do código de barras.
        //06  04   Fator de vencimento.
        //10  10   Valor da cobrança.
        //20  20   Campo Livre:
        //20  04   Agência (sem o dígito verificador).
        //24  02   Carteira.
        //26  11   Nosso número.
        //37  07   Conta do Beneficiário (sem o dígito verificador).
        //44  01   Zero.

        String dv_geral;
        // parte1 to parte3 are the three dotted fields that carry modulo_10 digits, and parte5 is
        // the due factor plus amount.
        String parte1,parte2,parte3,parte5;
        String str_auxiliar_a = codigo.substring(0, 4);
        str_auxiliar_a = str_auxiliar_a + codigo.substring(19, 24);
        String str_auxiliar_b = str_auxiliar_a + modulo_10(str_auxiliar_a);
        parte1 = str_auxiliar_b.substring(0, 5) + "." + str_auxiliar_b.substring(5);


        str_auxiliar_a = codigo.substring(24,34);
        String str_auxiliar_c = modulo_10(str_auxiliar_a);
        str_auxiliar_c = str_auxiliar_a + str_auxiliar_c;
        parte2 = str_auxiliar_c.substring(0, 5) + "." + str_auxiliar_c.substring(5);

        // Runs from index 34 to the end, which is ten digits for a 44-digit code. A shorter code
        // makes these fixed substrings throw StringIndexOutOfBoundsException.
        str_auxiliar_a = codigo.substring(34, codigo.length());
        str_auxiliar_a = str_auxiliar_a + modulo_10(str_auxiliar_a);
        parte3 = str_auxiliar_a.substring(0, 5) + "." + str_auxiliar_a.substring(5);

        dv_geral = codigo.substring(4, 5);
        parte5 = codigo.substring(5, 9) + codigo.substring(9, 19);

        return parte1 + " " + parte2 + " " + parte3  + " " + dv_geral + " " + parte5;

    }

    /**
     * Weights 2 and 1 alternate from the right, and products above 9 lose 9. For "79", 9*2 = 18
     * becomes 9, plus 7*1 = 7, for a total of 16 and a digit of 10 - 6 = 4.
     */
    private String modulo_10(String num)
    {
        int numtotal10 = 0;
        int fator = 2;

        for (int i = num.length()-1; i >= 0; i = i - 1)
        {
            int temp = Integer.valueOf(num.substring(i, i+1)) * fator;
            if (temp > 9)
            {
                temp = temp - 9;
            }
            numtotal10 = numtotal10 + temp;
            if (fator == 2)
            {
                fator = 1;
            }
            else
            {
                fator = 2;
            }
        }
        int resto = numtotal10 % 10;
        if (resto == 0)
        {
            return "0";
        }
        else {
            return String.valueOf(10 - resto);
        }
    }

    private String modulo_11(String num)
    {
        return this.modulo_11(num, 9);
    }

    /**
     * Weights 2 up to base cycle from the right. A sum below 11 is returned as is, otherwise the
     * sum modulo 11, so the value ranges 0 to 10: a sum of 31 gives "9" and a sum of 10 gives
     * "10".
     */
    private String modulo_11(String num, int base)
    {
        int fator = 2;
        int soma = 0;

        for (int i=num.length()-1; i >= 0; i--)
        {
            soma = soma + (Integer.valueOf(num.substring(i, i+1)) * fator);

            if (fator == base)
                fator = 2;
            else
                fator++;
        }
        if(soma >= 11) soma = soma % 11;

        String valReturn = String.valueOf(soma);

        return valReturn;
    }

    /**
     * Returns 11 minus modulo_11. Inputs that give 0 or 1, making 11 or 10, become "0".
     */
    private String getDigitoVerificador(String num) {
        int resto = 11 - Integer.valueOf(this.modulo_11(num));

        if(resto > 9) {
            return "0";
        }

        return String.valueOf(resto);
    }

    /**
     * A remainder of 1 gives the letter "P" and 0 gives "0". Other remainders give 11 - remainder,
     * so a remainder of 4 gives "7".
     */
    private String getDigitoVerificadorNossoNumero(String num, int base) {
        int resto = Integer.valueOf(this.modulo_11(num, base));

        if(resto == 1) {
            return "P";
        }else if(resto == 0) {
            return "0";
        }

        resto = 11 - resto;

        if(resto > 9) {
            return "0";
        }

        return String.valueOf(resto);
    }

    /**
     * 11 minus modulo_11 becomes 1 when it is 0, 1 or above 9, so modulo values 0, 1 and 10 all
     * give "1" and the digit is never 0. For example, a value of 9 gives "2".
     */
    private String digitoVerificador_barra(String num) {
        int resto = 11 - Integer.valueOf(this.modulo_11(num));

        if(resto == 0 || resto == 1 || resto > 9) {
            resto = 1;
        }

        return String.valueOf(resto);
    }
}
