/*
 * Builds a Sicredi (bank 748) boleto. processarBoleto fills a BNBoleto from a BNBoletoPagamento,
 * the local database and the unit configuration. It then derives a 9-digit reference from year,
 * type, number and a check digit, and places it in a 25-position campo livre that has its own
 * digit. From these it assembles the bar code and the linha digitável. Three digit rules share
 * modulo_11_sicredi and differ only in how they map its out-of-range results. VALOR_BOLETO is read
 * from the boleto, so the caller must set it first.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoSicredi implements BoletosInterface {

    //<editor-fold desc="Variaveis">
    private Context context;
    //</editor-fold>

    //<editor-fold desc="Construtores">
    public BoletoSicredi(Context context) {
        // Kept only so processarBoleto can reach DatabaseHelper.getInstance for the payer's
        // billing address.
        this.context = context;
    }
    //</editor-fold>

    //<editor-fold desc="Collect Methods">
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception {
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 3, 4);
        // The stored prefix is the configured prefix plus 20, e.g. 3 becomes 23; its first
        // character later becomes the type and its second the lead digit of the number.
        boleto.setPREFIXO_NOSSO_NUMERO(String.valueOf(Integer.parseInt(boletoPagamento.getBOLETO_PREFIXO_NUMERO()) + 20));
        boleto.setNOSSO_NUMERO(boletoPagamento.getNOSSO_NUMERO());
        boleto.setDATA_VENCIMENTO(boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(boletoPagamento.getPROCESSAMENTO());
        boleto.setBANCO(boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO(boletoPagamento.getBENEFICIARIO());
        boleto.setPRIMEIRA_INSTRUCAO(boletoPagamento.getPRIMEIRA_INSTRUCAO());
        boleto.setPERCENTUAL_MORA(boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(boletoPagamento.getPERCENTUAL_MULTA());
        boleto.setCODIGO_BANCO("748");
        boleto.setBANCO_NOME("Sicredi");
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
        boleto.setESPECIE_DOC("A");
        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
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
        String valor = formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");

        /**
         * Gerar Código de REFERENCIA
         */
        String agencia = formata_numero(boleto.getAGENCIA(), 4); // TAMANHO 4
        // Conta and cedente are sized to 5 and 2 positions; the same widths reappear in the nosso
        // número digit and the campo livre.
        String conta = formata_numero(boleto.getCONTA(), 5); // TAMANHO 5
        String carteira = formata_numero(boleto.getCARTEIRA(), 1); // TAMANHO 1
        String cedente = formata_numero(boleto.getCEDENTE(), 2); // TAMANHO 2

        // Characters 2 and 3 of DATA_DOCUMENTO, which are the last two year digits when the date
        // starts with a four-digit year.
        String ano = boleto.getDATA_DOCUMENTO().substring(2, 4);
        String tipo = boleto.getPREFIXO_NOSSO_NUMERO().substring(0, 1);
        // Five digits: the second prefix character plus the 4-digit nosso número, so prefix 23 and
        // number 45 give 30045 with tipo 2.
        String numero = boleto.getPREFIXO_NOSSO_NUMERO().substring(1, 2) + formata_numero(boleto.getNOSSO_NUMERO(), 4);

        String numRef = ano + tipo + numero;
        // numRef grows to 9 digits: year (2), type (1), number (5) and the check digit.
        numRef += getDigitoVerificadorNossoNumero(agencia, cedente, conta, tipo, numero, ano);

        // PROCESSA O CAMPOLIVRE
        String campolivre = getCampoLivre(carteira, numRef, agencia, cedente, conta);
        // The campo livre is 1 + carteira + 9-digit reference + agency 4 + cedente 2 + conta 5 +
        // "10", which is 24 positions; the appended digit makes 25.
        campolivre += getDigitoVerificadorCampoLivre(campolivre);

        int dvCodigoBarras = getDigitoVerificadorBarra(codigoBanco + "9" + fatorVencimento + valor + campolivre);
        // The digit is computed on the same string without it and then placed at index 4.
        String codigoDeBarras = codigoBanco + "9" + dvCodigoBarras + fatorVencimento + valor + campolivre;
        // Masking happens only after the campo livre and bar code are built, so the slash and dash
        // never enter them.
        numRef = Utils.formatarTextoComMascara(numRef, "##/######-#");

        // Holds the 8 digits of year, type and number, without the check digit.
        boleto.setNUMERO_DOCUMENTO(ano + tipo + numero);
        boleto.setNOSSO_NUMERO(numRef);
        boleto.setCODIGO_BARRAS(codigoDeBarras);
        boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigoDeBarras));
        boleto.setCODIGO_BANCO_COM_DV(dvCodigoBanco);
    }

    /**
     * Calcula dígito verificador do nosso numero
     *
     * @param agencia
     * @param cedente
     * @param conta
     * @param tipo
     * @param numero
     * @param ano
     * @return dígito verificador
     */
    private int getDigitoVerificadorNossoNumero(String agencia, String cedente, String conta, String tipo, String numero, String ano) {
        // Joins agency, cedente, conta, year, type and number into 19 digits; modulo_11_sicredi
        // results of 10 or 11 become 0.
        String valor = formata_numero(agencia, 4) + formata_numero(cedente, 2) + formata_numero(conta, 5) + formata_numero(ano, 2) + tipo + formata_numero(numero, 5);
        int resto = modulo_11_sicredi(valor);
        resto = (resto > 9) ? 0 : resto;
        return resto;
    }

    private int getDigitoVerificadorBarra(String valor) {
        int resto = modulo_11_sicredi(valor);
        // Results 1, 10 and 11 all become 1, so the bar-code digit is never 0.
        resto = (resto <= 1 || resto > 9) ? 1 : resto;
        return resto;
    }

    private int getDigitoVerificadorCampoLivre(String valor) {
        int resto = modulo_11_sicredi(valor);
        // Results 10 and 11 become 0, and results 1 to 9 are kept.
        resto = (resto > 9) ? 0 : resto;
        return resto;
    }

    private String getCampoLivre(String carteira, String numeroRef, String agencia, String cedente, String conta) {
        // A fixed 1 leads, and a fixed 10 closes the 24 positions; each part is widened to its own
        // length.
        String valor = "1" + formata_numero(carteira, 1) + formata_numero(numeroRef, 9) + formata_numero(agencia, 4) + formata_numero(cedente, 2) + formata_numero(conta, 5) + "10";
        return valor;
    }

    private String gerarCodigoBanco(String num) {
        String parte1 = num.substring(0, 3);
        // No digit is computed: the bank code is returned with a literal X, giving 748-X.
        String retorno = parte1 + "-" + "X";
        return retorno;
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

    private int modulo_11_sicredi(String num) {
        // The reversed string is split into single characters (the lookahead avoids an empty first
        // element), and the digits are weighted 2 to 9 cyclically from the original rightmost one.
        // The method returns 11 - sum % 11, which lies from 1 to 11. For 123: 3×2 + 2×3 + 1×4 =
        // 16, 16 % 11 = 5, so the result is 6.
        String numerosInvertidos = new StringBuilder(num).reverse().toString();
        String numeros[] = numerosInvertidos.split("(?!^)");
        int multiplicador = 2;
        int soma = 0;
        int total = 0;

        for (String s : numeros) {
            soma += Integer.parseInt(s) * multiplicador;

            if (multiplicador < 9) {
                multiplicador++;
            } else {
                multiplicador = 2;
            }
        }

        total = 11 - (soma % 11);

        return total;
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

        String parte4 = barra.substring(4, 5);
        // Block 4 is the bar-code digit at index 4, and block 5 joins two slices covering indexes
        // 5 to 18, the due-date factor and value.
        String parte5 = barra.substring(5, 9) + barra.substring(9, 19);

        return parte1 + " " + parte2 + " " + parte3 + " " + parte4 + " " + parte5;
    }

    /**
     * Função para cálculo de módulo 10
     *
     * @param numero
     * @return String com o resultado do cálculo
     */
    private String modulo_10(String numero) {
        // Weights alternate 2 and 1 from the rightmost digit, and products above 9 lose 9. For 46:
        // 6×2 = 12 becomes 3, plus 4×1 gives 7, so the digit is 10 - 7 = 3; a sum ending in 0
        // yields 0.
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
    //</editor-fold>

}
