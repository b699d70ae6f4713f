package com.soldanex.orders.atendimentos;
import android.content.Context;
import android.graphics.Bitmap;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.boletos.Boletos;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.google.zxing.WriterException;
import com.pdfjet.A4;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AtendimentosTasks {
	private static PDF criarBoletoPDF(BNAtendimento objCabecalhoPedido, ArrayList<BNBoleto> boletos, File arquivo, Context context, ValueHolder<String> errorMessage) throws Exception
	{
		PDF pdf = new PDF(new FileOutputStream(arquivo));

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		String referencia_boleto_nf = dbHelper.getReferenciaNotasFiscaisBoleto(objCabecalhoPedido.getCODIGO());

		int paginas = 0;
		for (BNBoleto boleto : boletos)
		{
			BNPessoa beneficiario = null, sacador_avalista = null;

			beneficiario = dbHelper.getPessoa(boleto.getBENEFICIARIO());
			sacador_avalista = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();

			if(beneficiario != null)
				beneficiario = dbHelper.getEnderecosPessoa(beneficiario);

			if(beneficiario == null || beneficiario.getENDERECOS().size() == 0)
			{
				errorMessage.setValue(context.getString(R.string.boleto_beneficiario_sem_endereco));
				return null;
			}

			String banco = "BANCO " + boleto.getBANCO_NOME().toUpperCase();

			switch (banco)
			{
				case "BANCO CAIXA ECONÔMICA FEDERAL":
					banco = "BANCO CAIXA";
					break;
				case "BANCO UNICRED":
					banco = "BANCO BRADESCO";
					break;
				case "BANCO BANCO DO BRASIL":
					banco = "BANCO DO BRASIL SA";
					break;
			}

			BNPessoa dadosPagador = objCabecalhoPedido.getDADOS_CLIENTE();
			String nome_pagador = dadosPagador.getNOME();

			String cep_beneficiario = beneficiario.getENDERECOS().get(0).getCEP();
			String endereco_beneficiario = beneficiario.getENDERECOS().get(0).getENDERECO() + ", " + beneficiario.getENDERECOS().get(0).getNUMERO();

			if(!beneficiario.getENDERECOS().get(0).getBAIRRO().isEmpty())
				endereco_beneficiario += " - " + beneficiario.getENDERECOS().get(0).getBAIRRO();

			String UF = beneficiario.getENDERECOS().get(0).getPAIS().getCODIGO().equals("1") ? beneficiario.getENDERECOS().get(0).getESTADO().getSIGLA() : "";

			// Informações de cobrança
			String carteira = boleto.getCARTEIRA();

			String data_documento = PrinterUtils.mySQLDateTimeToString(boleto.getDATA_DOCUMENTO());
			if(data_documento.contains(" "))
				data_documento = data_documento.substring(0, data_documento.indexOf(" "));
			String num_documento = boleto.getNUMERO_DOCUMENTO();
			String data_processamento = PrinterUtils.mySQLDateTimeToString(boleto.getDATA_PROCESSAMENTO());
			String nosso_numero = boleto.getNOSSO_NUMERO();
			String agencia_cedente = boleto.getAGENCIA();

			if(boleto.getAGENCIA_DV() != null && !boleto.getAGENCIA_DV().isEmpty() && !boleto.getCODIGO_BANCO().startsWith("041"))
				agencia_cedente += "-" + boleto.getAGENCIA_DV();

			boolean ehBanco_033_104_756_041 = boleto.getCODIGO_BANCO().substring(0, 3).matches("033|104|756|041");

			String tipo_conta = "Agência/Conta";

			if(ehBanco_033_104_756_041)
			{
				if(!boleto.getCEDENTE().isEmpty())
				{
					if(boleto.getCODIGO_BANCO().startsWith("041"))
						agencia_cedente += " / " + boleto.getCEDENTE().substring(3, boleto.getCEDENTE().length() - 1);
					else
						agencia_cedente += " / " + boleto.getCEDENTE();

					if(boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCEDENTE_DV();

					tipo_conta = "Agência/Código do beneficiário";
				}
				else if(!boleto.getCONTA().isEmpty())
				{
					agencia_cedente += " / " + boleto.getCONTA();

					if(boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCONTA_DV();
				}
			}
			else
			{
				if(!boleto.getCONTA().isEmpty())
				{
					agencia_cedente += " / " + boleto.getCONTA();

					if(boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCONTA_DV();
				}
				else if(!boleto.getCEDENTE().isEmpty())
				{
					agencia_cedente += " / " + boleto.getCEDENTE();

					if(boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCEDENTE_DV();

					tipo_conta = "Agência/Código do beneficiário";
				}
			}

			String beneficiario_nome_exibicao = Utils.abreviarTexto(beneficiario.getNOME(), 42);

			String data_vencimento = boleto.getDATA_VENCIMENTO();
			String banco_e_dv = boleto.getCODIGO_BANCO_COM_DV();

			// Campos de dados do beneficiário
			String documento_beneficiario = beneficiario.getDOCUMENTO();

			// Dados do código de barras
			String linha_digitavel = boleto.getLINHA_DIGITAVEL();
			String codigo_barras = boleto.getCODIGO_BARRAS();

			String valor = PrinterUtils.formatarValor(boleto.getVALOR_BOLETO(), 2);

			String pedido = "";

			if(Utils.isCodigoOffline(objCabecalhoPedido.getCODIGO()))
				pedido = objCabecalhoPedido.getCODIGO_OFFLINE();
			else
				pedido = objCabecalhoPedido.getCODIGO();

			boleto.setINFORMACOES_CLIENTE(Boletos.configurarInstrucoes(boleto.getINFORMACOES_CLIENTE(), pedido, referencia_boleto_nf));
			boleto.setINSTRUCOES_CAIXA(Boletos.configurarInstrucoes(boleto.getINSTRUCOES_CAIXA(), pedido, referencia_boleto_nf));

			String[] instrucoes_caixa = boleto.getINSTRUCOES_CAIXA().split("\\r?\\n");

			String[] informacoes_cliente = boleto.getINFORMACOES_CLIENTE().split("\\r?\\n");

			String[] cada_linha_instrucoes = new String[7];
			Arrays.fill(cada_linha_instrucoes, "");

			int qtdInstrucaoCaixa = 0;

			for(int i = 0; i < Math.min(instrucoes_caixa.length, 4); i++)
			{
				String instrucao_caixa = instrucoes_caixa[i];
				cada_linha_instrucoes[qtdInstrucaoCaixa++] = instrucao_caixa.substring(0, Math.min(instrucao_caixa.length(), 80));
			}

			for(int i = 0; i < Math.min(informacoes_cliente.length, 3); i++)
			{
				String info_cliente = informacoes_cliente[i];
				cada_linha_instrucoes[qtdInstrucaoCaixa++] = info_cliente.substring(0, Math.min(info_cliente.length(), 80));
			}

			// Definindo fontes
			Font fonteLinhas6 = new Font(pdf, CoreFont.HELVETICA);
			fonteLinhas6.setSize(7);

			Font fonteLinhas8 = new Font(pdf, CoreFont.HELVETICA);
			fonteLinhas8.setSize(8);

			Font fonteLinhas8B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas8B.setSize(8);

			Font fonteLinhas10 = new Font(pdf, CoreFont.HELVETICA);
			fonteLinhas10.setSize(10);

			Font fonteLinhas10B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas10B.setSize(10);

			Font fonteLinhas11_B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas11_B.setSize(11);

			Font fonteLinhas12_B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas12_B.setSize(12);

			Page page = new Page(pdf, A4.PORTRAIT);
			paginas++;

			int CONFIGURACOES_ESP_Y_LINHA = 2;
			Font fontConfiguracoesImpressaoTitulo = new Font(pdf, CoreFont.HELVETICA);
			fontConfiguracoesImpressaoTitulo.setSize(12);

			float y_configuracoesImpressao = 0;

			TextLine lineConfiguracoesImpressaoTitulo = new TextLine(fontConfiguracoesImpressaoTitulo, "Instruções de Impressão");
			lineConfiguracoesImpressaoTitulo.setFont(fontConfiguracoesImpressaoTitulo);
			lineConfiguracoesImpressaoTitulo.setPosition((page.getWidth() / 2.0f) - (lineConfiguracoesImpressaoTitulo.getWidth() / 2.0f), y_configuracoesImpressao+=lineConfiguracoesImpressaoTitulo.getHeight()+10*CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesImpressaoTitulo.drawOn(page);

			Font fontConfiguracoesImpressaoInstrucoes = new Font(pdf, CoreFont.HELVETICA);
			fontConfiguracoesImpressaoInstrucoes.setSize(9);

			TextLine lineInstrucaoImpressaoJato = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Imprima em impressora jato de tinta (ink jet) ou laser em qualidade normal ou alta (Não use modo econômico).");
			lineInstrucaoImpressaoJato.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineInstrucaoImpressaoJato.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoJato.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoJato.drawOn(page);

			TextLine lineInstrucaoImpressaoFolha = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Utilize folha A4 (210 x 297 mm) ou Carta (216 x 279 mm) e margens mínimas esquerda e direita do formulário.");
			lineInstrucaoImpressaoFolha.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineInstrucaoImpressaoFolha.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoFolha.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoFolha.drawOn(page);

			TextLine lineInstrucaoImpressaoCorte = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Corte na linha indicada. Não rasure, risque, fure ou dobre a região onde se encontra o código de barras.");
			lineInstrucaoImpressaoCorte.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineInstrucaoImpressaoCorte.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoCorte.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoCorte.drawOn(page);

			TextLine lineConfiguracoesLinhaDigitavel1 = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Caso tenha problemas ao imprimir, copie a seqüencia numérica abaixo e pague no caixa eletrônico ou no internet banking");
			lineConfiguracoesLinhaDigitavel1.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineConfiguracoesLinhaDigitavel1.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel1.getHeight()+ CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesLinhaDigitavel1.drawOn(page);

			TextLine lineConfiguracoesLinhaDigitavel2 = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Linha digitável: " + linha_digitavel);
			lineConfiguracoesLinhaDigitavel2.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineConfiguracoesLinhaDigitavel2.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel1.getHeight()+5*CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesLinhaDigitavel2.drawOn(page);

			TextLine lineConfiguracoesValor = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Valor: " + valor);
			lineConfiguracoesValor.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineConfiguracoesValor.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel2.getHeight()+ CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesValor.drawOn(page);

			TextLine textLineReciboPagador = new TextLine(fonteLinhas8B, "Recibo do pagador");
			textLineReciboPagador.setFont(fonteLinhas8B);

			page.setPenWidth(0.25f);
			page.setLinePattern("[3] 0");

			y_configuracoesImpressao+=7;

			page.drawLine(10, y_configuracoesImpressao, page.getWidth() - 10, y_configuracoesImpressao);

			page.setLinePattern("[] 0");

			textLineReciboPagador.setPosition((page.getWidth() - textLineReciboPagador.getWidth()) - 10, y_configuracoesImpressao+=textLineReciboPagador.getHeight()+5);
			textLineReciboPagador.drawOn(page);

			/**********************************************************************************/
			// Definindo informações do cedente (sacador/avalista)
			/**********************************************************************************/

			final int COLUNA1_X = 15;
			final int COLUNA3_X = 397;

			String nome_sacador_avalista = sacador_avalista.getNOME();

			TextLine textLineSacadorAvalistaNome = new TextLine(fontConfiguracoesImpressaoInstrucoes, nome_sacador_avalista);
			textLineSacadorAvalistaNome.setFont(fontConfiguracoesImpressaoInstrucoes);
			textLineSacadorAvalistaNome.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight()+4);
			textLineSacadorAvalistaNome.drawOn(page);

			String label_documento1 = "";
			String label_documento2 = "";

			if(sacador_avalista.getNACIONALIDADE().equals("B"))
			{
				if(sacador_avalista.getTIPO_PESSOA().equals("J"))
				{
					label_documento1 = "CNPJ";
					label_documento2 = "IE";
				}
				else
				{
					label_documento1 = "CPF";
					label_documento2 = "RG";
				}
			}
			else
			{
				label_documento1 = "Documento 1";
				label_documento2 = "Documento 2";
			}


			if(!sacador_avalista.getDOCUMENTO().isEmpty())
			{
				String documento1 = label_documento1 + ": " + sacador_avalista.getDOCUMENTO();

				TextLine textLineSacadorAvalistaDoc = new TextLine(fontConfiguracoesImpressaoInstrucoes, documento1);
				textLineSacadorAvalistaDoc.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacadorAvalistaDoc.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacadorAvalistaDoc.drawOn(page);
			}

			if(!sacador_avalista.getENDERECOS().isEmpty())
			{
				String endereco_sac_av = sacador_avalista.getENDERECOS().get(0).getENDERECO() + ", " + sacador_avalista.getENDERECOS().get(0).getNUMERO() + (!sacador_avalista.getENDERECOS().get(0).getCOMPLEMENTO().isEmpty() ? " - " + sacador_avalista.getENDERECOS().get(0).getCOMPLEMENTO() : "") + " - " + sacador_avalista.getENDERECOS().get(0).getBAIRRO();

				TextLine textLineSacadorAvalistaEndereco = new TextLine(fontConfiguracoesImpressaoInstrucoes, endereco_sac_av);
				textLineSacadorAvalistaEndereco.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacadorAvalistaEndereco.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacadorAvalistaEndereco.getHeight());
				textLineSacadorAvalistaEndereco.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			if(!sacador_avalista.getDOCUMENTO2().isEmpty())
			{
				String documento2 = label_documento2 + ": " + sacador_avalista.getDOCUMENTO2();

				TextLine textLineSacAvDoc2 = new TextLine(fontConfiguracoesImpressaoInstrucoes, documento2);
				textLineSacAvDoc2.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvDoc2.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacAvDoc2.drawOn(page);
			}

			if(!sacador_avalista.getENDERECOS().isEmpty())
			{
				String cep_cidade = "CEP " + sacador_avalista.getENDERECOS().get(0).getCEP() + " - " + sacador_avalista.getENDERECOS().get(0).getCIDADE().getNOME() + " - " + sacador_avalista.getENDERECOS().get(0).getESTADO().getSIGLA();

				TextLine textLineSacAvCep_cidade = new TextLine(fontConfiguracoesImpressaoInstrucoes, cep_cidade);
				textLineSacAvCep_cidade.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvCep_cidade.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacAvCep_cidade.getHeight());
				textLineSacAvCep_cidade.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			if(!sacador_avalista.getEMAILS().isEmpty())
			{
				String email = "Email: " + sacador_avalista.getEMAILS().get(0).getEMAIL();

				TextLine textLineSacAvEmail = new TextLine(fontConfiguracoesImpressaoInstrucoes, email);
				textLineSacAvEmail.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvEmail.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacAvEmail.getHeight());
				textLineSacAvEmail.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			if(!sacador_avalista.getTELEFONES().isEmpty())
			{
				String tel_sac_av = "Fone (" + sacador_avalista.getTELEFONE().getDDD() + ") " + sacador_avalista.getTELEFONE().getTELEFONE();

				TextLine textLineSacAvTelefone = new TextLine(fontConfiguracoesImpressaoInstrucoes, tel_sac_av);
				textLineSacAvTelefone.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvTelefone.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacAvTelefone.drawOn(page);
			}

			/**********************************************************************************/
			//Beneficiário
			/**********************************************************************************/

			final int BNB_PAD = 10;
			final int BNB_ESPACAMENTO_TABELA = 17;

			Table table_beneficiario = new Table();
			List<List<Cell>> data_beneficiario = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_beneficiario = new ArrayList<>();
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Beneficiário"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, tipo_conta));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Espécie"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Quantidade"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Nosso número"));

			for(Cell cell : cabecalho_1_table_beneficiario)
				cell.setBorder(131072, false);

			data_beneficiario.add(cabecalho_1_table_beneficiario);

			/* Linha 1 */
			List<Cell> linha_1_table_beneficiario = new ArrayList<>();
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, beneficiario_nome_exibicao));

			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, agencia_cedente));
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, "R$"));
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, ""));

			Cell nossoNumeroCell = new Cell(fonteLinhas8B, nosso_numero);
			nossoNumeroCell.setTextAlignment(2097152);
			linha_1_table_beneficiario.add(nossoNumeroCell);

			for(Cell cell : linha_1_table_beneficiario)
				cell.setBorder(65536, false);

			data_beneficiario.add(linha_1_table_beneficiario);

			table_beneficiario.setData(data_beneficiario, 1);
			table_beneficiario.setColumnWidth(0, 210);
			table_beneficiario.setColumnWidth(1, 125);
			table_beneficiario.setColumnWidth(2, 45);
			table_beneficiario.setColumnWidth(3, 45);
			table_beneficiario.setColumnWidth(4, 125);
			table_beneficiario.wrapAroundCellText();

			table_beneficiario.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_PAD);
			table_beneficiario.drawOn(page);

			Table table_endereco = new Table();
			List<List<Cell>> data_endereco = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_endereco = new ArrayList<>();
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "Endereço do Beneficiário"));
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "UF"));
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "CEP"));

			for(Cell cell : cabecalho_1_table_endereco)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_endereco.add(cabecalho_1_table_endereco);

			/* Linha 1 */
			List<Cell> linha_1_table_endereco = new ArrayList<>();
			linha_1_table_endereco.add(new Cell(fonteLinhas8B, endereco_beneficiario));
			linha_1_table_endereco.add(new Cell(fonteLinhas8B, UF));

			Cell cepCell = new Cell(fonteLinhas8B, cep_beneficiario);
			cepCell.setTextAlignment(2097152);

			linha_1_table_endereco.add(cepCell);

			for(Cell cell : linha_1_table_endereco)
				cell.setBorder(65536, false);

			data_endereco.add(linha_1_table_endereco);

			table_endereco.setData(data_endereco, 1);
			table_endereco.setColumnWidth(0, 335);
			table_endereco.setColumnWidth(1, 45);
			table_endereco.setColumnWidth(2, 170);
			table_endereco.wrapAroundCellText();

			table_endereco.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_endereco.drawOn(page);

			Table table_documento = new Table();
			List<List<Cell>> data_table_documento = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_documento = new ArrayList<>();
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Número do documento"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "CPF/CNPJ"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Vencimento"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Valor do documento"));

			for(Cell cell : cabecalho_1_table_documento)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_table_documento.add(cabecalho_1_table_documento);

			/* Linha 1 */
			List<Cell> linha_1_table_documento = new ArrayList<>();
			linha_1_table_documento.add(new Cell(fonteLinhas8B, num_documento));
			linha_1_table_documento.add(new Cell(fonteLinhas8B, documento_beneficiario));
			linha_1_table_documento.add(new Cell(fonteLinhas8B, data_vencimento));

			Cell valorCell = new Cell(fonteLinhas8B, valor);
			valorCell.setTextAlignment(2097152);

			linha_1_table_documento.add(valorCell);

			for(Cell cell : linha_1_table_documento)
				cell.setBorder(65536, false);

			data_table_documento.add(linha_1_table_documento);

			table_documento.setData(data_table_documento, 1);
			table_documento.setColumnWidth(0, 140);
			table_documento.setColumnWidth(1, 120);
			table_documento.setColumnWidth(2, 120);
			table_documento.setColumnWidth(3, 170);
			table_documento.wrapAroundCellText();

			table_documento.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_documento.drawOn(page);

			Table table_instrucao = new Table();
			List<List<Cell>> data_instrucao = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao = new ArrayList<>();
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(-) Desconto / Abatimentos"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(-) Outras deduções"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(+) Mora / Multa"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(+) Outros acréscimos"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(=) Valor cobrado"));

			for(Cell cell : cabecalho_1_table_instrucao)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao.add(cabecalho_1_table_instrucao);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao = new ArrayList<>();
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));

			for(Cell cell : linha_1_table_instrucao)
				cell.setBorder(65536, false);

			data_instrucao.add(linha_1_table_instrucao);

			table_instrucao.setData(data_instrucao, 1);
			table_instrucao.setColumnWidth(0, 100);
			table_instrucao.setColumnWidth(1, 95);
			table_instrucao.setColumnWidth(2, 90);
			table_instrucao.setColumnWidth(3, 95);
			table_instrucao.setColumnWidth(4, 170);
			table_instrucao.wrapAroundCellText();

			table_instrucao.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrucao.drawOn(page);

			Table table_pagador = new Table();
			List<List<Cell>> data_pagador = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_pagador = new ArrayList<>();
			cabecalho_1_table_pagador.add(new Cell(fonteLinhas8, "Pagador"));

			for(Cell cell : cabecalho_1_table_pagador)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_pagador.add(cabecalho_1_table_pagador);

			/* Linha 1 */
			List<Cell> linha_1_table_pagador = new ArrayList<>();
			linha_1_table_pagador.add(new Cell(fonteLinhas8B, nome_pagador));

			for(Cell cell : linha_1_table_pagador)
				cell.setBorder(65536, false);

			data_pagador.add(linha_1_table_pagador);

			table_pagador.setData(data_pagador, 1);
			table_pagador.setColumnWidth(0, 550);
			table_pagador.wrapAroundCellText();

			table_pagador.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_pagador.drawOn(page);

			TextLine lineDemonstrativo = new TextLine(fonteLinhas8, "Demonstrativo");
			lineDemonstrativo.setFont(fonteLinhas8);
			lineDemonstrativo.setPosition(BNB_PAD, y_configuracoesImpressao+=38);
			lineDemonstrativo.drawOn(page);

			TextLine textDemonstrativoFI = new TextLine(fonteLinhas8, "Autenticação mecânica");
			textDemonstrativoFI.setFont(fonteLinhas8);
			textDemonstrativoFI.setPosition((page.getWidth() - textDemonstrativoFI.getWidth()) - 40, y_configuracoesImpressao);
			textDemonstrativoFI.drawOn(page);

			TextLine textCorte = new TextLine(fonteLinhas8, "Corte na linha pontilhada");
			textCorte.setFont(fonteLinhas8);
			textCorte.setPosition((page.getWidth() - textCorte.getWidth()) - 10, y_configuracoesImpressao+=30);
			textCorte.drawOn(page);

			page.setPenWidth(0.25f);
			page.setLinePattern("[3] 0");

			y_configuracoesImpressao+=textDemonstrativoFI.getHeight();

			page.drawLine(10, y_configuracoesImpressao, page.getWidth() - 10, y_configuracoesImpressao);

			page.setLinePattern("[] 0");

			/***********************************************************************************/
			//Inicio das tabelas
			/***********************************************************************************/

			Table table_cod_ = new Table();
			List<List<Cell>> data_cod_ = new ArrayList<List<Cell>>();

			/* Linha */
			List<Cell> linha_1_table_cod_ = new ArrayList<>();

			Cell bancoCell = new Cell(fonteLinhas11_B, banco);
			bancoCell.setBorder(262144, false);
			bancoCell.setBorder(65536, false);

			linha_1_table_cod_.add(bancoCell);

			Cell bancoECodigoDVCell = new Cell(fonteLinhas12_B, banco_e_dv);
			bancoECodigoDVCell.setBorder(65536, false);
			bancoECodigoDVCell.setTextAlignment(1048576);
			linha_1_table_cod_.add(bancoECodigoDVCell);

			Cell linhaDigitavelCell = new Cell(fonteLinhas10B, linha_digitavel);
			linhaDigitavelCell.setTextAlignment(2097152);
			linhaDigitavelCell.setBorder(65536, false);
			linhaDigitavelCell.setBorder(524288, false);

			linha_1_table_cod_.add(linhaDigitavelCell);

			data_cod_.add(linha_1_table_cod_);

			table_cod_.setData(data_cod_, 1);
			table_cod_.setColumnWidth(0, 135);
			table_cod_.setColumnWidth(1, 50);
			table_cod_.setColumnWidth(2, 365);
			table_cod_.wrapAroundCellText();

			table_cod_.setPosition(BNB_PAD, y_configuracoesImpressao+=(BNB_ESPACAMENTO_TABELA + 3));
			table_cod_.drawOn(page);

			Table table_local = new Table();
			List<List<Cell>> data_local = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_local = new ArrayList<>();
			cabecalho_1_table_local.add(new Cell(fonteLinhas8, "Local de pagamento"));
			cabecalho_1_table_local.add(new Cell(fonteLinhas8, "Vencimento"));

			for(Cell cell : cabecalho_1_table_local)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_local.add(cabecalho_1_table_local);

			/* Linha 1 */
			List<Cell> linha_1_table_local = new ArrayList<>();

			String local_pagamento = boleto.getLOCAL_PAGAMENTO();
			linha_1_table_local.add(new Cell(fonteLinhas8B, local_pagamento));

			Cell vencimentoCell = new Cell(fonteLinhas8B, data_vencimento);
			vencimentoCell.setTextAlignment(2097152);
			linha_1_table_local.add(vencimentoCell);

			for(Cell cell : linha_1_table_local)
				cell.setBorder(65536, false);

			data_local.add(linha_1_table_local);

			table_local.setData(data_local, 1);
			table_local.setColumnWidth(0, 380);
			table_local.setColumnWidth(1, 170);
			table_local.wrapAroundCellText();

			table_local.setPosition(BNB_PAD, y_configuracoesImpressao+=17.5f);
			table_local.drawOn(page);

			Table table_beneficiario_linha2 = new Table();
			List<List<Cell>> data_beneficiario_linha2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_beneficiario_linha2 = new ArrayList<>();
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, "Beneficiário"));
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, "CPF/CNPJ"));
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, tipo_conta));

			for(Cell cell : cabecalho_1_table_beneficiario_linha2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_beneficiario_linha2.add(cabecalho_1_table_beneficiario_linha2);

			/* Linha 1 */
			List<Cell> linha_1_table_beneficiario_linha2 = new ArrayList<>();
			linha_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8B, beneficiario_nome_exibicao));
			linha_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8B, documento_beneficiario));

			Cell agenciaCedenteCell = new Cell(fonteLinhas8B, agencia_cedente);
			agenciaCedenteCell.setTextAlignment(2097152);

			linha_1_table_beneficiario_linha2.add(agenciaCedenteCell);

			for(Cell cell : linha_1_table_beneficiario_linha2)
				cell.setBorder(65536, false);

			data_beneficiario_linha2.add(linha_1_table_beneficiario_linha2);

			table_beneficiario_linha2.setData(data_beneficiario_linha2, 1);
			table_beneficiario_linha2.setColumnWidth(0, 255);
			table_beneficiario_linha2.setColumnWidth(1, 125);
			table_beneficiario_linha2.setColumnWidth(2, 170);
			table_beneficiario_linha2.wrapAroundCellText();

			table_beneficiario_linha2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_beneficiario_linha2.drawOn(page);

			Table table_documento_linha2 = new Table();
			List<List<Cell>> data_documento_linha2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_documento_linha2 = new ArrayList<>();
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Data do documento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "No documento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Espécie doc."));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Aceite"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Data processamento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Nosso número"));

			for(Cell cell : cabecalho_1_table_documento_linha2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_documento_linha2.add(cabecalho_1_table_documento_linha2);

			/* Linha 1 */
			List<Cell> linha_1_table_documento_linha2 = new ArrayList<>();
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, data_documento));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, num_documento));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, "DM"));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, "N"));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, data_processamento));

			Cell nossoNumeroDLinha2Cell = new Cell(fonteLinhas8B, nosso_numero);
			nossoNumeroDLinha2Cell.setTextAlignment(2097152);

			linha_1_table_documento_linha2.add(nossoNumeroDLinha2Cell);

			for(Cell cell : linha_1_table_documento_linha2)
				cell.setBorder(65536, false);

			data_documento_linha2.add(linha_1_table_documento_linha2);

			table_documento_linha2.setData(data_documento_linha2, 1);
			table_documento_linha2.setColumnWidth(0, 95);
			table_documento_linha2.setColumnWidth(1, 95);
			table_documento_linha2.setColumnWidth(2, 55);
			table_documento_linha2.setColumnWidth(3, 40);
			table_documento_linha2.setColumnWidth(4, 95);
			table_documento_linha2.setColumnWidth(5, 170);
			table_documento_linha2.wrapAroundCellText();

			table_documento_linha2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_documento_linha2.drawOn(page);

			Table table_uso_do_banco = new Table();
			List<List<Cell>> data_uso_do_banco = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_uso_do_banco = new ArrayList<>();
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Uso do banco"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Carteira"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Espécie"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Quantidade"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Valor"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "(=) Valor documento"));

			for(Cell cell : cabecalho_1_table_uso_do_banco)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_uso_do_banco.add(cabecalho_1_table_uso_do_banco);

			/* Linha 1 */
			List<Cell> linha_1_table_uso_do_banco = new ArrayList<>();

			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, carteira));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, "R$"));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));

			Cell valorDocLinha1Cell = new Cell(fonteLinhas8B, valor);
			valorDocLinha1Cell.setTextAlignment(2097152);
			linha_1_table_uso_do_banco.add(valorDocLinha1Cell);

			for(Cell cell : linha_1_table_uso_do_banco)
				cell.setBorder(65536, false);

			data_uso_do_banco.add(linha_1_table_uso_do_banco);

			table_uso_do_banco.setData(data_uso_do_banco, 1);
			table_uso_do_banco.setColumnWidth(0, 95);
			table_uso_do_banco.setColumnWidth(1, 55);
			table_uso_do_banco.setColumnWidth(2, 40);
			table_uso_do_banco.setColumnWidth(3, 95);
			table_uso_do_banco.setColumnWidth(4, 95);
			table_uso_do_banco.setColumnWidth(5, 170);
			table_uso_do_banco.wrapAroundCellText();

			table_uso_do_banco.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_uso_do_banco.drawOn(page);

			Table table_instrução_1 = new Table();
			List<List<Cell>> data_instrucao_1 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_1 = new ArrayList<>();
			cabecalho_1_table_instrucao_1.add(new Cell(fonteLinhas6, "Instruções (Texto de responsabilidade do BENEFICIÁRIO)."));
			cabecalho_1_table_instrucao_1.add(new Cell(fonteLinhas8, "(-) Desconto / Abatimentos"));

			for(Cell cell : cabecalho_1_table_instrucao_1)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_1.add(cabecalho_1_table_instrucao_1);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_1 = new ArrayList<>();

			String texto_instrucao_1 = cada_linha_instrucoes[0];
			Cell linha1Instrucao1TextoCell = new Cell(fonteLinhas8B, texto_instrucao_1);
			linha1Instrucao1TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_1.add(linha1Instrucao1TextoCell);

			Cell linha1Instrucao1Cell = new Cell(fonteLinhas8B, "");
			linha1Instrucao1Cell.setTextAlignment(2097152);
			linha_1_table_instrucao_1.add(linha1Instrucao1Cell);

			for(Cell cell : linha_1_table_instrucao_1)
				cell.setBorder(65536, false);

			data_instrucao_1.add(linha_1_table_instrucao_1);

			table_instrução_1.setData(data_instrucao_1, 1);
			table_instrução_1.setColumnWidth(0, 380);
			table_instrução_1.setColumnWidth(1, 170);
			table_instrução_1.wrapAroundCellText();

			table_instrução_1.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_1.drawOn(page);

			Table table_instrução_2 = new Table();
			List<List<Cell>> data_instrucao_2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_2 = new ArrayList<>();
			String texto_instrucao_2 = cada_linha_instrucoes[1];
			cabecalho_1_table_instrucao_2.add(new Cell(fonteLinhas8B, texto_instrucao_2));
			cabecalho_1_table_instrucao_2.add(new Cell(fonteLinhas8, "(-) Outras deduções"));

			for(Cell cell : cabecalho_1_table_instrucao_2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_2.add(cabecalho_1_table_instrucao_2);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_2 = new ArrayList<>();

			String texto_instrucao_3 = cada_linha_instrucoes[2];
			Cell linha1Instrucao2TextoCell = new Cell(fonteLinhas8B, texto_instrucao_3);
			linha1Instrucao2TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_2.add(linha1Instrucao2TextoCell);

			Cell linha1Instrucao2ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao2ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_2.add(linha1Instrucao2ValorCell);

			for(Cell cell : linha_1_table_instrucao_2)
				cell.setBorder(65536, false);

			data_instrucao_2.add(linha_1_table_instrucao_2);

			table_instrução_2.setData(data_instrucao_2, 1);
			table_instrução_2.setColumnWidth(0, 380);
			table_instrução_2.setColumnWidth(1, 170);
			table_instrução_2.wrapAroundCellText();

			table_instrução_2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_2.drawOn(page);

			Table table_instrução_3 = new Table();
			List<List<Cell>> data_instrucao_3 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_3 = new ArrayList<>();
			String texto_instrucao_4 = cada_linha_instrucoes[3];
			cabecalho_1_table_instrucao_3.add(new Cell(fonteLinhas8B, texto_instrucao_4));
			cabecalho_1_table_instrucao_3.add(new Cell(fonteLinhas8, "(+) Mora / Multa"));

			for(Cell cell : cabecalho_1_table_instrucao_3)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_3.add(cabecalho_1_table_instrucao_3);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_3 = new ArrayList<>();

			String texto_instrucao_5 = cada_linha_instrucoes[4];
			Cell linha1Instrucao3TextoCell = new Cell(fonteLinhas8B, texto_instrucao_5);
			linha1Instrucao3TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_3.add(linha1Instrucao3TextoCell);

			Cell linha1Instrucao3ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao3ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_3.add(linha1Instrucao3ValorCell);

			for(Cell cell : linha_1_table_instrucao_3)
				cell.setBorder(65536, false);

			data_instrucao_3.add(linha_1_table_instrucao_3);

			table_instrução_3.setData(data_instrucao_3, 1);
			table_instrução_3.setColumnWidth(0, 380);
			table_instrução_3.setColumnWidth(1, 170);
			table_instrução_3.wrapAroundCellText();

			table_instrução_3.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_3.drawOn(page);

			Table table_instrução_4 = new Table();
			List<List<Cell>> data_instrucao_4 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_4 = new ArrayList<>();
			String texto_instrucao_6 = cada_linha_instrucoes[5];
			cabecalho_1_table_instrucao_4.add(new Cell(fonteLinhas8B, texto_instrucao_6));
			cabecalho_1_table_instrucao_4.add(new Cell(fonteLinhas8, "(+) Outros acréscimos"));

			for(Cell cell : cabecalho_1_table_instrucao_4)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_4.add(cabecalho_1_table_instrucao_4);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_4 = new ArrayList<>();

			String texto_instrucao_7 = cada_linha_instrucoes[6];
			Cell linha1Instrucao4TextoCell = new Cell(fonteLinhas8B, texto_instrucao_7);
			linha1Instrucao4TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_4.add(linha1Instrucao4TextoCell);

			Cell linha1Instrucao4ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao4ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_4.add(linha1Instrucao4ValorCell);

			for(Cell cell : linha_1_table_instrucao_4)
				cell.setBorder(65536, false);

			data_instrucao_4.add(linha_1_table_instrucao_4);

			table_instrução_4.setData(data_instrucao_4, 1);
			table_instrução_4.setColumnWidth(0, 380);
			table_instrução_4.setColumnWidth(1, 170);
			table_instrução_4.wrapAroundCellText();

			table_instrução_4.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_4.drawOn(page);

			Table table_valor_cobrado = new Table();
			List<List<Cell>> data_valor_cobrado = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_valor_cobrado = new ArrayList<>();
			cabecalho_1_table_valor_cobrado.add(new Cell(fonteLinhas8B, ""));
			cabecalho_1_table_valor_cobrado.add(new Cell(fonteLinhas8, "(=) Valor cobrado"));

			for(Cell cell : cabecalho_1_table_valor_cobrado)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_valor_cobrado.add(cabecalho_1_table_valor_cobrado);

			/* Linha 1 */
			List<Cell> linha_1_table_valor_cobrado = new ArrayList<>();
			Cell linha1ValorCobradoTextoCell = new Cell(fonteLinhas8, "");
			linha1ValorCobradoTextoCell.setBorder(131072, true);
			linha_1_table_valor_cobrado.add(linha1ValorCobradoTextoCell);

			Cell linha1ValorCobradoCell = new Cell(fonteLinhas8B, "");
			linha1ValorCobradoCell.setTextAlignment(2097152);
			linha_1_table_valor_cobrado.add(linha1ValorCobradoCell);

			for(Cell cell : linha_1_table_valor_cobrado)
				cell.setBorder(65536, false);

			data_valor_cobrado.add(linha_1_table_valor_cobrado);

			table_valor_cobrado.setData(data_valor_cobrado, 1);
			table_valor_cobrado.setColumnWidth(0, 380);
			table_valor_cobrado.setColumnWidth(1, 170);
			table_valor_cobrado.wrapAroundCellText();

			table_valor_cobrado.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_valor_cobrado.drawOn(page);

			Table table_cliente = new Table();
			List<List<Cell>> data_cliente = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_cliente = new ArrayList<>();
			cabecalho_1_table_cliente.add(new Cell(fonteLinhas8, "Pagador"));

			for(Cell cell : cabecalho_1_table_cliente)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_cliente.add(cabecalho_1_table_cliente);

			/* Linha 1 */
			List<Cell> linha_1_table_cliente = new ArrayList<>();

			String tipo_documento_pagador = "";

			String nome_com_documento_pagador = "";

			if(!dadosPagador.getDOCUMENTO().isEmpty())
			{
				if(dadosPagador.getTIPO_PESSOA().equals("F"))
					tipo_documento_pagador = "CPF";
				else
					tipo_documento_pagador = "CNPJ";

				nome_com_documento_pagador = nome_pagador + ", " + tipo_documento_pagador + ": " + dadosPagador.getDOCUMENTO();
			}
			else
				nome_com_documento_pagador = nome_pagador;

			linha_1_table_cliente.add(new Cell(fonteLinhas8B, nome_com_documento_pagador));

			for(Cell cell : linha_1_table_cliente)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_cliente.add(linha_1_table_cliente);

			float alturaAcumulada = linha_1_table_cliente.get(0).getHeight();

			/* Linha 2 */
			BNPessoaEndereco enderecoPagado = null;

			if(!dadosPagador.getENDERECOS().isEmpty())
			{
				for(BNPessoaEndereco endereco : dadosPagador.getENDERECOS())
				{
					if(endereco.getCODIGO().equals(objCabecalhoPedido.getENDERECO()))
					{
						enderecoPagado = endereco;
						break;
					}
				}

				if(enderecoPagado == null)
					enderecoPagado = dadosPagador.getENDERECO();
			}

			if(enderecoPagado != null)
			{
				String endereco_completo = enderecoPagado.getENDERECO() + ", " + enderecoPagado.getNUMERO() + (!enderecoPagado.getCOMPLEMENTO().isEmpty() ? " - " + enderecoPagado.getCOMPLEMENTO() : "") + " - " + enderecoPagado.getBAIRRO();

				Cell celularEndereco = new Cell(fonteLinhas8B, endereco_completo);

				celularEndereco.setBorder(131072, false);
				celularEndereco.setBorder(65536, false);

				List<Cell> linha_endereco_table_cliente = new ArrayList<>();
				linha_endereco_table_cliente.add(celularEndereco);

				data_cliente.add(linha_endereco_table_cliente);

				alturaAcumulada+=celularEndereco.getHeight();

				String cep_cidade_estado = "CEP " + enderecoPagado.getCEP() + " - " + enderecoPagado.getCIDADE().getNOME() + " - " + enderecoPagado.getESTADO().getSIGLA();

				Cell celularCEP = new Cell(fonteLinhas8B, cep_cidade_estado);

				celularCEP.setBorder(131072, false);
				celularCEP.setBorder(65536, false);

				List<Cell> linha_cep_table_cliente = new ArrayList<>();
				linha_cep_table_cliente.add(celularCEP);

				data_cliente.add(linha_cep_table_cliente);

				alturaAcumulada+=celularCEP.getHeight();
			}

			data_cliente.get(data_cliente.size() - 1).get(0).setBorder(131072, true);

			table_cliente.setData(data_cliente, 1);
			table_cliente.setColumnWidth(0, 550);
			table_cliente.wrapAroundCellText();

			table_cliente.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);

			// Redesenha na mesma página, 20 pontos abaixo, enquanto a tabela tiver dados pendentes
			for (;;)
			{
				table_cliente.drawOn(page);
				if (!table_cliente.hasMoreData()) break;
				table_cliente.setPosition(BNB_PAD, y_configuracoesImpressao+=20);
			}
			table_cliente.resetRenderedPagesCount();

			/* Linha 3 */
			String nomeSacadorAvalista = "";

			if(!sacador_avalista.getCODIGO().equals(beneficiario.getCODIGO()))
			{
				if(sacador_avalista.getNOME_EXIBICAO().length() <= 50)
					nomeSacadorAvalista = sacador_avalista.getNOME_EXIBICAO();
				else
					nomeSacadorAvalista = sacador_avalista.getNOME_EXIBICAO().substring(0, 50) + "...";

				nomeSacadorAvalista += ", Documento: " + sacador_avalista.getDOCUMENTO();
			}

			TextLine sacadorAvalistaInformacao = new TextLine(fonteLinhas8, "Sacador/Avalista");
			sacadorAvalistaInformacao.setPosition(BNB_PAD, y_configuracoesImpressao+=(alturaAcumulada+(BNB_ESPACAMENTO_TABELA+10)));
			sacadorAvalistaInformacao.drawOn(page);

			TextLine textoSacadorAvalista = new TextLine(fonteLinhas6, nomeSacadorAvalista);
			textoSacadorAvalista.setPosition(sacadorAvalistaInformacao.getWidth()+BNB_PAD+5, y_configuracoesImpressao);
			textoSacadorAvalista.drawOn(page);

			TextLine textoRecibo = new TextLine(fonteLinhas8, "Autenticação mecânica - Ficha de Compensação");
			textoRecibo.setFont(fonteLinhas8);
			textoRecibo.setPosition(page.getWidth() - textoRecibo.getWidth() - 40, y_configuracoesImpressao);
			textoRecibo.drawOn(page);

			/***********************************************************************************/
			//Criando Barras de Codigo
			/***********************************************************************************/

			try
			{
				Bitmap bitmap = encodeAsBitmap(PrinterUtils.somenteNumeros(codigo_barras));

				if(bitmap == null)
				{
					errorMessage.setValue("Não foi possível gerar a imagem do boleto pois o código de barras está invalido");
					return null;
				}

				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
				byte[] b = bs.toByteArray();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(b);

				Image img = new Image(pdf, inputStream, 1);
				img.setPosition(BNB_PAD, y_configuracoesImpressao + 10);
				img.drawOn(page);
			}
			catch (WriterException e)
			{
				e.printStackTrace();
			}

			/***********************************************************************************/
			//Rodapé da página
			/***********************************************************************************/

			page.setPenWidth(1.0f);
			page.setPenColor(0.0f, 0.0f, 0.0f);
			page.drawLine(BNB_PAD, page.getHeight() - 25, page.getWidth() - 10, page.getHeight() - 25);

			Font fonteLinhas6B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas6B.setSize(7);

			TextLine linhaRodapeData = new TextLine(fonteLinhas6B, "Em: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
			linhaRodapeData.setFont(fonteLinhas6B);
			linhaRodapeData.setPosition(10, page.getHeight() - 15);
			linhaRodapeData.drawOn(page);

			TextLine linhaRodapeSistema = new TextLine(fonteLinhas6B, "Boleto gerado pelo AppPedidos - www.apppedidos.example");
			linhaRodapeSistema.setFont(fonteLinhas6B);
			linhaRodapeSistema.setPosition((page.getWidth() / 2.0f) - (linhaRodapeSistema.getWidth() / 2.0f), page.getHeight() - 15);
			linhaRodapeSistema.drawOn(page);

			TextLine linhaRodapePagina = new TextLine(fonteLinhas6B, "Página: " + paginas);
			linhaRodapePagina.setFont(fonteLinhas6B);
			linhaRodapePagina.setPosition(page.getWidth() - linhaRodapePagina.getWidth() - 10, page.getHeight() - 15);
			linhaRodapePagina.drawOn(page);
		}

		pdf.flush();
		return pdf;
	}
}
