/*
 * Turns tagged, XML-like text into fixed-width receipt lines and writes them to a connected
 * printer for four document kinds: service receipts (atendimento), sales summaries, vehicle stock
 * lists and a simplified NF-e DANFE. imprimir receives the connection object, runs the matching
 * builder once per copy, and in its finally block checks the connection status and closes it. Each
 * builder reads values with PrinterUtils.getTagValue and appends lines to one reusable list. It
 * flushes that list through imprimirGrupo, which writes each line padded to the column width,
 * clears the list and pauses. The builders share the impressora field, set only by imprimir, and
 * the inherited erro field; an empty erro is their success result.
 */
package com.soldanex.orders.componentes.printer;

import android.content.Context;
import android.os.SystemClock;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.printer.NfePrinterA7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Printer implementation reporting type A8 and 32 columns. All output is plain text written
 * byte-wise to the connection obtained through getNovaLeopardo(), with layout built from padding
 * and wrapping helpers in PrinterUtils.
 */
public class PrinterNovaA8 extends PrinterBase {
	
	/**
	 * Assigned from the argument of imprimir and set back to null after a successful Close. Every
	 * write method dereferences it, so the builders and line writers only work while imprimir is
	 * running.
	 */
	private NfePrinterA7 impressora;
	/**
	 * Starts as "NF-e" and is reassigned in imprimir only for the NF-e branch. Every builder's
	 * catch block uses it to word its error text, and imprimirNFe also uses it in the printed
	 * stub.
	 */
	private String tipoNFe = "NF-e";
	/**
	 * Underscore used to draw horizontal rules. imprimirGrupo widens any line made only of this
	 * character to the full column width.
	 */
	private final String caracterLinha = "_";
	
	
	/**
	 * Classe que implementa funcões auxiliares para a geração e impressão do texto 
	 */
	protected PrinterNovaA8(Context context) {
		// Only forwards the context to PrinterBase. No connection exists yet; it arrives later as
		// the first argument of imprimir.
		super(context);
	}
	
	@Override
	protected TipoImpressora getTipoImpressora() {
		// Identifies this implementation to PrinterBase as the A8 printer type.
		return PrinterBase.TipoImpressora.A8;
	}
	
	/**
	 * Returns true only if every requested copy printed, the final IsOpened check passed and Close
	 * succeeded. With quantidadeCopias 0 the loop never runs, so the finally computes status &&
	 * false and the result is false. With 2 copies, the first prints, the loop sleeps 6000 ms,
	 * then the second prints. A copy that fails breaks the loop, so later copies are not
	 * attempted.
	 */
	@Override
	public boolean imprimir(Object objeto, PrinterXMLText texto, int quantidadeCopias) {
		boolean imprimiu = false;
		
		try {
			// Clears any message left by an earlier call, so the caller sees only this run's
			// error.
			this.erro = "";
			
			// A non-NfePrinterA7 argument throws here, before the inner try. The finally with
			// Close is therefore skipped, and the outer catch reports a connection error.
			this.impressora = (NfePrinterA7) objeto;
			
			// The finally below runs whether the loop finishes, breaks on a failed copy or throws,
			// so the connection is always checked and closed once per call.
			try {
				//O laço abaixo repete a impressão quantas vezes for passado o valor quantidadeCopias.
				for (int i = 0; i < quantidadeCopias; i++) {
					//Se não for a primeira vez que passa pelo loop, aguarda 6 segundos.
					if (i > 0) SystemClock.sleep(6000);
					
					//Verifica o estado da impressora antes de começar a impressão.
					imprimiu = aguardarStatusImpressora();
					
					// The type string picks the builder; an unknown type yields false and stops
					// the loop. For atendimento only the lowercase "ç" of the title is replaced
					// with "c" before it is passed on as tipoDestinatario. The article
					// (getTituloArtigo) is passed as genero.
					if (texto.getTipo().equals("Atendimento")) imprimiu = imprimirAtendimento(texto.getConteudo(), texto.getTitulo().replace("ç", "c"), texto.getTituloArtigo());
					else if (texto.getTipo().equals("Resumo de vendas")) imprimiu = imprimirResumoVendas(texto.getConteudo());
					else if (texto.getTipo().equals("Estoque do veiculo")) imprimiu = imprimirEstoqueVeiculo(texto.getConteudo());
					else if (texto.getTipo().equals("Demonstrativo financeiro")) imprimiu = imprimirDemonstrativoFinanceiro(texto.getConteudo());
					else if (texto.getTipo().matches("NF-e")) {
						// matches treats "NF-e" as a regular expression covering the whole string,
						// so only the exact text "NF-e" reaches this branch and is stored.
						tipoNFe = texto.getTipo();
						
						imprimiu = imprimirNFe(texto.getConteudo());
					}
					else imprimiu = false;
					
					//Se foi possível imprimir, imprime algumas linhas em branco ao final.
					if (imprimiu) imprimiu = imprimirLinhaEmBranco(4);
					else break;
				}
			} finally {
				// The status check is combined with the existing result, so a connection that is
				// no longer open turns a successful print into false.
				try {
					//Verifica o estado da impressora antes de finalizar a comunicação com a mesma.
					imprimiu = aguardarStatusImpressora() && imprimiu;
					try {
						// Closing is attempted even when printing failed. impressora is cleared
						// only if Close does not throw.
						this.impressora.getNovaLeopardo().Close();
						this.impressora = null;
					} catch (Exception erro) {
						// A Close error overwrites erro only when everything before it succeeded,
						// so an earlier, more specific message survives. Either way the result
						// becomes false.
						if (imprimiu) {
							this.erro = "Erro ao encerrar a conexão com a impressora:\n" + erro.getMessage();
							erro.printStackTrace();
						}
						imprimiu = false;
					}
				} catch (Exception erro) {
					// Same rule for an exception from the status check: the first error message is
					// kept, and the result is false.
					if (imprimiu) {
						this.erro = "Erro durante a finalização da impressão:\n" + erro.getMessage();
						erro.printStackTrace();
					}
					imprimiu = false;
				}
			}
		} catch (Exception erro) {
			// Reached when the cast fails or something escapes the finally block. The result is
			// forced to false and erro is replaced by a generic connection message.
			imprimiu = false;
			this.erro = "Erro ao conectar com a impressora.";
			erro.printStackTrace();
		}
		
		return imprimiu;
	}
	
	/**
	 * Retorna se a conexão com a impressora está aberta.
	 */
	private boolean aguardarStatusImpressora() {
		// No waiting happens here: it returns IsOpened() of the connection at the moment of the
		// call. It throws if impressora is null.
		return this.impressora.getNovaLeopardo().IsOpened();
	}
	
