/*
 * Fills a BNBoleto in place for bank code 033 and then derives its barcode, typed line and nosso
 * número with its check digit. The data comes from a BNBoletoPagamento, the issuing unit's person
 * in Configuracoes, and a payer address read through DatabaseHelper. processarBoleto copies the
 * fields and assembles the barcode. The private helpers zero-fill numbers, compute modulo-10 and
 * modulo-11 digits and lay out the printed fields. The Context serves only the database lookup,
 * and the caller must set VALOR_BOLETO beforehand because it is read but never written here.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

/**
 * Implementação do gerador de boleto para banco SANTANDER
 * 
 */
public class BoletoSantander implements BoletosInterface {

	private Context context;   // Application Context
    
	public BoletoSantander(Context context) {
		this.context = context;
	}

    /**Preenche os dados do boleto e calcula código de barras, linha digitável e nosso número
     *
     * @throws Exception
     */
    @Override
	public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception{

        // The widths 8 and 4 match the padding of the prefix and nosso número into the
        // 12-character CAMPO_LIVRE below.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 8, 4);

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

        //Customizado
        boleto.setCODIGO_BANCO("033");
        boleto.setBANCO_NOME("Santander");
        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());
        BNPessoaEndereco endereco = DatabaseHelper.getInstance(context).getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        // A null address leaves the boleto's payer address as it was.
        if (endereco != null){
            boleto.setPAGADOR_ENDERECO(endereco);
        }
        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");
        boleto.setACEITE("N");
        boleto.setESPECIE_DOC("DM");
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        // Only the first three characters of the carteira are kept, and they close the barcode; a
        // shorter value makes substring throw StringIndexOutOfBoundsException.
        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA().substring(0, 3));
        boleto.setDESCRICAO_CARTEIRA("COBRANÇA SIMPLES - ESR");
        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());
        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());
        // Complement and neighborhood are added only when non-empty; getters returning null would
        // throw on isEmpty.
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()){
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }
        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());

		// Montagem do código de barras
        String BARRAS;
        String linha_digitavel;
        String nossoNumeroFinal;

        String CODIGO_BANCO = boleto.getCODIGO_BANCO();
        String CODIGO_BANCO_COM_DV = gerarCodigoBanco(CODIGO_BANCO);

        String FATOR_VENCIMENTO = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // Dots are removed before zero-filling the value to 10 characters.
        String VALOR = formata_numero(boleto.getVALOR_BOLETO(),10,"valor");
        String Carteira = boleto.getCARTEIRA();

        String CEDENTE = formata_numero(boleto.getCEDENTE(),7);
        // Prefix of 8 followed by number of 4, so 12 characters when neither exceeds its width.
        String CAMPO_LIVRE =  formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(),8) + formata_numero(boleto.getNOSSO_NUMERO(),4);

        nossoNumeroFinal = CAMPO_LIVRE;

        boleto.setNOSSO_NUMERO(nossoNumeroFinal);

        // Trimmed to the last 10 characters, so a 12-character CAMPO_LIVRE loses its first two.
        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(CAMPO_LIVRE, 10)); //Número do documento a mesma coisa do Nosso Número sem máscara
        if (boleto.getNUMERO_DOCUMENTO().length() > 10) {
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring((boleto.getNUMERO_DOCUMENTO().length() - 10)));
        }

        // Check digit of the nosso número alone, which still equals CAMPO_LIVRE here; it goes both
        // into the barcode and into the displayed nosso número.
        String DV = getDigitoVerificador(nossoNumeroFinal);

        // After bank code, "9", due factor and value come a literal 9, the 7-character cedente,
        // CAMPO_LIVRE plus digit padded to 13 (already 13 when CAMPO_LIVRE is 12), a 0 and the
        // 3-character carteira.
        BARRAS = CODIGO_BANCO + "9" + FATOR_VENCIMENTO + VALOR + '9' + CEDENTE + formata_numero(CAMPO_LIVRE + DV, 13) + "0" + Carteira;

        String DV_BARRAS = digitoVerificador_barra(BARRAS);
        // The general digit goes in at index 4, shifting the rest by one as monta_linha_digitavel
        // expects.
        BARRAS = BARRAS.substring(0, 4) + DV_BARRAS + BARRAS.substring(4);

        boleto.setCODIGO_BARRAS(BARRAS);

        // The stored nosso número becomes CAMPO_LIVRE, a dash and DV, replacing the unsuffixed
        // value set earlier.
        nossoNumeroFinal = (CAMPO_LIVRE + "-" + DV);

        boleto.setNOSSO_NUMERO(nossoNumeroFinal);

        linha_digitavel = monta_linha_digitavel(BARRAS);
        boleto.setLINHA_DIGITAVEL(linha_digitavel);

        boleto.setCODIGO_BANCO_COM_DV(CODIGO_BANCO_COM_DV);
    }

    /**
     * Example "033": 3×2 + 3×3 + 0×4 = 15, 15 mod 11 = 4, and getDigitoVerificador gives 11 − 4 =
     * 7, so "033-7".
     */
    private String gerarCodigoBanco(String banco) {
        String codigoBancoSemDv = banco.substring(0,3);
        String dv = getDigitoVerificador(codigoBancoSemDv);
        return codigoBancoSemDv + "-" + dv;
    }

    private String formata_numero(String numero, int loop) {
        return formata_numero(numero, loop, "geral");
    }

    /**
     * Only "geral" and "valor" strip dots; "convenio" pads the value as is, and any other mode
     * yields an empty string.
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
     * Field 1 takes barcode positions 0–3 and 19–23, and fields 2 and 3 take 24–33 and 34–43, each
     * with a modulo-10 digit. These are followed by the general digit at index 4 and then
     * positions 5–18. Shorter codes are zero-padded to 44 first so no substring goes out of range.
     */
    private String monta_linha_digitavel(String codigo) {

        if (codigo.length() < 44) {
            while (codigo.length() < 44) {
                codigo += "0";
            } // while
        }
        String p1;
        String p2;
        String p3;
        String p4;
        String p5;
        String p6;

        p1 = codigo.substring(0, 3) + codigo.substring(3, 4) + codigo.substring(19, 20) + codigo.substring(20, 24);
        p2 = modulo_10(p1);
        p1 = p1 + p2;
        p1 = p1.substring(0, 5) + "." + p1.substring(5);

        String p4_final = codigo.substring(24, 34);
        p5 = p4_final + modulo_10(p4_final);
        p5 = p5.substring(0, 5) + "." + p5.substring(5);

        p6 = codigo.substring(34, 44);
        p6 = p6 + modulo_10(p6);
        p6 = p6.substring(0, 5) + "." + p6.substring(5);

        p3 = codigo.substring(4, 5);
        p4 = codigo.substring(5, 9) + codigo.substring(9, 19);


        p1 = p1 + " " + p5 + " " + p6 + " " + p3 + " " + p4;

        return p1;


    }

    /**
     * Weights alternate 2 and 1 from the rightmost digit, products over 9 lose 9, and the result
     * is 10 minus the sum mod 10, with 10 becoming 0. Example "033": 6 + 3 + 0 = 9, so the digit
     * is 1.
     */
    private String modulo_10(String num) {
        int soma = 0;
        int peso = 2;
        int contador = num.length();
        int parcial10;
        int digito;

        for (int i = contador; i > 0; i--) {

            parcial10 = Integer.valueOf(num.substring(i - 1, i)) * peso;
            if (parcial10 > 9)
                parcial10 -= 9;

            soma += parcial10;
            if (peso == 2)
                peso = 1;
            else
                peso = 2;
        }

        digito = 10 - (soma % 10);
        if (digito == 10)
            digito = 0;

        return String.valueOf(digito);

    }

    /**
     * Remainders 0, 1 and 10 map to 1, and any other to 11 minus the remainder, so the digit is
     * always 1 to 9.
     */
    private String digitoVerificador_barra(String numero) {
        int resto2 = Integer.valueOf(modulo_11(numero));
        int digito;

        if ((resto2 == 0) || (resto2 == 1) || (resto2 == 10)) {
            digito = 1;
        } else {
            digito = 11 - resto2;
        }

        return String.valueOf(digito);

    }

    /**
     * Weights 2 to 9 repeat from the right, and the sum is reduced mod 11 only when it reaches 11.
     * Smaller sums are already their own remainder, so the result is always 0 to 10.
     */
    private String modulo_11(String num) {
        int soma = 0;
        int fator = 2;
        int numero;
        int parcial11;

        for (int i = num.length(); i > 0; i--) {
            numero = Integer.valueOf(num.substring(i - 1, i));
            parcial11 = numero * fator;

            soma += parcial11;
            if (fator == 9) {
                fator = 2;
            } else {
                fator += 1;
            }

        }
        if (soma >= 11) {
            soma = soma % 11;
        }
        return String.valueOf(soma);
    }

    /**
     * Remainder 0 or 1 gives 0, 10 gives 1, and anything else gives 11 minus it; for example,
     * remainder 3 gives 8.
     */
    private String getDigitoVerificador(String numero) {
        int cod = Integer.valueOf(modulo_11(numero));
        int resto = 11 - cod;
        int digito;

        switch (cod) {
            case 1:
                digito = 0;
                break;
            case 0:
                digito = 0;
                break;
            case 10:
                digito = 1;
                break;
            default:
                digito = resto;
                break;
        }
        return String.valueOf(digito);

    }

}
