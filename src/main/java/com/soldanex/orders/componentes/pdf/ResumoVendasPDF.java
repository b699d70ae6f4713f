/*
 * Draws a sales summary report into a PDF with PDFjet: a header, the service type, the seller and
 * vehicle, an optional note, the vehicle's current stock, then a sales payment table and a
 * received-values payment table, each closed by a totals block. preparar only stores the data, so
 * it must run before desenhar. desenhar passes a vertical cursor y through each helper, and each
 * helper returns the cursor below what it drew. The helpers share the current page, the two fonts,
 * the database helper and the page counter. When content nears the bottom margin, the page field
 * is replaced with a new page and y restarts at 30.
 */
package com.soldanex.orders.componentes.pdf;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNResumoVenda;
import com.soldanex.orders.shared.BNResumoVendaPagamentos;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextBox;
import com.pdfjet.TextLine;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ResumoVendasPDF extends RelatorioBasePDF<BNResumoVenda> {

	/**
	 * The page every helper draws on. Helpers that break pages reassign it, so callers must not
	 * hold on to an older page.
	 */
	private Page page;
	/**
	 * Both fonts are created in desenhar, so no helper may run before desenhar starts.
	 */
	private Font fonteNegrito;
	private Font fontePadrao;

	private BNResumoVenda dadosResumoVendas;

	private DatabaseHelper db;

	//Usado para saber que página o código está desenhado no momento
	private int numeroPagina = 1;

	private final Context context;

	/**
	 * The context is kept for the database lookup and for resolving the service-type description.
	 */
	public ResumoVendasPDF(Context context, String arquivoRelatorio) {
		super(context, arquivoRelatorio);
		this.context = context;
	}

	@Override
	public void preparar(BNResumoVenda dadosResumoVendas) {
		// Stores only the reference. desenhar reads it without a null check.
		this.dadosResumoVendas = dadosResumoVendas;
	}

	@Override
	protected void desenhar(PDF pdf) {
		// Any checked exception from PDFjet, parsing or the database is rethrown wrapped in a
		// RuntimeException.
		try {
			page = criarNovaPagina(pdf, numeroPagina);

			db = DatabaseHelper.getInstance(context);

			fontePadrao = new Font(pdf, CoreFont.HELVETICA);
			fontePadrao.setSize(9);

			fonteNegrito = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteNegrito.setSize(9);

			float y;
			// Returns the y just below the header.
			y = desenharHeader(pdf, page, "Resumo de vendas", dadosResumoVendas.getPeriodoInicial(),
					dadosResumoVendas.getPeriodoFinal());
			//Linha a partir das etiquetas
			y = desenharTipoAtendimento(y) + 5;
			y = desenharDadosVendedor(y) + 5;
			y = desenharObservacao(y);

			// This may start new pages, so page and numeroPagina can change here.
			y = desenharEstoqueVeiculo(pdf, y);

			// Each payment section is drawn only when it has payments.
			if (!dadosResumoVendas.getVendas().getPagamentos().isEmpty()) {
				y = desenharConteudo(pdf, y + 5, dadosResumoVendas.getVendas(), false);
			}

			// The extra 30-point gap is added only when both sections are drawn.
			if (!dadosResumoVendas.getVendas().getPagamentos().isEmpty() &&
					!dadosResumoVendas.getRecebimentoValores().getPagamentos().isEmpty()) {
				y += 30;
			}

			if (!dadosResumoVendas.getRecebimentoValores().getPagamentos().isEmpty()) {
				// The returned y is not needed because this is the last section.
				desenharConteudo(pdf, y + 5, dadosResumoVendas.getRecebimentoValores(), true);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Draws only when the type code is non-empty and its data object exists. The line is centred:
	 * with a page width of 595 and a text width of 200, x = 297.5 - 100 = 197.5.
	 */
	private float desenharTipoAtendimento(float y) throws Exception {
		//Descrição do tipo de atendimento
		if (dadosResumoVendas.getTipoAtendimento() != null && !dadosResumoVendas.getTipoAtendimento().isEmpty() &&
				dadosResumoVendas.getDadosTipoAtendimento() != null) {
			TextLine tipoAtendimento = new TextLine(fontePadrao, "Tipo de atendimento: " + dadosResumoVendas.getDadosTipoAtendimento().getDESCRICAO(context));
			tipoAtendimento.setPosition(page.getWidth() / 2 - tipoAtendimento.getWidth() / 2, y);
			tipoAtendimento.drawOn(page);
			y += tipoAtendimento.getHeight();
		}

		return y;
	}

	private float desenharDadosVendedor(float y) throws Exception {
		// Without a license, the label and name stay empty, but the two blank lines are still
		// drawn and y still advances by one line height.
		String nomeVendedor = "";
		String etiqueta = "";
		if (Configuracoes.instance.getLicenca() != null) {
			nomeVendedor = db.getApelidoOuNomePessoa(Configuracoes.instance.getVendedor().getCODIGO());
			etiqueta = "Usuário: ";
		}

		TextLine etiquetaUsuario = new TextLine(fonteNegrito, etiqueta);
		TextLine nomeUsuario = new TextLine(fontePadrao, nomeVendedor);
		etiquetaUsuario.setPosition(15, y);
		etiquetaUsuario.drawOn(page);
		// The name starts 3 points after the label's right edge.
		nomeUsuario.setPosition(15 + etiquetaUsuario.getWidth() + 3, y);
		nomeUsuario.drawOn(page);

		//Somente soma a altura da etiqueta pois deve ficar alinhado a esquerda
		y += etiquetaUsuario.getHeight();

		// A location that is empty or "0" is treated as no vehicle, so the vehicle line is
		// skipped.
		String localizacaoVendedor = Configuracoes.instance.getVendedor().getLOCALIZACAO();
		//Se existe licença e vendedor estiver em um veículo, exibe o nome desse veículo
		if (Configuracoes.instance.getLicenca() != null && localizacaoVendedor != null && !localizacaoVendedor.isEmpty() &&
				!localizacaoVendedor.equals("0")) {
			TextLine etiquetaDados = new TextLine(fonteNegrito, "Veículo: ");
			TextLine informacaoCarga = new TextLine(fontePadrao, db.getDadosLocalizacao(localizacaoVendedor).getNOME());
			etiquetaDados.setPosition(15, y);
			etiquetaDados.drawOn(page);
			informacaoCarga.setPosition(15 + etiquetaDados.getWidth() + 3, y);
			informacaoCarga.drawOn(page);

			y += etiquetaDados.getHeight();
		}

		return y;
	}

	private float desenharObservacao(float y) throws Exception {
		//Observação do resumo
		if (dadosResumoVendas.getObservacao() != null && !dadosResumoVendas.getObservacao().isEmpty()) {
			TextLine etiquetaObs = new TextLine(fonteNegrito, "Observação:");
			// y is advanced before drawing because TextLine positions by baseline, which leaves a
			// 7-point gap above the label.
			y += etiquetaObs.getHeight() + 7;
			etiquetaObs.setPosition(15, y);
			etiquetaObs.drawOn(page);

			TextBox tbObservacao = new TextBox(fontePadrao);
			tbObservacao.setText(dadosResumoVendas.getObservacao());
			tbObservacao.setNoBorders();
			y += 3;
			tbObservacao.setPosition(20, y);
			tbObservacao.setWidth(page.getWidth() - 30);

			//Altura estimada do texto a partir da quantidade de caracteres
			double espaco = new BigDecimalEx(dadosResumoVendas.getObservacao().length()).divide(130).add(2).multiply(14.3).arredondar().doubleValue();

			y += espaco;

			// The box keeps its earlier y, so the estimated space has already been reserved below
			// its top.
			tbObservacao.drawOn(page);
			y += 15;
		}

		return y;
	}

	private float desenharEstoqueVeiculo(PDF pdf, float y) throws Exception {
		// With no vehicle products, the section is skipped entirely, header included.
		if (dadosResumoVendas.getProdutosVeiculo().isEmpty()) {
			return y;
		}

		y = desenharCabecalhoEstoqueVeiculo(y);

		final float margemInferior = 60f;
		// Rows must stay above this limit. On an A4 page of height 842 it is 782.
		float yEscrita = page.getHeight() - margemInferior;

		for (BNProduto produto : dadosResumoVendas.getProdutosVeiculo()) {
			// Products with zero or negative stock are left out.
			if (new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).menorOuIgualA(0)) {
				continue;
			}

			float yAnterior = y;
			y = desenharProdutoEstoque(y, produto);

			// Breaks the page when one more row of the same height would reach the limit. For
			// example, a 10-point row ending at y = 775 gives 785 >= 782, so a new page starts at
			// y = 30. The column header is not repeated there.
			if ((y - yAnterior) + y < yEscrita) {
				continue;
			}

			page = criarNovaPagina(pdf, ++numeroPagina);
			y = 30;
		}

		// Adds a 15-point gap, then requires at least 50 points before the limit for what follows.
		y += 15;

		//Sem espaço suficiente no fim da página, continua em uma nova
		if (y + 50 > yEscrita) {
			page = criarNovaPagina(pdf, ++numeroPagina);
			y = 30;
		}

		return y;
	}

	/**
	 * Draws the section title, the Produto and Estoque column labels, and a rule 3 points below
	 * them. It returns y one line below the rule.
	 */
	private float desenharCabecalhoEstoqueVeiculo(float y) throws Exception {
		TextLine etiqueta = new TextLine(fonteNegrito, "Estoque atual");
		etiqueta.setPosition(15, y);
		etiqueta.drawOn(page);
		y += etiqueta.getHeight() + 3;

		TextLine etiquetaProd = new TextLine(fonteNegrito, "Produto");
		etiquetaProd.setPosition(20, y);
		etiquetaProd.drawOn(page);

		TextLine etiquetaQtd = new TextLine(fonteNegrito, "Estoque");
		etiquetaQtd.setPosition(page.getWidth() - etiquetaQtd.getWidth() - 20, y);
		etiquetaQtd.drawOn(page);

		y += 3;
		Line line = new Line(15, y, page.getWidth() - 15, y);
		line.drawOn(page);

		return y += etiquetaProd.getHeight();
	}

	private float desenharProdutoEstoque(float y, BNProduto produto) throws Exception {
		TextLine etiquetaProduto = new TextLine(fontePadrao, produto.getNOME());
		etiquetaProduto.setPosition(20, y);
		etiquetaProduto.drawOn(page);

		// A sale unit flagged "S" uses BigDecimalEx's default formatar(), and any other value uses
		// formatar(2).
		String quantidadeString = produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S") ?
				new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).formatar() :
				new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).formatar(2);

		TextLine estoqueProduto = new TextLine(fontePadrao, quantidadeString);
		// Right-aligned 20 points from the page edge, matching the Estoque label.
		estoqueProduto.setPosition((page.getWidth() - estoqueProduto.getWidth()) - 20, y);
		estoqueProduto.drawOn(page);

		return y += etiquetaProduto.getHeight();
	}

	/**
	 * Draws one payment table, using the same page-break rule as the stock table, then its totals.
	 * The recebimento flag selects the title and the last total label.
	 */
	private float desenharConteudo(PDF pdf, float y, BNResumoVendaPagamentos pagamentos, boolean recebimento)
			throws Exception {
		y = desenharCabecalhoConteudo(y, recebimento);

		final float margemInferior = 60.0f;
		float yEscrita = page.getHeight() - margemInferior;

		for (BNAtendimentoPagamento pagamento : pagamentos.getPagamentos()) {
			float yAnterior = y;
			y = desenharItemTabela(y, pagamento.getMEIO_PAGAMENTO_EXIBICAO(), pagamento.getVALOR());

			if ((y - yAnterior) + y < yEscrita) {
				continue;
			}

			page = criarNovaPagina(pdf, ++numeroPagina);
			y = 30;
		}

		y += 15;

		//Sem espaço suficiente para a totalização, continua em uma nova página
		if (y + 50 > yEscrita) {
			page = criarNovaPagina(pdf, ++numeroPagina);
			y = 30;
		}

		return desenharTotalizacao(y, pagamentos, recebimento);
	}

	private float desenharItemTabela(float y, String meioPagamento, String valor)
			throws Exception {
		// Uses pt-BR symbols, '.' for grouping and ',' for decimals. The pattern shows two to four
		// decimals and truncates beyond that: "1234.56789" prints as "1.234,5678".
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols(new Locale("pt", "BR"));
		DecimalFormat formato = new DecimalFormat("#,##0.00##", simbolos);
		formato.setRoundingMode(RoundingMode.DOWN);

		TextLine etiquetaMeioPagamento = new TextLine(fontePadrao, meioPagamento);
		etiquetaMeioPagamento.setPosition(20, y);
		etiquetaMeioPagamento.drawOn(page);

		// valor must be a numeric string, because Double.parseDouble throws on anything else.
		TextLine etiquetaValor = new TextLine(fontePadrao, formato.format(Double.parseDouble(valor)));
		etiquetaValor.setPosition((page.getWidth() - etiquetaValor.getWidth()) - 20, y);
		etiquetaValor.drawOn(page);

		return y += etiquetaMeioPagamento.getHeight();
	}

	/**
	 * Draws a totals block that is right-aligned in a 235-point strip at the page's right edge.
	 * Labels end 120 points from the right and values end 20 points from the right. Each row first
	 * advances y by one line height.
	 */
	private float desenharTotalizacao(float y, BNResumoVendaPagamentos calcTotalizacao, boolean recebimento) throws Exception {
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols(new Locale("pt", "BR"));
		DecimalFormat formato = new DecimalFormat("#,##0.00##", simbolos);
		formato.setRoundingMode(RoundingMode.DOWN);

		double totalPagamentos = new BigDecimalEx(calcTotalizacao.getTotal()).doubleValue();
		double troco = new BigDecimalEx(calcTotalizacao.getTroco()).doubleValue();
		double bonificado = new BigDecimalEx(calcTotalizacao.getTotalBonificado()).doubleValue();
		// The rule above the totals runs from 250 to 15 points short of the page's right edge.
		float margemEsquerda = page.getWidth() - 250;
		float margemDireita = page.getWidth() - 15;

		Line linha = new Line(margemEsquerda, y, margemDireita, y);
		linha.drawOn(page);

		TextLine etiquetaPagamentos = new TextLine(fonteNegrito, "Total dos pagamentos: ");
		etiquetaPagamentos.setPosition(page.getWidth() - etiquetaPagamentos.getWidth() - 120, y +=
				etiquetaPagamentos.getHeight());
		etiquetaPagamentos.drawOn(page);

		// The payments total includes the change. For a total of 100 and change of 5, it shows
		// "105,00", then troco "5,00" and the final total "100,00".
		TextLine etiquetaCalcPagamentos = new TextLine(fontePadrao, formato.format(totalPagamentos + troco));
		etiquetaCalcPagamentos.setPosition((page.getWidth() - etiquetaCalcPagamentos.getWidth()) - 20,
				y);
		etiquetaCalcPagamentos.drawOn(page);

		TextLine etiquetaTroco = new TextLine(fonteNegrito, "Troco: ");
		etiquetaTroco.setPosition(page.getWidth() - etiquetaTroco.getWidth() - 120, y +=
				etiquetaTroco.getHeight());
		etiquetaTroco.drawOn(page);

		TextLine etiquetaCalcTroco = new TextLine(fontePadrao, formato.format(troco));
		etiquetaCalcTroco.setPosition((page.getWidth() - etiquetaCalcTroco.getWidth()) - 20,
				y);
		etiquetaCalcTroco.drawOn(page);

		//Se houver bonificação, desenha a etiqueta e o valor
		if (bonificado > 0) {
			TextLine etiquetaBonificacao = new TextLine(fonteNegrito, "Bonificação: ");
			etiquetaBonificacao.setPosition(page.getWidth() - etiquetaBonificacao.getWidth() - 120, y +=
					etiquetaBonificacao.getHeight());
			etiquetaBonificacao.drawOn(page);

			TextLine etiquetaCalcBonificacao = new TextLine(fontePadrao, formato.format(bonificado));
			etiquetaCalcBonificacao.setPosition((page.getWidth() - etiquetaCalcBonificacao.getWidth()) - 20,
					y);
			etiquetaCalcBonificacao.drawOn(page);
		}

		String etiqueta = recebimento ? "Total recebido: " : "Total vendido: ";

		TextLine etiquetaVendido = new TextLine(fonteNegrito, etiqueta);
		etiquetaVendido.setPosition(page.getWidth() - etiquetaVendido.getWidth() - 120,
				y += etiquetaVendido.getHeight());
		etiquetaVendido.drawOn(page);

		// The final row shows the total without the change.
		TextLine etiquetaCalcVendido = new TextLine(fontePadrao, formato.format(totalPagamentos));
		etiquetaCalcVendido.setPosition((page.getWidth() - etiquetaCalcVendido.getWidth()) - 20,
				y);
		etiquetaCalcVendido.drawOn(page);

		// Returns y one line below the final total row.
		return y += etiquetaVendido.getHeight();
	}

	/**
	 * The title shows "Recebimento de valores" for received values and "Prestação de contas" for
	 * sales. The column labels and rule follow the same layout as the stock header.
	 */
	private float desenharCabecalhoConteudo(float y, boolean recebimento) throws Exception {
		String conteudoEtiqueta = recebimento ? "Recebimento de valores" : "Prestação de contas";

		TextLine etiqueta = new TextLine(fonteNegrito, conteudoEtiqueta);
		etiqueta.setPosition(15, y);
		etiqueta.drawOn(page);
		y += etiqueta.getHeight() + 3;

		TextLine etiquetaProd = new TextLine(fonteNegrito, "Meio e condição de pagamento");
		etiquetaProd.setPosition(20, y);
		etiquetaProd.drawOn(page);

		TextLine etiquetaQtd = new TextLine(fonteNegrito, "Valor");
		etiquetaQtd.setPosition((page.getWidth() - etiquetaQtd.getWidth()) - 20, y);
		etiquetaQtd.drawOn(page);

		y += 3;
		Line line = new Line(15, y, page.getWidth() - 15, y);
		line.drawOn(page);

		return y += etiquetaProd.getHeight();
	}
}
