/*
 * Fills a BNBoleto in place for bank code 341 and then derives its barcode, typed line and final
 * nosso número. The data comes from three places: a BNBoletoPagamento, the issuing unit's person
 * in Configuracoes, and a payer address read through DatabaseHelper. processarBoleto copies the
 * fields and assembles the barcode string. The private helpers zero-fill numbers, compute
 * modulo-10 and modulo-11 digits and split the barcode into the five printed fields. The caller
 * must set VALOR_BOLETO on the boleto beforehand, because it is read here but never written.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

/**
 * Implementação do gerador de boleto para banco ITAÚ
 * 
 */
public class BoletoItau implements BoletosInterface {

	/**
	 * Held only to obtain the DatabaseHelper instance for the payer address lookup.
	 */
	private Context context;   

	public BoletoItau(Context context) {
		this.context = context;
	}
   
    /**Preenche os dados do boleto e calcula código de barras, linha digitável e nosso número
     * @throws Exception
     */
    @Override
	public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) throws Exception{

        // Runs before anything is written to the boleto; the widths 4 and 4 match those used below
        // to pad the prefix and the nosso número into CAMPO_LIVRE.
        GeracaoBoletoUtils.validarConfiguracaoNossoNumero(boletoPagamento, 4, 4);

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
        boleto.setCODIGO_BANCO("341");
        boleto.setBANCO_NOME("Itaú");
        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());
        // A null result leaves whatever payer address the boleto already had instead of clearing
        // it.
        BNPessoaEndereco endereco = DatabaseHelper.getInstance(context).getEnderecoPagamento(boletoPagamento.getCLIENTE(), boletoPagamento.getENDERECO());
        if (endereco != null){
            boleto.setPAGADOR_ENDERECO(endereco);
        }
        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");
        boleto.setACEITE("N");
        boleto.setESPECIE_DOC("DM");
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());
        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA());
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());
        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO()+", "+Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());
        // Complement and neighborhood are appended only when non-empty, so no empty segment is
        // added; both getters must return non-null strings or isEmpty throws. Example: street X,
        // number 10, empty complement and neighborhood Y give "X, 10, Y".
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO()+", "+Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()){
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }
        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME()+" / "+Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());

        // montagem do código de barras
        String BARRAS;
        String agencia_mae;
        String linha_digitavel;
        String nossoNumeroFinal;

        String CODIGO_BANCO = boleto.getCODIGO_BANCO();
        String CODIGO_BANCO_COM_DV = gerarCodigoBanco(CODIGO_BANCO);

        String FATOR_VENCIMENTO = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // The value has its dots removed before being zero-filled to 10 characters; agency is
        // filled to 4 and account to 5.
        String VALOR = formata_numero(boleto.getVALOR_BOLETO(),10,"valor");
        String CODIGO_CLIENTE = formata_numero(boleto.getAGENCIA(),4);
        String PONTO_VENDA    = formata_numero(boleto.getCONTA(),5);
        String Carteira = boleto.getCARTEIRA();
        // Prefix of 4 followed by number of 4, so 8 characters when neither value exceeds its
        // width.
        String CAMPO_LIVRE =  formata_numero(boleto.getPREFIXO_NOSSO_NUMERO(),4) + formata_numero(boleto.getNOSSO_NUMERO(),4);

        nossoNumeroFinal = CAMPO_LIVRE;

        boleto.setNOSSO_NUMERO(nossoNumeroFinal);

        boleto.setNUMERO_DOCUMENTO(StringsUtils.colocarZeros(CAMPO_LIVRE, 10)); //Número do documento a mesma coisa do Nosso Número sem máscara
        // Keeps only the last 10 characters when longer, so a 12-character value loses its first
        // two.
        if (boleto.getNUMERO_DOCUMENTO().length() > 10) {
            boleto.setNUMERO_DOCUMENTO(boleto.getNUMERO_DOCUMENTO().substring((boleto.getNUMERO_DOCUMENTO().length() - 10)));
        }

        // Check digit over agency, account, carteira and CAMPO_LIVRE; it sits in the barcode right
        // after CAMPO_LIVRE.
        String DV = modulo_10(CODIGO_CLIENTE + PONTO_VENDA + Carteira + CAMPO_LIVRE);

        // Agency (4), account (5) and their own modulo-10 digit, 10 characters in all.
        agencia_mae = CODIGO_CLIENTE + PONTO_VENDA + modulo_10(CODIGO_CLIENTE + PONTO_VENDA);

        // Built without the general check digit, which is inserted below; the "9" follows the bank
        // code and "000" closes the string.
        BARRAS = CODIGO_BANCO + "9" + FATOR_VENCIMENTO + VALOR + Carteira + CAMPO_LIVRE + DV + agencia_mae+"000";

        // DV is reused for the general digit, computed over the whole string and inserted at index
        // 4, right after bank code and "9"; every later position shifts by one, which
        // monta_linha_digitavel relies on.
        DV = digitoVerificador_barra(BARRAS);
        BARRAS = BARRAS.substring(0, 4) + DV + BARRAS.substring(4,BARRAS.length());
        // Recomputes the first check digit because DV was overwritten above; the result reads as
        // carteira/CAMPO_LIVRE-digit.
        nossoNumeroFinal = Carteira + '/' + CAMPO_LIVRE  + "-" + modulo_10(CODIGO_CLIENTE + PONTO_VENDA + Carteira + CAMPO_LIVRE);
        linha_digitavel = monta_linha_digitavel(BARRAS);

        boleto.setCODIGO_BARRAS(BARRAS);
        boleto.setLINHA_DIGITAVEL(linha_digitavel);
        boleto.setNOSSO_NUMERO(nossoNumeroFinal);
        boleto.setCODIGO_BANCO_COM_DV(CODIGO_BANCO_COM_DV);
    }

    /**
     * Appends a modulo-11 digit to the first three characters. Example "341": 1×2 + 4×3 + 3×4 =
     * 26, 26 mod 11 = 4, 11 − 4 = 7, giving "341-7".
     */
    private String gerarCodigoBanco(String banco) {
        String codigoBancoSemDv = banco.substring(0,3);
        String DV = getDigitoVerificador(codigoBancoSemDv);
        return codigoBancoSemDv+"-"+DV;
    }

    private String getDigitoVerificador(String codigoBancoSemDv) {
        int digVerificador = 11 - Integer.valueOf(modulo_11(codigoBancoSemDv));
        // Remainders 0 and 1 would give 11 and 10, so both become "0".
        if (digVerificador > 9) {
            return "0";
        } else {
            return String.valueOf(digVerificador);
        }
    }

    /**
     * Weights each digit from the right with 2, 3, …, 9 and then restarts at 2, returning the
     * weighted sum mod 11 (0 to 10); a non-digit character makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String modulo_11(String num) {
        int base =2;
        int soma = 0;
        int fator = 0;
        for (int i = num.length() - 1; i >= 0; i--) {
            fator = Integer.valueOf(num.substring(i, i + 1));
            soma += fator * base;
            if (base == 9) {
                base = 2;
            } else {
                base++;
            }
        }

        int resto = soma;

        if( resto>= 11)
           resto = resto % 11;

        return String.valueOf(resto);

    }

	private String formata_numero(String numero, int loop) {
		return formata_numero(numero, loop, "geral");
	}

	/**
	 * Only "geral" and "valor" strip dots; "convenio" pads the value as is, and any other mode
	 * returns an empty string.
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
     * Expects the general digit at index 4, due factor and value at 5–18 and the free field at
     * 19–43. Shorter codes are right-padded with zeros to 44 so no substring goes out of range;
     * characters past 44 are ignored.
     */
    private String monta_linha_digitavel(String codigo) {

        if (codigo.length() < 44) {
            while (codigo.length() < 44) {
                codigo += "0";
            } // while
        }

        // Cada campo é separado por ponto após os 5 primeiros dígitos

        String p1 = codigo.substring(0, 3);
        String p2 = codigo.substring(3, 4);
        // Field 1 is bank code, currency digit and barcode positions 19–23, plus its own modulo-10
        // digit: 10 characters.
        String p3 = codigo.substring(19, 22);
        String p4 = codigo.substring(22, 24);
        String p5 = modulo_10(p1 + p2 + p3 + p4);
        String campo1 = p1 + p2 + p3 + p4 + p5;

        // Fields 2 and 3 each take 10 barcode characters plus a modulo-10 digit, 11 in all, and
        // are split 5 and 6 by the dot.
        p1 = codigo.substring(24, 30);
        p2 = codigo.substring(30, 31);
        p3 = codigo.substring(31, 34);
        p4 = modulo_10(p1 + p2 + p3);
        String campo2 = p1 + p2 + p3 + p4;

        p1 = codigo.substring(34, 35);
        p2 = codigo.substring(35, 41);
        p3 = codigo.substring(41, 44);
        p4 = modulo_10(p1 + p2 + p3);
        String campo3 = p1 + p2 + p3 + p4;

        // Campo 4: dígito verificador geral; campo 5: fator de vencimento e valor
        String campo4 = codigo.substring(4, 5);
        String campo5 = codigo.substring(5, 9) + codigo.substring(9, 19);

        campo1 = campo1.substring(0, 5) + "." + campo1.substring(5, 10);
        campo2 = campo2.substring(0, 5) + "." + campo2.substring(5, 11);
        campo3 = campo3.substring(0, 5) + "." + campo3.substring(5, 11);
        return campo1 + " " + campo2 + " " + campo3 + " " + campo4 + " " + campo5;
    }

    /**
     * From the right, weights alternate 2 and 1, products above 9 lose 9, and the digit is 10
     * minus the sum mod 10, with 10 mapped to 0. Example "341": 2 + 4 + 6 = 12, so 10 − 2 = 8.
     */
    private String modulo_10(String num) {
        int numtotal10 = 0;
        int fator = 2;
        int parcial10;
        int numeros;

        for (int i = num.length() - 1; i >= 0; i--) {
            numeros = Integer.valueOf(num.substring(i, i + 1)) * fator;
            parcial10 = numeros;
            if (numeros > 9) {
                parcial10 = parcial10 - 9;
            }
            numtotal10 += parcial10;
            if (fator == 2) {
                fator = 1;
            } else {
                fator = 2;
            }
        }

        int resto = numtotal10 % 10;
        int digito = 10 - resto;
        if (digito == 10) {
            digito = 0;
        }
        return String.valueOf(digito);

    }

    /**
     * Remainders 0, 1 and 10 give 1, and any other gives 11 minus the remainder; for example,
     * remainder 4 gives 7. The general digit is therefore never 0.
     */
    private String digitoVerificador_barra(String numero) {
        int resto2 = Integer.valueOf(modulo_11(numero));
    	int digito;
 
        if (resto2 == 0 || resto2 == 1 || resto2 == 10 || resto2 == 11) {
            digito = 1;
        } else {
            digito = 11 - resto2;
        }

        return String.valueOf(digito);

    }


}
