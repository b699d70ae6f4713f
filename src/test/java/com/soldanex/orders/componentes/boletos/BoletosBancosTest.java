package com.soldanex.orders.componentes.boletos;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Barcode, digitable line and "nosso número" of every bank the app generates offline, for a
 * R$ 150,00 boleto due 15/03/2025. Expected values were worked out by hand from the FEBRABAN layout
 * (fator 1021 = days since 07/10/1997 restarted at 1000 on 22/02/2025; DAC mod 11 weights 2-9, 0/10/11 -> 1;
 * line fields mod 10) and each bank's free field and check digits.
 */
@RunWith(RobolectricTestRunner.class)
public class BoletosBancosTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void empresa() {
		// This is the beneficiary company whose data goes onto every boleto.
		Configuracoes.instance.setConfiguracoesUnidade(new Gson().fromJson("{PESSOA:{CODIGO:'1',NOME:'Distribuidora Sol Ltda',DOCUMENTO:'12345678000195',"
				+ "ENDERECOS:[{ENDERECO:'Rua A',NUMERO:'10',BAIRRO:'Centro',CIDADE:{NOME:'Blumenau'},ESTADO:{SIGLA:'SC'}}]}}", BNPessoaUnidade.class));
	}

	@After
	public void fecharBanco() {
		// The database singleton is reset so the next test opens a fresh one.
		DatabaseHelper.resetarInstancia();
	}

	/**
	 * Every boleto is R$ 150,00, due 15/03/2025. The value shows in each barcode as 0000015000,
	 * right after factor 1021.
	 */
	private BNBoleto gerar(BoletosInterface banco, String pagamento, String barras, String linha, String nossoNumero) throws Exception {
		BNBoleto boleto = new BNBoleto();
		boleto.setVALOR_BOLETO("150.00");
		// pagamento is spliced in after the defaults. A repeated key such as NOSSO_NUMERO replaces
		// the default '34', as the Bradesco expectation "…120043…" shows.
		banco.processarBoleto(boleto, new Gson().fromJson("{VENCIMENTO:'15/03/2025',DATA:'2025-03-10 09:00:00',BOLETO_PREFIXO_NUMERO:'12',NOSSO_NUMERO:'34',CLIENTE:'100',ENDERECO:'1',"
				+ pagamento + "}", BNBoletoPagamento.class));
		// Validation runs before the comparisons, so a malformed boleto fails there first.
		GeracaoBoletoUtils.validarBoletoGerado(boleto);
		assertEquals(barras, boleto.getCODIGO_BARRAS());
		assertEquals(linha, boleto.getLINHA_DIGITAVEL());
		assertEquals(nossoNumero, boleto.getNOSSO_NUMERO());
		return boleto;
	}

	/**
	 * Each barcode is bank code, currency 9, the general DAC, factor, value, and then the bank's
	 * 25-digit free field.
	 */
	@Test
	public void codigoDeBarrasLinhaDigitavelENossoNumeroPorBanco() throws Exception {
		// The factor reaches 9999 on 21/02/2025 and restarts at 1000 the next day. 15/03/2025 is
		// 21 days later, which gives 1021.
		assertEquals("9999", GeracaoBoletoUtils.calcularFatorVencimento("21/02/2025"));
		assertEquals("1000", GeracaoBoletoUtils.calcularFatorVencimento("22/02/2025"));

		// BB, convenio of 7 digits: 000000 + convenio + nosso numero(10) + carteira
		gerar(new BoletoBB(context), "CEDENTE:'1234567',CARTEIRA:'17',AGENCIA:'1234',CONTA:'56789'",
				"00192102100000150000000001234567000012003417", "00190.00009 01234.567004 00120.034178 2 10210000015000", "12345670000120034");
		// Bradesco: nosso numero DV mod 11 weights 2-7 over carteira+NN = 100, rest 1 -> "P"
		gerar(new BoletoBradesco(context), "AGENCIA:'1234',CARTEIRA:'09',CONTA:'56789',NOSSO_NUMERO:'43'",
				"23792102100000150001234090000012004300567890", "23791.23405 90000.012006 43005.678909 2 10210000015000", "09/00000120043-P");
		// Itau: DAC mod 10 of agencia+conta+carteira+NN = 6, of agencia+conta = 7
		gerar(new BoletoItau(context), "AGENCIA:'1234',CONTA:'56789',CARTEIRA:'109'",
				"34199102100000150001090012003461234567897000", "34191.09008 12003.461238 45678.970000 9 10210000015000", "109/00120034-6");
		// Caixa SIGCB: beneficiario 123456-0, NN 14+15 digits split in the free field, free-field DV mod 11 = 2
		gerar(new BoletoCEF(context), "CEDENTE:'123456',CARTEIRA:'14'",
				"10492102100000150001234560000100040001200342", "10491.23456 60000.100044 00012.003422 2 10210000015000", "14/000000000120034-3");
		// Santander: 9 + beneficiario + NN(12)+DV(mod 11 = 8) + IOF 0 + carteira
		gerar(new BoletoSantander(context), "CEDENTE:'1234567',CARTEIRA:'101'",
				"03398102100000150009123456700000012003480101", "03399.12347 56700.000013 20034.801017 8 10210000015000", "000000120034-8");
		// Sicoob: NN DV weights 3197 over cooperativa+cliente(10)+NN = 256, rest 3 -> 8
		gerar(new BoletoSicoob(context), "AGENCIA:'3069',CEDENTE:'12345',CEDENTE_DIGITO:'6',CARTEIRA:'1',NOSSO_NUMERO:'35'",
				"75692102100000150001306901012345601200358001", "75691.30698 01012.345607 12003.580011 2 10210000015000", "0120035-8");
		// Sicredi: NN = ano 25 + byte 2 (prefix 1 + 20) + 10034 + DV 8; free field DV mod 11 = 5
		gerar(new BoletoSicredi(context), "AGENCIA:'0710',CEDENTE:'02',CONTA:'13579',CARTEIRA:'1',BOLETO_PREFIXO_NUMERO:'1'",
				"74891102100000150001125210034807100213579105", "74891.12529 10034.807106 02135.791057 1 10210000015000", "25/210034-8");
		// Banrisul: double "numero de controle" (mod 10 then mod 11 weights 2-7) = 46 on the free field, 47 on the NN
		gerar(new BoletoBanrisul(context), "AGENCIA:'1102',CEDENTE:'900015046'",
				"04194102100000150002111029000150001200344046", "04192.11107 29000.150002 12003.440463 4 10210000015000", "0012003447");
		// HSBC CNR: codigo + NN(13) + due date julian 074 + year digit 5 + 2
		gerar(new BoletoHSBC(context), "CEDENTE:'1234567'",
				"39993102100000150001234567000000012003407452", "39991.23452 67000.000017 20034.074524 3 10210000015000", "0000000120034");
		// Cresol: Bradesco layout, NN DV rest 0 -> 0
		gerar(new BoletoCresol(context), "AGENCIA:'1234',CARTEIRA:'09',CONTA:'56789'",
				"13394102100000150001234090000012003400567890", "13391.23406 90000.012006 34005.678908 4 10210000015000", "09/00000120034-0");
		// Ailos: convenio + conta+DV + sequence(9) + carteira
		gerar(new BoletoCecred(context), "CEDENTE:'123456',CONTA:'1234567',CONTA_DIGITO:'8',CARTEIRA:'1'",
				"08597102100000150001234561234567801200003401", "08591.23457 61234.567800 12000.034012 7 10210000015000", "12345678012000034");
	}
}
