/*
 * Builds a Sicoob (bank 756) boleto. processarBoleto copies payment, payer and beneficiary data
 * into a BNBoleto from a BNBoletoPagamento, the local database and the unit configuration. It then
 * derives the nosso número with its check digit, the bar code and the linha digitável. The private
 * helpers are plain string arithmetic: mod-11 variants give the bank, nosso número and bar-code
 * digits, and a mod-10 routine gives each linha digitável block its digit. VALOR_BOLETO is read
 * from the boleto itself, so the caller must fill it before calling.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoSicoob implements BoletosInterface {

    //<editor-fold desc="Variaveis">
    private Context context;
    //</editor-fold>

    //<editor-fold desc="Construtores">
    public BoletoSicoob(Context context) {
        // Kept only so processarBoleto can reach DatabaseHelper.getInstance for the payer's
        // billing address.
        this.context = context;
    }
    //</editor-fold>

    //<editor-fold desc="Collect Methods">
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception {
//        SICOOB - 756
//        Nosso número: prefixo (3 posições) + número (4 posições) + DV
//        Numero Documento: nosso número + DV – 8 Posições
//        Cedente: código com DV – 7 posições
//        Campo livre: "01" + cedente com DV + nosso número com DV + "001"

        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 3, 4);
        // Prefix and number are widened to 3 and 4 positions, the same sizes passed to
        // validarConfiguracaoNossoNumero, so nnWithOutDV has 7 digits; for example prefix 1 and
        // number 23 give 0010023.
        String prefixo = StringsUtils.colocarZeros(boletoPagamento.getBOLETO_PREFIXO_NUMERO(), 3);
        String nnWithOutDV = prefixo + StringsUtils.colocarZeros(boletoPagamento.getNOSSO_NUMERO(), 4);
        // The digit weighs agency, cedente code joined with its digit, and the 7-digit number; if
        // it comes out as 5, the nosso número becomes 0010023-5.
        String dvNN = getDigitoVerificadorNossoNumero(nnWithOutDV,
                boletoPagamento.getAGENCIA(),
                boletoPagamento.getCEDENTE() + boletoPagamento.getCEDENTE_DIGITO());
        String nossoNumeroCompleto = nnWithOutDV + "-" + dvNN;

        boleto.setNOSSO_NUMERO(nossoNumeroCompleto);
        // Receives the dashed form here and is overwritten with the 8-digit form at the end of the
        // method.
        boleto.setNUMERO_DOCUMENTO(nossoNumeroCompleto);
        boleto.setDATA_VENCIMENTO(boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(boletoPagamento.getPROCESSAMENTO());
        boleto.setBANCO(boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO(boletoPagamento.getBENEFICIARIO());
        boleto.setPRIMEIRA_INSTRUCAO(boletoPagamento.getPRIMEIRA_INSTRUCAO());
        boleto.setPERCENTUAL_MORA(boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(boletoPagamento.getPERCENTUAL_MULTA());
        boleto.setCODIGO_BANCO("756");
        boleto.setBANCO_NOME("Sicoob");
        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());
        BNPessoaEndereco endereco = DatabaseHelper.getInstance(context)
                .getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        // When no address matches the client and address ids, PAGADOR_ENDERECO keeps whatever it
        // held.
        if (endereco != null) {
            boleto.setPAGADOR_ENDERECO(endereco);
        }
        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");
        boleto.setACEITE("N");
        boleto.setESPECIE("R$");
        boleto.setESPECIE_DOC("DM");

        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
        boleto.setCEDENTE_DV(boletoPagamento.getCEDENTE_DIGITO());
        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA());

        // Beneficiary identity and address come from the unit's configured person, not from
        // boletoPagamento.
        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());

        // Street and number always appear; complement and district are each appended with a comma
        // only when non-empty.
        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }
        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());

        /**
         * Processar Boleto
         */
        String codigoBanco = boleto.getCODIGO_BANCO();
        String dvCodigoBanco = gerarCodigoBanco(codigoBanco);
        String fatorVencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // Dots are removed before sizing, so 150.00 becomes 15000 and is then widened to 10
        // positions.
        String valor = formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");

        String agencia = formata_numero(boleto.getAGENCIA(), 4); // TAMANHO 4
        String carteira = formata_numero(boleto.getCARTEIRA(), 1); // TAMANHO 1
        String contaCedente = formata_numero(boleto.getCEDENTE() + boleto.getCEDENTE_DV(), 7); //TAMANHO 7
        // Stripping the dash turns 0010023-5 into the 8-digit 00100235, used in the campo livre
        // and as the final NUMERO_DOCUMENTO.
        String nossoNumero = formata_numero(nossoNumeroCompleto.replaceAll("[^0-9]", ""), 8); //TAMANHO 8
        String constante = "001";
        String prefixoCampoLivre = "01";

        // Campo livre is 2 + 7 + 8 + 3 = 20 positions: constant 01, cedente with digit, nosso
        // número with digit, constant 001.
        String campoLivre = prefixoCampoLivre + contaCedente + nossoNumero + constante;
        // The digit is computed over the code without it and then inserted at index 4, right after
        // the bank code and currency 9.
        String dvCodigoBarras = getDigitoVerificador(codigoBanco + "9" + fatorVencimento + valor + carteira + agencia + campoLivre);
        String codigoDeBarras = codigoBanco + "9" + dvCodigoBarras + fatorVencimento + valor + carteira + agencia + campoLivre;

        boleto.setNOSSO_NUMERO(nossoNumeroCompleto);
        boleto.setNUMERO_DOCUMENTO(nossoNumero);
        boleto.setCODIGO_BARRAS(codigoDeBarras);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigoDeBarras));
        boleto.setCODIGO_BANCO_COM_DV(dvCodigoBanco);
    }

    /**
     * For 756, modulo_11 gives 6×2 + 5×3 + 7×4 = 55, 55 % 11 = 0, and 11 - 0 = 11 is above 9, so
     * the result is 756-0.
     */
    private String gerarCodigoBanco(String num) {
        String parte1 = num.substring(0, 3);
        int modulo = 11 - Integer.valueOf(modulo_11(parte1));
        String digito = String.valueOf(modulo <= 9 ? modulo : 0);
        return parte1 + "-" + digito;
    }

    private String formata_numero(String numero, int loop) {
        return formata_numero(numero, loop, "geral");
    }

    /**
     * Modes geral and valor drop dots before sizing, convenio sizes without touching dots, and any
     * other mode returns an empty string.
     */
    private String formata_numero(String numero, int loop, String insert) {
        String ret = "";
        if (insert.equals("geral") || insert.equals("valor")) {
            numero = numero.replace(".", "");
            ret = StringsUtils.colocarZeros(numero, loop);
        } else if (insert.equals("convenio")) {
            ret = StringsUtils.colocarZeros(numero, loop);
        }
        return ret;
    }

    /**
     * Função para construção da linha digitável a partir do código de barras
     *
     * @param barra
     * @return String com a linha digitável montada com seus devidos dígitos verificadores
     */
    private String monta_linha_digitavel(String barra) {
        // PEGA AS PRIMEIRAS PARTES DA STRING COM O TAMANHO PRÉ-DEFINIDO DE ACORDO COM O MANUAL
        String parte1 = barra.substring(0, 4) + barra.substring(19, 24);
        // Block 1 is the bank code and currency (indexes 0-3) plus 5 positions from index 19,
        // followed by its mod-10 digit, with a dot after the fifth character.
        String parte1Temp = parte1;
        String dv1 = modulo_10(parte1);
        parte1 = parte1Temp + dv1;
        parte1 = parte1.substring(0, 5) + "." + parte1.substring(5);

        // Blocks 2 and 3 take 10 positions from index 24 and everything from index 34; each gets a
        // mod-10 digit and a dot after position 5.
        String parte2 = barra.substring(24, 34);
        String parte2Temp = parte2;
        String dv2 = modulo_10(parte2);
        parte2 = parte2Temp + dv2;
        parte2 = parte2.substring(0, 5) + "." + parte2.substring(5);

        String parte3 = barra.substring(34, barra.length());
        String parte3Temp = parte3;
        String dv3 = modulo_10(parte3);
        parte3 = parte3Temp + dv3;
        parte3 = parte3.substring(0, 5) + "." + parte3.substring(5);

        // Block 4 is the bar-code check digit at index 4, and block 5 is indexes 5 to 18, where
        // the due-date factor and value sit.
        String parte4 = barra.substring(4, 5);
        String parte5 = barra.substring(5, 19);

        return parte1 + " " + parte2 + " " + parte3 + " " + parte4 + " " + parte5;
    }

    /**
     * Função para cálculo de módulo 10
     *
     * @param numero
     * @return String com o resultado do cálculo
     */
    private String modulo_10(String numero) {
        // Weights alternate 2, 1, 2… from the rightmost digit, and products above 9 lose 9. For
        // 123: 3×2 + 2×1 + 1×2 = 10, and 10 % 10 = 0, so the digit is 0; a sum of 13 would give 10
        // - 3 = 7.
        int multiplicador = 2;
        int sumresult = 0;
        /* 	MODULO 10 COBRANCA */
        int temp = numero.length() - 1;

        for (int i = temp; i >= 0; i--) {
            int c = Integer.valueOf(numero.substring(i, i + 1));
            int temp2 = c * multiplicador;

            if (temp2 > 9) {
                temp2 = temp2 - 9;
            }
            sumresult = sumresult + temp2;

            if (multiplicador == 2) {
                multiplicador = 1;
            } else {
                multiplicador = 2;
            }
        }
        int mod10 = sumresult % 10;
        String result = "";
        if (mod10 == 0) {
            result = "0";
        } else {
            result = String.valueOf(10 - mod10);
        }
        return result;
    }

    /**
     * Função para cálculo de módulo 11
     *
     * @param num
     * @return String com o resultado do cálculo
     */
    private String modulo_11(String num) {
        // Weights cycle from 2 to 9 starting at the rightmost digit; a sum below 11 is returned as
        // is, otherwise sum % 11, so the result is always 0 to 10.
        int sum = 0;
        int fator = 2;
        for (int i = num.length() - 1; i >= 0; i--) {
            int parcial = Integer.valueOf(num.substring(i, i + 1));
            parcial = parcial * fator;
            sum = sum + parcial;
            fator++;
            if (fator > 9) {
                fator = 2;
            }
        }
        if (sum >= 11) {
            sum = sum % 11;
        }
        return String.valueOf(sum);
    }

    /**
     * Calcula dígito verificador do nosso numero
     *
     * @param numero - Nosso numero
     * @param agencia - Agencia
     * @param convenio - Convênio
     * @return : String de dígito verificador
     **/
    private String getDigitoVerificadorNossoNumero(String numero, String agencia, String convenio) {
        int soma = 0;
        // Joins agency (4), cedente with digit (10, convenio mode keeps dots) and number (7) into
        // 21 digits, weighted 3, 1, 9, 7 repeating from the left.
        String temp = formata_numero(agencia, 4) + formata_numero(convenio, 10, "convenio") + formata_numero(numero, 7);
        String base = "3197";
        int loop = 0;
        for (int i = 0; i < temp.length(); i++) {
            soma = soma + (Character.getNumericValue(temp.charAt(i)) * Character.getNumericValue(base.charAt(loop)));
            if (loop == 3) {
                loop = 0;
            } else {
                loop += 1;
            }
        }
        // Remainders 0 and 1 give digit 0, and any other remainder r gives 11 - r, e.g. 6 gives 5.
        int digito = soma % 11;
        if (digito > 1) {
            digito = 11 - digito;
        } else {
            digito = 0;
        }
        return String.valueOf(digito);
    }

    /**
     * Calcula dígito verificador do código de barras
     *
     * @param numero - codigo_banco + moeda + fator_venc + valor + carteira + agencia + campo livre
     * @return : String de dígito verificador
     **/
    private String getDigitoVerificador(String numero) {
        // modulo_11 results 0, 1 and 10 make dv 11, 10 and 1, and all three return 1; a result of
        // 4 gives 7.
        int dv = 11 - Integer.valueOf(modulo_11(numero));
        if (dv <= 1 || dv > 9) {
            return "1";
        } else {
            return String.valueOf(dv);
        }
    }
    //</editor-fold>

}
