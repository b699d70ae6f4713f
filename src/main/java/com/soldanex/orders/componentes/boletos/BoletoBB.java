/*
 * Fills a BNBoleto for Banco do Brasil from a BNBoletoPagamento, then derives the nosso número,
 * the 44-digit barcode and the linha digitável. processarBoleto copies the payment fields and adds
 * the payer's billing address from DatabaseHelper. It takes the beneficiary's name, document and
 * address from Configuracoes.instance. It then picks a free-field layout by the length of CEDENTE
 * (4, 6 or 7 characters) and, for a 6-character CEDENTE, by whether the carteira is 17. The
 * private helpers compute modulo 11 and modulo 10 check digits and zero-padded fields, and they
 * share no state.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoBB implements BoletosInterface {

    /**
     * Used only to reach the DatabaseHelper singleton for the payer-address lookup.
     */
    private Context context;

    public BoletoBB(Context context) {
        this.context = context;
    }

    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception {

        // Runs before any field of boleto is written, so anything it throws leaves out of
        // processarBoleto with boleto untouched by this call.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 3, 4);

        boleto.setINICIO_NOSSO_NUMERO(boletoPagamento.getCARTEIRA());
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

        // The bank number is fixed here instead of taken from BANCO; gerarCodigoBanco and the
        // barcode both read it back, giving "001-9" as the displayed code.
        boleto.setCODIGO_BANCO("001");
        boleto.setBANCO_NOME("Banco do Brasil");

        /**aqui vamos pegar os dados do pagador**/
        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());

        /**aqui vamos pegar o endereço de pagamento cadastrado para o cliente**/
        BNPessoaEndereco enderecoPagamento = DatabaseHelper
                .getInstance(context)
                .getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        // Without a stored billing address the payer address keeps whatever boleto already held.
        if (enderecoPagamento != null) {
            boleto.setPAGADOR_ENDERECO(enderecoPagamento);
        }

        // Stays "" when CEDENTE is not 4, 6 or 7 characters long, and then blanks NOSSO_NUMERO at
        // the end.
        String nossoNumeroFormatado = "";
        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");
        boleto.setACEITE("N");
        boleto.setESPECIE_DOC("DM");
        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
        boleto.setCONTRATO(boletoPagamento.getCEDENTE_DIGITO());


        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA());
        boleto.setVARIACAO_CARTEIRA(boletoPagamento.getCARTEIRA_VARIACAO());

        boleto.setIDENTIFICACAO(
                Configuracoes.instance
                        .getConfiguracoesUnidade()
                        .getPESSOA()
                        .getAPELIDO()
        );
        boleto.setDOCUMENTO(
                Configuracoes.instance
                        .getConfiguracoesUnidade()
                        .getPESSOA()
                        .getDOCUMENTO()
        );
        boleto.setCEDENTE_NOME(
                Configuracoes.instance
                        .getConfiguracoesUnidade()
                        .getPESSOA()
                        .getNOME()
        );

        // Builds "street, number", then appends ", complement" and ", bairro" only when they are
        // non-empty, e.g. "Rua A, 10, Sala 2, Centro".
        boleto.setENDERECO(
                Configuracoes.instance
                        .getConfiguracoesUnidade()
                        .getPESSOA()
                        .getENDERECO()
                        .getENDERECO() + ", " +
                        Configuracoes.instance
                                .getConfiguracoesUnidade()
                                .getPESSOA()
                                .getENDERECO()
                                .getNUMERO()
        );
        if (!Configuracoes.instance
                .getConfiguracoesUnidade()
                .getPESSOA()
                .getENDERECO()
                .getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " +
                    Configuracoes.instance
                            .getConfiguracoesUnidade()
                            .getPESSOA()
                            .getENDERECO()
                            .getCOMPLEMENTO()
            );
        }
        if (!Configuracoes.instance
                .getConfiguracoesUnidade()
                .getPESSOA()
                .getENDERECO()
                .getBAIRRO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " +
                    Configuracoes.instance
                            .getConfiguracoesUnidade()
                            .getPESSOA()
                            .getENDERECO()
                            .getBAIRRO()
            );
        }

        // Joins the city name and state code with a spaced slash, e.g. "Recife / PE".
        boleto.setCIDADE_UF(
                Configuracoes.instance
                        .getConfiguracoesUnidade()
                        .getPESSOA()
                        .getENDERECO()
                        .getCIDADE()
                        .getNOME() +
                        " / " +
                        Configuracoes.instance
                                .getConfiguracoesUnidade()
                                .getPESSOA()
                                .getENDERECO()
                                .getESTADO()
                                .getSIGLA()
        );

        String codigoBanco = boleto.getCODIGO_BANCO();

        String codigoBancoComDv = gerarCodigoBanco(codigoBanco);

        // The barcode layout used below expects this to be 4 characters long, because
        // monta_linha_digitavel reads the due-date factor and the value together from positions 5
        // to 18.
        String fatorVencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());

        // The "valor" mode strips dots before padding, so "150.00" becomes "15000" padded to 10
        // digits.
        String valorBoletoFormatado = formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");

        String agenciaFormatada = formata_numero(boleto.getAGENCIA(), 4);
        String contaFormatada = formata_numero(boleto.getCONTA(), 8);
        String carteiraFormatada = formata_numero(boleto.getCARTEIRA(), 2);

        String cedenteFormatado = boleto.getCEDENTE();
        int tamanhoCedente = cedenteFormatado.length();

        // Stores the cedente length as text, e.g. "1234567" gives "7", and the branches below
        // switch on it.
        boleto.setFORMATACAO_CONVENIO(String.valueOf(tamanhoCedente));
        // The carteira is padded to 2 digits first, so "17" matches here; this flag matters only
        // in the 6-character branch.
        if (carteiraFormatada.equals("17")) {
            boleto.setFORMATACAO_NOSSO_NUMERO("1");
        } else {
            boleto.setFORMATACAO_NOSSO_NUMERO("2");
        }
        String codigoBarraNumerico = "";
        if (boleto.getFORMATACAO_CONVENIO().equals("4")) {
            // Example: cedente "1234", prefix "5" and nosso número "12" give "1234" + "005" +
            // "0012" = "12340050012", 11 digits.
            String nossoNumeroCodigoBarra = cedenteFormatado +
                    formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 3) +
                    formata_numero(boleto.getNOSSO_NUMERO(), 4);

            // Keeps the rightmost 11 characters when a padded part came out longer than its width,
            // so the free field stays 25 long.
            if (nossoNumeroCodigoBarra.length() > 11) {
                nossoNumeroCodigoBarra = nossoNumeroCodigoBarra.substring(nossoNumeroCodigoBarra.length() - 11);
            }
            boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nossoNumeroCodigoBarra, 10));

            // Bank (3) + currency "9" + check digit (1) + factor (4) + value (10) + free field
            // (25) = 44 digits. Here the free field is the 11-digit nosso número, the 4-digit
            // agência, the 8-digit conta and the 2-digit carteira. The check digit is computed
            // over the same string without itself.
            codigoBarraNumerico = codigoBanco + "9" + getDigitoVerificadorBarra(
                    codigoBanco + "9" + fatorVencimento + valorBoletoFormatado + nossoNumeroCodigoBarra + agenciaFormatada + contaFormatada + carteiraFormatada)
                    + fatorVencimento + valorBoletoFormatado + nossoNumeroCodigoBarra + agenciaFormatada + contaFormatada + carteiraFormatada;

            // The printed nosso número is the 11 digits plus a modulo 11 digit, which can be "X".
            nossoNumeroFormatado = nossoNumeroCodigoBarra + "-" + getDigitoVerificadorNossoNumero(nossoNumeroCodigoBarra);
        }
        if (boleto.getFORMATACAO_CONVENIO().equals("6")) {
            if (boleto.getFORMATACAO_NOSSO_NUMERO().equals("1")) {
                // The cedente (6) + prefix (1) + number (4) give 11 digits, so the free field
                // keeps the same 25-digit layout as the 4-character branch.
                String nossoNumeroCarteira = cedenteFormatado + formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 1) + formata_numero(boleto.getNOSSO_NUMERO(), 4);
                if (nossoNumeroCarteira.length() > 11) {
                    nossoNumeroCarteira = nossoNumeroCarteira.substring(nossoNumeroCarteira.length() - 11);
                }
                boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(nossoNumeroCarteira, 10));

                codigoBarraNumerico = codigoBanco + "9" + getDigitoVerificadorBarra(
                        codigoBanco + "9" + fatorVencimento + valorBoletoFormatado + nossoNumeroCarteira + agenciaFormatada + contaFormatada + carteiraFormatada)
                        + fatorVencimento + valorBoletoFormatado + nossoNumeroCarteira + agenciaFormatada + contaFormatada + carteiraFormatada;

                nossoNumeroFormatado = nossoNumeroCarteira + "-" + getDigitoVerificadorNossoNumero(nossoNumeroCarteira);
            } else {
                // The prefix padded to 13 digits plus the number in 4 gives 17 digits; with the
                // 6-digit cedente and the fixed "21" the free field is 25 long, and this nosso
                // número carries no check digit.
                String nossoNumeroUnico = formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 13) + formata_numero(boleto.getNOSSO_NUMERO(), 4);

                boleto.setNUMERO_DOCUMENTO(formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 6) + formata_numero(boleto.getNOSSO_NUMERO(), 4));

                codigoBarraNumerico = codigoBanco + "9" + getDigitoVerificadorBarra(codigoBanco + "9" + fatorVencimento + valorBoletoFormatado + cedenteFormatado + nossoNumeroUnico + "21")
                        + fatorVencimento + valorBoletoFormatado + cedenteFormatado + nossoNumeroUnico + "21";

                nossoNumeroFormatado = nossoNumeroUnico;
            }
        }
        if (boleto.getFORMATACAO_CONVENIO().equals("7")) {
            // The prefix (6) + number (4) gives the 10-digit document number; prefixing the
            // 7-digit cedente makes the 17-digit nosso número, and "000000" + 17 + carteira (2)
            // fills the 25-digit free field.
            String novoNossoNumero = formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(), 6) + formata_numero(boleto.getNOSSO_NUMERO(), 4);
            boleto.setNUMERO_DOCUMENTO(novoNossoNumero);

            novoNossoNumero = cedenteFormatado + novoNossoNumero;
            codigoBarraNumerico = codigoBanco + "9" + getDigitoVerificadorBarra(codigoBanco + "9" + fatorVencimento + valorBoletoFormatado + "000000" + novoNossoNumero + carteiraFormatada)
                    + fatorVencimento + valorBoletoFormatado + "000000" + novoNossoNumero + carteiraFormatada;

            nossoNumeroFormatado = novoNossoNumero;
        }
        // Keeps only the last 10 characters, whichever branch set the value.
        if (boleto.getNUMERO_DOCUMENTO().length() > 10) {
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring(boleto.getNUMERO_DOCUMENTO().length() - 10));
        }

        boleto.setNOSSO_NUMERO(nossoNumeroFormatado);
        boleto.setCODIGO_BARRAS(codigoBarraNumerico);
        // Only a layout that produced a barcode gets a linha digitável; otherwise it keeps its
        // previous value.
        if (!codigoBarraNumerico.isEmpty()) {
            boleto.setLINHA_DIGITAVEL(monta_linha_digitavel(codigoBarraNumerico));
        }

        boleto.setCODIGO_BANCO_COM_DV(codigoBancoComDv);
    }

    /**
     * Takes the first 3 digits and appends a modulo 11 digit: "001" gives 1×2 = 2, and 11 − 2 = 9,
     * so "001-9".
     */
    private String gerarCodigoBanco(String codigo) {
        String codigoBanco = codigo.substring(0, 3);

        return codigoBanco + "-" + getDigitoVerificador(codigoBanco);
    }

    /**
     * A result of 10 or 11 cannot be one digit, so it becomes "0".
     */
    private String getDigitoVerificador(String numero) {

        int resto2 = Integer.valueOf(modulo_11(numero));
        int digito = 11 - resto2;

        if (digito > 9)
            return "0";
        else
            return String.valueOf(digito);
    }


    /**
     * Weights the digits 2, 3 … 9 from the right, starting again at 2 after 9, and returns the sum
     * mod 11, always between 0 and 10. Any non-digit character throws NumberFormatException.
     */
    private String modulo_11(String num) {
        int base = 9;
        int soma = 0;

        for (int i = num.length()-1, fator = 2; i >= 0; i--) {
            int numero = Integer.valueOf(num.substring(i, i+1));
            soma += numero * fator;
            if (fator == base) {
                fator = 1;
            }
            fator++;
        }
        return String.valueOf(soma >= 11 ? soma % 11 : soma);
    }

    private String formata_numero(String numero, int loop) {
        return formata_numero(numero, loop, "geral");
    }

    /**
     * The "geral" and "valor" modes both remove dots before passing the text to colocarZeros with
     * the target length; "convenio" keeps dots, and any other mode returns "". A null number
     * throws.
     */
    private String formata_numero(String numero, int loop, String insert) {
        boolean geral = false, valor = false, convenio = false;
        String freeCode = "";
        if (insert.equals("geral")) {
            geral = true;
        } else if (insert.equals("valor")) {
            valor = true;
        } else if (insert.equals("convenio")) {
            convenio = true;
        }

        if (geral) {
            freeCode = StringsUtils.colocarZeros(numero.replace(".", ""), loop);
        } else if (valor) {
            freeCode = StringsUtils.colocarZeros(numero.replace(".", ""), loop);
        } else if (convenio) {
            freeCode = StringsUtils.colocarZeros(numero, loop);
        }

        return freeCode;
    }

    /**
     * Expects the 44-digit barcode: the last field reads from position 34 to the end, so a shorter
     * code throws or gives a short third field.
     */
    private String monta_linha_digitavel(String codigo) { // espera somente numeros
        // 1. Campo - composto pelo codigo do banco, cod da moeda, as cinco primeiras posições
        // do campo livre e DV (modulo10) deste campo
        String p1 = codigo.substring(0, 4), p2 = codigo.substring(19, 24);
        String p3 = p1 + p2, p4 = modulo_10(p3), p5 = p3 + p4;
        String p6 = p5.substring(0, 5), p7 = p5.substring(5);

        String campo1 = p6 + "." + p7;

        // 2. Campo - composto pelas posiçoes 6 a 15 do campo livre
        // e DV (modulo10) deste campo
        p1 = codigo.substring(24, 34);
        p2 = modulo_10(p1);

        p3 = p1 + p2;
        p4 = p3.substring(0, 5);
        p5 = p3.substring(5);

        String campo2 = p4 + "." + p5;

        // 3. Campo composto pelas posicoes 16 a 25 do campo livre
        // e DV (modulo10) deste campo
        p1 = codigo.substring(34, codigo.length());
        p2 = modulo_10(p1);

        p3 = p1 + p2;
        p4 = p3.substring(0, 5);
        p5 = p3.substring(5);

        String campo3 = p4 + "." + p5;

        // 4. Campo - digito verificador do codigo de barras
        String campo4 = codigo.substring(4, 5);

        // 5. Campo composto pelo fator de vencimento e pelo valor nominal do documento
        String campo5 = codigo.substring(5, 19);

        return campo1 + " " + campo2 + " " + campo3 + " " + campo4 + " " + campo5;
    }

    /**
     * Weights the digits 2, 1, 2 … from the right and subtracts 9 from any product above 9. For
     * example, "123" gives 6 + 2 + 2 = 10, a remainder of 0, so the digit is "0".
     */
    private String modulo_10(String num) {
        int base = 10;
        int soma = 0;

        int numero;
        for (int i = num.length()-1, fator = 2; i >= 0; i--) {
            numero = Integer.valueOf(num.substring(i, i+1));
            numero *= fator;

            if (numero > 9)
                numero -= 9;

            soma += numero;

            if (fator == 2) {
                fator = 1;
            } else {
                fator = 2;
            }
        }


        int resto = soma % base;
        if (resto == 0) {
            return 0 + "";
        } else {
            return (base - resto) + "";
        }

    }

    /**
     * The remainder is at most 10, so the digit is 1 to 11; results of 10 or 11 are replaced by 1,
     * so the barcode check digit is never 0.
     */
    private String getDigitoVerificadorBarra(String numero) {
        int resto2 = Integer.valueOf(modulo_11(numero));
        int digito = 11 - resto2;
        if (digito == 0 || digito == 10 || digito == 11) {
            digito = 1;
        }

        return String.valueOf(digito);
    }

    /**
     * Uses the modulo 11 remainder itself, and writes 10 as "X"; for example "0000001" gives 1×2 =
     * 2, so "2".
     */
    private String getDigitoVerificadorNossoNumero(String numero) {
        String digitoFormatado;
        int resto2 = Integer.valueOf(modulo_11(numero));
        if (resto2 == 10) {
            digitoFormatado = "X";
        } else {
            digitoFormatado = String.valueOf(resto2);
        }

        return digitoFormatado;
    }
}