	@Override
	protected boolean imprimirLinhaEmBranco(int quantidadeDeLinhas) {
		try {
			String texto = PrinterUtils.completarTexto("", quantidadeDeLinhas, "\n", PrinterUtils.ALINHAMENTO_ESQUERDA);
			// String.getBytes() encodes with the platform default charset, so any non-ASCII
			// character becomes more than one byte on the wire. The length passed is the byte
			// count, not the character count.
			this.impressora.getNovaLeopardo().Write(texto.getBytes(), 0, texto.getBytes().length); //   Transfere a string para a impressora
			
			return true;
		} catch (Exception erro) {
			this.erro = "Erro ao imprimir linha em branco:\n" + erro.getMessage();
			erro.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Default flush used between sections: it always adds the blank line and the closing rule.
	 */
	@Override
	protected void imprimirGrupo(List<String> lista) {
		imprimirGrupo(lista, true);
	}
	
	@Override
	protected void adicionaLinhaAoGrupo(List<String> lista, String linha) {
		// Wraps text of any length into pieces no wider than colunas and appends them all. Lines
		// added with lista.add directly are not wrapped, which is why names, addresses and free
		// text go through this method.
		Collections.addAll(lista, PrinterUtils.quebrarLinhas(linha, this.colunas));
	}
	
	/**
	 * Lays out a label/value pair: the label fills colunas − 12 characters and the value fills the
	 * last 12. With 32 columns the label field is 20. "TOTAL DOS PAGAMENTOS" plus the added space
	 * is 21 characters, so it is cut back to 20. "SUB-TOTAL " is 10 characters, so it is padded
	 * with spaces to 20. An empty valor adds no line at all, which lets callers pass missing tags
	 * without checking them.
	 */
	@Override
	protected void adicionaTotalAoGrupo(List<String> lista, String descricao, String valor) {
		if (!valor.isEmpty()) {
			int tamanhoTexto = this.colunas - 12;
			
			descricao += " ";
			
			if (descricao.length() > tamanhoTexto) descricao = descricao.substring(0, tamanhoTexto);
			else descricao = PrinterUtils.completarTexto(descricao, tamanhoTexto, " ", PrinterUtils.ALINHAMENTO_ESQUERDA);
			
			// Formats the value with two decimals into the 12-character right-hand field.
			valor = PrinterUtils.formatarValor(valor, 2, 12);
			
			lista.add(descricao + valor);
		}
	}

	/**
	 * Prints the pending lines and empties the list, so callers can reuse the same list for the
	 * next section. With exibirLinhaSeparadora set, a blank line is printed first and
	 * caracterLinha is appended, so the group ends with a full-width rule. Non-empty lines go
	 * through imprimirLinha, empty ones through imprimirLinhaEmBranco; both one-argument overloads
	 * come from PrinterBase.
	 */
	protected void imprimirGrupo(List<String> lista, boolean exibirLinhaSeparadora) {
		if (exibirLinhaSeparadora) {
			imprimirLinhaEmBranco();
			lista.add(this.caracterLinha);
		}
		
		String texto;
		for (int i = 0; i < lista.size(); i++) {
			texto = lista.get(i);
			
			if (!texto.isEmpty()) {
				//Se a linha contiver apenas o caracter da linha deve completar com eles até chegar ao tamanho máximo de caracteres.
				//Isso tambébém se ela iniciar com o caracter da linha, finalizar com ele e não possuir espaço.
				if (texto.equals(this.caracterLinha) || (texto.substring(0, 1).equals(this.caracterLinha) && texto.endsWith(this.caracterLinha) && !texto.contains(" "))) {
					texto = PrinterUtils.completarTexto(texto, this.colunas, this.caracterLinha);
				}
				
				imprimirLinha(texto);
			} else {
				imprimirLinhaEmBranco();
			}
		}
		
		// Builders depend on this clear. Without it, every later group would reprint all earlier
		// lines.
		lista.clear();
		
		try {
			// Pauses 500 ms after every group, including each single item in the item loops. An
			// interruption is only logged, and printing continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean imprimirLinha(String linha, boolean centralizado) {
		try {
			int alinhamento = (centralizado ? PrinterUtils.ALINHAMENTO_CENTRALIZADO : PrinterUtils.ALINHAMENTO_ESQUERDA);
			String texto = PrinterUtils.completarTexto(linha, this.colunas, " ", alinhamento);
			this.impressora.getNovaLeopardo().Write(texto.getBytes(), 0, texto.getBytes().length); //   Transfere a string para a impressora
			
			return true;
		} catch (Exception erro) {
			this.erro = "Erro ao imprimir texto:\n" + erro.getMessage();
			erro.printStackTrace();
			return false;
		}
	}

	/**
	 * Prints a service receipt from the tagged conteudo. It first requires cabecalho,
	 * unidadeNegocio, totalizacao and, except for tipoAtendimento "7", itens; any missing one sets
	 * erro and returns false before anything is printed. A signature stub is printed first. The
	 * header, company, client, transport and item sections print only when imprimirSerrilhado()
	 * returns true. Totals, payments and the observation print in every case. Returns true when
	 * erro is still empty at the end.
	 */
	private boolean imprimirAtendimento(String conteudo, String tipoDestinatario, String genero) {
		this.erro = "";
		
		try {
			String cabecalho = PrinterUtils.getTagValue(conteudo, "cabecalho");
			if (cabecalho.isEmpty()) {
				this.erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados do atendimento).";
				return false;
			}
			
			String unidadeNegocio = PrinterUtils.getTagValue(conteudo, "unidadeNegocio");
			if (unidadeNegocio.isEmpty()) {
				this.erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados da unidade de negócio).";
				return false;
			}
			
			String cliente = PrinterUtils.getTagValue(conteudo, "cliente");
			
			String itens = PrinterUtils.getTagValue(conteudo, "itens");
			// tipoAtendimento and tipoOperacao come from inside the cabecalho. Both decide the
			// message wording, which sections are required and which totals are printed.
			String tipoAtendimento = PrinterUtils.getTagValue(cabecalho, "tipoAtendimento");
			String tipoOperacao = PrinterUtils.getTagValue(cabecalho, "tipoOperacao");
			//O tipo de atendimento "7" dispensa os itens.
			if (itens.isEmpty() && !tipoAtendimento.equals("7")) {
				this.erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados dos itens).";
				return false;
			}

			String totalizacaoDev = PrinterUtils.getTagValue(conteudo, "totalizacao");
			if (totalizacaoDev.isEmpty()) {
				this.erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados da totalização).";
				return false;
			}
			
			// Receipt number, used in the stub message and in the header.
			String atendimento = PrinterUtils.getTagValue(cabecalho, "numero");
			
			String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
			String cnpj = PrinterUtils.getTagValue(unidadeNegocio, "cnpj");
			
			// The unit's document is formatted once here and reused for the stub and for the
			// company block.
			String cpfCnpj = PrinterUtils.formatarDocumento(cnpj);
			
			//Título do documento com o artigo, usado no título dos itens.
			String tituloDocumento = genero.toUpperCase(Locale.getDefault()) + " " + tipoDestinatario.toUpperCase(Locale.getDefault());
			
			List<String> lista = new ArrayList<>();
			// Defaults for a receipt with no client: the message starts with "Recebemos" and De
			// adds nothing.
			String De = "";
			String Recebemos = "Recebemos";
			//Dados do cliente
			if (!cliente.isEmpty()) {
				String documento = PrinterUtils.getTagValue(cliente, "documento");
				String documento2 = "";
				// Only the digits are kept. Fourteen digits are labelled and formatted as CNPJ,
				// eleven as CPF, and any other length is printed as raw digits labelled DOCUMENTO.
				String CPfCnpj = PrinterUtils.somenteNumeros(documento);
				if (!CPfCnpj.isEmpty()) {
					String tipoDocumento = "DOCUMENTO";
					if (CPfCnpj.length() == 14) {
						tipoDocumento = "CNPJ";
						CPfCnpj = PrinterUtils.formatarCNPJ(CPfCnpj);
					} else if (CPfCnpj.length() == 11) {
						tipoDocumento = "CPF";
						CPfCnpj = PrinterUtils.formatarCPF(CPfCnpj);
					}
					
					documento2 = ", " + tipoDocumento + " " + CPfCnpj;
				}
				
				// With a client, both wordings carry the client's name and document, e.g. "Nos da
				// <nome>, CPF <cpf>, recebemos".
				Recebemos = "Nos da " + PrinterUtils.getTagValue(cliente, "nome") + documento2 + ", recebemos";
				De = " de " + PrinterUtils.getTagValue(cliente, "nome") + documento2 + ",";
			}
			
			//Documento da unidade de negócio
			String documentoNf = (Utils.somenteNumeros(cpfCnpj).length() == 11 ? "CPF " : "CNPJ ") + cpfCnpj;
			
			String mensagem;
			// Three message forms are possible. Returns (three operation types) omit the value
			// here, because it is printed below as a credit. Type "7" reverses the roles: the unit
			// receives a payment from the client. Every other receipt states the total. The return
			// test comes first, so a return of type "7" still uses the return wording.
			if (tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo()) || tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()) || tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo())) {
				mensagem = Recebemos + " de " + razaoSocial + ", " + documentoNf + ", " + genero + " " + tipoDestinatario.toLowerCase(Locale.getDefault()) + " de numero " + atendimento + ".";
			} else if (tipoAtendimento.equals("7")) {
				mensagem = "Nos da " + razaoSocial + ", " + documentoNf + ", recebemos" + De + " o pagamento de numero " + atendimento + " no valor de " + new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "total")).formatarMoeda();
			} else {
				
				mensagem = Recebemos + " de " + razaoSocial + ", " + documentoNf + ", " + genero + " " + tipoDestinatario.toLowerCase(Locale.getDefault()) + " de numero " + atendimento + " no valor de " + new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "total")).formatarMoeda();
			}
			
			adicionaLinhaAoGrupo(lista, mensagem);
			//Verifica se é devolução.
			if (tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo()) || tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()) || tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo())) {
				lista.add("");
				// For returns, the total is printed as a credit amount.
				lista.add("Valor do credito: " + new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "total")).formatarMoeda());
			}
			
			lista.add("");
			// Signature block: date blanks, label, a centered rule two characters narrower than
			// the line, then two blank lines. It is flushed without a separator so the stub ends
			// on the rule.
			lista.add(PrinterUtils.centralizarTexto("___/___/______", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto(this.caracterLinha, this.colunas - 2, this.caracterLinha), this.colunas));
			lista.add("");
			lista.add("");
			imprimirGrupo(lista, false);
			
			//Ativa o serrilhamento para que a nota não fique na mão do cliente.
			if (imprimirSerrilhado()) {
			
				//Cabeçalho
				lista.add(PrinterUtils.centralizarTexto(tipoDestinatario.toUpperCase(Locale.getDefault()), this.colunas));
				// From here to the end of the item section, everything runs only inside the
				// imprimirSerrilhado() branch. The header starts with the document title centered
				// in upper case.
				lista.add("");
				lista.add("Numero: " + atendimento);
				// The date in the cabecalho is converted from its MySQL datetime form by
				// PrinterUtils.
				lista.add("Data: " + PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "data")));
				imprimirGrupo(lista);
				
				//Dados da unidade
				String inscricaoEstadual = PrinterUtils.getTagValue(unidadeNegocio, "ie");
				
				// The address always contains ", " even when street and number are empty.
				String endereco = PrinterUtils.getTagValue(unidadeNegocio, "endereco") + ", " + PrinterUtils.getTagValue(unidadeNegocio, "numero");
				String complemento = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
				String bairro = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
				String cep = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
				String cidade = PrinterUtils.getTagValue(unidadeNegocio, "cidade") + " - " + PrinterUtils.getTagValue(unidadeNegocio, "estado");
				String telefone = PrinterUtils.getTagValue(unidadeNegocio, "telefone");
				
				lista.add("Empresa");
				lista.add("");
				adicionaLinhaAoGrupo(lista, razaoSocial);
				lista.add(documentoNf);
				lista.add("IE " + inscricaoEstadual);
				lista.add("");
				if (!complemento.isEmpty()) adicionaLinhaAoGrupo(lista, endereco + " - " + complemento);
				else adicionaLinhaAoGrupo(lista, endereco);
				
				// Bairro and CEP share a line when it fits, otherwise they get one line each. With
				// 32 columns, "Bairro Centro - CEP 12345-678" is 29 characters and stays on one
				// line. A bairro name four characters longer pushes it past 32 and splits it.
				String enderecoCompleto = "Bairro " + bairro + " - CEP " + cep;
				if (enderecoCompleto.length() > this.colunas) {
					lista.add("Bairro " + bairro);
					lista.add("CEP " + cep);
				} else {
					lista.add(enderecoCompleto);
				}
				
				lista.add(cidade);
				if (!telefone.isEmpty()) lista.add("Telefone " + telefone);
				imprimirGrupo(lista);
				
				//Dados do cliente
				if (!cliente.isEmpty()) {
					String razaoSocialCliente = PrinterUtils.getTagValue(cliente, "nome");
					String cnpjCliente = PrinterUtils.somenteNumeros(PrinterUtils.getTagValue(cliente, "documento"));
					// The documento2 tag is printed as IE for a 14-digit document and as RG for an
					// 11-digit one.
					String inscricaoEstadualCliente = PrinterUtils.getTagValue(cliente, "documento2");
					
					String enderecoCliente = PrinterUtils.getTagValue(cliente, "endereco") + ", " + PrinterUtils.getTagValue(cliente, "numero");
					String complementoCliente = PrinterUtils.getTagValue(cliente, "complemento");
					String bairroCliente = PrinterUtils.getTagValue(cliente, "bairro");
					String cepCliente = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(cliente, "cep"));
					String cidadeCliente = PrinterUtils.getTagValue(cliente, "cidade") + " - " + PrinterUtils.getTagValue(cliente, "estado");
					String paisCliente = PrinterUtils.getTagValue(cliente, "pais");
					// The country is appended to the city line only when present.
					if (!paisCliente.isEmpty()) cidadeCliente = cidadeCliente + " - " + paisCliente;
					
					String telefones = PrinterUtils.getTagValue(cliente, "telefones");
					String telefoneCliente = "";
					// Phones are read as telefone tags with numero="1", "2", … until the first
					// number that is missing. A gap ends the list: with numbers 1, 2 and 4, only
					// the first two are printed. The numbers are joined by spaces and trimmed.
					String numero = PrinterUtils.getTagValue(telefones, "telefone", "numero=\"1\"", false);
					int i = 1;
					while (!numero.isEmpty()) {
						telefoneCliente += numero + " ";
						
						numero = PrinterUtils.getTagValue(telefones, "telefone", "numero=\"" + ++i + "\"", false);
					}
					
					telefoneCliente = telefoneCliente.trim();
					
					lista.add("Cliente");
					lista.add("");
					adicionaLinhaAoGrupo(lista, razaoSocialCliente);
					
					// An 11-digit document puts CPF and RG on one line when it fits in colunas,
					// otherwise on two. Any length other than 11 or 14 prints the raw digits
					// labelled DOCUMENTO.
					if (!cnpjCliente.isEmpty()) {
						if (cnpjCliente.length() == 14) {
							lista.add("CNPJ " + PrinterUtils.formatarCNPJ(cnpjCliente));
							if (!inscricaoEstadualCliente.isEmpty()) lista.add("IE " + inscricaoEstadualCliente);
						} else if (cnpjCliente.length() == 11) {
							cnpjCliente = PrinterUtils.formatarCPF(cnpjCliente);
							String cpfRgIe = "CPF " + cnpjCliente;
							if (!inscricaoEstadualCliente.isEmpty()) {
								cpfRgIe += " - RG " + inscricaoEstadualCliente;
								if (cpfRgIe.length() > this.colunas) {
									lista.add("CPF " + cnpjCliente);
									lista.add("RG " + inscricaoEstadualCliente);
								} else {
									lista.add(cpfRgIe);
								}
							} else {
								lista.add(cpfRgIe);
							}
						} else {
							lista.add("DOCUMENTO " + cnpjCliente);
						}
					}
					
					lista.add("");
					// Tested on the raw tag, because enderecoCliente always contains ", " and is
					// never empty. Without a street, the bairro, CEP and city lines are skipped as
					// well.
					if (!PrinterUtils.getTagValue(cliente, "endereco").isEmpty()) {
						if (!complementoCliente.isEmpty()) adicionaLinhaAoGrupo(lista, enderecoCliente + " - " + complementoCliente);
						else adicionaLinhaAoGrupo(lista, enderecoCliente);
						
						// When the formatted CEP is empty, only the bairro is printed.
						if (!cepCliente.isEmpty()) {
							enderecoCliente = "Bairro " + bairroCliente + " - CEP " + cepCliente;
							if (enderecoCliente.length() > this.colunas) {
								lista.add("Bairro " + bairroCliente);
								lista.add("CEP " + cepCliente);
							} else {
								lista.add(enderecoCliente);
							}
						} else {
							lista.add("Bairro " + bairroCliente);
						}
						
						lista.add(cidadeCliente);
					}
					
					if (!telefoneCliente.isEmpty()) lista.add("Telefone " + telefoneCliente);
					imprimirGrupo(lista);
				}
				
				//Dados de transporte
				String transportadora = PrinterUtils.getTagValue(conteudo, "transportadora");
				if (!transportadora.isEmpty()) {
					String nomeTransportadora = PrinterUtils.getTagValue(transportadora, "nome");
					String telefoneTransportadora = PrinterUtils.getTagValue(transportadora, "telefone");
					String emailTransportadora = PrinterUtils.getTagValue(transportadora, "email");
					
					lista.add("DADOS DE TRANSPORTE");
					lista.add("");
					adicionaLinhaAoGrupo(lista, "Transportadora " + nomeTransportadora);
					
					if (!telefoneTransportadora.isEmpty()) lista.add("Telefone " + telefoneTransportadora);
					if (!emailTransportadora.isEmpty()) adicionaLinhaAoGrupo(lista, "E-mail " + emailTransportadora);
					imprimirGrupo(lista);
				}
				
				//Itens
				if (!itens.isEmpty()) {
					// Column headings of 10, 10 and 12 characters, each right-aligned and joined
					// by three spaces, placed under the line "Descricao".
					String quantidadeString = PrinterUtils.completarTexto("Quantidade", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
					String valorUnitarioString = PrinterUtils.completarTexto("Valor unit", 10,  " ", PrinterUtils.ALINHAMENTO_DIREITA);
					String valorTotalString = PrinterUtils.completarTexto("Valor total", 12, " ", PrinterUtils.ALINHAMENTO_DIREITA);
					
					String tituloItens = "ITENS D" + tituloDocumento;
					
					lista.add(PrinterUtils.centralizarTexto(tituloItens, this.colunas));
					lista.add("");
					lista.add("Descricao");
					lista.add(PrinterUtils.completarTexto(quantidadeString + "   " + valorUnitarioString + "   " + valorTotalString, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
					imprimirGrupo(lista);
					
					//Busca o primeiro item, se o item possuir algum valor então será impresso o mesmo.
					String item = PrinterUtils.getTagValue(itens, "item", "numero=\"1\"", false);
					int i = 1;
					String descricao, unidade, quantidade, valorUnitario, valorTotal, valorDescontoStr, valorAcrescimoStr, valorProdutos;
					BigDecimalEx valorAcrescimo, valorDesconto, totalItem;
					
					// Only these three operation labels get a heading, printed once before the
					// first item of that operation. Items with any other operation value print
					// with no heading.
					HashMap<String, Boolean> tipos = new HashMap<String, Boolean>();
					tipos.put("Venda", false);
					tipos.put("Bonificacao", false);
					tipos.put("Consignacao", false);
					
					String tipo;
					BigDecimalEx IPI, ICMSST;
					
					while (!item.isEmpty()) {
						descricao = PrinterUtils.getTagValue(item, "nome");
						unidade = PrinterUtils.getTagValue(item, "unidadeMedida").toUpperCase();
						quantidade = PrinterUtils.getTagValue(item, "quantidade");
						valorUnitario = PrinterUtils.getTagValue(item, "valorUnitario");
						valorTotal = PrinterUtils.getTagValue(item, "total");
						valorDescontoStr = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "desconto"));
						valorDesconto = new BigDecimalEx(valorDescontoStr);
						valorAcrescimoStr = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "acrescimo"));
						valorAcrescimo = new BigDecimalEx(valorAcrescimoStr);
						IPI = new BigDecimalEx(PrinterUtils.getTagValue(item, "valorIPI"));
						ICMSST = new BigDecimalEx(PrinterUtils.getTagValue(item, "valorICMSST"));
						
						tipo = PrinterUtils.getTagValue(item, "operacao");
						//Exibe o tipo de operação somente antes do primeiro item de cada tipo.
						if (tipos.containsKey(tipo) && !tipos.get(tipo)) {
							lista.add(tipo + ":");
							tipos.put(tipo, true);
						}
						
						adicionaLinhaAoGrupo(lista, descricao);
						//Quando tem desconto ou acréscimo, o valor dos produtos é calculado pela quantidade e pelo valor unitário.
						if (valorDesconto.maiorQue(0) || valorAcrescimo.maiorQue(0)) valorProdutos = PrinterUtils.formatarValor(new BigDecimalEx(quantidade).multiply(valorUnitario).doubleValue(), 2);
						else valorProdutos = PrinterUtils.formatarValor(valorTotal, 2);
						
						// Quantities in UN print without decimals; every other unit prints with
						// two.
						if (!unidade.equals("UN")) quantidade = PrinterUtils.formatarValor(quantidade, 2);
						else quantidade = PrinterUtils.formatarValor(quantidade, 0);
						
						valorUnitario = PrinterUtils.formatarValor(valorUnitario, 2);
						
						String unTotal = quantidade + " " + unidade + " x " + valorUnitario + " = " + valorProdutos;
						// When "qty UN x unit = total" is wider than colunas, the product and the
						// result go on two right-aligned lines.
						if (unTotal.length() > this.colunas) {
							lista.add(PrinterUtils.completarTexto(quantidade + " " + unidade + " x " + valorUnitario, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
							lista.add(PrinterUtils.completarTexto(" = " + valorProdutos, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
						} else {
							lista.add(PrinterUtils.completarTexto(unTotal, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
						}
						
						// totalItem is gross minus discount, printed after the discount line. The
						// surcharge is then added, so the "outras despesas" line shows the net
						// after both.
						totalItem = new BigDecimalEx(valorProdutos).subtract(valorDescontoStr);

						
						if (valorDesconto.maiorQue(0)) lista.add(PrinterUtils.completarTexto(" desconto de " + valorDescontoStr + " = " + totalItem.formatar(2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
						totalItem = totalItem.add(valorAcrescimoStr);
						
						
						if (valorAcrescimo.maiorQue(0)) lista.add(PrinterUtils.completarTexto(" outras despesas " + valorAcrescimoStr + " = " + totalItem.formatar(2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
						// IPI and ICMS-ST are shown as separate lines and are not added to
						// totalItem.
						if (IPI.maiorQue(0)) lista.add(PrinterUtils.completarTexto(" IPI = " + PrinterUtils.formatarValor(IPI.toString(), 2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
						if (ICMSST.maiorQue(0)) lista.add(PrinterUtils.completarTexto(" ICMS-ST = " + PrinterUtils.formatarValor(ICMSST.toString(), 2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

						lista.add("");
						// Each item is flushed on its own, without a separator, ending with a
						// blank line. Each flush adds the 500 ms pause.
						imprimirGrupo(lista, false);

						item = PrinterUtils.getTagValue(itens, "item", "numero=\"" + ++i + "\"", false);
					}

					BigDecimalEx totalIPI = new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "totalIPI"));
					BigDecimalEx totalICMSST = new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "totalICMSST"));
					BigDecimalEx totalBonificacao = new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "totalBonificacao"));
					BigDecimalEx totalConsignacao = new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "totalConsignacao"));
					
					// The breakdown appears only when at least one of IPI, ICMS-ST, bonus or
					// consignment totals is above zero. TOTAL DOS ITENS always leads it.
					if (totalIPI.maiorQue(0) || totalICMSST.maiorQue(0) || totalBonificacao.maiorQue(0) || totalConsignacao.maiorQue(0)) {
						
						adicionaTotalAoGrupo(lista, "TOTAL DOS ITENS", new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "totalProdutos")).toString());
						if (totalBonificacao.maiorQue(0)) adicionaTotalAoGrupo(lista, "TOTAL BONIFICACAO", totalBonificacao.toString());
						if (totalConsignacao.maiorQue(0)) adicionaTotalAoGrupo(lista, "TOTAL CONSIGNACAO", totalConsignacao.toString());
						if (totalIPI.maiorQue(0)) adicionaTotalAoGrupo(lista, "TOTAL IPI", totalIPI.toString());
						if (totalICMSST.maiorQue(0)) adicionaTotalAoGrupo(lista, "TOTAL ICMS-ST", totalICMSST.toString());
					}

					// SUB-TOTAL closes the item section, which then gets its separator rule.
					adicionaTotalAoGrupo(lista, "SUB-TOTAL", new BigDecimalEx(PrinterUtils.getTagValue(totalizacaoDev, "subTotal")).toString());
					imprimirGrupo(lista);
				}
			}
			
			//Totalização
			
			String valor;
			// Discount, surcharge and freight lines are skipped for type "7". Discount and
			// surcharge print when non-zero; freight prints only when above zero.
			if (!tipoAtendimento.equals("7")) {
				valor = PrinterUtils.getTagValue(totalizacaoDev, "totalDescontos");
				String acrescimos = PrinterUtils.getTagValue(totalizacaoDev, "totalAcrescimos");
				String frete = PrinterUtils.getTagValue(conteudo, "frete_valor");
				
				if (!valor.isEmpty() && !new BigDecimalEx(valor).igualA(0)) adicionaTotalAoGrupo(lista, "DESCONTO", valor);
				if (!acrescimos.isEmpty() && !new BigDecimalEx(acrescimos).igualA(0)) adicionaTotalAoGrupo(lista, "ACRESCIMO", acrescimos);
				if (!frete.isEmpty() && new BigDecimalEx(frete).maiorQue(0)) adicionaTotalAoGrupo(lista, "FRETE", new BigDecimalEx(frete).toString());
			}
			
			// Type "7" labels the final amount as the amount to receive.
			if(tipoAtendimento.equals("7")){
				adicionaTotalAoGrupo(lista, "TOTAL A RECEBER " , PrinterUtils.getTagValue(totalizacaoDev, "total"));
			}else {
				adicionaTotalAoGrupo(lista, "TOTAL ", PrinterUtils.getTagValue(totalizacaoDev, "total"));
			}
			imprimirGrupo(lista);
			
			//Pagamentos
			String pagamentos = PrinterUtils.getTagValue(conteudo, "pagamentos");
			if (!pagamentos.isEmpty()) {
				lista.add("FORMA DE PAGAMENTO");
				lista.add("");
				
				String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"1\"", false);
				int i = 1;
				String meioPagamento, condicaoPagamento, valorPagamento, parcelas, parcela, vencimento;
				while (!pagamento.isEmpty()) {
					meioPagamento = PrinterUtils.getTagValue(pagamento, "meioPagamento");
					condicaoPagamento = PrinterUtils.getTagValue(pagamento, "condicaoPagamento");
					valorPagamento = PrinterUtils.getTagValue(pagamento, "valor");
					lista.add(meioPagamento);
					// The value field is colunas − condition length − 1 wide. With 32 columns, the
					// 7-character condition "A vista" leaves a 24-character field.
					lista.add(condicaoPagamento + " " + PrinterUtils.completarTexto(PrinterUtils.formatarValor(valorPagamento, 2, 12), this.colunas - condicaoPagamento.length() - 1, " ", PrinterUtils.ALINHAMENTO_DIREITA));
					
					parcelas = PrinterUtils.getTagValue(pagamento, "parcelas");
					if (!parcelas.isEmpty()) {
						parcela = PrinterUtils.getTagValue(parcelas, "parcela", "numero=\"1\"", false);
						int j = 1;
						
						lista.add("Parcela   Vencimento     Valor");
						
						while (!parcela.isEmpty()) {
							vencimento = PrinterUtils.getTagValue(parcela, "vencimento");
							valorPagamento = PrinterUtils.getTagValue(parcela, "valor");
							
							// Installment row of 10 + 10 + 12 characters: number, due date and
							// right-aligned value, filling exactly 32 columns.
							lista.add(
								PrinterUtils.completarTexto("" + j, 10, " ", PrinterUtils.ALINHAMENTO_ESQUERDA) +
								PrinterUtils.completarTexto(vencimento, 10, " ", PrinterUtils.ALINHAMENTO_ESQUERDA) +
								PrinterUtils.completarTexto(PrinterUtils.formatarValor(valorPagamento, 2, 12), 12, " ", PrinterUtils.ALINHAMENTO_DIREITA));
							
							parcela = PrinterUtils.getTagValue(parcelas, "parcela", "numero=\"" + ++j + "\"", false);
						}
					}
					
					pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + ++i + "\"", false);
					// A blank line separates payments, with none after the last.
					if (!pagamento.isEmpty()) lista.add("");
				}
				
				//Exibe o troco.
				valorPagamento = PrinterUtils.getTagValue(totalizacaoDev, "totalTroco");
				// Compared as text, so only the exact string "0.00" hides the change line.
				if (!valorPagamento.isEmpty() && !valorPagamento.equals("0.00")) {
					lista.add("");
					adicionaTotalAoGrupo(lista, "TROCO", valorPagamento);
				}
				
				imprimirGrupo(lista);
			}
			
			String observacao = PrinterUtils.getTagValue(conteudo, "observacao");
			if (!observacao.isEmpty()) {
				lista.add("OBSERVACAO");
				lista.add("");
				adicionaLinhaAoGrupo(lista, observacao);
				imprimirGrupo(lista);
			}
		} catch (Exception erro) {
			// Any exception after validation lands here. Earlier groups may already be printed,
			// yet the method returns false because erro is set.
			this.erro = "Erro ao imprimir " + tipoNFe + ":\n" + erro.getMessage();
			erro.printStackTrace();
		}
		
		return this.erro.isEmpty();
	}
	
	/**
	 * Prints a sales summary. cabecalho and unidadeNegocio are required, plus at least one of
	 * resumoVendas, recebimentoValores or estoqueVeiculo, with a total or a stock section present.
	 * The output runs in this order: header, company, seller/vehicle, vehicle stock, accounts
	 * rendered, amounts received, observation and signature. No section here depends on
	 * imprimirSerrilhado.
	 */
	private boolean imprimirResumoVendas(String conteudo) {
		this.erro = "";
		
		try {
			String cabecalho = PrinterUtils.getTagValue(conteudo, "cabecalho");
			if (cabecalho.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando o cabecalho).";
				return false;
			}
			
			String unidadeNegocio = PrinterUtils.getTagValue(conteudo, "unidadeNegocio");
			if (unidadeNegocio.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando dados da unidade de negócio).";
				return false;
			}
			
			String resumoVendas = PrinterUtils.getTagValue(conteudo, "resumoVendas");
			String recebimentoValores = PrinterUtils.getTagValue(conteudo, "recebimentoValores");
			String estoqueVeiculo = PrinterUtils.getTagValue(conteudo, "estoqueVeiculo");
			if (resumoVendas.isEmpty() && recebimentoValores.isEmpty() && estoqueVeiculo.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando dados das vendas).";
				return false;
			}
			
			String totalVendas = PrinterUtils.getTagValue(resumoVendas, "total");
			String totalRecebimento = PrinterUtils.getTagValue(recebimentoValores, "total");
			// A file may pass the first check with sections present but both totals empty. It is
			// still accepted if it carries stock data.
			if (totalVendas.isEmpty() && totalRecebimento.isEmpty() && estoqueVeiculo.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando total vendido).";
				return false;
			}

			//Cabeçalho
			String tipoAtendimento = PrinterUtils.getTagValue(cabecalho, "tipoAtendimento");
			String dataImpressao = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "dataImpressao"));
			String dataInicial = PrinterUtils.getTagValue(cabecalho, "dataInicial");
			String dataFinal = PrinterUtils.getTagValue(cabecalho, "dataFinal");
			
			//Dados do vendedor e da unidade
			String vendedor = PrinterUtils.getTagValue(conteudo, "vendedor");
			// In this summary the vehicle text comes from the localizacao tag.
			String veiculo = PrinterUtils.getTagValue(conteudo, "localizacao");
			
			String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
			String cnpj = PrinterUtils.getTagValue(unidadeNegocio, "cnpj");
			String observacao = PrinterUtils.getTagValue(conteudo, "observacao");
			
			String cpfCnpj = PrinterUtils.formatarDocumento(cnpj);
			
			List<String> lista = new ArrayList<String>();
			
			//Cabeçalho
			lista.add(PrinterUtils.centralizarTexto("RESUMO DE VENDAS", this.colunas));
			lista.add("");
			lista.add("Data " + dataImpressao);
			// The period dates are printed exactly as read, without conversion; wrapped if long.
			adicionaLinhaAoGrupo(lista, "Periodo de " + dataInicial + " ate " + dataFinal);
			if (!tipoAtendimento.isEmpty()) adicionaLinhaAoGrupo(lista, "Tipo de atendimento " + tipoAtendimento);
			imprimirGrupo(lista);
			
			//Dados da unidade
			String inscricaoEstadual = PrinterUtils.getTagValue(unidadeNegocio, "ie");
			
			String endereco = PrinterUtils.getTagValue(unidadeNegocio, "endereco") + ", " + PrinterUtils.getTagValue(unidadeNegocio, "numero");
			String complemento = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
			String bairro = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
			String cep = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
			String cidade = PrinterUtils.getTagValue(unidadeNegocio, "cidade") + " - " + PrinterUtils.getTagValue(unidadeNegocio, "estado");
			String telefone = PrinterUtils.getTagValue(unidadeNegocio, "telefone");
			
			lista.add("Empresa");
			lista.add("");
			adicionaLinhaAoGrupo(lista, razaoSocial);
			lista.add((Utils.somenteNumeros(cpfCnpj).length() == 11 ? "CPF " : "CNPJ ") + cpfCnpj);
			lista.add("IE " + inscricaoEstadual);
			lista.add("");
			if (!complemento.isEmpty()) adicionaLinhaAoGrupo(lista, endereco + " - " + complemento);
			else adicionaLinhaAoGrupo(lista, endereco);
			
			String enderecoCompleto = "Bairro " + bairro + " - CEP " + cep;
			if (enderecoCompleto.length() > this.colunas) {
				lista.add("Bairro " + bairro);
				lista.add("CEP " + cep);
			} else {
				lista.add(enderecoCompleto);
			}
			
			lista.add(cidade);
			if (!telefone.isEmpty()) lista.add("Telefone " + telefone);
			imprimirGrupo(lista);
			
			//Dados do vendedor
			if (!vendedor.isEmpty()) {
				lista.add(veiculo.isEmpty() ? "VENDEDOR" : "VENDEDOR/VEICULO");
				lista.add("");
				adicionaLinhaAoGrupo(lista, vendedor);
				if (!veiculo.isEmpty()) adicionaLinhaAoGrupo(lista, veiculo);
				imprimirGrupo(lista);
			}
			
			//Produtos do estoque do veículo
			if (!estoqueVeiculo.isEmpty()) {
				String produtos = PrinterUtils.getTagValue(estoqueVeiculo, "produtos");
				if (!produtos.isEmpty()) {
					lista.add("");
					lista.add(PrinterUtils.centralizarTexto("ESTOQUE DO VEICULO", this.colunas));
					lista.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita("PRODUTO", "ESTOQUE", this.colunas));
					lista.add("");
					
					//Busca o primeiro item, se o item possuir algum valor então será impresso o mesmo.
					String item = PrinterUtils.getTagValue(produtos, "produto");
					int i = 1;
					String descricao, estoque;
					
					while (!item.isEmpty()) {
						descricao = PrinterUtils.getTagValue(item, "nome");
						estoque = PrinterUtils.getTagValue(item, "estoque");
						
						lista.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita(descricao, estoque, this.colunas));
						lista.add("");
						
						item = PrinterUtils.getTagValue(produtos, "produto", "numero=\"" + ++i + "\"", false);
						// Each product is flushed on its own, without a separator, so a long list
						// prints progressively.
						imprimirGrupo(lista, false);
					}
					
					// The list is already empty here, so this flush only prints a blank line and
					// the closing rule.
					imprimirGrupo(lista);
					
				}
			}
			
			//Resumo dos tipos de pagamentos
			try{
	                // A one-second pause before each of the two payment sections, on top of the
	                // per-group pauses.
	                Thread.sleep(1000);
	        }catch (InterruptedException e) {
	                	e.printStackTrace();
	        }
			
			if (!resumoVendas.isEmpty()) {
				String pagamentos = PrinterUtils.getTagValue(resumoVendas, "pagamentos");
				if (!pagamentos.isEmpty()) {
					lista.add("");
					lista.add(PrinterUtils.centralizarTexto("PRESTACAO DE CONTAS", this.colunas));
					lista.add("");
					
					//Busca o primeiro item, se o item possuir algum valor então será impresso o mesmo.
					String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento");
					int i = 1;
					String meioCondicao, valorTotal;
					// Running sum of each payment's valorTotal, printed as TOTAL DOS PAGAMENTOS.
					// TOTAL VENDIDO is printed separately from the total tag rather than from this
					// sum.
					BigDecimalEx totalRecebimentos = new BigDecimalEx();

					
					while (!pagamento.isEmpty()) {
						meioCondicao = PrinterUtils.getTagValue(pagamento, "meioCondicaoPagamento");
						valorTotal = PrinterUtils.getTagValue(pagamento, "valorTotal");
						
						// One label/value line per payment, each flushed individually without a
						// separator.
						adicionaTotalAoGrupo(lista, meioCondicao, valorTotal);
						lista.add("");
						imprimirGrupo(lista, false);
						
						totalRecebimentos = totalRecebimentos.add(valorTotal);
						
						pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + ++i + "\"", false);
					}
					
					//Exibe o total dos recebimentos.
					lista.add("");
					adicionaTotalAoGrupo(lista, "TOTAL DOS PAGAMENTOS", totalRecebimentos.toString());
					
					//Exibe o troco.
					String troco = PrinterUtils.getTagValue(resumoVendas, "troco");
					if (!troco.isEmpty() && !troco.equals("0.00")) adicionaTotalAoGrupo(lista, "TROCO", troco);
					//Exibe a bonificação.
					String bonificacao = PrinterUtils.getTagValue(resumoVendas, "bonificacao");
					// Like the change, the bonus line is hidden only when its text is exactly
					// "0.00".
					if (!bonificacao.isEmpty() && !bonificacao.equals("0.00")) adicionaTotalAoGrupo(lista, "BONIFICACAO", bonificacao);
					
					//Exibe o total vendido.
					lista.add("");
					// An empty sales total adds no line, because adicionaTotalAoGrupo ignores
					// empty values.
					adicionaTotalAoGrupo(lista, "TOTAL VENDIDO", totalVendas);
					
					imprimirGrupo(lista);
				}
			}
			
			//Recebimento de valores
			try{
	                Thread.sleep(1000);
	        }catch (InterruptedException e) {
	                	e.printStackTrace();
	        }
			
			if (!recebimentoValores.isEmpty()) {
				String pagamentos = PrinterUtils.getTagValue(recebimentoValores, "pagamentos");
				if (!pagamentos.isEmpty()) {
					lista.add("");
					lista.add(PrinterUtils.centralizarTexto("RECEBIMENTO DE VALORES", this.colunas));
					lista.add("");
					
					//Busca o primeiro item, se o item possuir algum valor então será impresso o mesmo.
					String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento");
					int i = 1;
					String meioCondicao, valorTotal;
					BigDecimalEx totalRecebimentos = new BigDecimalEx();

					
					while (!pagamento.isEmpty()) {
						meioCondicao = PrinterUtils.getTagValue(pagamento, "meioCondicaoPagamento");
						valorTotal = PrinterUtils.getTagValue(pagamento, "valorTotal");
						
						adicionaTotalAoGrupo(lista, meioCondicao, valorTotal);
						lista.add("");
						imprimirGrupo(lista, false);
						
						totalRecebimentos = totalRecebimentos.add(valorTotal);
						
						pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + ++i + "\"", false);
					}
					
					//Exibe o total dos recebimentos.
					lista.add("");
					adicionaTotalAoGrupo(lista, "TOTAL DOS PAGAMENTOS", totalRecebimentos.toString());
					
					//Exibe o troco.
					String troco = PrinterUtils.getTagValue(recebimentoValores, "troco");
					if (!troco.isEmpty() && !troco.equals("0.00")) adicionaTotalAoGrupo(lista, "TROCO", troco);
					
					//Exibe o total recebido.
					lista.add("");
					// TOTAL RECEIVED comes from the total tag of recebimentoValores, not from the
					// computed sum above.
					adicionaTotalAoGrupo(lista, "TOTAL RECEBIDO", totalRecebimento);
					
					imprimirGrupo(lista);
				}
			}
			
			//Observação
			if (!observacao.isEmpty()) {
				lista.add("OBSERVACAO");
				lista.add("");
				adicionaLinhaAoGrupo(lista, observacao);
				imprimirGrupo(lista);
			}
			
			//Fim
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto("___/___/______", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto(this.caracterLinha, this.colunas - 2, this.caracterLinha), this.colunas));
			// The summary ends on the signature block, flushed without a separator so the centered
			// rule is the last line.
			imprimirGrupo(lista, false);
		} catch (Exception erro) {
			this.erro = "Erro ao imprimir " + tipoNFe + ":\n" + erro.getMessage();
			erro.printStackTrace();
		}
		
		return this.erro.isEmpty();
	}
	
	/**
	 * Prints a vehicle stock list. cabecalho, unidadeNegocio and estoqueVeiculo are required. The
	 * title and company block print only when imprimirSerrilhado() returns true. Seller, products
	 * and the signature block print in every case.
	 */
	private boolean imprimirEstoqueVeiculo(String conteudo) {
		this.erro = "";
		
		try {
			String cabecalho = PrinterUtils.getTagValue(conteudo, "cabecalho");
			if (cabecalho.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando dados do cabecalho).";
				return false;
			}
			
			String unidadeNegocio = PrinterUtils.getTagValue(conteudo, "unidadeNegocio");
			if (unidadeNegocio.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando dados da unidade de negócio).";
				return false;
			}
			
			String estoqueVeiculo = PrinterUtils.getTagValue(conteudo, "estoqueVeiculo");
			if (estoqueVeiculo.isEmpty()) {
				this.erro = "O arquivo selecionado não possui dados válidos (faltando dados do estoque).";
				return false;
			}

			//Cabeçalho
			String dataImpressao = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "dataImpressao"));
			
			//Dados do vendedor e da unidade
			String vendedor = PrinterUtils.getTagValue(conteudo, "vendedor");
			// Here the vehicle text comes from the veiculo tag, not from localizacao as in the
			// sales summary.
			String veiculo = PrinterUtils.getTagValue(conteudo, "veiculo");
			
			String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
			String cnpj = PrinterUtils.getTagValue(unidadeNegocio, "cnpj");
			
			String cpfCnpj = PrinterUtils.formatarDocumento(cnpj);
			
			List<String> lista = new ArrayList<String>();
			
			//Ativa o serrilhamento para que a nota não fique na mão do cliente.
			if (imprimirSerrilhado()) {
			
				//Cabeçalho
				lista.add(PrinterUtils.centralizarTexto("ESTOQUE DO VEICULO", this.colunas));
				lista.add("");
				lista.add("Data " + dataImpressao);
				imprimirGrupo(lista);
				
				//Dados da unidade
				String inscricaoEstadual = PrinterUtils.getTagValue(unidadeNegocio, "ie");
				
				String endereco = PrinterUtils.getTagValue(unidadeNegocio, "endereco") + ", " + PrinterUtils.getTagValue(unidadeNegocio, "numero");
				String complemento = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
				String bairro = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
				String cep = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
				String cidade = PrinterUtils.getTagValue(unidadeNegocio, "cidade") + " - " + PrinterUtils.getTagValue(unidadeNegocio, "estado");
				String telefone = PrinterUtils.getTagValue(unidadeNegocio, "telefone");

				lista.add("Empresa");
				lista.add("");
				adicionaLinhaAoGrupo(lista, razaoSocial);
				lista.add((Utils.somenteNumeros(cpfCnpj).length() == 11 ? "CPF " : "CNPJ ") + cpfCnpj);
				lista.add("IE " + inscricaoEstadual);
				lista.add("");
				if (!complemento.isEmpty()) adicionaLinhaAoGrupo(lista, endereco + " - " + complemento);
				else adicionaLinhaAoGrupo(lista, endereco);
				
				String enderecoCompleto = "Bairro " + bairro + " - CEP " + cep;
				if (enderecoCompleto.length() > this.colunas) {
					lista.add("Bairro " + bairro);
					lista.add("CEP " + cep);
				} else {
					lista.add(enderecoCompleto);
				}
				
				lista.add(cidade);
				if (!telefone.isEmpty()) lista.add("Telefone " + telefone);
				imprimirGrupo(lista);
			}
			
			//Dados do vendedor
			if (!vendedor.isEmpty()) {
				lista.add(veiculo.isEmpty() ? "VENDEDOR" : "VENDEDOR/VEICULO");
				lista.add("");
				adicionaLinhaAoGrupo(lista, vendedor);
				if (!veiculo.isEmpty()) adicionaLinhaAoGrupo(lista, veiculo);
				imprimirGrupo(lista);
			}
			
			//Produtos
			String produtos = PrinterUtils.getTagValue(estoqueVeiculo, "produtos");
			if (!produtos.isEmpty()) {
				lista.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita("PRODUTO", "ESTOQUE", this.colunas));
				lista.add("");

				//Busca o primeiro item, se o item possuir algum valor então será impresso o mesmo.
				String item = PrinterUtils.getTagValue(produtos, "produto");
				int i = 1;
				String descricao, estoque;
				
				while (!item.isEmpty()) {
					descricao = PrinterUtils.getTagValue(item, "nome");
					estoque = PrinterUtils.getTagValue(item, "estoque");
					
					lista.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita(descricao, estoque, this.colunas));
					lista.add("");
					
					item = PrinterUtils.getTagValue(produtos, "produto", "numero=\"" + ++i + "\"", false);
				}
				lista.add("");
				imprimirGrupo(lista);
				
			}

			//Fim
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto("___/___/______", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", this.colunas));
			lista.add("");
			lista.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto(this.caracterLinha, this.colunas - 2, this.caracterLinha), this.colunas));
			lista.add("");
			lista.add("");
			imprimirGrupo(lista, false);
			// One more blank line after the signature block.
			imprimirLinhaEmBranco();
		} catch (Exception erro) {
			this.erro = "Erro ao imprimir " + tipoNFe + ":\n" + erro.getMessage();
			erro.printStackTrace();
		}
		
		return this.erro.isEmpty();
	}
	
	/**
	 * Prints a simplified DANFE from an NF-e XML. A chain of checks must pass first: an infNFe
	 * element, a 44-digit access key, a signature digest, complete protocol data, and a signature
	 * digest equal to the protocol's digVal. Each failed step sets its own message and prints
	 * nothing. A receipt stub is printed next. The detailed header, parties, transport and items
	 * print only when imprimirSerrilhado() returns true, while totals and complementary
	 * information always print.
	 */
	private boolean imprimirNFe(String conteudo) {
		this.erro = "";
		
		try {
			int indice = conteudo.indexOf("<infNFe ");
			if (indice > -1) {
				//Verifica se a chave da NF-e é a mesma da autorização do fisco.
				indice = conteudo.indexOf(" Id=");
				String chaveAcesso = PrinterUtils.somenteNumeros(conteudo.substring(indice, indice + 53));
				if (chaveAcesso.length() == 44) {
					// The digest is read from inside the Signature element; it is compared with
					// the protocol's digVal below.
					String assinatura = PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "Signature"), "DigestValue");
					if (!assinatura.isEmpty()) {
						//Busca os dados de autorização da NF-e
						String protNFe = PrinterUtils.getTagValue(conteudo, "protNFe");
						String chNFe = PrinterUtils.getTagValue(protNFe, "chNFe");
						String nProt = PrinterUtils.getTagValue(protNFe, "nProt");
						// The receipt date and time from the authorisation protocol are converted
						// for printing; an empty result rejects the document.
						String dhRecbto = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(protNFe, "dhRecbto"));
						String digVal = PrinterUtils.getTagValue(protNFe, "digVal");
						if (!chNFe.isEmpty() && !nProt.isEmpty() && !dhRecbto.isEmpty() && !digVal.isEmpty()) {
							//Verifica se a assinatura da autorização é a mesma da assinatura da NF-e, evitando a adulteração desses dados.
							if (assinatura.equals(digVal)) {
								//Dados da nota fiscal
								String nNF = PrinterUtils.formatarNFeNumero(PrinterUtils.getTagValue(conteudo, "nNF"));
								String serie = PrinterUtils.getTagValue(conteudo, "serie");
								
								//Dados do emitente
								String emitente = PrinterUtils.getTagValue(conteudo, "emit");
								String cnpjEmitente = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(emitente, "CNPJ"));
								String razaoSocialEmitente = PrinterUtils.getTagValue(emitente, "xNome");
								
								//Monta a lista do canhoto
								List<String> lista = new ArrayList<>();
								
								//Dados do destinátário
								String destinatario = PrinterUtils.getTagValue(conteudo, "dest");
								String razaoSocialDestinatario = PrinterUtils.getTagValue(destinatario, "xNome");
								
								String ICMSTot = PrinterUtils.getTagValue(conteudo, "ICMSTot");
								
								String dataEmissao = PrinterUtils.getTagValue(conteudo, "dhEmi");
								// Uses the newer dhEmi tag and falls back to dEmi when it is
								// absent.
								if (dataEmissao.isEmpty()) dataEmissao = PrinterUtils.getTagValue(conteudo, "dEmi");
								dataEmissao = PrinterUtils.mySQLDateTimeToString(dataEmissao);
								
								// Receipt stub naming issuer, issue date, number, series, total
								// and recipient. The issuer document is labelled CPF when it has
								// 11 digits.
								adicionaLinhaAoGrupo(lista,
									"Recebemos de " + razaoSocialEmitente + ", " +
									(PrinterUtils.somenteNumeros(cnpjEmitente).length() == 11 ? "CPF" : "CNPJ") + " " + cnpjEmitente + ", os produtos constantes na nota fiscal eletronica indicada abaixo. Emissao: " +
									dataEmissao + ". " + tipoNFe + " de numero " + nNF + ", serie " + serie + ". Valor total: " + new BigDecimalEx(PrinterUtils.getTagValue(ICMSTot, "vNF")).formatar(2) + ". Destinatario: " + razaoSocialDestinatario);
								lista.add("");
								lista.add(PrinterUtils.centralizarTexto("___/___/______", this.colunas));
								lista.add("");
								lista.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", this.colunas));
								lista.add("");
								lista.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto(this.caracterLinha, this.colunas - 2, this.caracterLinha), this.colunas));
								lista.add("");
								lista.add("");
								
								imprimirGrupo(lista, false);
								
								//Ativa o serrilhamento para que a nota não fique na mão do cliente.
								if (imprimirSerrilhado()) {
									String tpNF = PrinterUtils.getTagValue(conteudo, "tpNF");
									// "0" prints as Entrada. Any other value, including an empty
									// tag, prints as Saida.
									tpNF = (tpNF.equals("0") ? "0 - Entrada" : "1 - Saida");
									
									//Cabeçalho
									lista.add(PrinterUtils.centralizarTexto("DANFE SIMPLIFICADO", this.colunas));
									lista.add(PrinterUtils.centralizarTexto("Documento Auxiliar da", this.colunas));
									lista.add(PrinterUtils.centralizarTexto("Nota Fiscal Eletronica", this.colunas));
									lista.add("");
									lista.add("Numero: " + nNF);
									lista.add("Serie: " + serie);
									lista.add("Tipo: " + tpNF);
									lista.add("");
									lista.add("Chave de acesso");
									// The 44-digit key is split into two halves of 22 so each fits
									// the 32-column line.
									lista.add(chaveAcesso.substring(0, 22));
									lista.add(chaveAcesso.substring(22));
									lista.add("");
									lista.add("Autorizacao de uso");
									lista.add("Protocolo: " + nProt);
									lista.add("Data: " + dhRecbto);
									imprimirGrupo(lista);
									
									//Dados adicionais sobre a NF-e
									lista.add("Emissao: " + dataEmissao);
									String dhSaiEnt = PrinterUtils.getTagValue(conteudo, "dhSaiEnt");
									// Falls back to the separate date and time tags; trim removes
									// the trailing space when the time is missing.
									if (dhSaiEnt.isEmpty()) {
										dhSaiEnt = PrinterUtils.getTagValue(conteudo, "dSaiEnt");
										if (!dhSaiEnt.isEmpty()) {
											dhSaiEnt += " " + PrinterUtils.getTagValue(conteudo, "hSaiEnt");
											dhSaiEnt = dhSaiEnt.trim();
										}
									}
									if (!dhSaiEnt.isEmpty()) adicionaLinhaAoGrupo(lista, "Data e hora de saida: " + PrinterUtils.mySQLDateTimeToString(dhSaiEnt));
									lista.add("");
									lista.add("Natureza da operacao");
									adicionaLinhaAoGrupo(lista, PrinterUtils.getTagValue(conteudo, "natOp"));
									
									imprimirGrupo(lista);
									
									//Dados do emitente
									String inscricaoEstadual = PrinterUtils.getTagValue(emitente, "IE");
									
									String logradouroEmi = PrinterUtils.getTagValue(emitente, "xLgr") + ", " + PrinterUtils.getTagValue(emitente, "nro");
									String complementoEmi = PrinterUtils.getTagValue(emitente, "xCpl");
									String bairroEmi = PrinterUtils.getTagValue(emitente, "xBairro");
									String cepEmi = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(emitente, "CEP"));
									String cidadeEmi = PrinterUtils.getTagValue(emitente, "xMun") + " - " + PrinterUtils.getTagValue(emitente, "UF");
									String telefoneEmi = PrinterUtils.getTagValue(emitente, "fone");
									
									lista.add("Emitente");
									lista.add("");
									adicionaLinhaAoGrupo(lista, razaoSocialEmitente);
									
									// CNPJ and IE share a line when it fits, otherwise they get
									// two lines with the IE label written out.
									String cnpjIe = "CNPJ " + cnpjEmitente + " - IE " + inscricaoEstadual;
									if (cnpjIe.length() > this.colunas) {
										lista.add("CNPJ " + cnpjEmitente);
										lista.add("Inscricao estadual " + inscricaoEstadual);
									} else {
										lista.add(cnpjIe);
									}
									
									lista.add("");
									if (!complementoEmi.isEmpty()) adicionaLinhaAoGrupo(lista, logradouroEmi + " - " + complementoEmi);
									else adicionaLinhaAoGrupo(lista, logradouroEmi);
									
									
									if (!cepEmi.isEmpty()) {
										String enderecoCompleto = "Bairro " + bairroEmi + " - CEP " + cepEmi;
										if (enderecoCompleto.length() > this.colunas) {
											lista.add("Bairro " + bairroEmi);
											lista.add("CEP " + cepEmi);
										} else {
											lista.add(enderecoCompleto);
										}
									} else {
										lista.add("Bairro " + bairroEmi);
									}
									
									lista.add(cidadeEmi);
									if (!telefoneEmi.isEmpty()) lista.add("Telefone " + telefoneEmi);
									imprimirGrupo(lista);
									
									//Dados do destinatário
									String razaoSocialDest = PrinterUtils.getTagValue(destinatario, "xNome");
									String cnpjDest = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(destinatario, "CNPJ"));
									String inscricaoEstadualDest = PrinterUtils.getTagValue(destinatario, "IE");
									
									String logradouroDest = PrinterUtils.getTagValue(destinatario, "xLgr") + ", " + PrinterUtils.getTagValue(destinatario, "nro");
									String complementoDest = PrinterUtils.getTagValue(destinatario, "xCpl");
									String bairroDest = PrinterUtils.getTagValue(destinatario, "xBairro");
									String cepDest = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(destinatario, "CEP"));
									String cidadeDest = PrinterUtils.getTagValue(destinatario, "xMun") + " - " + PrinterUtils.getTagValue(destinatario, "UF");
									String telefoneDest = PrinterUtils.getTagValue(destinatario, "fone");
									
									lista.add("Destinatario");
									lista.add("");
									adicionaLinhaAoGrupo(lista, razaoSocialDest);
									// Without a CNPJ, the recipient always gets a CPF line, even
									// if the CPF tag is empty.
									if (!cnpjDest.isEmpty()) {
										String cnpjIeDest = "CNPJ " + cnpjDest + " - IE " + inscricaoEstadualDest;
										if (cnpjIeDest.length() > this.colunas) {
											lista.add("CNPJ " + cnpjDest);
											lista.add("Inscricao estadual " + inscricaoEstadualDest);
										} else {
											lista.add(cnpjIeDest);
										}
									} else {
										lista.add("CPF " + PrinterUtils.formatarCPF(PrinterUtils.getTagValue(destinatario, "CPF")));
									}
									
									lista.add("");
									if (!complementoDest.isEmpty()) adicionaLinhaAoGrupo(lista, logradouroDest + " - " + complementoDest);
									else adicionaLinhaAoGrupo(lista, logradouroDest);
									
									if (!cepDest.isEmpty()) {
										String enderecoCompleto = "Bairro " + bairroDest + " - CEP " + cepDest;
										if (enderecoCompleto.length() > this.colunas) {
											lista.add("Bairro " + bairroDest);
											lista.add("CEP " + cepDest);
										} else {
											lista.add(enderecoCompleto);
										}
									} else {
										lista.add("Bairro " + bairroDest);
									}
									
									lista.add(cidadeDest);
									if (!telefoneDest.isEmpty()) lista.add("Telefone " + telefoneDest);
									imprimirGrupo(lista);
									
									//Dados do transportador
									String transporte = PrinterUtils.getTagValue(conteudo, "transp");
									if (!transporte.isEmpty()) {
										lista.add("Transportador");
										lista.add("");
										
										String frete = PrinterUtils.getTagValue(transporte, "modFrete");
										String freteTipo;
										
										// Known freight modes get a label; any other code prints
										// no freight line.
										switch (frete) {
											case "0": freteTipo = "0-Emitente"; break;
											case "1": freteTipo = "1-Destinatario"; break;
											case "2": freteTipo = "2-Terceiros"; break;
											case "9": freteTipo = "9-Sem frete"; break;
											default: freteTipo = "";
										}
										
										if (!freteTipo.isEmpty()) lista.add("Frete por conta: " + freteTipo);
										
										String transportadora = PrinterUtils.getTagValue(transporte, "transporta");
										if (!transportadora.isEmpty()) {
											lista.add("");
											adicionaLinhaAoGrupo(lista, PrinterUtils.getTagValue(transportadora, "xNome"));
											String cnpjTransportadora = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(transportadora, "CNPJ"));
											String inscricaoEstadualTransp = PrinterUtils.getTagValue(transportadora, "IE");
											if (!cnpjTransportadora.isEmpty()) {
												String cnpjIeTransp = "CNPJ " + cnpjTransportadora;
												if (!inscricaoEstadualTransp.isEmpty()) cnpjIeTransp += " - IE " + inscricaoEstadualTransp;
												// When the combined document line is too long, it is
												// split, and the IE line is printed even if the IE
												// is empty.
												if (cnpjIeTransp.length() > this.colunas) {
													lista.add("CNPJ " + cnpjTransportadora);
													lista.add("Inscricao estadual " + inscricaoEstadualTransp);
												} else {
													lista.add(cnpjIeTransp);
												}
											} else {
												String cpfTransportadora = PrinterUtils.getTagValue(transportadora, "CPF");
												if (!cpfTransportadora.isEmpty()) lista.add("CPF " + PrinterUtils.formatarCPF(PrinterUtils.getTagValue(transportadora, "CPF")));
											}
											
											String endereco = PrinterUtils.getTagValue(transportadora, "xEnder");
											String cidade = PrinterUtils.getTagValue(transportadora, "xMun");
											String uf = PrinterUtils.getTagValue(transportadora, "UF");
											// The city and UF are joined with " - ", or the UF
											// alone is used when there is no city.
											if (!uf.isEmpty()) {
												if (!cidade.isEmpty()) cidade += " - " + uf;
												else cidade = uf;
											}
											
											if (!endereco.isEmpty() || !cidade.isEmpty()) lista.add("");
											if (!endereco.isEmpty()) adicionaLinhaAoGrupo(lista, endereco);
											if (!cidade.isEmpty()) adicionaLinhaAoGrupo(lista, cidade);
										}
										
										String veiculo = PrinterUtils.getTagValue(transporte, "veicTransp");
										if (!veiculo.isEmpty()) {
											lista.add("");
											adicionaLinhaAoGrupo(lista, "Placa do veiculo: " + PrinterUtils.getTagValue(veiculo, "placa") + " / UF: " + PrinterUtils.getTagValue(veiculo, "UF"));
										}
										
										// All vol elements are listed, with a blank line after
										// each volume except the last.
										ArrayList<String> volumes = PrinterUtils.getTags(transporte, "vol");
										if (!volumes.isEmpty()) {
											lista.add("");
											lista.add("Volumes transportados");
											lista.add("");
											for (String volume : volumes) {
												lista.add("Quantidade: " + PrinterUtils.getTagValue(volume, "qVol"));
												lista.add("Especie: " + PrinterUtils.getTagValue(volume, "esp", "", true));
												adicionaLinhaAoGrupo(lista, "Marca: " + PrinterUtils.getTagValue(volume, "marca", "", true));
												lista.add("Numero: " + PrinterUtils.getTagValue(volume, "nVol", "", true));
												lista.add("Peso bruto (KG): " + PrinterUtils.getTagValue(volume, "pesoB"));
												lista.add("Peso liquido (KG): " + PrinterUtils.getTagValue(volume, "pesoL"));
												if (volumes.indexOf(volume) < volumes.size() - 1) lista.add("");
											}
										}
										
										imprimirGrupo(lista);
									}
									
									String quantidadeString = PrinterUtils.completarTexto("Quantidade", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
									String valorUnitarioString = PrinterUtils.completarTexto("Valor unit", 10,  " ", PrinterUtils.ALINHAMENTO_DIREITA);
									String valorTotalString = PrinterUtils.completarTexto("Valor total", 12, " ", PrinterUtils.ALINHAMENTO_DIREITA);
									
									lista.add(PrinterUtils.centralizarTexto("DADOS DOS PRODUTOS", this.colunas));
									lista.add("");
									lista.add("Descricao");
									lista.add(PrinterUtils.completarTexto(quantidadeString + "   " + valorUnitarioString + "   " + valorTotalString, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
									lista.add("");
									imprimirGrupo(lista);
									
									//Variáveis genéricas dos itens.
									BigDecimalEx subTotal = new BigDecimalEx(0);
									String det, imposto, vProd;
									String nome, cfop, unidade, quantidade, valorUnitario;
									String desconto, valorProdutos, outras, unTotal;
									BigDecimalEx icmsst, fcpst, ipi;
									
									//Busca os itens da NF-e
									det = PrinterUtils.getTagValue(conteudo, "det", "nItem=\"1\"", false);
									int i = 1;
									while (!det.isEmpty()) {
										imposto = PrinterUtils.getTagValue(det, "imposto");
										
										//IPI do item
										ipi = new BigDecimalEx(0);
										String ipiItem = PrinterUtils.getTagValue(imposto, "IPI");
										if (!ipiItem.isEmpty()) {
											ipiItem = PrinterUtils.getTagValue(ipiItem, "IPITrib");
											if (!ipiItem.isEmpty()) ipi = new BigDecimalEx(PrinterUtils.getTagValue(ipiItem, "vIPI"));
										}

										//ICMS-ST e FPC-ST do item
										icmsst = new BigDecimalEx(0);
										fcpst = new BigDecimalEx(0);
										String icms = PrinterUtils.getTagValue(imposto, "ICMS");
										if (!icms.isEmpty()) {
											// ICMS-ST and FCP-ST come from the first of the
											// ICMS10, ICMS30, ICMS70 and ICMS90 groups present.
											// Any other ICMS group leaves both at zero.
											if (!PrinterUtils.getTagValue(icms, "ICMS10").isEmpty()) {
												icms = PrinterUtils.getTagValue(icms, "ICMS10");
												icmsst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vICMSST"));
												fcpst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vFCPST"));
											} else if (!PrinterUtils.getTagValue(icms, "ICMS30").isEmpty()) {
												icms = PrinterUtils.getTagValue(icms, "ICMS30");
												icmsst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vICMSST"));
												fcpst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vFCPST"));
											} else if (!PrinterUtils.getTagValue(icms, "ICMS70").isEmpty()) {
												icms = PrinterUtils.getTagValue(icms, "ICMS70");
												icmsst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vICMSST"));
												fcpst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vFCPST"));
											} else if (!PrinterUtils.getTagValue(icms, "ICMS90").isEmpty()) {
												icms = PrinterUtils.getTagValue(icms, "ICMS90");
												icmsst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vICMSST"));
												fcpst = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vFCPST"));
											}
										}
										
										//Dados dos produtos
										nome = PrinterUtils.getTagValue(det, "xProd");
										cfop = PrinterUtils.getTagValue(det, "CFOP");
										unidade = PrinterUtils.getTagValue(det, "uCom").toUpperCase(); 
										quantidade = PrinterUtils.getTagValue(det, "qCom");
										valorUnitario = PrinterUtils.getTagValue(det, "vUnCom");
										vProd = PrinterUtils.getTagValue(det, "vProd");
										
										desconto = PrinterUtils.formatarValor(PrinterUtils.getTagValue(det, "vDesc"));
										outras = PrinterUtils.formatarValor(PrinterUtils.getTagValue(det, "vOutro"));
										
										//Exibe o CFOP e o nome do produto
										lista.add("CFOP " + cfop);
										lista.add(nome);
										
										//Quando tem desconto ou outras despesas, o valor dos produtos é calculado pela quantidade e pelo valor unitário.
										if (new BigDecimalEx(desconto).maiorQue(0) || new BigDecimalEx(outras).maiorQue(0)) valorProdutos = PrinterUtils.formatarValor(Double.valueOf(quantidade) * Double.valueOf(valorUnitario), 2);
										else valorProdutos = PrinterUtils.formatarValor(vProd, 2);
										
										if (!unidade.equals("UN")) quantidade = PrinterUtils.formatarValor(quantidade, 2);
										else quantidade = PrinterUtils.formatarValor(quantidade, 0);
										
										valorUnitario = PrinterUtils.formatarValor(valorUnitario, 2);
										
										unTotal = quantidade + " " + unidade + " x " + valorUnitario + " = " + valorProdutos;
										if (unTotal.length() > this.colunas) {
											lista.add(PrinterUtils.completarTexto(quantidade + " " + unidade + " x " + valorUnitario, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
											lista.add(PrinterUtils.completarTexto(" = " + valorProdutos, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
										} else {
											lista.add(PrinterUtils.completarTexto(unTotal, this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
										}
										
										BigDecimalEx totalItem = new BigDecimalEx(valorProdutos).subtract(desconto);
										
										if (new BigDecimalEx(desconto).maiorQue(0)) lista.add(PrinterUtils.completarTexto(" desconto de " + desconto + " = " + totalItem.formatar(2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
										totalItem = totalItem.add(outras);
										if (new BigDecimalEx(outras).maiorQue(0)) lista.add(PrinterUtils.completarTexto(" outras despesas " + outras + " = " + totalItem.formatar(2), this.colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
										subTotal = subTotal.add(totalItem);
										
										//Exibe o IPI do item.
										if (ipi.maiorQue(0)) lista.add(PrinterUtils.completarTexto("Total do IPI: " + ipi.formatar(), this.colunas, " "));
										//Exibe o ICMS do item.
										if (icmsst.maiorQue(0)) lista.add(PrinterUtils.completarTexto("Total do ICMS-ST: " + icmsst.formatar(), this.colunas, " "));
										//Exibe o FCP do item.
										if (fcpst.maiorQue(0)) lista.add(PrinterUtils.completarTexto("Total do FCP-ST: " + fcpst.formatar(), this.colunas, " "));
										
										//Total tributos
										String totalTribItem = PrinterUtils.formatarValor(PrinterUtils.getTagValue(det, "vTotTrib"));
										if (!totalTribItem.isEmpty()) {
											//Exibe somente se estiver configurado para exibir o total dos tributos
											if (Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S")) lista.add("Total dos impostos: " + totalTribItem);
										}
										lista.add("");
										imprimirGrupo(lista, false);
										
										det = PrinterUtils.getTagValue(conteudo, "det", "nItem=\"" + ++i + "\"", false);
									}
									
									// Printed inside the detailed branch after the last item,
									// closing the product section with a rule.
									adicionaTotalAoGrupo(lista, "SUB-TOTAL", subTotal.toString());
									
									imprimirGrupo(lista);
								}

								
								//Totalização
								adicionaTotalAoGrupo(lista, "TOTAL DOS PRODUTOS", PrinterUtils.getTagValue(ICMSTot, "vProd"));
								adicionaTotalAoGrupo(lista, "TOTAL DOS SERVICOS", PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "ISSQNtot"), "vServ"));
								adicionaTotalAoGrupo(lista, "VALOR DO FRETE", PrinterUtils.getTagValue(ICMSTot, "vFrete"));
								adicionaTotalAoGrupo(lista, "DESCONTO", PrinterUtils.getTagValue(ICMSTot, "vDesc"));
								adicionaTotalAoGrupo(lista, "OUTRAS DESPESAS", PrinterUtils.getTagValue(ICMSTot, "vOutro"));
								adicionaTotalAoGrupo(lista, "SUBST. TRIBUTARIA", PrinterUtils.getTagValue(ICMSTot, "vST"));
								adicionaTotalAoGrupo(lista, "IPI", PrinterUtils.getTagValue(ICMSTot, "vIPI"));
								
								String totalTrib = PrinterUtils.getTagValue(ICMSTot, "vTotTrib");
								if (!totalTrib.isEmpty()) {
									//Exibe somente se estiver configurado para exibir o total dos tributos
									if (Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S")) {
										lista.add("");
										adicionaTotalAoGrupo(lista, "TOTAL DOS IMPOSTOS", totalTrib);
									}
								}
								
								lista.add("");
								adicionaTotalAoGrupo(lista, "TOTAL DA NOTA", PrinterUtils.getTagValue(ICMSTot, "vNF"));
								imprimirGrupo(lista);
								
								//Informações Complementares
								lista.add("Informacoes complementares");
								lista.add("");
								// Each semicolon in infCpl starts a new wrapped line.
								String[] linhas = PrinterUtils.getTagValue(conteudo, "infCpl").split(";");
								for (String linha : linhas) {
									adicionaLinhaAoGrupo(lista, linha);
								}
								imprimirGrupo(lista);
							} else this.erro = "Os dados de autorização divergem dos dados da " + this.tipoNFe + ".";
						} else this.erro = "Não foram encontrado os dados de autorização da " + this.tipoNFe + ".";
					} else this.erro = "Não foram encontrado os dados da assinatura da " + this.tipoNFe + ".";
				} else this.erro = "Não foi possível identificar a chave de acesso da " + this.tipoNFe + ".";
			} else this.erro = "O arquivo selecionado não é possui uma " + this.tipoNFe + " válida.";
		} catch (Exception erro) {
			// Any exception during the checks or the printing ends here with the note type in the
			// message, and the method returns false.
			this.erro = "Erro ao imprimir " + this.tipoNFe + ":\n" + erro.getMessage();
			erro.printStackTrace();
		}
		
		return this.erro.isEmpty();
	}
	
	@Override
	protected int getNumeroColunas() {
		// Line width used by this printer for padding, wrapping and centering.
		return 32;
	}
	
	/**
	 * Ignores its argument; this printer keeps no print mode.
	 */
	@Override
	public void setTipoImpressao(String tipoImpressao) {
		
	}
}
