/*
 * Assembles a NotaFiscal step by step. iniciarNota binds the note and creates the
 * MovimentacaoCalcularValores that later steps feed. The configurar, set and adicionar methods
 * copy issuer, recipient, carrier, payment and item data into the note, and the item path computes
 * taxes and adds each item's values into running note totals. gerarNota then validates, totals,
 * writes observations, picks the main CFOP and builds the access key. Most configuration checks
 * append to the shared dadosInvalidos list and throw an exception carrying it, and observations
 * are kept as one ';'-separated string in which duplicate segments are skipped.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.exceptions.CFOPsNaoCarregadosException;
import br.com.soldanex.exceptions.ConfiguracaoDestinatarioException;
import br.com.soldanex.exceptions.ConfiguracaoItemException;
import br.com.soldanex.exceptions.ConfiguracaoPagamentoException;
import br.com.soldanex.exceptions.ConfiguracaoTransportadoraException;
import br.com.soldanex.exceptions.ConfiguracaoTributariaException;
import br.com.soldanex.exceptions.ConfiguracaoUnidadeNegocioException;
import br.com.soldanex.exceptions.NotaFiscalCFOP_PIS_CSTException;
import br.com.soldanex.exceptions.NotaFiscalChaveAcessoInvalidaException;
import br.com.soldanex.exceptions.NotaFiscalIsentoNaoPermitidoException;
import br.com.soldanex.exceptions.NotaFiscalNaoIniciadaException;
import br.com.soldanex.exceptions.NotaFiscalSemCSCException;
import br.com.soldanex.exceptions.NotaFiscalSemDataEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemDestinatarioException;
import br.com.soldanex.exceptions.NotaFiscalSemItensException;
import br.com.soldanex.exceptions.NotaFiscalSemOrigemException;
import br.com.soldanex.exceptions.NotaFiscalSemPagamentosException;
import br.com.soldanex.exceptions.NotaFiscalSemResponsavelException;
import br.com.soldanex.exceptions.NotaFiscalSemUnidadeNegocioException;
import br.com.soldanex.exceptions.NotaFiscalSemVendedorException;
import br.com.soldanex.exceptions.NotaFiscalValidarException;
import br.com.soldanex.exceptions.NotaFiscalValorPagoInvalidoException;
import br.com.soldanex.exceptions.NotaItemNullPointerException;
import br.com.soldanex.exceptions.ProdutoNullPointerException;
import br.com.soldanex.exceptions.TransporteVolumeException;
import br.com.soldanex.exceptions.ValoresNullPointerException;
import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.pessoas.PessoaEndereco;
import br.com.soldanex.pessoas.UnidadeNegocio;
import br.com.soldanex.produtos.Produto;
import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.tributacao.MovimentacaoCalcularValores;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.tributacao.TributacaoICMS;
import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.FormatadorDataHora;
import br.com.soldanex.utils.PessoasUtils;
import br.com.soldanex.utils.ProdutosUtils;
import br.com.soldanex.utils.StringsUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Gerar uma nota fiscal baseado em alguns dados.
 * 
 *
 */
public class NotaFiscalGeracao {
	
	/** instância de calcular valores */
	private MovimentacaoCalcularValores calcularValores;
	
	/** variáveis internas */
	private final List<String> dadosInvalidos = new ArrayList<>();
	/**
	 * The note being built; null until iniciarNota runs, and verificarInicializacao throws while
	 * it is still null. Every set, configurar and adicionar method writes into this object, and
	 * gerarNota returns this same instance.
	 */
	private NotaFiscal notaFiscal = null;
	/**
	 * True only when configurarUnidadeNegocio sees a Simples Nacional modality without the
	 * sublimit excess flag; when true, a zero product PIS or COFINS rate is kept instead of
	 * falling back to the unit's normal rate.
	 */
	private boolean empresaSimplesNacional = false;
	/**
	 * CST used for PIS and COFINS when neither the CFOP nor the product's tax data gives one;
	 * configurarUnidadeNegocio switches it to "99" for Simples Nacional units, and nothing in this
	 * class sets it back.
	 */
	private String pisCofinsCSTPadrao = "49";
	/**
	 * Tax result of the item currently passing through adicionarItem; configurarValores and the
	 * configurarIPI, ICMS, PIS and COFINS methods read it, so they depend on
	 * calcularImpostosProduto having just run for that same item.
	 */
	private TributacaoValores tributacaoValores = null;
	/**
	 * Selects which product code configurarProdutoCodigo writes into each item: "2", "3" and "4"
	 * pick alternative codes, while "1" or any other value keeps the default chosen there.
	 */
	private String codigoReferenciaNota = "1";
	/**
	 * CPF given through configurarDestinatario(String, ...) for notes without a Pessoa recipient;
	 * it reaches DESTINATARIO_DOCUMENTO only on that no-recipient path and only when not empty.
	 */
	private String cpfNaNotaNFCe = "";
	/**
	 * Single digit placed in the access key right after the note number; atualizarFormaEmissao
	 * overwrites it from ORIGEM_NOTA and TIPO just before montarChaveAcesso reads it.
	 */
	private String formaEmissao = "1";

	/** quando verdadeiro, o total a pagar é considerado como pago */
	private boolean recebimentoFuturo = false;

	/**
	 * Valida os dados da nota fiscal
	 * 
     * @param notaFiscal
     * @throws NotaFiscalValidarException 
     */
	public static void validarDados(NotaFiscal notaFiscal) throws NotaFiscalValidarException {

		//garantir que os campos obrigatórios estão preenchidos		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getORIGEM_NOTA())) {
			// Checks run in a fixed order and the first failure throws its own exception subtype,
			// so a note missing both origin and seller reports only the origin. These checks
			// ignore dadosInvalidos, which lets the static method validate any filled NotaFiscal,
			// not only one built by this class.
			throw new NotaFiscalSemOrigemException();
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getRESPONSAVEL())) {
			throw new NotaFiscalSemResponsavelException();
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getVENDEDOR())) {
			throw new NotaFiscalSemVendedorException();
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE())) {
			throw new NotaFiscalSemUnidadeNegocioException();
		}
		
		// A recipient code is required only when TIPO is "1"; other types may be issued without
		// one.
		if(notaFiscal.getTIPO().equals("1") && StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO())) {
			throw new NotaFiscalSemDestinatarioException();
		}
		
		// Must stay before the interstate check below, which reads the first item's CFOP and would
		// fail on an empty item list.
		if(notaFiscal.getITENS().size() == 0) {
			throw new NotaFiscalSemItensException();
		}
		
		// TIPO "2" notes need both CSC fields, which configurarUnidadeNegocio copies from the
		// unit's NOTA_FISCAL settings.
		if(notaFiscal.getTIPO().equals("2")) {
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_CSC_CODIGO()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_CSC_NUMERO())) {
				throw new NotaFiscalSemCSCException();
			}
		}
		
		//validar isento de ICMS em operação interestadual
		boolean isentoIEOperacaoInter = false;
		// The interstate exemption check applies only when the first item's CFOP starts with "6"
		// and the recipient is a legal entity ("J"), is a contributor, has an empty or
		// ISENTO/ISENTA state registration and is in one of the listed states. String.matches
		// requires the whole string to match, so "ISENTO" passes but "ISENTO SP" does not.
		if(notaFiscal.getITENS().get(0).getCFOP().startsWith("6")	//CFOP interestadual
				&& notaFiscal.getDESTINATARIO_TIPO_PESSOA().equals("J")
				&& (StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_DOCUMENTO2()) || notaFiscal.getDESTINATARIO_DOCUMENTO2().matches("ISENTO|ISENTA"))
				&& !notaFiscal.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE().equals("S")
				&& notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().matches("AM|BA|CE|GO|MG|MS|MT|PE|RN|SE|SP")) {
			isentoIEOperacaoInter = true;
		}
		if(isentoIEOperacaoInter) {
			boolean isentoNaoPermitido = false;
			// Any item with a listed ST CST/CSOSN or a positive ST value clears the flag and stops
			// the loop, allowing the whole note; otherwise a single item outside the exemption
			// list is enough to reject it. Trace: CSTs "00" then "60" first set the flag, then the
			// second item clears it and breaks, so nothing is thrown; "40" then "00" end with the
			// flag set and throw.
			for(NotaFiscalItem item : notaFiscal.getITENS()) {
				//com substituição tributária a operação é permitida
				if(item.getICMS().getCST_CSOSN().matches("10|30|60|70|201|202|203|500")
						|| item.getICMS().getST_VALOR().maiorQue(new BigDecimalEx())) {
					isentoNaoPermitido = false;
					break;
				}
				
				//CST/CSOSN fora da lista de isenção ou não tributação
				if(!item.getICMS().getCST_CSOSN().matches("40|41|101|102|103|300|400")) {
					isentoNaoPermitido = true;
				}
			}
			if(isentoNaoPermitido) {
				throw new NotaFiscalIsentoNaoPermitidoException();
			}
		}
	}

	/**
	 * Configurar a origem da nota
	 * 
	 * @param origem
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	public void setOrigemNota(String origem) throws NotaFiscalNaoIniciadaException {
		// Like every setter guarded this way, it throws NotaFiscalNaoIniciadaException before
		// iniciarNota has bound a note.
		verificarInicializacao();

		notaFiscal.setORIGEM_NOTA(origem);
	}

	/**
	 * Verificar se a nota foi iniciada
	 * 
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	private void verificarInicializacao() throws NotaFiscalNaoIniciadaException {
		// Not every public method calls this guard; setNotaDeCupomFiscal, setOrdemDeCompra, the
		// transport setters, configurarTransportadora, adicionarPagamento and adicionarItem reach
		// notaFiscal or calcularValores directly, so they also need iniciarNota first.
		if(notaFiscal == null) {
			throw new NotaFiscalNaoIniciadaException();
		}
	}

	/**
	 * Iniciar a nota com dados já preenchidos, usando a data atual como data de digitação
	 * 
	 * {@link NotaFiscalGeracao#iniciarNota(NotaFiscal, String, String)}<br>
	 * 
	 * @param notaFiscal 
     * @param tipo
	 */
	public void iniciarNota(NotaFiscal notaFiscal, String tipo) {
		// Stamps the current moment in the same yyyy-MM-dd HH:mm:ss pattern that the other
		// overload stores as DATA_DIGITACAO.
		String agora = new FormatadorDataHora("yyyy-MM-dd HH:mm:ss").formatar();
		iniciarNota(notaFiscal, agora, tipo);
	}

	/**
	 * Iniciar a nota com dados já preenchidos
	 * 
	 * {@link NotaFiscalGeracao#iniciarNota(NotaFiscal, String)}<br>
	 * <br>
	 * Valores possíveis do tipo:<br>
	 * 1 - NFe, 2 - NFCe, 3 - SAT
	 * 
     * @param notaFiscal
     * @param dataDigitacao
     * @param tipo
	 */
	public void iniciarNota(NotaFiscal notaFiscal, String dataDigitacao, String tipo) {
		// Rebinds this builder to the given note and recreates the calculator at the end, while
		// dadosInvalidos, recebimentoFuturo, cpfNaNotaNFCe, codigoReferenciaNota and the Simples
		// Nacional fields keep whatever earlier calls left in them.
		this.notaFiscal = notaFiscal;

		// TIPO_OPERACAO is filled only when empty, so a note that already carries an operation
		// keeps it; setTipoOperacao can still change it later.
		if(StringsUtils.isNuloOuVazio(notaFiscal.getTIPO_OPERACAO())) {
			//uma operação é obrigatória
			this.notaFiscal.setTIPO_OPERACAO(MovimentacaoUtils.TipoOperacao.VENDA.getValue());
		}
		
		this.notaFiscal.setDATA_DIGITACAO(dataDigitacao);
		this.notaFiscal.setTIPO(tipo);
		
		// Maps tipo to the DANFE model: "2" gives "4", "3" gives "6", and anything else, including
		// "1", gives "3".
		switch(tipo) {
			case "2":
				this.notaFiscal.getNFE().setMODELO_DANFE("4");
				
				break;
				
			case "3":
				this.notaFiscal.getNFE().setMODELO_DANFE("6");
				
				break;
	
			default:
				this.notaFiscal.getNFE().setMODELO_DANFE("3");
				
				break;
		}
		
		// A fresh calculator per note, built with the same tipo; the later setters forward their
		// settings to it, so they must run after this call.
		this.calcularValores = new MovimentacaoCalcularValores(tipo);
		this.calcularValores.setRetornarErrosValidacao(true);
	}

	/**
	 * Configurar um responsável pela nota fiscal
	 * 
	 * @param responsavel
     * @throws NotaFiscalNaoIniciadaException 
	 */
	public void setResponsavel(String responsavel) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		notaFiscal.setRESPONSAVEL(responsavel);
	}

	/**
	 * Configurar o vendedor da nota fiscal
	 *
	 * Caso haja informação sobre o usuário, adiciona uma observação
	 *  
	 * @param vendedor
	 * @param usuario
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	public void setVendedor(String vendedor, String usuario) throws NotaFiscalNaoIniciadaException {
		// The vendor goes into its own field, while the user name is only written into the
		// observations.
		verificarInicializacao();

		notaFiscal.setVENDEDOR(vendedor);
		
		// The user text passes through the same wrapping and duplicate check as any other
		// observation.
		if(!StringsUtils.isNuloOuVazio(usuario)) {
			adicionarObservacao("Usuário: " + usuario);
		}
	}

	/**
	 * Adicionar uma observação para a nota fiscal.
	 * 
	 * Se a observação for maior que 75 caracteres irá quebrar em novas linhas.
	 * 
     * @param observacao
	 * @throws NotaFiscalNaoIniciadaException 
     */
	public void adicionarObservacao(String observacao) throws NotaFiscalNaoIniciadaException {
		// Line breaks of any style become ';', the segment separator, so a multi-line text is
		// stored as several observation segments. observacao must not be null, since replace is
		// called on it directly.
		observacao = observacao.replace("\r\n", ";").replace("\n", ";").replace("\r", ";");
		
		//remover espaços duplicados
		while(observacao.contains("  ")) {
			// Repeats until no double space remains, so a run of five spaces collapses to one.
			observacao = observacao.replace("  ", " ");
		}
		
		for(String linha: observacao.split(";")) {
			// Segments of up to 75 characters are stored as they are; longer ones are wrapped at
			// spaces.
			if(linha.length() > 75) {
				String[] nodes = linha.split(" "); 
				StringBuilder sb = new StringBuilder();
				
				for(String node: nodes) {
					if(!sb.toString().isEmpty()) {
						// The test joins sb and node without the separating space, so a line is
						// flushed when that sum reaches 75; otherwise a space is appended before
						// the word, keeping each wrapped line at 75 characters or fewer. Trace: sb
						// at 70 characters and a 5-character word give 75, so sb is flushed and
						// the word starts a new line. A single word longer than 75 characters is
						// never split.
						if((sb + node).length() >= 75) {
							adicionarLinhaObservacao(sb.toString());
							
							sb = new StringBuilder();
						} else {
							sb.append(" ");
						}
					}
					
					// Runs for every word after either a flush or an appended space; the first
					// word of a fresh line gets no leading space because sb was empty.
					sb.append(node);
				}
				
				// Flushes the final partial line left after the last word.
				String tmp = sb.toString();
				if(!tmp.isEmpty()) {
					adicionarLinhaObservacao(tmp);
				}
			} else {
				// Empty segments produced by ";;" also reach this call and are dropped by
				// adicionarLinhaObservacao.
				adicionarLinhaObservacao(linha);
			}
		}
	}

	/**
	 * Adicionar uma linha de observação para a nota fiscal.
	 * 
	 * Separada por ;
	 * 
	 * Não repete a mensagem
	 * 
     * @param observacao
	 * @throws NotaFiscalNaoIniciadaException 
     */
	private void adicionarLinhaObservacao(String observacao) throws NotaFiscalNaoIniciadaException {
		// Unlike adicionarObservacao, this does no wrapping or newline handling, so a caller
		// passing text that contains ';' adds it as several segments at once.
		verificarInicializacao();

		// Replaces a null observation with an empty string so the string tests and concatenation
		// below work.
		if(notaFiscal.getOBSERVACAO() == null) {
			//não pode ser nulo
			notaFiscal.setOBSERVACAO("");
		}

		// Empty segments, e.g. from ";;" or a trailing ';', are dropped here.
		if(StringsUtils.isNuloOuVazio(observacao)) {
			return;
		}

		//não repetir a observação
		boolean encontrada = 
		      notaFiscal.getOBSERVACAO().equals(observacao)
		   || notaFiscal.getOBSERVACAO().startsWith(observacao + ";")
		   || notaFiscal.getOBSERVACAO().endsWith(";" + observacao)
		   || notaFiscal.getOBSERVACAO().contains(";" + observacao + ";");
		
		// The four tests cover the new text being the whole observation, its first, its last or a
		// middle segment, so only whole segments count as duplicates. Trace: with "A;B" stored,
		// adding "B" matches endsWith(";B") and is skipped, while adding "A B" matches none and is
		// appended.
		if(encontrada) {
			return;
		}
		
		// The separator goes only between segments, so the stored text never starts with ';'.
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getOBSERVACAO())) {
			notaFiscal.setOBSERVACAO(notaFiscal.getOBSERVACAO() + ";");
		}

		notaFiscal.setOBSERVACAO(notaFiscal.getOBSERVACAO() + observacao);
	}

	/**
	 * Configurar se o recebimento será futuro
	 * 
	 * Nesse caso o total a pagar é considerado como pago
	 * 
     * @param recebimentoFuturo
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setRecebimentoFuturo(boolean recebimentoFuturo) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();
		
		// Read by atualizarTotalPago during gerarNota: when true, TOTAL_PAGO is set to
		// TOTAL_A_PAGAR, parcel values are not summed and an empty payment list is accepted.
		this.recebimentoFuturo = recebimentoFuturo;
	}

	/**
	 * Configurar o tipo de movimentação
	 * 
     * @param tipoMovimentacao
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setTipoMovimentacao(String tipoMovimentacao) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		// Kept on the note and in the calculator; atualizarTotalPago later skips all payment
		// checks when the note's value is "E".
		this.notaFiscal.setTIPO_MOVIMENTACAO(tipoMovimentacao);
		this.calcularValores.setTipoMovimentacao(tipoMovimentacao);
	}

	/**
	 * Reads the operation straight from the note, so it fails with NullPointerException before
	 * iniciarNota; configurarTotalImpostos uses it to decide whether the approximate-tax block
	 * runs.
	 */
	public String getTipoOperacao() {
		return this.notaFiscal.getTIPO_OPERACAO();
	}
	
	/**
	 * Configurar o tipo de operação
	 * 
	 * @param tipoOperacao
	 * @throws NotaFiscalNaoIniciadaException 
	 * 
	 */
	public void setTipoOperacao(MovimentacaoUtils.TipoOperacao tipoOperacao) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		// The note's operation code and the calculator's enum are set together so both hold the
		// same operation.
		this.notaFiscal.setTIPO_OPERACAO(tipoOperacao.getValue());
		this.calcularValores.setTipoOperacao(tipoOperacao);
	}

	/**
	 * Informar se a operação é fora do estabelecimento
     * @param foraEstabelecimento
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setForaEstabelecimento(boolean foraEstabelecimento) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();
		
		// Only the calculator keeps this flag; nothing is written to the note.
		this.calcularValores.setForaEstabelecimento(foraEstabelecimento);
	}

	/**
	 * Informar se o CFOP deve ser interestadual
     * @param cfopInterestadual
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setCFOPInterestadual(boolean cfopInterestadual) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		this.calcularValores.setCFOPInterestadual(cfopInterestadual);
	}

	/**
	 * Avisar se a nota é de cupom fiscal
     * @param cupomFiscal
     */
	public void setNotaDeCupomFiscal(boolean cupomFiscal) {
		// Has no initialization check and needs iniciarNota first, since calcularValores is null
		// before it.
		this.calcularValores.setNotaDeCupomFiscal(cupomFiscal);
	}

	/**
	 * Adicionar uma observação identificando o atendimento
	 * 
     * @param numero
     * @param tipo
	 * @throws NotaFiscalNaoIniciadaException 
     */
	public void adicionarObservacaoAtendimento(String numero, String tipo) throws NotaFiscalNaoIniciadaException {
		// Uses "Número" as the label; the three-argument overload switches it to "Protocolo".
		adicionarObservacaoAtendimento(numero, tipo, false);
	}

	/**
	 * Adicionar uma observação identificando o atendimento
	 * 
     * @param numero
     * @param tipo
     * @param numeroProtocolo
	 * @throws NotaFiscalNaoIniciadaException 
     */
	public void adicionarObservacaoAtendimento(String numero, String tipo, boolean numeroProtocolo) throws NotaFiscalNaoIniciadaException {
		// Tipo values without a description give an empty string and nothing is added.
		final String atendimento = getTipoAtendimentoDescricao(tipo);
		
		if(atendimento.isEmpty()) {
			return;
		}
		
		// Trace: tipo "5" with numeroProtocolo false builds "Número da pronta entrega: " plus the
		// number; tipo "1" uses "do" and "pedido/pré-venda" instead.
		String texto = (numeroProtocolo ? "Protocolo " : "Número ");
		texto += (tipo.equals("5") ? "da " : "do ") + atendimento + ": " + numero;
		this.adicionarObservacao(texto);
	}

	/**
	 * Returns "" for every tipo other than "1" and "5"; adicionarObservacaoAtendimento relies on
	 * the empty string to add nothing.
	 */
	private String getTipoAtendimentoDescricao(String tipo) {
		String atendimento = "";
		switch(tipo) {
			case "1":
				atendimento = "pedido/pré-venda";
				
				break;
				
			case "5":
				atendimento = "pronta entrega";
				
				break;
				
			default:
				break;
		}
		return atendimento;
	}

	/**
	 * Configura em qual canal de venda está sendo feita a venda
	 * 
     * @param canalVenda
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setCanalVenda(String canalVenda) throws NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		this.notaFiscal.setCANAL_VENDA(canalVenda);
	}

	/**
	 * Passar o número da série que compõem a nota
     * @param serie
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setSerie(String serie) throws NotaFiscalNaoIniciadaException {
		// Stored as given; montarChaveAcesso later pads it with colocarZeros to 3 digits for the
		// key.
		verificarInicializacao();
		
		notaFiscal.setSERIE(serie);
	}

	/**
	 * Configurar o número da nota
     * @param numero
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setNumero(String numero) throws NotaFiscalNaoIniciadaException {
		// Stored as given; montarChaveAcesso later pads it with colocarZeros to 9 digits for the
		// key.
		verificarInicializacao();
		
		notaFiscal.setNUMERO(numero);
	}

	/**
	 * Configurar a data de emissão para a geração da chave de acesso
	 * 
	 * AAAA-MM-DD HH:MM:SS
	 * yyyy-MM-dd HH:mm:ss
	 * 
     * @param dataEmissao
     * @throws NotaFiscalNaoIniciadaException 
     */
	public void setDataEmissao(String dataEmissao) throws NotaFiscalNaoIniciadaException {
		// Must follow yyyy-MM-dd HH:mm:ss, because montarChaveAcesso and getCodigoNumerico read
		// characters at fixed positions; an empty value makes gerarNota throw
		// NotaFiscalSemDataEmissaoException.
		verificarInicializacao();
		
		notaFiscal.setDATA_EMISSAO(dataEmissao);
	}
	
	/**
	 * Retornar se o pagamento da nota é à vista
     * @return true -|- false
     */
	public boolean isPagamentoAVista() {
		// Answered by the calculator, where adicionarPagamento can turn the flag off; this class
		// never turns it back on.
		return calcularValores.isPagamentoAVista();
	}

	/**
	 * Configurar a unidade de negócio da nota
	 * 
     * @param unidadeNegocio
     * @throws ConfiguracaoUnidadeNegocioException 
	 * @throws NotaFiscalNaoIniciadaException 
     */
	public void configurarUnidadeNegocio(UnidadeNegocio unidadeNegocio) throws ConfiguracaoUnidadeNegocioException, NotaFiscalNaoIniciadaException {
		verificarInicializacao();

		// The unit reaches the calculator before any check, so even a unit that fails validation
		// stays set there.
		this.calcularValores.setUnidadeNegocio(unidadeNegocio);
		
		notaFiscal.setUNIDADE(unidadeNegocio.getCODIGO());
		notaFiscal.setUNIDADE_RAZAO_SOCIAL(unidadeNegocio.getNOME());
		notaFiscal.setUNIDADE_NOME_FANTASIA(unidadeNegocio.getAPELIDO());
		notaFiscal.setUNIDADE_CNPJ(unidadeNegocio.getDOCUMENTO());
		// DOCUMENTO2 must not be null; it is stored upper-cased and trimmed.
		notaFiscal.setUNIDADE_INSCRICAO_ESTADUAL(unidadeNegocio.getDOCUMENTO2().toUpperCase().trim());
		notaFiscal.setUNIDADE_INSCRICAO_MUNICIPAL(unidadeNegocio.getINSCRICAO_MUNICIPAL());
		notaFiscal.setUNIDADE_CNAE(unidadeNegocio.getCNAE());
		
		// CSC and SAT data are copied only when the unit has NOTA_FISCAL settings; without them a
		// TIPO "2" note later fails validarDados for missing CSC.
		if(unidadeNegocio.getNOTA_FISCAL() != null) {
			notaFiscal.setUNIDADE_CSC_CODIGO(unidadeNegocio.getNOTA_FISCAL().getNFCE_CSC_CODIGO());
			notaFiscal.setUNIDADE_CSC_NUMERO(unidadeNegocio.getNOTA_FISCAL().getNFCE_CSC_NUMERO());
			notaFiscal.setUNIDADE_SAT_SIGN_AC(unidadeNegocio.getNOTA_FISCAL().getSAT_SIGN_AC());
			notaFiscal.setEMISSOR(unidadeNegocio.getNOTA_FISCAL().getEMISSOR());
		}
		
		// Regime letter: Simples Nacional with the sublimit excess flag "S" gives "E", other
		// Simples Nacional gives "S", the MEI modality gives "M", and everything else, including
		// an empty modality, gives "N".
		if(MovimentacaoUtils.isSimplesNacional(unidadeNegocio.getTRIBUTACAO_MODALIDADE())) {
			if(unidadeNegocio.getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE().equals("S")) {
				notaFiscal.setUNIDADE_REGIME_TRIBUTARIO("E");
			} else {
				notaFiscal.setUNIDADE_REGIME_TRIBUTARIO("S");
			}
		} else if(!StringsUtils.isNuloOuVazio(unidadeNegocio.getTRIBUTACAO_MODALIDADE()) && MovimentacaoUtils.TributacaoModalidade.MEI.getCODIGO().equals(unidadeNegocio.getTRIBUTACAO_MODALIDADE())) {
			notaFiscal.setUNIDADE_REGIME_TRIBUTARIO("M");
		} else {
			notaFiscal.setUNIDADE_REGIME_TRIBUTARIO("N");
		}
		
		// Runs before validarUnidadeNegocio, which checks the address fields this call fills.
		configurarUnidadeNegocioEndereco(unidadeNegocio);
		
		//dados simples nacional
		empresaSimplesNacional = false;
		// Matches the "S" regime above: units marked "E" are not treated as Simples Nacional for
		// the PIS and COFINS defaults.
		if(MovimentacaoUtils.isSimplesNacional(unidadeNegocio.getTRIBUTACAO_MODALIDADE()) && !unidadeNegocio.getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE().equals("S")) {
			empresaSimplesNacional = true;
		}
		
		// Only moves the default CST to "99"; for other units the field keeps its earlier value.
		if(empresaSimplesNacional) {
			pisCofinsCSTPadrao = "99";
		}
		
		// dadosInvalidos is not cleared before validation, so messages left by earlier failed
		// steps are reported here too and make this check fail.
		if(!validarUnidadeNegocio()) {
			throw new ConfiguracaoUnidadeNegocioException(this.dadosInvalidos);
		}
	}

	/**
	 * Configurar o endereço da unidade de negócio
	 * 
	 * @param unidadeNegocio
	 */
	private void configurarUnidadeNegocioEndereco(UnidadeNegocio unidadeNegocio) {
		// Without an address the note's address fields stay empty and validarUnidadeNegocio
		// reports "Endereço". E-mail and phone are copied only inside this branch, and both must
		// be non-null when the address exists.
		if(unidadeNegocio.getENDERECO() != null) {
			notaFiscal.setUNIDADE_ENDERECO(unidadeNegocio.getENDERECO().getCODIGO());
			notaFiscal.setUNIDADE_ENDERECO_PAIS(unidadeNegocio.getENDERECO().getPAIS().getCODIGO());
			notaFiscal.setUNIDADE_ENDERECO_PAIS_CODIGO_BACEN(unidadeNegocio.getENDERECO().getPAIS().getCODIGO_BACEN());
			notaFiscal.setUNIDADE_ENDERECO_PAIS_NOME(unidadeNegocio.getENDERECO().getPAIS().getNOME());
			notaFiscal.setUNIDADE_ENDERECO_ESTADO(unidadeNegocio.getENDERECO().getESTADO().getCODIGO());
			notaFiscal.setUNIDADE_ENDERECO_ESTADO_IBGE(unidadeNegocio.getENDERECO().getESTADO().getCODIGO_IBGE());
			notaFiscal.setUNIDADE_ENDERECO_ESTADO_SIGLA(unidadeNegocio.getENDERECO().getESTADO().getSIGLA());
			notaFiscal.setUNIDADE_ENDERECO_CIDADE(unidadeNegocio.getENDERECO().getCIDADE().getCODIGO());
			notaFiscal.setUNIDADE_ENDERECO_CIDADE_IBGE(unidadeNegocio.getENDERECO().getCIDADE().getCODIGO_IBGE());
			notaFiscal.setUNIDADE_ENDERECO_CIDADE_NOME(unidadeNegocio.getENDERECO().getCIDADE().getNOME());
			notaFiscal.setUNIDADE_ENDERECO_CEP(unidadeNegocio.getENDERECO().getCEP());
			notaFiscal.setUNIDADE_ENDERECO_LOGRADOURO(unidadeNegocio.getENDERECO().getENDERECO());
			notaFiscal.setUNIDADE_ENDERECO_NUMERO(unidadeNegocio.getENDERECO().getNUMERO());
			notaFiscal.setUNIDADE_ENDERECO_COMPLEMENTO(unidadeNegocio.getENDERECO().getCOMPLEMENTO());
			notaFiscal.setUNIDADE_ENDERECO_BAIRRO(unidadeNegocio.getENDERECO().getBAIRRO());
			notaFiscal.setUNIDADE_EMAIL(unidadeNegocio.getEMAIL().toLowerCase());
			// Removes every "+55" occurrence and trims the result.
			notaFiscal.setUNIDADE_TELEFONE(unidadeNegocio.getTELEFONE().replace("+55", "").trim());
		}
	}

	/**
	 * Validar se os dados foram definidos corretamente
     * @return true -|- false
     */
	private boolean validarUnidadeNegocio() {
		// Collects every failing field instead of stopping at the first, so one exception lists
		// all problems. Trace: a 4-character company name and an empty CNPJ add two messages.
		boolean validar = true;
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_RAZAO_SOCIAL())) {
			dadosInvalidos.add("Razão social");
			validar = false;
		} else if(notaFiscal.getUNIDADE_RAZAO_SOCIAL().length() < 5) {
			dadosInvalidos.add("Razão social deve conter 5 ou mais caracteres");
			validar = false;
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_NOME_FANTASIA())) {
			dadosInvalidos.add("Apelido");
			validar = false;
		} else if(notaFiscal.getUNIDADE_NOME_FANTASIA().length() < 3) {
			dadosInvalidos.add("Apelido deve conter 3 ou mais caracteres");
			validar = false;
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_CNPJ())) {
			dadosInvalidos.add("CNPJ");
			validar = false;
		} else if(!PessoasUtils.isCNPJValido(notaFiscal.getUNIDADE_CNPJ())) {
			dadosInvalidos.add("CNPJ é inválido");
			validar = false;
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL())) {
			dadosInvalidos.add("Inscrição estadual");
			validar = false;
		}
		
		// Address parts are checked only when an address code exists; without it the single
		// "Endereço" message covers them all.
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO())) {
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_PAIS()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_PAIS_NOME())) {
				dadosInvalidos.add("País inválido no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_ESTADO()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_ESTADO_IBGE()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA())) {
				dadosInvalidos.add("Estado inválido no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_CIDADE()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_CIDADE_IBGE()) || StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_CIDADE_NOME())) {
				dadosInvalidos.add("Cidade inválida no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_CEP())) {
				dadosInvalidos.add("CEP no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_LOGRADOURO())) {
				dadosInvalidos.add("Rua no endereço");
				validar = false;
			} else if(notaFiscal.getUNIDADE_ENDERECO_LOGRADOURO().length() == 1) {
				dadosInvalidos.add("Rua no endereço precisa ter no mínimo 2 caracteres");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_NUMERO())) {
				dadosInvalidos.add("Número no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getUNIDADE_ENDERECO_BAIRRO())) {
				dadosInvalidos.add("Bairro no endereço");
				validar = false;
			}
		} else {
			dadosInvalidos.add("Endereço");
			validar = false;
		}
		
		// Tests the shared list rather than only this method's findings, so the result is false
		// whenever any earlier step left a message.
		if(dadosInvalidos.size() != 0) {
			return false;
		}
		
		return validar;
	}

	/**
	 * Configurar a ordem de compra
     * @param ordemCompra
     */
	public void setOrdemDeCompra(String ordemCompra) {
		// Stores the purchase order in FATURA_NUMERO; there is no initialization check, so
		// notaFiscal must already be set.
		notaFiscal.setFATURA_NUMERO(ordemCompra);
	}

	/**
	 * Configurar o destinatário da nota
	 * 
     * @param destinatario
     * @throws ConfiguracaoDestinatarioException 
     */
	public void configurarDestinatario(Pessoa destinatario) throws ConfiguracaoDestinatarioException {
		// Same as passing no e-mail override and letting the consumer-final status be derived from
		// the person.
		configurarDestinatario(destinatario, "", null);
	}

	/**
	 * Configurar o destinatário da nota
     * @param destinatario
     * @param emailTransferencia
     * @param consumidorFinal
     * @throws ConfiguracaoDestinatarioException 
     */
	public void configurarDestinatario(Pessoa destinatario, String emailTransferencia, Boolean consumidorFinal) throws ConfiguracaoDestinatarioException {
		// A missing recipient is allowed only for TIPO "2" and "3"; the consumer is then always
		// final and the consumidorFinal argument is not used.
		if(destinatario == null) {
			if(!getNotaFiscal().getTIPO().equals("2") && !getNotaFiscal().getTIPO().equals("3")) {
				dadosInvalidos.add("Destinatário não informado");
				throw new ConfiguracaoDestinatarioException(this.dadosInvalidos);
			}
			
			notaFiscal.setCONSUMIDOR_FINAL("S");
			this.calcularValores.setConsumidorFinal(true);
			
			if(!StringsUtils.isNuloOuVazio(this.cpfNaNotaNFCe)) {
				notaFiscal.setDESTINATARIO_DOCUMENTO(this.cpfNaNotaNFCe);
			}
			
			if(!StringsUtils.isNuloOuVazio(emailTransferencia)) {
				notaFiscal.setDESTINATARIO_EMAIL(emailTransferencia);
			}
			
			return;
		}
		
		// The calculator receives the person first; validarDestinatario later reads its
		// NACIONALIDADE through getCliente.
		calcularValores.setCliente(destinatario);
		
		//dados gerais
		notaFiscal.setDESTINATARIO(destinatario.getCODIGO());
		notaFiscal.setDESTINATARIO_TIPO_PESSOA(destinatario.getTIPO_PESSOA());
		notaFiscal.setDESTINATARIO_NOME(destinatario.getNOME());
		// On a second call with a different address code, only the delivery address fields are
		// filled; the main address stays.
		configurarDestinatarioEndereco(destinatario.getENDERECO());
		// An e-mail override replaces the person's e-mail; the chosen value must not be null
		// because it is lower-cased.
		notaFiscal.setDESTINATARIO_EMAIL((StringsUtils.isNuloOuVazio(emailTransferencia) ? destinatario.getEMAIL() : emailTransferencia).toLowerCase());
		notaFiscal.setDESTINATARIO_TELEFONE(destinatario.getTELEFONE().replace("+55", "").trim());
		
		//dados fiscais
		configurarDestinatarioDadosFiscais(destinatario, consumidorFinal);
		
		// Validation runs after everything is copied, so the note keeps the recipient data even
		// when the exception is thrown.
		if(!validarDestinatario()) {
			throw new ConfiguracaoDestinatarioException(this.dadosInvalidos);
		}
	}

	/**
	 * Retornar a nota configurada
	 * 
     * @return {@link NotaFiscal}
     */	
	public NotaFiscal getNotaFiscal() {
		// Returns the live instance, so changes a caller makes to it affect what gerarNota
		// validates and returns.
		return notaFiscal;
	}

	/**
	 * Configurar o endereço do destinatário; se já houver um endereço diferente, define o endereço de entrega
	 * 
     * @param endereco
     */
	private void configurarDestinatarioEndereco(PessoaEndereco endereco) {
		// A null address leaves the recipient address fields untouched.
		if(endereco == null) {
			return;
		}
		
		// The first address becomes the main one; a later call with the same code does nothing,
		// and one with a different code becomes the delivery address.
		if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO())) {
			notaFiscal.setDESTINATARIO_ENDERECO(endereco.getCODIGO());
			notaFiscal.setDESTINATARIO_ENDERECO_PAIS(endereco.getPAIS().getCODIGO());
			notaFiscal.setDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN(endereco.getPAIS().getCODIGO_BACEN());
			notaFiscal.setDESTINATARIO_ENDERECO_PAIS_NOME(endereco.getPAIS().getNOME());
			
			// Country code "1" takes state and city from the address; any other non-empty code
			// gets fixed state and city codes and the name "EXTERIOR", and an empty code leaves
			// state and city unset.
			if(endereco.getPAIS().getCODIGO().equals("1")) {
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO(endereco.getESTADO().getCODIGO());
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO_IBGE(endereco.getESTADO().getCODIGO_IBGE());
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO_SIGLA(endereco.getESTADO().getSIGLA());
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE(endereco.getCIDADE().getCODIGO());
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE_IBGE(endereco.getCIDADE().getCODIGO_IBGE());
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE_NOME(endereco.getCIDADE().getNOME());
			} else if(!StringsUtils.isNuloOuVazio(endereco.getPAIS().getCODIGO())) {
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO("99");
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO_IBGE("99");
				notaFiscal.setDESTINATARIO_ENDERECO_ESTADO_SIGLA("EX");
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE("9999999");
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE_IBGE("9999999");
				notaFiscal.setDESTINATARIO_ENDERECO_CIDADE_NOME("EXTERIOR");
			}
			
			notaFiscal.setDESTINATARIO_ENDERECO_CEP(endereco.getCEP());
			notaFiscal.setDESTINATARIO_ENDERECO_LOGRADOURO(endereco.getENDERECO());
			notaFiscal.setDESTINATARIO_ENDERECO_NUMERO(endereco.getNUMERO());
			notaFiscal.setDESTINATARIO_ENDERECO_COMPLEMENTO(endereco.getCOMPLEMENTO());
			notaFiscal.setDESTINATARIO_ENDERECO_BAIRRO(endereco.getBAIRRO());
		} else if(!notaFiscal.getDESTINATARIO_ENDERECO().equals(endereco.getCODIGO())) {
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA(endereco.getCODIGO());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_PAIS(endereco.getPAIS().getCODIGO());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME(endereco.getPAIS().getNOME());
			
			if(endereco.getPAIS().getCODIGO().equals("1")) {
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_ESTADO(endereco.getESTADO().getCODIGO());
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA(endereco.getESTADO().getSIGLA());
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_CIDADE(endereco.getCIDADE().getCODIGO());
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME(endereco.getCIDADE().getNOME());
			} else if(!StringsUtils.isNuloOuVazio(endereco.getPAIS().getCODIGO())) {
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_ESTADO("99");
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA("EX");
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_CIDADE("99");
				notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME("EXTERIOR");
			}
			
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_CEP(endereco.getCEP());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO(endereco.getENDERECO());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_NUMERO(endereco.getNUMERO());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO(endereco.getCOMPLEMENTO());
			notaFiscal.setDESTINATARIO_ENDERECO_ENTREGA_BAIRRO(endereco.getBAIRRO());
		}
	}

	/**
	 * Configurar os dados fiscais do destinatário
	 * 
     * @param destinatario
     * @param consumidorFinal 
     */
	private void configurarDestinatarioDadosFiscais(Pessoa destinatario, Boolean consumidorFinal) {

		//documentos
		notaFiscal.setDESTINATARIO_DOCUMENTO(destinatario.getDOCUMENTO());
		// DOCUMENTO2 is copied here and again in the contributor branch; the exempt branch clears
		// it to an empty string.
		notaFiscal.setDESTINATARIO_DOCUMENTO2(destinatario.getDOCUMENTO2());
		
		//default
		notaFiscal.setCONSUMIDOR_FINAL("S");
		// Defaults of consumer final "S" and no ICMS credit; they remain for exempt recipients and
		// for non-contributors, since only the contributor branch below changes them.
		notaFiscal.setIMPOSTO_ICMS_GERAR_CREDITO("N");
		
		// PessoasUtils.isIsentoIE picks the branch; exempt recipients are marked non-contributor
		// and not Simples Nacional, and lose their state registration on the note.
		if(!PessoasUtils.isIsentoIE(destinatario)) {
			notaFiscal.setDESTINATARIO_DOCUMENTO2(destinatario.getDOCUMENTO2());
			
			//simples nacional
			notaFiscal.setDESTINATARIO_SIMPLES_NACIONAL(PessoasUtils.isSimplesNacional(destinatario) ? "S" : "N");
			
			//não contribuinte
			notaFiscal.setDESTINATARIO_ICMS_NAO_CONTRIBUINTE(PessoasUtils.isNaoContribuinte(destinatario) ? "S" : "N");
			// Only contributors get a consumer-final decision: the argument wins when given,
			// otherwise it comes from PessoasUtils.isConsumidorFinal.
			if(!notaFiscal.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE().equals("S")) {
				//consumidor final
				if(consumidorFinal == null) {
					consumidorFinal = PessoasUtils.isConsumidorFinal(destinatario);
				}
				
				notaFiscal.setCONSUMIDOR_FINAL(consumidorFinal ? "S" : "N");
				
				//gera crédito
				if(!notaFiscal.getCONSUMIDOR_FINAL().equals("S") && !notaFiscal.getDESTINATARIO_SIMPLES_NACIONAL().equals("S")) {
					// Credit is considered only for non-final, non-Simples recipients. Trace: a
					// contributor with consumidorFinal false and Simples "N" gets GERAR_CREDITO
					// from PessoasUtils.isGerarCredito; with Simples "S" it stays "N".
					notaFiscal.setIMPOSTO_ICMS_GERAR_CREDITO(PessoasUtils.isGerarCredito(destinatario) ? "S" : "N");
				}
			}
		} else {
			notaFiscal.setDESTINATARIO_SIMPLES_NACIONAL("N");
			notaFiscal.setDESTINATARIO_ICMS_NAO_CONTRIBUINTE("S");
			notaFiscal.setDESTINATARIO_DOCUMENTO2("");
		}
		
		// The calculator receives the final consumer decision that the note now holds.
		this.calcularValores.setConsumidorFinal((notaFiscal.getCONSUMIDOR_FINAL().equals("S")));
	}

	/**
	 * Validar os dados do destinatário
	 * 
     * @return boolean
     */
	private boolean validarDestinatario() {
		// Same accumulation pattern as validarUnidadeNegocio, plus document-validity and e-mail
		// checks.
		boolean validar = true;
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_NOME())) {
			dadosInvalidos.add("Nome");
			validar = false;
		} else if(notaFiscal.getDESTINATARIO_NOME().length() < 3) {
			dadosInvalidos.add("Nome deve conter 3 ou mais caracteres");
			validar = false;
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_DOCUMENTO())) {
			dadosInvalidos.add("Documento");
			validar = false;
		} else {
			// Document validity is checked only for NACIONALIDADE "B"; other nationalities just
			// need a non-empty document. getCliente is non-null here because
			// configurarDestinatario sets it before calling this method.
			if(calcularValores.getCliente().getNACIONALIDADE().equals("B") && !PessoasUtils.isDocumentoValido(notaFiscal.getDESTINATARIO_DOCUMENTO())) {
				dadosInvalidos.add("Documento é inválido");
				validar = false;
			}
		}
		
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO())) {
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_PAIS()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_PAIS_NOME())) {
				dadosInvalidos.add("País inválido no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_IBGE()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA())) {
				dadosInvalidos.add("Estado inválido no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_IBGE()) || StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_NOME())) {
				dadosInvalidos.add("Cidade inválida no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_CEP())) {
				dadosInvalidos.add("CEP no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_LOGRADOURO())) {
				dadosInvalidos.add("Rua no endereço");
				validar = false;
			} else if(notaFiscal.getDESTINATARIO_ENDERECO_LOGRADOURO().length() == 1) {
				dadosInvalidos.add("Rua no endereço precisa ter no mínimo 2 caracteres");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_NUMERO())) {
				dadosInvalidos.add("Número no endereço");
				validar = false;
			}
			
			if(StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_ENDERECO_BAIRRO())) {
				dadosInvalidos.add("Bairro no endereço");
				validar = false;
			}
		} else {
			dadosInvalidos.add("Endereço");
			validar = false;
		}
		
		// An empty e-mail is accepted; only a non-empty one must pass PessoasUtils.isEmailValido.
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_EMAIL()) && !PessoasUtils.isEmailValido(notaFiscal.getDESTINATARIO_EMAIL())) {
			dadosInvalidos.add("E-mail é inválido");
			validar = false;
		}
		
		// Also false when an earlier step left messages in the shared list.
		if(dadosInvalidos.size() != 0) {
			return false;
		}
		
		return validar;
	}
	
	/**
	 * Base para gerar NFCe e SAT sem informações relacionadas a um cliente
	 * 
	 * @param cpfNaNota
     * @param emailTransferencia
     * @param consumidorFinal
     * @throws ConfiguracaoDestinatarioException 
	 */
	public void configurarDestinatario(String cpfNaNota, String emailTransferencia, Boolean consumidorFinal) throws ConfiguracaoDestinatarioException {
		// Remembers the CPF and then takes the no-recipient path, which throws unless TIPO is "2"
		// or "3" and copies the CPF when it is not empty.
		this.cpfNaNotaNFCe = cpfNaNota;
		
		configurarDestinatario((Pessoa) null, emailTransferencia, consumidorFinal);
	}

	/**
	 * Definir o tipo de frete
	 * 
	 * @param tipo
	 */
	public void setTransporteFreteModalidade(String tipo) {
		// Written without an initialization check, like setTransporteDataSaida, so iniciarNota
		// must come first.
		notaFiscal.setTRANSPORTE_FRETE_MODALIDADE(tipo);
	}

	/**
	 * Informar a data de saída
	 * 
     * @param dataSaida
     */
	public void setTransporteDataSaida(String dataSaida) {
		notaFiscal.setTRANSPORTE_DATA_SAIDA(dataSaida);
	}

	/**
	 * Configurar a transportadora da nota
	 * 
     * @param transportadora
     * @throws ConfiguracaoTransportadoraException 
     */
	public void configurarTransportadora(Pessoa transportadora) throws ConfiguracaoTransportadoraException {
		
		//dados gerais
		notaFiscal.setTRANSPORTE_TRANSPORTADORA(transportadora.getCODIGO());
		// Copies the carrier's data unconditionally and validates afterwards; transportadora must
		// not be null.
		notaFiscal.setTRANSPORTE_TRANSPORTADORA_DOCUMENTO(transportadora.getDOCUMENTO());
		notaFiscal.setTRANSPORTE_TRANSPORTADORA_DOCUMENTO2(transportadora.getDOCUMENTO2());
		notaFiscal.setTRANSPORTE_TRANSPORTADORA_NOME(transportadora.getNOME());
		
		//endereço
		if(transportadora.getENDERECO() != null) {
			// Address fields are filled only when the carrier has an address; a missing address is
			// not an error.
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO(transportadora.getENDERECO().getCODIGO());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS(transportadora.getENDERECO().getPAIS().getCODIGO());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME(transportadora.getENDERECO().getPAIS().getNOME());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO(transportadora.getENDERECO().getESTADO().getCODIGO());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA(transportadora.getENDERECO().getESTADO().getSIGLA());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE(transportadora.getENDERECO().getCIDADE().getCODIGO());
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME(transportadora.getENDERECO().getCIDADE().getNOME());
			// Street and number are joined as "street, number" into a single field.
			notaFiscal.setTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO(transportadora.getENDERECO().getENDERECO() + ", " + transportadora.getENDERECO().getNUMERO());
		}
		
		// validarTransportadora checks the shared list, so a message left by an earlier step makes
		// this throw too.
		if(!validarTransportadora()) {
			throw new ConfiguracaoTransportadoraException(this.dadosInvalidos);
		}
	}

	/**
	 * Validar os dados da transportadora
	 * 
     * @return boolean
     */
	private boolean validarTransportadora() {
		// Only the carrier code is required; a document is checked only when present.
		if(StringsUtils.isNuloOuVazio(notaFiscal.getTRANSPORTE_TRANSPORTADORA())) {
			dadosInvalidos.add("Código");
		}
		
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO()) && !PessoasUtils.isDocumentoValido(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO())) {
			dadosInvalidos.add("Documento inválido");
		}
		
		return dadosInvalidos.size() == 0;
	}
	
	/**
	 * Informar os volumes que serão adicionados
	 * 
	 * @param volume
	 * @throws TransporteVolumeException 
	 */
	@SuppressWarnings("unchecked")
	public void adicionarTransporteVolume(NotaFiscalTransporteVolume volume) throws TransporteVolumeException {
		// A volume is rejected only when all six fields are empty; any single filled field is
		// enough to accept it.
		if(	StringsUtils.isNuloOuVazio(volume.getQUANTIDADE())
		 && StringsUtils.isNuloOuVazio(volume.getESPECIE())
		 && StringsUtils.isNuloOuVazio(volume.getMARCA())
		 && StringsUtils.isNuloOuVazio(volume.getNUMERACAO())
		 && StringsUtils.isNuloOuVazio(volume.getPESO_LIQUIDO())
		 && StringsUtils.isNuloOuVazio(volume.getPESO_BRUTO())) {
			throw new TransporteVolumeException();
		}
		
		((List<NotaFiscalTransporteVolume>) notaFiscal.getTRANSPORTE_VOLUMES()).add(volume);
	}
	
	/**
	 * Informar as condições de pagamento
	 * 
	 * @param pagamento
     * @throws ConfiguracaoPagamentoException 
	 */
	@SuppressWarnings("unchecked")
	public void adicionarPagamento(NotaFiscalPagamento pagamento) throws ConfiguracaoPagamentoException {
		// Each missing part adds its own message; the payment is still appended to the note before
		// the exception is thrown, so a caller catching ConfiguracaoPagamentoException finds it in
		// PAGAMENTOS.
		if(StringsUtils.isNuloOuVazio(pagamento.getCONDICAO_PAGAMENTO())) {
			dadosInvalidos.add("Condição de pagamento");
		}
		
		if(StringsUtils.isNuloOuVazio(pagamento.getMEIO_PAGAMENTO())) {
			dadosInvalidos.add("Meio de pagamento");
		}
		
		if(StringsUtils.isNuloOuVazio(pagamento.getMEIO_PAGAMENTO_TIPO())) {
			dadosInvalidos.add("Tipo do meio de pagamento");
		}
		
		// Without parcels the date checks and the cash-sale decision below are skipped.
		if(pagamento.getPARCELAS().size() == 0) {
			dadosInvalidos.add("Parcelas");
		} else {
			// Due dates are parsed with the yyyy-MM-dd pattern; a ParseException is reported
			// together with the offending value.
			FormatadorDataHora formatadorDataParcela = new FormatadorDataHora("yyyy-MM-dd");
			
			for(NotaFiscalPagamentoParcela nfpp: pagamento.getPARCELAS()) {
				if(StringsUtils.isNuloOuVazio(nfpp.getNUMERO())) {
					dadosInvalidos.add("Número da parcela");
				}
				
				if(StringsUtils.isNuloOuVazio(nfpp.getDATA_VENCIMENTO())) {
					dadosInvalidos.add("Data de vencimento da parcela");
				} else {
					try {
						formatadorDataParcela.converterString(nfpp.getDATA_VENCIMENTO());
					} catch (ParseException e) {
						dadosInvalidos.add("Data de vencimento inválida: " + nfpp.getDATA_VENCIMENTO());
					}
				}
				
				if(StringsUtils.isNuloOuVazio(nfpp.getVALOR())) {
					dadosInvalidos.add("Valor da parcela");
				}
			}
			
			//mais de uma parcela ou primeiro vencimento futuro: não é à vista
			String vencimentoParcela = pagamento.getPARCELAS().get(0).getDATA_VENCIMENTO();
			// Only the first parcel's date is used. A payment stops being cash when it has more
			// than one parcel or its first due date is after now; a date of today parses to
			// midnight, which is not after now, so a single parcel due today keeps it cash. An
			// unparsable date is ignored here because the loop above already reported it.
			if(!StringsUtils.isNuloOuVazio(vencimentoParcela)) {
				try {
					if(pagamento.getPARCELAS().size() > 1 || formatadorDataParcela.converterString(vencimentoParcela).after(new Date())) {
						calcularValores.setPagamentoAVista(false);
					}
				} catch (ParseException e) {}
			}
		}
		
		((List<NotaFiscalPagamento>) notaFiscal.getPAGAMENTOS()).add(pagamento);
		
		// Checks the whole shared list, so unresolved messages from earlier steps also raise this
		// exception.
		if(dadosInvalidos.size() > 0) {
			throw new ConfiguracaoPagamentoException(this.dadosInvalidos);
		}
	}
	
	/**
	 * Adicionar um item à nota
	 * 
	 * @param notaFiscalItem - item que será adicionado (sem nenhum preenchimento)
	 * @param produto - produto que será referenciado
	 * @param grade
	 * @param valores - valores do item
	 * @throws NotaItemNullPointerException - item passado é nulo
	 * @throws ProdutoNullPointerException - produto passado é nulo
	 * @throws CFOPsNaoCarregadosException - não foi carregado a lista de CFOPs
	 * @throws ConfiguracaoItemException - falha na configuração do item
	 * @throws ValoresNullPointerException - falha nas configurações de valores
	 * @throws NotaFiscalCFOP_PIS_CSTException 
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void adicionarItem(NotaFiscalItem notaFiscalItem, Produto produto, String grade, MovimentacaoValores valores) throws CFOPsNaoCarregadosException, ConfiguracaoItemException, NotaFiscalCFOP_PIS_CSTException {
		//ajustes iniciais
		if(notaFiscalItem == null) {
			// The null checks and the CFOP-list check throw before anything touches the note.
			throw new NotaItemNullPointerException();
		}
		
		if(produto == null || StringsUtils.isNuloOuVazio(produto.getCODIGO())) {
			throw new ProdutoNullPointerException();
		}
		
		if(valores == null) {
			throw new ValoresNullPointerException();
		}
		
		// MovimentacaoUtils.cfops is a shared static list that must be filled before any item is
		// added.
		if(MovimentacaoUtils.cfops.isEmpty()) {
			throw new CFOPsNaoCarregadosException();
		}
		
		//configurar produto
		configurarProduto(notaFiscalItem, produto, grade);
		
		//validar dados
		validarDadosItem(notaFiscalItem, valores);
		
		// validarDadosItem throws on its own findings, so a non-empty list here holds messages
		// left by an earlier step; the tax work is then skipped and the item is rejected with
		// those messages.
		if(dadosInvalidos.size() == 0) {
			// Order matters: taxes are configured and calculated first because configurarValores
			// reads the CFOP from tributacaoValores, and configurarImpostos reads TOTAL_NOTA and
			// the discount fields that configurarValores sets.
			try {
				//configurar impostos do produto
				this.calcularValores.configurarImpostosProduto(produto, valores);
				
				//calcular impostos do produto
				this.tributacaoValores = this.calcularValores.calcularImpostosProduto();
				
				//configurar dados dos valores
				configurarValores(notaFiscalItem, valores);
				
				//configurar impostos
				configurarImpostos(notaFiscalItem);
				
				//impostos do item consignado
				if(valores.getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.CONSIGNACAO.getValue())) {
					// For consignment items, configurarValores already added TOTAL_ITEM to
					// TOTAL_CONSIGNADO; this adds the item's ST, IPI and FCP ST on top. Trace:
					// item total 100, ST 8, IPI 5 and FCP ST 1 add 114 in all.
					notaFiscal.setTOTAL_CONSIGNADO(notaFiscal.getTOTAL_CONSIGNADO().add(notaFiscalItem.getICMS().getST_VALOR()).add(notaFiscalItem.getIPI().getVALOR()).add(notaFiscalItem.getICMS().getFCP_ST_VALOR()));
				}
				
				//adicionar o item na nota fiscal
				((List<NotaFiscalItem>) notaFiscal.getITENS()).add(notaFiscalItem);
				
				//calcula o total do frete
				notaFiscal.setTRANSPORTE_FRETE_VALOR(new BigDecimalEx(notaFiscal.getTRANSPORTE_FRETE_VALOR()).add(notaFiscalItem.getFRETE()));
			} catch (ConfiguracaoTributariaException e) {
				//retrieve non-valid configurations
				this.dadosInvalidos.addAll(e.getConfiguracoesInvalidas());
			} catch (NotaFiscalCFOP_PIS_CSTException e) {
				// A CFOP/PIS CST problem leaves as its own exception type instead of joining
				// dadosInvalidos, so the caller can tell it apart from ConfiguracaoItemException.
				throw new NotaFiscalCFOP_PIS_CSTException();
			} catch (Exception e) {
				// ConfiguracaoTributariaException contributes its list of invalid settings, and
				// any other exception its message; both end in the ConfiguracaoItemException
				// below.
				this.dadosInvalidos.add(e.getMessage());
			}
		}
		
		// The item was appended only if every step before the add succeeded; any message in the
		// list now rejects the call.
		if(dadosInvalidos.isEmpty() == false) {
			throw new ConfiguracaoItemException(this.dadosInvalidos);
		}
	}

	/**
	 * Configura dados do item para compor a nota fiscal
	 * 
	 * @param notaFiscalItem
	 * @param produto
	 * @param grade
	 */
	private void configurarProduto(NotaFiscalItem notaFiscalItem, Produto produto, String grade) {
		//configuração do produto
		notaFiscalItem.setITEM(String.valueOf(notaFiscal.getITENS().size() + 1));
		// The item number set above is the current count plus one, taken before the item is
		// appended, so an item rejected later does not use up a number. Trace: with two items
		// already on the note the next one gets "3".
		notaFiscalItem.setPRODUTO(produto.getCODIGO());
		notaFiscalItem.setGRADE(grade);
		notaFiscalItem.setPRODUTO_TIPO(produto.getTIPO());
		
		//observar o código de referência da nota
		configurarProdutoCodigo(notaFiscalItem, produto);
		
		notaFiscalItem.setPRODUTO_ORIGEM(produto.getORIGEM());
		notaFiscalItem.setPRODUTO_NOME(produto.getNOME());
		notaFiscalItem.setPRODUTO_FABRICACAO_PROPRIA(produto.getFABRICACAO_PROPRIA());
		notaFiscalItem.setPRODUTO_FABRICANTE(produto.getFABRICANTE());
		// Must run after PRODUTO_TIPO is set, because the book case in validarCodigoBarras reads
		// it.
		validarCodigoBarras(notaFiscalItem, produto.getCODIGO_BARRAS());
		notaFiscalItem.setPRODUTO_UNIDADE_MEDIDA(produto.getUNIDADE_MEDIDA_VENDA_SIGLA());
		// NCM and CEST are reduced to digits so validarDadosItem can check their lengths of 8 and
		// 7.
		notaFiscalItem.setPRODUTO_NCM(StringsUtils.removerNaoNumericos(produto.getNCM()));
		notaFiscalItem.setPRODUTO_CEST(StringsUtils.removerNaoNumericos(produto.getCEST()));
		
		//dados do ncm definidos caso não estejam preenchidos no produto
		if(produto.getDADOS_NCM() != null) {
			// The product's NCM record fills NCM and CEST only where the product left them empty.
			if(StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_NCM())) {
				notaFiscalItem.setPRODUTO_NCM(StringsUtils.removerNaoNumericos(produto.getDADOS_NCM().getCODIGO()));
			}

			if(StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_CEST())) {
				notaFiscalItem.setPRODUTO_CEST(StringsUtils.removerNaoNumericos(produto.getDADOS_NCM().getCEST()));
			}
		}
		
		// Benefit code, import content sheet and taxable unit and quantity are copied only when
		// the product has TRIBUTARIO data.
		if(produto.getTRIBUTARIO() != null) {
			notaFiscalItem.setPRODUTO_CODIGO_BENEFICIO_FISCAL(produto.getTRIBUTARIO().getCODIGO_BENEFICIO_FISCAL());
			notaFiscalItem.setFICHA_CONTEUDO_IMPORTACAO(produto.getTRIBUTARIO().getFICHA_CONTEUDO_IMPORTACAO());
			notaFiscalItem.setUNIDADE_MEDIDA_TRIBUTAVEL(produto.getTRIBUTARIO().getUNIDADE_MEDIDA_TRIBUTAVEL());
			notaFiscalItem.setQUANTIDADE_TRIBUTAVEL(produto.getTRIBUTARIO().getQUANTIDADE_TRIBUTAVEL());
		}
		
		//se for combustível/gas
		notaFiscalItem.setPRODUTO_COMBUSTIVEL_CODIGO_ANP(produto.getCOMBUSTIVEL_CODIGO_ANP());
		notaFiscalItem.setPRODUTO_COMBUSTIVEL_DESCRICAO_ANP(produto.getCOMBUSTIVEL_DESCRICAO_ANP());
		notaFiscalItem.setPRODUTO_GLP_PERCENTUAL_DERIVADO(produto.getGLP_PERCENTUAL_DERIVADO());
		notaFiscalItem.setPRODUTO_GLP_PERCENTUAL_NACIONAL(produto.getGLP_PERCENTUAL_NACIONAL());
		notaFiscalItem.setPRODUTO_GLP_PERCENTUAL_IMPORTADO(produto.getGLP_PERCENTUAL_IMPORTADO());
		notaFiscalItem.setPRODUTO_GLP_VALOR_PARTIDA(produto.getGLP_VALOR_PARTIDA());
	}

	/**
	 * Configurar o código de referência do produto
	 * 
     * @param notaFiscalItem
     * @param produto
     */
	private void configurarProdutoCodigo(NotaFiscalItem notaFiscalItem, Produto produto) {
		//código padrão (2 = CODIGO DA INTEGRAÇÃO | 3 = CODIGO DO FORNECEDOR | 4 = BARRAS)
		if(!StringsUtils.isNuloOuVazio(produto.getCODIGO_DAUERADM())) {
			// The default code is CODIGO_DAUERADM when present, else CODIGO; the switch below may
			// replace it.
			notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO_DAUERADM());
		} else {
			notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO());
		}
		
		// Trace: with reference "3" and an empty supplier code the default stays; with "4" a
		// non-empty raw barcode is used as is, not the normalized code from validarCodigoBarras.
		switch(getCodigoReferenciaNota()) {
			case "3":
				if(!StringsUtils.isNuloOuVazio(produto.getCODIGO_FORNECEDOR())) {
					notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO_FORNECEDOR());
				}
				
				break;
				
			// Case "2" repeats the default preference and falls back to CODIGO_INTEGRACAO, so
			// CODIGO is replaced only when DAUERADM is empty and an integration code exists.
			case "2":
				if(!StringsUtils.isNuloOuVazio(produto.getCODIGO_DAUERADM())) {
					notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO_DAUERADM());
				} else if(!StringsUtils.isNuloOuVazio(produto.getCODIGO_INTEGRACAO())) {
					notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO_INTEGRACAO());
				}
				
				break;

			case "4":
				if(!StringsUtils.isNuloOuVazio(produto.getCODIGO_BARRAS())) {
					notaFiscalItem.setPRODUTO_CODIGO(produto.getCODIGO_BARRAS());
				}
				
				break;
				
			default:			
				break;
		}
	}

	/**
	 * @return codigoReferenciaNota
	 */
	public String getCodigoReferenciaNota() {
		// Read on every adicionarItem, so a change affects only items added afterwards.
		return this.codigoReferenciaNota;
	}

	/**
	 * @param codigoReferenciaNota - código utilizado para referência na nota
	 */
	public void setCodigoReferenciaNota(String codigoReferenciaNota) {
		this.codigoReferenciaNota = codigoReferenciaNota;
	}

	/**
	 * Validar se o código de barras está correto
	 * 
     * @param notaFiscalItem
     * @param codigoBarras
     */
	private void validarCodigoBarras(NotaFiscalItem notaFiscalItem, String codigoBarras) {
		// Works on digits only; the stored result is either a code accepted below or an empty
		// string, never the raw input.
		String tmpNotaFiscalBarras = StringsUtils.removerNaoNumericos(codigoBarras);
		int tmpNotaFiscalBarrasLength = tmpNotaFiscalBarras.length();
		
		// 13-digit codes starting with 999 are treated as length 0 and end up empty.
		if(tmpNotaFiscalBarrasLength == 13 && tmpNotaFiscalBarras.startsWith("999")) {
			//código de uso interno
			tmpNotaFiscalBarrasLength = 0;
		}
		
		// Decision by digit count: 13 keeps the code only if it equals its first 12 digits plus
		// calcularDigitoGS1 of them; 12 gets that digit appended; 9 or 10 on a PRODUTO_TIPO "1"
		// product become "978" plus the first 9 digits plus a new check digit; 11 is kept
		// unchanged; any other length, including 9 or 10 on other types, becomes empty. Trace: a
		// 10-digit code on a type "1" product drops its last digit and gains the prefix, giving 13
		// digits.
		if(tmpNotaFiscalBarrasLength >= 9) {
			if(tmpNotaFiscalBarrasLength == 13) {
				String tmp = tmpNotaFiscalBarras.substring(0, 12);
				String digito = ProdutosUtils.calcularDigitoGS1(tmp);
				if(!tmpNotaFiscalBarras.equals(tmp + digito)) {
					tmpNotaFiscalBarras = "";
				}
			} else if(tmpNotaFiscalBarrasLength == 12) {
				tmpNotaFiscalBarras += ProdutosUtils.calcularDigitoGS1(tmpNotaFiscalBarras);
			} else if((tmpNotaFiscalBarrasLength == 10 || tmpNotaFiscalBarrasLength == 9) && notaFiscalItem.getPRODUTO_TIPO().equals("1")) {
				//colocar 978 na frente quando for livro
				String tmp = "978" + tmpNotaFiscalBarras.substring(0, 9);
				String digito = ProdutosUtils.calcularDigitoGS1(tmp);
				tmpNotaFiscalBarras = tmp + digito;
			} else if(tmpNotaFiscalBarrasLength != 11) {
				tmpNotaFiscalBarras = "";
			}
		} else {
			tmpNotaFiscalBarras = "";
		}
		
		notaFiscalItem.setPRODUTO_CODIGO_BARRAS(tmpNotaFiscalBarras);
	}

	/**
     * Validar os dados do item
     * @param notaFiscalItem
     * @param valores {@link MovimentacaoValores}
	 * @throws ConfiguracaoItemException 
     */
	private void validarDadosItem(NotaFiscalItem notaFiscalItem, MovimentacaoValores valores) throws ConfiguracaoItemException {
		//nome do produto
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_NOME())) {
			// Each check adds a message and all run before the single throw at the end, so the
			// caller sees every problem of the item at once.
			dadosInvalidos.add("Nome");
		}
		
		//origem do produto
		if(!notaFiscalItem.getPRODUTO_ORIGEM().matches("[012345678]")) {
			// PRODUTO_ORIGEM must be exactly one digit from 0 to 8; it must not be null, since
			// matches is called on it.
			dadosInvalidos.add("Origem inválida");
		}
		
		//validar campo unidade de medida
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_UNIDADE_MEDIDA())) {
			dadosInvalidos.add("Unidade de medida");
		}
		
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_NCM())) {
			dadosInvalidos.add("NCM");
		} else if(notaFiscalItem.getPRODUTO_NCM().length() != 8) {
			dadosInvalidos.add("NCM inválido (são necessários 8 dígitos)");
		}
		
		// CEST is optional, but when present it must have 7 digits after the non-digits were
		// removed in configurarProduto.
		if(!StringsUtils.isNuloOuVazio(notaFiscalItem.getPRODUTO_CEST()) && notaFiscalItem.getPRODUTO_CEST().length() != 7) {
			dadosInvalidos.add("CEST inválido (são necessários 7 dígitos)");
		}
		
		// Zero and negative unit prices and quantities are rejected.
		if(valores.getVALOR_UNITARIO().menorOuIgualA(0)) {
			dadosInvalidos.add("Valor unitário");
		}
		
		if(valores.getQUANTIDADE().menorOuIgualA(0)) {
			dadosInvalidos.add("Quantidade");
		}
		
		// Throws if any message exists, including messages left by earlier steps.
		if(dadosInvalidos.size() > 0) {
			throw new ConfiguracaoItemException(this.dadosInvalidos);
		}
	}

	/**
	 * Valores informados para o item
	 * 
     * @param notaFiscalItem
     * @param valores {@link MovimentacaoValores}
     */
	private void configurarValores(NotaFiscalItem notaFiscalItem, MovimentacaoValores valores) {
		// The freight stored on the item here is what adicionarItem later adds to the note's
		// TRANSPORTE_FRETE_VALOR.
		notaFiscalItem.setFRETE(valores.getFRETE());
		notaFiscalItem.setPERCENTUAL_RATEIO(valores.getPERCENTUAL_RATEIO());
		notaFiscalItem.setOPERACAO_FISCAL(valores.getOPERACAO_FISCAL());
		
		//configurar quantidade
		notaFiscalItem.setQUANTIDADE(valores.getQUANTIDADE().toString());
		
		//configurar valores
		notaFiscalItem.setVALOR_UNITARIO(valores.getVALOR_UNITARIO().toString());
		// Gross total is quantity times unit price, rounded with arredondar. Trace: quantity 2 at
		// 12.50 gives 25.00.
		notaFiscalItem.setTOTAL_BRUTO(new BigDecimalEx(notaFiscalItem.getQUANTIDADE()).multiply(notaFiscalItem.getVALOR_UNITARIO()).arredondar());
		notaFiscalItem.setTOTAL_ITEM(notaFiscalItem.getTOTAL_BRUTO());
		// The CFOP and its SOMAR_TOTAL_NOTA flag come from the tax calculation just done for this
		// item.
		notaFiscalItem.setCFOP(this.tributacaoValores.getCFOP().getCODIGO());
		notaFiscalItem.setSOMAR_TOTAL_NOTA(this.tributacaoValores.getCFOP().getSOMAR_TOTAL_NOTA());
		
		//calcular somatório do total da nota se estiver marcado
		if(notaFiscalItem.getSOMAR_TOTAL_NOTA().equals("S")) {
			notaFiscalItem.setDESCONTO_TOTAL(valores.getDESCONTO());
			notaFiscalItem.setACRESCIMO_TOTAL(valores.getACRESCIMO());
			notaFiscalItem.setTOTAL_ITEM(notaFiscalItem.getTOTAL_BRUTO().subtract(notaFiscalItem.getDESCONTO_TOTAL()).add(notaFiscalItem.getACRESCIMO_TOTAL()));
			
			//atualizar totais da nota
			this.notaFiscal.setTOTAL_PRODUTOS_BRUTO(this.notaFiscal.getTOTAL_PRODUTOS_BRUTO().add(notaFiscalItem.getTOTAL_BRUTO()));
			this.notaFiscal.setTOTAL_PRODUTOS(this.notaFiscal.getTOTAL_PRODUTOS().add(notaFiscalItem.getTOTAL_ITEM()));
			this.notaFiscal.setTOTAL_DESCONTO(this.notaFiscal.getTOTAL_DESCONTO().add(notaFiscalItem.getDESCONTO_TOTAL()));
			this.notaFiscal.setTOTAL_ACRESCIMO(this.notaFiscal.getTOTAL_ACRESCIMO().add(notaFiscalItem.getACRESCIMO_TOTAL()));
		} else {
			notaFiscalItem.setDESCONTO_TOTAL(new BigDecimalEx());
			notaFiscalItem.setACRESCIMO_TOTAL(new BigDecimalEx());
		}
		
		//total do item considerado na nota
		notaFiscalItem.setTOTAL_NOTA(notaFiscalItem.getTOTAL_ITEM());
		
		//atualizar os bonificados e consignados
		if(valores.getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.BONIFICACAO.getValue())) {
			// Bonus and consignment note totals take TOTAL_ITEM whether or not the CFOP adds to
			// the note total; atualizarTotais recomputes its own sums for TOTAL_A_PAGAR.
			this.notaFiscal.setTOTAL_BONIFICADO(this.notaFiscal.getTOTAL_BONIFICADO().add(notaFiscalItem.getTOTAL_ITEM()));
		} else if(valores.getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.CONSIGNACAO.getValue())) {
			this.notaFiscal.setTOTAL_CONSIGNADO(this.notaFiscal.getTOTAL_CONSIGNADO().add(notaFiscalItem.getTOTAL_ITEM()));
		}
	}

	/**
	 * Configurar os impostos do item
	 * 
     * @param notaFiscalItem
     */
	private void configurarImpostos(NotaFiscalItem notaFiscalItem) {
		// TIPO "2" notes skip IPI, so their items add nothing to the IPI totals here.
		if(!getNotaFiscal().getTIPO().equals("2")) {
			//IPI não é configurado para NFCe
			configurarIPI(notaFiscalItem);
		}

		// configurarTotalImpostos runs last because it reads TOTAL_NOTA, QUANTIDADE and the
		// discount and surcharge that configurarValores set.
		configurarICMS(notaFiscalItem);
		configurarPIS(notaFiscalItem);
		configurarCOFINS(notaFiscalItem);
		configurarTotalImpostos(notaFiscalItem);
	}
	
	/**
	 * Configurar o IPI do item e somar nos totais da nota
	 * 
     * @param notaFiscalItem
     */
	private void configurarIPI(NotaFiscalItem notaFiscalItem) {
		// The item takes the calculated IPI and the note adds its base and value to running
		// totals.
		notaFiscalItem.setIPI(this.tributacaoValores.getIPI());
		this.notaFiscal.setIMPOSTO_IPI_BASE(this.notaFiscal.getIMPOSTO_IPI_BASE().add(this.tributacaoValores.getIPI().getBASE()));
		this.notaFiscal.setIMPOSTO_IPI_VALOR(this.notaFiscal.getIMPOSTO_IPI_VALOR().add(this.tributacaoValores.getIPI().getVALOR()));
	}
	
	/**
	 * Configurar o ICMS do item e somar nos totais da nota
	 * 
     * @param notaFiscalItem
     */
	private void configurarICMS(NotaFiscalItem notaFiscalItem) {
		// The item takes the calculated ICMS; every block below adds into note totals, so each
		// item must pass here exactly once.
		notaFiscalItem.setICMS(this.tributacaoValores.getICMS());
		
		//salvar o código de beneficio fiscal, ponha zerado se não tiver destaque
		notaFiscalItem.setPRODUTO_CODIGO_BENEFICIO_FISCAL(this.tributacaoValores.getICMS().getCODIGO_BENEFICIO_FISCAL());
		// When ICMS is not highlighted, base, rate, value and FCP are zeroed on the item before
		// the totals, so they add nothing; ST fields are not touched.
		if(notaFiscalItem.getICMS().getDESTACAR().equals("S") == false) {
			//desabilita os dados do ICMS
			notaFiscalItem.getICMS().setBASE(new BigDecimalEx());
			notaFiscalItem.getICMS().setALIQUOTA(new BigDecimalEx());
			notaFiscalItem.getICMS().setVALOR(new BigDecimalEx());
			
			//FCP
			notaFiscalItem.getICMS().setFCP_ALIQUOTA("0");
			notaFiscalItem.getICMS().setFCP_BASE(new BigDecimalEx());
			notaFiscalItem.getICMS().setFCP_VALOR(new BigDecimalEx());
		}
		
		//valor de ICMS não entra para o resumo da nota se for 60 ou 500
		if(!notaFiscalItem.getICMS().getCST_CSOSN().matches("60|500")) {
			// CST/CSOSN "60" and "500" items are left out of the ICMS base and value totals;
			// matches needs an exact match, so "600" would not be left out.
			this.notaFiscal.setIMPOSTO_ICMS_BASE(this.notaFiscal.getIMPOSTO_ICMS_BASE().add(notaFiscalItem.getICMS().getBASE()));
			this.notaFiscal.setIMPOSTO_ICMS_VALOR(this.notaFiscal.getIMPOSTO_ICMS_VALOR().add(notaFiscalItem.getICMS().getVALOR()));
		}
		
		//FCP base
		this.notaFiscal.setIMPOSTO_FCP_BASE(this.notaFiscal.getIMPOSTO_FCP_BASE().add(notaFiscalItem.getICMS().getFCP_BASE()));
		
		//FCP VALOR
		this.notaFiscal.setIMPOSTO_FCP_VALOR(this.notaFiscal.getIMPOSTO_FCP_VALOR().add(notaFiscalItem.getICMS().getFCP_VALOR()));
		
		//ICMS desonerado
		this.notaFiscal.setIMPOSTO_ICMS_DESONERADO_VALOR(this.notaFiscal.getIMPOSTO_ICMS_DESONERADO_VALOR().add(notaFiscalItem.getICMS().getVALOR_DESONERADO()));
		
		//FCP - ST valor
		this.notaFiscal.setIMPOSTO_FCP_ST_VALOR(this.notaFiscal.getIMPOSTO_FCP_ST_VALOR().add(notaFiscalItem.getICMS().getFCP_ST_VALOR()));
		
		//processa ST
		this.notaFiscal.setIMPOSTO_ICMS_ST_BASE(this.notaFiscal.getIMPOSTO_ICMS_ST_BASE().add(this.tributacaoValores.getICMS().getST_BASE()));
		// The ST totals read tributacaoValores directly instead of the item's ICMS, unlike the
		// sums above.
		this.notaFiscal.setIMPOSTO_ICMS_ST_VALOR(this.notaFiscal.getIMPOSTO_ICMS_ST_VALOR().add(this.tributacaoValores.getICMS().getST_VALOR()));

		//processa ICMS - FCP interestadual
		this.notaFiscal.setIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP(this.notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP().add(this.tributacaoValores.getICMS().getINTERESTADUAL_FCP_VALOR()));
		
		//processa ICMS interestadual - valor destino
		this.notaFiscal.setIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO(this.notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO().add(this.tributacaoValores.getICMS().getINTERESTADUAL_VALOR_DESTINO()));
		
		//processa ICMS interestadual - valor origem
		this.notaFiscal.setIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM(this.notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM().add(this.tributacaoValores.getICMS().getINTERESTADUAL_VALOR_ORIGEM()));
		
		//processa crédito de ICMS
		if(notaFiscalItem.getICMS().getCREDITO_PERCENTUAL().maiorQue(0)) {
			// The credit rate is overwritten by each item with a positive rate, so the note keeps
			// the last such rate while the credit value accumulates over all of them.
			this.notaFiscal.setIMPOSTO_ICMS_CREDITO_ALIQUOTA(notaFiscalItem.getICMS().getCREDITO_PERCENTUAL());
			this.notaFiscal.setIMPOSTO_ICMS_CREDITO_VALOR(this.notaFiscal.getIMPOSTO_ICMS_CREDITO_VALOR().add(notaFiscalItem.getICMS().getCREDITO_VALOR()));
		}
	
		//FCP ST retido
		if(notaFiscalItem.getICMS().getCST_CSOSN().matches("60|500") && this.notaFiscal.getCONSUMIDOR_FINAL().equals("N")) {
			// Retained FCP ST is summed only for "60"/"500" items when the recipient is not a
			// final consumer.
			this.notaFiscal.setIMPOSTO_FCP_ST_RETIDO_VALOR(this.notaFiscal.getIMPOSTO_FCP_ST_RETIDO_VALOR().add(notaFiscalItem.getICMS().getFCP_ST_RETIDO_VALOR()));
		}
	}

	/**
	 * Configurar o PIS do item e somar nos totais da nota
	 * 
     * @param notaFiscalItem
     */
	private void configurarPIS(NotaFiscalItem notaFiscalItem) {
		//PIS/COFINS
		if(!StringsUtils.isNuloOuVazio(this.tributacaoValores.getCFOP().getPIS_CST())) {
			//(preferencia do CFOP)
			notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_CST(this.tributacaoValores.getCFOP().getPIS_CST());
		} else if(!StringsUtils.isNuloOuVazio(this.calcularValores.getProduto().getTRIBUTARIO().getPIS_CST())) {
			//configuração forçada (2° - preferência)
			notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_CST(this.calcularValores.getProduto().getTRIBUTARIO().getPIS_CST());
		} else {
			//definiu de acordo com o regime tributário (3° - preferência)
			notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_CST(this.pisCofinsCSTPadrao);
		}
		
		//padronizar o CST com 2 dígitos
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_CST()) == false) {
			// CST precedence is the CFOP's PIS CST, then the product's, then pisCofinsCSTPadrao;
			// the chosen code is padded with colocarZeros to 2 digits before the list test below.
			notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_CST(StringsUtils.colocarZeros(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_CST(), 2));
		}
		
		//processar dados dos impostos (base, modalidade...)
		BigDecimalEx baseCalculo = this.tributacaoValores.getIMPOSTO_BASE();
		// When the unit's CONSIDERAR_ICMS_BASE_PIS_COFINS is "N", the ICMS value is taken off the
		// base. Trace: base 100.00 and ICMS 18.00 give 82.00; with ICMS 100.00 the result 0 is not
		// kept and the full base 100.00 is used.
		if(this.calcularValores.getUnidadeNegocio().getNOTA_FISCAL().getCONSIDERAR_ICMS_BASE_PIS_COFINS().equals("N")) {
			//diminuir o ICMS da base
			baseCalculo = baseCalculo.subtract(this.tributacaoValores.getICMS().getVALOR()).arredondar();
			
			if(baseCalculo.menorOuIgualA(0)) {
				//uma base de cálculo zerada é um problema então vai enviar a base correta para conseguir gerar a nota
				baseCalculo = this.tributacaoValores.getIMPOSTO_BASE();
			}
		}
		notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_BASE(baseCalculo);

		//se o CST não estiver na lista, definir a alíquota
		if(!notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_CST().matches("03|04|05|06|07|08|09|49|99")) {
			//definir a alíquota do produto
			notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_ALIQUOTA(new BigDecimalEx(this.calcularValores.getProduto().getTRIBUTARIO().getPIS_ALIQUOTA()));
			
			//se veio uma alíquota zerada, então define uma alíquota válida
			if(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA().igualA(0) && !this.empresaSimplesNacional) {
				// A rate is set only for CSTs outside the listed codes; listed codes keep the rate
				// already on the item. A zero product rate falls back to the unit's normal PIS
				// rate, except for Simples Nacional units, which keep zero.
				notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_ALIQUOTA(new BigDecimalEx(this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_NORMAL_PIS_ALIQUOTA()));
			}
		}
		
		//calcular o valor do PIS
		notaFiscalItem.getOUTROS_IMPOSTOS().setPIS_VALOR(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_BASE().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA()).arredondar());
		// The PIS value is the base's valorPercentual at the rate, rounded; base and value then
		// add into the note totals.
		this.notaFiscal.setIMPOSTO_PIS_BASE(this.notaFiscal.getIMPOSTO_PIS_BASE().add(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_BASE()));
		this.notaFiscal.setIMPOSTO_PIS_VALOR(this.notaFiscal.getIMPOSTO_PIS_VALOR().add(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_VALOR()));
	}
	
	/**
	 * Configurar o COFINS do item e somar nos totais da nota
	 * 
     * @param notaFiscalItem
     */
	private void configurarCOFINS(NotaFiscalItem notaFiscalItem) {
		//PIS/COFINS
		if(!StringsUtils.isNuloOuVazio(this.tributacaoValores.getCFOP().getCOFINS_CST())) {
			//(preferencia do CFOP)
			notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_CST(this.tributacaoValores.getCFOP().getCOFINS_CST());
		} else if(!StringsUtils.isNuloOuVazio(this.calcularValores.getProduto().getTRIBUTARIO().getCOFINS_CST())) {
			//configuração do produto (2° - preferência)
			notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_CST(this.calcularValores.getProduto().getTRIBUTARIO().getCOFINS_CST());
		} else {
			//definiu de acordo com o regime tributário (3° - preferência)
			notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_CST(this.pisCofinsCSTPadrao);
		}
		
		//padronizar o CST com 2 dígitos
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_CST()) == false) {
			// Mirrors configurarPIS for COFINS, with the same CST precedence and 2-digit padding.
			notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_CST(StringsUtils.colocarZeros(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_CST(), 2));
		}
		
		//processar dados dos impostos (base, modalidade...)
		BigDecimalEx baseCalculo = this.tributacaoValores.getIMPOSTO_BASE();
		// Same ICMS deduction and non-positive fallback as for PIS.
		if(this.calcularValores.getUnidadeNegocio().getNOTA_FISCAL().getCONSIDERAR_ICMS_BASE_PIS_COFINS().equals("N")) {
			//diminuir o ICMS da base
			baseCalculo = baseCalculo.subtract(this.tributacaoValores.getICMS().getVALOR()).arredondar();
			
			if(baseCalculo.menorOuIgualA(0)) {
				//uma base de cálculo zerada é um problema então vai enviar a base correta para conseguir gerar a nota
				baseCalculo = this.tributacaoValores.getIMPOSTO_BASE();
			}
		}
		notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_BASE(baseCalculo);
		
		//se o CST não possuir 03|04|05|06|07|08|09|49|99, definir a alíquota
		if(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_CST().matches("03|04|05|06|07|08|09|49|99") == false) {
			//definir a alíquota
			notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_ALIQUOTA(new BigDecimalEx(this.calcularValores.getProduto().getTRIBUTARIO().getCOFINS_ALIQUOTA()));
			
			//se veio uma alíquota zerada, então define uma alíquota válida
			if(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA().igualA(0) && !this.empresaSimplesNacional) {
				// Listed CSTs keep the item's existing rate; otherwise the product's rate is used,
				// or the unit's normal COFINS rate when that is zero and the unit is not Simples
				// Nacional.
				notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_ALIQUOTA(new BigDecimalEx(this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA()));
			}
		}
		
		//calcular o valor do COFINS
		notaFiscalItem.getOUTROS_IMPOSTOS().setCOFINS_VALOR(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_BASE().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA()).arredondar());
		// Both the COFINS base and value accumulate into the note.
		this.notaFiscal.setIMPOSTO_COFINS_BASE(this.notaFiscal.getIMPOSTO_COFINS_BASE().add(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_BASE()));
		this.notaFiscal.setIMPOSTO_COFINS_VALOR(this.notaFiscal.getIMPOSTO_COFINS_VALOR().add(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_VALOR()));
	}
	
	/**
	 * Configurar o total aproximado de tributos do item
	 * 
     * @param notaFiscalItem
     */
	private void configurarTotalImpostos(NotaFiscalItem notaFiscalItem) {
		//configura o tipo dos impostos (fixo ou percentual)
		notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_TIPO(this.calcularValores.getProduto().getTRIBUTARIO().getTOTAL_TRIBUTOS_TIPO());
		// The product's tax type is always copied, but rates and amounts are filled only when the
		// unit shows approximate taxes ("S") and the operation does not match the remessa pattern.
		if(this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S") && this.getTipoOperacao().matches(MovimentacaoUtils.TipoOperacao.REMESSA.getValue() + "|" + MovimentacaoUtils.TipoOperacao.RETORNO_REMESSA) == false) {
			
			//buscar os tributos do NCM
			if(notaFiscalItem.getPRODUTO_ORIGEM().matches("[03458]") == false) {
				// Origins outside 0, 3, 4, 5 and 8 use the NCM's imported federal rate, those
				// inside use the national one; getDADOS_NCM must not be null here.
				notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_FEDERAIS(new BigDecimalEx(this.calcularValores.getProduto().getDADOS_NCM().getTOTAL_TRIBUTOS_FEDERAIS_IMPORTADO()));
			} else {
				notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_FEDERAIS(new BigDecimalEx(this.calcularValores.getProduto().getDADOS_NCM().getTOTAL_TRIBUTOS_FEDERAIS_NACIONAL()));
			}
			
			notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_ESTADUAIS(new BigDecimalEx(this.calcularValores.getProduto().getDADOS_NCM().getTOTAL_TRIBUTOS_ESTADUAIS()));
			notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_MUNICIPAIS(new BigDecimalEx(this.calcularValores.getProduto().getDADOS_NCM().getTOTAL_TRIBUTOS_MUNICIPAIS()));
			
			//regra para definir o tipo
			if(	    notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS().maiorQue(0)
			    || notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS().maiorQue(0)
			    || notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS().maiorQue(0)) {
				// Any positive NCM rate forces percentage type "P"; otherwise the product's own
				// percentage (type "P") or per-unit value (any other type) is loaded for
				// calcularTotalImpostos.
				notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_TIPO("P");
			} else {
				if(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_TIPO().equals("P")) {
					notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_PERCENTUAL(new BigDecimalEx(this.calcularValores.getProduto().getTRIBUTARIO().getTOTAL_TRIBUTOS_PERCENTUAL()));
				} else {
					notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_VALOR(new BigDecimalEx(this.calcularValores.getProduto().getTRIBUTARIO().getTOTAL_TRIBUTOS_VALOR()));
				}
			}
			
			calcularTotalImpostos(notaFiscalItem);
		}
	}

	/**
	 * Calcular o total dos impostos baseado na configuração
     * @param notaFiscalItem
     */
	private void calcularTotalImpostos(NotaFiscalItem notaFiscalItem) {
		//valor percentual
		notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_FEDERAIS(notaFiscalItem.getTOTAL_NOTA().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS(),2));
		// On entry the three NCM fields hold rates; these lines replace each with TOTAL_NOTA's
		// valorPercentual at that rate with 2 decimals, so the same fields then hold amounts.
		notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_ESTADUAIS(notaFiscalItem.getTOTAL_NOTA().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS(),2));
		notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS_MUNICIPAIS(notaFiscalItem.getTOTAL_NOTA().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS(),2));
		
		// When the NCM rates gave any positive amount, the item total is their sum and the
		// product's own percentage or value is not used.
		if(	    notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS().maiorQue(0)
			    || notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS().maiorQue(0)
			    || notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS().maiorQue(0)) {
			notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS(
				notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS()
					             .add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS())
					             .add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS()));
		} else {
			if(    notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_VALOR().maiorQue(0)
				|| notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_PERCENTUAL().maiorQue(0)) {
				// Type "V" is a fixed amount per unit: it is multiplied by QUANTIDADE and rounded,
				// then reduced by the discount's share of the gross total and raised by the
				// surcharge's share of the discounted total, both through calcularPercentual and
				// valorPercentual. Trace of the first step: 2.00 per unit and quantity 5 give
				// 10.00 before adjustments.
				if(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_TIPO().equals("V")) {
					//soma o desconto e acrescimo
					BigDecimalEx totalItem = notaFiscalItem.getTOTAL_BRUTO();
					BigDecimalEx valor = notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_VALOR().multiply(notaFiscalItem.getQUANTIDADE()).arredondar();
					if(notaFiscalItem.getDESCONTO_TOTAL().maiorQue(0)) {
						valor = valor.subtract(valor.valorPercentual(totalItem.calcularPercentual(notaFiscalItem.getDESCONTO_TOTAL()),2));
						// The surcharge share is measured against the total after discount, which
						// is why totalItem is reduced here before the next test.
						totalItem = totalItem.subtract(notaFiscalItem.getDESCONTO_TOTAL());
					}
					
					if(notaFiscalItem.getACRESCIMO_TOTAL().maiorQue(0)) {
						valor = valor.add(valor.valorPercentual(totalItem.calcularPercentual(notaFiscalItem.getACRESCIMO_TOTAL()),2));
					}
					
					notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS(valor);
				} else {
					// Any other type applies the product's percentage to TOTAL_NOTA.
					notaFiscalItem.getOUTROS_IMPOSTOS().setTOTAL_TRIBUTOS(notaFiscalItem.getTOTAL_NOTA().valorPercentual(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_PERCENTUAL(),2));
				}
			}
		}
		
		//adicionar totalizadores
		this.notaFiscal.setIMPOSTO_TOTAL_TRIBUTOS_VALOR(this.notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_VALOR().add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS()));
		// The note totals add this item's results for every item that reaches this method.
		this.notaFiscal.setIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS(this.notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS().add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS()));
		this.notaFiscal.setIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS(this.notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS().add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS()));
		this.notaFiscal.setIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS(this.notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS().add(notaFiscalItem.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS()));
	}
	
	/**
	 * Adicionar uma informação adicional para o item
     * @param notaFiscalItem
     * @param informacaoAdicional
     */
	public void adicionarItemInformacaoAdicional(NotaFiscalItem notaFiscalItem, String informacaoAdicional) {
		// Entries are joined with ';' and, unlike observations, duplicates are not skipped, so
		// adding the same text twice stores it twice. Only the given item is touched.
		if(StringsUtils.isNuloOuVazio(notaFiscalItem.getINFORMACAO_ADICIONAL()) == false) {
			notaFiscalItem.setINFORMACAO_ADICIONAL(notaFiscalItem.getINFORMACAO_ADICIONAL() + ";");
		}
		
		notaFiscalItem.setINFORMACAO_ADICIONAL(notaFiscalItem.getINFORMACAO_ADICIONAL() + informacaoAdicional);
	}

	/**
	 * Adicionar uma nota referenciada
     * @param chaveAcesso
     * @throws NotaFiscalChaveAcessoInvalidaException
     */
	public void adicionarNFeReferenciada(String chaveAcesso) throws NotaFiscalChaveAcessoInvalidaException {
		// An invalid key throws and nothing is stored.
		if(!NotaFiscalUtils.isChaveAcessoValida(chaveAcesso)) {
			throw new NotaFiscalChaveAcessoInvalidaException();
		}
		
		// Duplicates are ignored, so each key appears once in the observation built during
		// gerarNota.
		if(!notaFiscal.getNFES_REFERENCIADAS().contains(chaveAcesso)) {
			notaFiscal.getNFES_REFERENCIADAS().add(chaveAcesso);
		}
	}

	/**
	 * Após todos os dados serem informados, a nota será gerada
	 * 
	 * @return NotaFiscal não nulo
	 * @throws NotaFiscalValidarException 
	 */
	public NotaFiscal gerarNota() throws NotaFiscalValidarException {
		//validar dados da nota
		validarDados();
		
		//atualizar totais
		atualizarTotais();
		
		//processar itens observações e informações adicionais
		verificarItensInformacoesAdicionais();
		
		//natureza da operação
		verificarNaturezaOperacao();
		
		//observações gerais
		verificarObservacoesGerais();
		
		//gera campo pesquisa
		montarCampoPesquisa();
		
		//define a forma de emissão
		atualizarFormaEmissao();
		
		//montar chave de acesso
		montarChaveAcesso();
		
		// Steps run in this order because each feeds a later one: totals come first since the ICMS
		// observations quote TOTAL, verificarNaturezaOperacao sets the note CFOP that the
		// cupom-fiscal, repasse and default-CFOP observations compare, and atualizarFormaEmissao
		// fills formaEmissao just before montarChaveAcesso places it in the key. A second call
		// appends the per-item additional information again, because that text has no duplicate
		// check.
		return this.notaFiscal;
	}
	
	/**
	 * ORIGEM_NOTA "2" gives "9" for TIPO "2" and "5" for other types; any other origin gives "1".
	 * validarDados has already ensured ORIGEM_NOTA is not empty.
	 */
	private void atualizarFormaEmissao() {
		if(this.notaFiscal.getORIGEM_NOTA().equals("2")) {
			if(this.notaFiscal.getTIPO().equals("2")) {
				this.formaEmissao = "9";
			} else {
				this.formaEmissao = "5";
			}
		} else {
			this.formaEmissao = "1";
		}
	}

	/**
	 * Definir a chave de acesso da nota
	 * @throws NotaFiscalSemDataEmissaoException 
	 */
	private void montarChaveAcesso() throws NotaFiscalSemDataEmissaoException {
		// DATA_EMISSAO must be non-empty and follow yyyy-MM-dd HH:mm:ss, since year and month are
		// read by position.
		if(notaFiscal.getDATA_EMISSAO().isEmpty()) {
			//sem data de emissão, não tem como gerar a chave de acesso
			throw new NotaFiscalSemDataEmissaoException();
		}
		
		//UF - 2 AA - 2 MM - 2 CNPJ - 14 MODELO - 2 SERIE - 3 NÚMERO NOTA - 9 TIPO - 1 CÓDIGO AL. - 8 DV - 1
		String tmpChaveAcesso = notaFiscal.getUNIDADE_ENDERECO_ESTADO_IBGE() + notaFiscal.getDATA_EMISSAO().substring(2,4);
		// substring(2,4) above gives the two-digit year and substring(5,7) here the month.
		tmpChaveAcesso += notaFiscal.getDATA_EMISSAO().substring(5,7);
		// Only the CNPJ's digits are used, so a formatted CNPJ still contributes just its digits.
		tmpChaveAcesso += StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_CNPJ());
		// TIPO "2" uses "65", every other type "55".
		tmpChaveAcesso += (notaFiscal.getTIPO().equals("2") ? "65" : "55");
		
		//número série
		tmpChaveAcesso += StringsUtils.colocarZeros(notaFiscal.getSERIE(), 3);
		
		//número nota
		tmpChaveAcesso += StringsUtils.colocarZeros(notaFiscal.getNUMERO(), 9);
		
		//tipo
		tmpChaveAcesso += this.formaEmissao;
		
		//código numérico
		tmpChaveAcesso += getCodigoNumerico();
		
		//dígito da nota
		tmpChaveAcesso += NotaFiscalUtils.calcularDigitoChave(tmpChaveAcesso);
		
		//definir valor na nota
		notaFiscal.getNFE().setCHAVE_ACESSO(tmpChaveAcesso);
	}

	/**
	 * código numérico baseado na data de emissão da nota
	 * 
	 * @throws NotaFiscalSemDataEmissaoException 
	 */
	public String getCodigoNumerico() throws NotaFiscalSemDataEmissaoException {
		if(notaFiscal.getDATA_EMISSAO().isEmpty()) {
			//sem data de emissão, não tem com gerar o código numérico
			throw new NotaFiscalSemDataEmissaoException();
		}
		
		// Eight digits from fixed positions of yyyy-MM-dd HH:mm:ss, in this order: first minute
		// digit, second day digit, first hour digit, first day digit, second minute digit, first
		// month digit, second hour digit, second month digit. A date shorter than 16 characters
		// throws StringIndexOutOfBoundsException.
		return notaFiscal.getDATA_EMISSAO().substring(14, 15) 
				+ notaFiscal.getDATA_EMISSAO().substring(9, 10) 
				+ notaFiscal.getDATA_EMISSAO().substring(11, 12) 
				+ notaFiscal.getDATA_EMISSAO().substring(8, 9) 
				+ notaFiscal.getDATA_EMISSAO().substring(15, 16) 
				+ notaFiscal.getDATA_EMISSAO().substring(5, 6) 
				+ notaFiscal.getDATA_EMISSAO().substring(12, 13) 
				+ notaFiscal.getDATA_EMISSAO().substring(6, 7);
	}

	/**
	 * Validar os dados configurados
	 * 
	 * @throws NotaFiscalValidarException 
	 */
	public void validarDados() throws NotaFiscalValidarException {
		// Uses the same exception as verificarInicializacao and then applies the static rules to
		// the bound note.
		if(this.notaFiscal == null) {
			throw new NotaFiscalNaoIniciadaException();
		}

		validarDados(this.notaFiscal);
	}

	/**
	 * Processar todos os itens e montar as informações adicionais
	 * @throws NotaFiscalNaoIniciadaException
	 */
	private void verificarItensInformacoesAdicionais() throws NotaFiscalNaoIniciadaException {
		// Whether the issuing unit is in SC decides the MVA notice and the retained-ST observation
		// below.
		boolean unidadeSC = notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("SC");
		
		//validar MVA
		boolean notificarMVA = unidadeSC 
				&& notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("SC") 
				&& notaFiscal.getDESTINATARIO_SIMPLES_NACIONAL().equals("S")
				&& !StringsUtils.isNuloOuVazio(this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_ARTIGO_SC_MVA()) 
				&& Integer.parseInt(this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_ARTIGO_SC_MVA()) > 0;

		// Walks every item and appends per-item additional information; these appends have no
		// duplicate check.
		for(NotaFiscalItem notaFiscalItem: this.notaFiscal.getITENS()) {
			//gera informações adicionais
			TributacaoICMS icms = notaFiscalItem.getICMS();
			
			if(!StringsUtils.isNuloOuVazio(notaFiscalItem.getFICHA_CONTEUDO_IMPORTACAO())) {
				// A non-empty import content sheet is added as "FCI " plus its code.
				adicionarItemInformacaoAdicional(notaFiscalItem, "FCI " + notaFiscalItem.getFICHA_CONTEUDO_IMPORTACAO());
			}
			
			//registra observação de MVA quando necessário
			if(icms.getST_VALOR().maiorQue(0)) {
				//adiciona valor do ICMS-ST
				if(notificarMVA) {
					// The MVA notice needs an SC unit, an SC Simples Nacional recipient and a
					// positive article number, parsed with Integer.parseInt so it must be numeric.
					// It is added once, at the first item with ST, because the flag is then
					// cleared.
					adicionarObservacao("ST – 30% de MVA – Anexo 3, art. " + this.calcularValores.getUnidadeNegocio().getTRIBUTACAO_ARTIGO_SC_MVA() + ", parag. 3º");
					notificarMVA = false;
				}
				// Each item with positive ST records its own ST base and value in its additional
				// information.
				adicionarItemInformacaoAdicional(
						notaFiscalItem, 
						"Substituição tributária: b.cálculo " 
						+ icms.getST_BASE().formatar() 
						+ " imposto " 
						+ icms.getST_VALOR().formatar());
			}
			
			// FCP lines are added only when the FCP value is positive, and each detail only when
			// that detail is positive; FCP_ALIQUOTA is a string parsed into BigDecimalEx for the
			// test.
			if(icms.getFCP_VALOR().maiorQue(0)) {
				if(icms.getFCP_BASE().maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Base de Cálculo FCP: " + icms.getFCP_BASE().formatarMoeda());
				}
				if(new BigDecimalEx(icms.getFCP_ALIQUOTA()).maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Alíquota FCP: " + new BigDecimalEx(icms.getFCP_ALIQUOTA()).formatar()  + "%");
				}
				if(icms.getFCP_VALOR().maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Valor FCP: " + icms.getFCP_VALOR().formatarMoeda());
				}
			}
			
			// The FCP ST lines reuse the ST base as their base.
			if(icms.getFCP_ST_VALOR().maiorQue(0)) {
				if(icms.getST_BASE().maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Base de Cálculo FCP ST: " + icms.getST_BASE().formatarMoeda());
				}
				if(new BigDecimalEx(icms.getFCP_ALIQUOTA_ST()).maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Alíquota FCP ST: " + new BigDecimalEx(icms.getFCP_ALIQUOTA_ST()).formatar()  + "%");
				}
				if(icms.getFCP_ST_VALOR().maiorQue(0)) {
					adicionarItemInformacaoAdicional(notaFiscalItem, "Valor FCP ST: " + icms.getFCP_ST_VALOR().formatarMoeda());
				}
			}
			
			//ICMS ST retido (CST 60 / CSOSN 500)
			if(icms.getCST_CSOSN().matches("60|500")) {
				// For SC units this observation is requested for every "60"/"500" item, but
				// adicionarLinhaObservacao keeps only one copy.
				if(unidadeSC) {
					adicionarObservacao("Imposto Retido por Substituição Tributária - RICMS-SC/01 - Anexo 3");
				}
				
				// Retained ST base and value are shown only when the retained base is positive and
				// the recipient is not a final consumer.
				if(icms.getST_RETIDO_BASE().maiorQue(0) && this.notaFiscal.getCONSUMIDOR_FINAL().equals("N")) {
					adicionarItemInformacaoAdicional(
						notaFiscalItem, 
						"vBCSTRet: " + icms.getST_RETIDO_BASE().formatarMoeda() 
						+ " - "
						+ "vICMSSTRet: " + icms.getST_RETIDO_VALOR().formatarMoeda() 
						);
				}
			}
		}
	}
	
	/**
	 * Processar observações gerais
	 * @throws NotaFiscalNaoIniciadaException
	 */
	private void verificarObservacoesGerais() throws NotaFiscalNaoIniciadaException {
		
		//Alerta nota cupom fiscal
		verificarObservacaoNotaCupomFiscal();
		
		//Alerta sobre ICMS
		verificarObservacoesICMS();

		//Alerta sobre tributos na nota
		verificarObservacoesImpostoNaNota();
		
		//Alerta sobre crédito de ICMS
		verificarObservacoesCreditoICMS();
		
		//referência para notas fiscais
		verificarObservacoesNFsReferenciadas();
	}

	/**
	 * Depends on the note CFOP chosen by verificarNaturezaOperacao; adds its fixed text only for
	 * "5929" and does nothing when no CFOP was set.
	 */
	private void verificarObservacaoNotaCupomFiscal() throws NotaFiscalNaoIniciadaException {
		if(notaFiscal.getCFOP() != null && notaFiscal.getCFOP().equals("5929")) {
			adicionarObservacao("Emitida nos termos da Portaria CAT nº 127/2015");
		}
	}
	
	/**
	 * Aplicar observações sobre o ICMS
	 * 
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	private void verificarObservacoesICMS() throws NotaFiscalNaoIniciadaException {
		//informar optante pelo simples nacional
		if(MovimentacaoUtils.isSimplesNacional(calcularValores.getUnidadeNegocio().getTRIBUTACAO_MODALIDADE())) {
			//define o texto para o simples nacional
			if(calcularValores.getUnidadeNegocio().getENDERECO().getESTADO().getSIGLA().equals("BA") 
					&& calcularValores.getCliente() != null
					&& calcularValores.getCliente().getENDERECO().getESTADO().getSIGLA().equals("BA") 
					&& calcularValores.getCliente().getDADOS_FISCAIS() != null
					&& calcularValores.getCliente().getDADOS_FISCAIS().getICMS_GERAR_CREDITO_PRESUMIDO().equals("S") 
					&& new BigDecimalEx(notaFiscal.getTOTAL()).maiorQue(0) 
					&& "S".equals(calcularValores.getUnidadeNegocio().getTRIBUTACAO_SIMPLES_GERAR_CREDITO())) {
				// The presumed-credit text needs a BA unit, a BA recipient whose fiscal data
				// generates presumed credit, a positive TOTAL and the unit's credit flag "S";
				// every other Simples Nacional case gets the short text. The getCliente null test
				// covers notes without a recipient.
				BigDecimalEx percentualEsperado = new BigDecimalEx(12);
				// The credit amount is TOTAL's valorPercentual at 12, rounded only when formatted
				// into the text.
				BigDecimalEx comCredito = new BigDecimalEx(notaFiscal.getTOTAL()).valorPercentual(percentualEsperado);
				// Goes straight to adicionarLinhaObservacao, so the ';' splits it into two stored
				// segments and the 75-character wrapping does not apply.
				adicionarLinhaObservacao("Documento emitido por ME ou EPP optante pelo Simples Nacional.;Permite o aproveitamento de crédito presumido de " + percentualEsperado.formatar() + "% de acordo com o art. 269 do RICMS BA, inciso X, alinea 'A' parágrafo 2°, decreto 13780 de 16/03/2012, no valor de R$ " + comCredito.arredondar().formatar());
			} else {
				adicionarObservacao("Empresa optante pelo Simples Nacional");
			}
		}
		
		//verificar se tem ICMS diferido
		BigDecimalEx icmsDestino = new BigDecimalEx();
		// Deferred ICMS is summed across all items from DIFERIMENTO_VALOR.
		for(NotaFiscalItem notaFiscalItem: notaFiscal.getITENS()) {
			icmsDestino = icmsDestino.add(notaFiscalItem.getICMS().getDIFERIMENTO_VALOR());
		}
		
		if(icmsDestino.maiorQue(0)) {
			adicionarObservacao("ICMS diferido de acordo com inciso IV do Art 1o do Decreto 38.938/2006.");
			
			// RS units get a second text stating the deferred amount.
			if(this.calcularValores.getUnidadeNegocio().getENDERECO().getESTADO().getSIGLA().equals("RS")) {
				adicionarObservacao("Com diferimento parcial do ICMS no valor de " + icmsDestino.arredondar().formatarMoeda() + " nos termos do Livro  III Art 1o k do RICMS/RS Decreto Nº 37.699/97 e aprovado Decreto Nº 55.797/21.");
			}
		}
		
		//FCP
		if(notaFiscal.getIMPOSTO_FCP_VALOR().maiorQue(0)) {
			adicionarObservacao("Total do FCP: " + notaFiscal.getIMPOSTO_FCP_VALOR().formatar());
		}
		
		if(notaFiscal.getIMPOSTO_FCP_ST_VALOR().maiorQue(0)) {
			adicionarObservacao("Total do FCP ST: " + notaFiscal.getIMPOSTO_FCP_ST_VALOR().formatar());
		}
		
		//ICMS (EC87)
		if(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP().maiorQue(0)) {
			adicionarObservacao("Valor de ICMS reservado ao FCP: " + notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP().formatar());
		}
		
		// With a positive destination share, the text names both shares when the origin share is
		// also positive, otherwise only the destination share.
		if(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO().maiorQue(0)) {
			if(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM().maiorQue(0)) {
				adicionarObservacao("ICMS Interestadual (EMENDA CONSTITUCIONAL Nº 87): Valor destinado a UF de destino: " + notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO().formatar() + " Valor destinado a UF de origem: " + notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM().formatar());
			} else {
				//Valor 100% do ICMS Interestadual (EC87)
				adicionarObservacao("Valor de ICMS Interestadual (EMENDA CONSTITUCIONAL Nº 87) destinado a UF de destino: " + notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO().formatar());
			}
		}
		
		//verifica se tem repasse
		verificarObservacaoRepasse();
		
		//redução de base do ICMS para destino SP
		if(calcularValores.isPossuiReducaoAliquota()) {
			// The base-reduction text is added only when the calculator reports a reduced rate and
			// the recipient is in SP.
			if(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("SP")) {
				adicionarObservacao("Base Reduzida do ICMS Conforme Artigo 39, do Anexo II do RICMS/SP");
			}
		}
		
		//CFOP possui uma observação padrão
		for(CFOP c: MovimentacaoUtils.cfops) {
			// Adds the default observation of the first CFOP record whose code equals the note
			// CFOP and whose default text is not empty.
			if(c.getCODIGO().equals(notaFiscal.getCFOP()) && !StringsUtils.isNuloOuVazio(c.getOBSERVACAO_PADRAO())) {
				adicionarObservacao(c.getOBSERVACAO_PADRAO());
				
				break;
			}
		}
	}

	/**
	 * Runs only for note CFOP "6656" with exactly one item, a positive GLP derivative percentage
	 * and a positive interstate destination rate; the note CFOP must not be null, since equals is
	 * called on it.
	 */
	private void verificarObservacaoRepasse() throws NotaFiscalNaoIniciadaException {
		//repasse de ICMS (convênio ICMS 110/07)
		if(notaFiscal.getCFOP().equals("6656")) {
			//limitar para se tiver apenas um item
			if(notaFiscal.getITENS().size() == 1) {
				NotaFiscalItem notaFiscalItem = notaFiscal.getITENS().get(0);
				
				//somente com percentual de derivado e alíquota interestadual de destino
				if(	    new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_DERIVADO()).maiorQue(0)
					 && new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA_DESTINO()).maiorQue(0)) {
					adicionarObservacao("ICMS A SER REPASSADO NOS TERMOS DO CAP. V DO CONV. ICMS 110/07. ");

					//definir dados para o total do imposto
					BigDecimalEx percentualNacional = new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_NACIONAL()).divide(100);
					// Each percentage becomes a fraction by dividing by 100, e.g. 60 becomes 0.6.
					BigDecimalEx percentualImportado = new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_IMPORTADO()).divide(100);
					BigDecimalEx percentualDerivado = new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_DERIVADO()).divide(100);
					
					BigDecimalEx quantidade = new BigDecimalEx(notaFiscalItem.getQUANTIDADE());
					BigDecimalEx unitario = new BigDecimalEx(notaFiscalItem.getVALOR_UNITARIO());
					
					//pmpf do estado de origem (valor unitário se não houver)
					BigDecimalEx pmpfEstadoOrigem = new BigDecimalEx(getPMPF(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA(), notaFiscalItem.getVALOR_UNITARIO()));
					
					//pmpf do estado de destino (valor unitário se não houver)
					BigDecimalEx pmpfEstadoDestino = new BigDecimalEx(getPMPF(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA(), notaFiscalItem.getVALOR_UNITARIO()));
					
					// Origin and destination PMPF above fall back to the item's unit price when
					// getPMPF has no entry for the state.
					BigDecimalEx icmsInterestadualDestino = new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA_DESTINO()).divide(100);
					BigDecimalEx icmsOperacao = new BigDecimalEx();
					BigDecimalEx icmsAliquota = new BigDecimalEx();
					
					//alíquota de ICMS
					if(new BigDecimalEx(notaFiscalItem.getICMS().getALIQUOTA()).maiorQue(0)) {
						// A zero operation rate leaves the retained ST value at zero; a zero
						// interstate rate makes icmsNacional zero and skips both guarded base
						// divisions below.
						icmsOperacao = new BigDecimalEx(notaFiscalItem.getICMS().getALIQUOTA()).divide(100);
					}
					
					//alíquota inter
					if(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA()).maiorQue(0)) {
						icmsAliquota = new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA()).divide(100);
					}
					
					//valores programados
					BigDecimalEx importado = new BigDecimalEx(4).divide(100);

					//gerar dados para ICMS por tipo (importado, nacional, derivado)
					BigDecimalEx uHelper = new BigDecimalEx(1);
					// uHelper, icmsStRetido and stHelper are fixed at 1, so each multiplication or
					// division by them leaves the value unchanged.
					BigDecimalEx icmsStRetido = new BigDecimalEx(1);
					BigDecimalEx stHelper = new BigDecimalEx(1);
					// Unit ICMS is (unit price minus destination PMPF times destination rate)
					// divided by (1 minus interstate rate). Trace: price 10, PMPF 5, destination
					// rate 0.2 and interstate rate 0.1 give (10 - 1) / 0.9 = 10; with national
					// share 0.5 and quantity 2, icmsNacional = 10 × 0.5 × 0.1 × 2 = 1 and its base
					// 1 / 0.1 = 10.
					BigDecimalEx icmsUnitario = (unitario.subtract(pmpfEstadoDestino.multiply(stHelper).multiply(icmsInterestadualDestino))).divide(new BigDecimalEx(1).subtract(icmsAliquota));
					BigDecimalEx icmsNacional = icmsUnitario.multiply(percentualNacional).multiply(icmsAliquota).multiply(quantidade);
					
					//base de cálculo ICMS
					BigDecimalEx baseIcmsNacional = new BigDecimalEx();
					if(icmsAliquota.maiorQue(0)) {
						baseIcmsNacional = icmsNacional.divide(icmsAliquota);
					}
					
					//ICMS importado
					BigDecimalEx icmsImportadoUnitario = (unitario.subtract(pmpfEstadoDestino.multiply(stHelper).multiply(icmsInterestadualDestino))).divide(new BigDecimalEx(1).subtract(importado));
					// The imported and derivative parts use the fixed 4% rate in place of the
					// interstate rate, both in the divisor and as the multiplier; only the
					// derivative base divides by icmsAliquota.
					BigDecimalEx icmsImportado = icmsImportadoUnitario.multiply(percentualImportado).multiply(importado).multiply(quantidade);
					BigDecimalEx baseIcmsImportado = icmsImportado.divide(importado);
					
					//ICMS derivado
					BigDecimalEx icmsDerivadoUnitario = (unitario.subtract(pmpfEstadoDestino.multiply(stHelper).multiply(icmsInterestadualDestino))).divide(new BigDecimalEx(1).subtract(importado));
					BigDecimalEx icmsDerivado = icmsDerivadoUnitario.multiply(percentualDerivado).multiply(importado).multiply(quantidade);
					BigDecimalEx baseIcmsDerivado = new BigDecimalEx();
					if(icmsAliquota.maiorQue(0)) {
						baseIcmsDerivado = icmsDerivado.divide(icmsAliquota);
					}
					
					//base de cálculo ST nacional
					BigDecimalEx baseStNacional = pmpfEstadoDestino.multiply(quantidade).multiply(percentualNacional).multiply(stHelper);
					// ST per share is quantity × destination PMPF × destination rate × share,
					// minus that share's own ICMS; continuing the trace, 2 × 5 × 0.2 × 0.5 − 1 =
					// 0. The derivative ST has nothing subtracted.
					BigDecimalEx icmsStNacional = quantidade.multiply(pmpfEstadoDestino).multiply(stHelper).multiply(icmsInterestadualDestino).multiply(percentualNacional).subtract(icmsNacional);
					
					//total ST importado
					BigDecimalEx baseStImportado = pmpfEstadoDestino.multiply(quantidade).multiply(percentualImportado).multiply(stHelper);
					BigDecimalEx icmsStImportado = quantidade.multiply(pmpfEstadoDestino).multiply(stHelper).multiply(icmsInterestadualDestino).multiply(percentualImportado).subtract(icmsImportado);
					
					//total ST derivado
					BigDecimalEx baseStDerivado = stHelper.multiply(quantidade).multiply(percentualDerivado).multiply(pmpfEstadoDestino);
					BigDecimalEx icmsStDerivado = quantidade.multiply(pmpfEstadoDestino).multiply(stHelper).multiply(icmsInterestadualDestino).multiply(percentualDerivado);
					
					//totais de ST
					BigDecimalEx baseStTotal = baseStNacional.add(baseStImportado).add(baseStDerivado);
					BigDecimalEx valorIcmsSt = icmsStNacional.add(icmsStImportado).add(icmsStDerivado);
					
					//definir base de cálculo para ICMS-ST retido - pmpf da origem
					BigDecimalEx baseIcmsStRetido = quantidade.multiply(pmpfEstadoOrigem).multiply(icmsStRetido);
					// Retained ST uses the origin PMPF: base = quantity × origin PMPF, value =
					// base × operation rate.
					BigDecimalEx valorIcmsStRetido = baseIcmsStRetido.multiply(icmsOperacao);
					
					//valores de uso e consumo
					BigDecimalEx usoConsumoTotal = icmsStNacional.add(icmsStImportado).add(icmsNacional).add(icmsStDerivado).add(icmsImportado);
					BigDecimalEx usoConsumoUnitario = unitario.divide(uHelper).subtract(pmpfEstadoDestino.multiply(stHelper).multiply(icmsInterestadualDestino));
					
					// Lists each share as a percentage with its base and ICMS or ST, parts
					// separated by " / " and numbers formatted to 2 decimals; adicionarObservacao
					// collapses the double spaces and wraps the long text at spaces.
					String observacao = percentualNacional.multiply(100).formatar(2) + "%GN BC:" + baseIcmsNacional.formatar(2) + "  ICMS:" + icmsNacional.formatar(2) + " / ";
					observacao += percentualNacional.multiply(100).formatar(2) + "%GN BCST:" + baseStNacional.formatar(2) + "  ICMSST:" + icmsStNacional.formatar(2) + " / ";
					observacao += percentualImportado.multiply(100).formatar(2) + "%GNI BC:" + baseIcmsImportado.formatar(2) + "  ICMS:" + icmsImportado.formatar(2) + " / ";
					observacao += percentualImportado.multiply(100).formatar(2) + "%GNI BCST:" + baseStImportado.formatar(2) + "  ICMSST:" + icmsStImportado.formatar(2) + " / ";
					observacao += percentualDerivado.multiply(100).formatar(2) + "%GLP BCST:" + baseStDerivado.formatar(2) + "  ICMSST:" + icmsStDerivado.formatar(2);
							
					adicionarObservacao(observacao);
					
					//definir valores nos impostos do item
					notaFiscalItem.getICMS().setST_BASE(baseStTotal.arredondar());
					// These item ST fields are written after configurarICMS and atualizarTotais
					// already summed the earlier ST values into the note, and nothing here updates
					// those sums.
					notaFiscalItem.getICMS().setST_VALOR(valorIcmsSt.arredondar());
					notaFiscalItem.getICMS().setST_RETIDO_BASE(baseIcmsStRetido.arredondar());
					notaFiscalItem.getICMS().setST_RETIDO_VALOR(valorIcmsStRetido.arredondar());
				}
			}
		}
	}
	
	/**
	 * Retornar o preço médio do estado 
	 * 
     * @param uf
     * @param valorPadrao
     * @return preço médio ou o padrão informado
     */
	private String getPMPF(String uf, String valorPadrao) {
		// Fixed per-state table keyed by state abbreviation and rebuilt on every call; an unknown
		// or null abbreviation returns valorPadrao unchanged.
		Map<String, String> pmpf = new HashMap<>();
		pmpf.put("AC", "8.2342");
		pmpf.put("AL", "6.3931");
		pmpf.put("AM", "7.2870");
		pmpf.put("AP", "8.0431");
		pmpf.put("BA", "5.7000");
		pmpf.put("CE", "5.6503");
		pmpf.put("DF", "6.9346");
		pmpf.put("ES", "5.4479");
		pmpf.put("GO", "7.0362");
		pmpf.put("MA", "6.5785");
		pmpf.put("MG", "7.6857");
		pmpf.put("MS", "5.6770");
		pmpf.put("MT", "8.0285");
		pmpf.put("PA", "6.8889");
		pmpf.put("PB", "7.0816");
		pmpf.put("PE", "6.1488");
		pmpf.put("PI", "5.8700");
		pmpf.put("PR", "5.4500");
		pmpf.put("RJ", "5.8838");
		pmpf.put("RN", "7.0560");
		pmpf.put("RO", "7.9490");
		pmpf.put("RR", "8.1070");
		pmpf.put("RS", "6.4414");
		pmpf.put("SC", "6.8500");
		pmpf.put("SE", "6.2294");
		pmpf.put("SP", "6.5062");
		pmpf.put("TO", "6.4500");
		
		if(pmpf.containsKey(uf)) {
			return pmpf.get(uf);
		}
		
		//não foi encontrado então retorna o padrão
		return valorPadrao;
	}

	/**
	 * Observações sobre impostos que serão adicionados na nota
	 * 
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	private void verificarObservacoesImpostoNaNota() throws NotaFiscalNaoIniciadaException {
		//gerar observações relacionadas ao imposto
		if(	    notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS().maiorQue(0) 
			 || notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS().maiorQue(0) 
			 || notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS().maiorQue(0)) {
			// Built only when at least one of the three note totals is positive; each positive
			// part is appended in federal, state, municipal order, and the text always ends with
			// the source. Trace: federal 0 and state 3.00 give the base text without "Federais",
			// then " - Estaduais: 3.00" as formatted, then " - Fonte: IBPT".
			String observacaoImpostos = "";
			
			//inicia com federais
			if(notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS().maiorQue(0)) {
				observacaoImpostos = "Valor aproximado dos tributos (lei 12.741/2012 e Decreto 8.264/2014) - Federais: " + notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS().formatar();
			} else {
				observacaoImpostos = "Valor aproximado dos tributos (lei 12.741/2012 e Decreto 8.264/2014)";
			}
			
			//adicionar mais impostos à informação adicional
			if(notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS().maiorQue(0)) {
				observacaoImpostos += " - Estaduais: " + notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS().formatar();
			}
			
			if(notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS().maiorQue(0)) {
				observacaoImpostos += " - Municipais: " + notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS().formatar();
			}
			
			observacaoImpostos += " - Fonte: IBPT";
			
			//adicionar observação
			adicionarObservacao(observacaoImpostos);
		}
	}
	
	/**
	 * Observação sobre o aproveitamento do crédito de ICMS
	 * 
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	private void verificarObservacoesCreditoICMS() throws NotaFiscalNaoIniciadaException {
		// Needs both a positive credit rate, the last one set by configurarICMS, and a positive
		// accumulated credit value.
		if(notaFiscal.getIMPOSTO_ICMS_CREDITO_ALIQUOTA().maiorQue(0) && notaFiscal.getIMPOSTO_ICMS_CREDITO_VALOR().maiorQue(0)) {
			adicionarObservacao("Permite o aproveitamento do crédito de ICMS no valor de R$ " + notaFiscal.getIMPOSTO_ICMS_CREDITO_VALOR().formatar() + ", correspondente à alíquota de " + notaFiscal.getIMPOSTO_ICMS_CREDITO_ALIQUOTA().formatar() + "%, nos termos do art. 23 da LC 123/2006");
		}
	}
	
	/**
	 * Observação com as notas referenciadas
	 * 
	 * @throws NotaFiscalNaoIniciadaException 
	 */
	private void verificarObservacoesNFsReferenciadas() throws NotaFiscalNaoIniciadaException {
		// Keys are joined with ", "; adicionarObservacao wraps the result only at spaces, so a key
		// is never split across lines.
		if(notaFiscal.getNFES_REFERENCIADAS().size() > 0) {
			StringBuilder sb = new StringBuilder();
			
			for(String chave: notaFiscal.getNFES_REFERENCIADAS()) {
				sb.append(sb.length() > 0 ? ", " : "");
				sb.append(chave);
			}
			
			adicionarObservacao("Nota(s) referenciada(s): " + sb);
		}
	}

	/**
	 * Definir o CFOP e natureza de operação
	 */
	private void verificarNaturezaOperacao() {
		// Sums TOTAL_NOTA per item CFOP, then takes the CFOP with the largest sum as the note CFOP
		// and its description as the nature of operation. Trace: items A 100, B 60 and A 30 give A
		// = 130 and B = 60, so A wins.
		Map<String, BigDecimalEx> tmp = new HashMap<>();
		for(NotaFiscalItem notaFiscalItem: this.notaFiscal.getITENS()) {
			String cfop = notaFiscalItem.getCFOP();
			BigDecimalEx total = new BigDecimalEx(notaFiscalItem.getTOTAL_NOTA());
			
			if(tmp.containsKey(cfop)) {
				total = total.add(tmp.get(cfop));
			}
			
			tmp.put(cfop, total);
		}
		
		//valor inicial
		BigDecimalEx valor = new BigDecimalEx();
		String cfop = "";
		
		//procurar o CFOP de maior valor
		for(String cfopArray: tmp.keySet()) {
			// menorQue is strict, so on equal sums the CFOP met first in HashMap iteration order
			// wins, which does not follow item order. If every sum is zero or negative, cfop stays
			// empty, no record matches and the note keeps its previous CFOP and nature.
			if(valor.menorQue(tmp.get(cfopArray))) {
				valor = tmp.get(cfopArray);
				cfop = cfopArray;
			}
		}
		
		//definir o CFOP e a natureza da operação
		for(int i=0; i<MovimentacaoUtils.cfops.size(); i++) {
			// Looks the code up in the shared MovimentacaoUtils.cfops list to fetch its
			// description.
			if(MovimentacaoUtils.cfops.get(i).getCODIGO().equals(cfop)) {
				this.notaFiscal.setCFOP(MovimentacaoUtils.cfops.get(i).getCODIGO());
				this.notaFiscal.setNATUREZA_OPERACAO(MovimentacaoUtils.cfops.get(i).getDESCRICAO());
				
				break;
			}
		}
	}

	/**
	 * Search text is the recipient name, a space and the document's digits, with DOCUMENTO2
	 * appended directly without a separator. Trace: name "Loja" and document "123.456" give "Loja
	 * 123456", and DOCUMENTO2 "ISENTO" makes it "Loja 123456ISENTO".
	 */
	private void montarCampoPesquisa() {
		//monta campo pesquisa das notas
		notaFiscal.setPESQUISA(notaFiscal.getDESTINATARIO_NOME() + " " + StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_DOCUMENTO()));
		if(!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_DOCUMENTO2())) {
			notaFiscal.setPESQUISA(notaFiscal.getPESQUISA() + notaFiscal.getDESTINATARIO_DOCUMENTO2());
		}
	}

	/**
	 * Atualizar o total da nota fiscal
	 * 
	 * @throws NotaFiscalValidarException 
	 */
	private void atualizarTotais() throws NotaFiscalValidarException {
		// TOTAL = product total + freight + insurance + IPI + ST + FCP ST over all items;
		// TOTAL_A_PAGAR then removes consignment (item total plus IPI, ST and FCP ST) and bonus
		// (only items whose CFOP adds to the total). Trace: products 100, freight 10 and ST 5 give
		// TOTAL 115; one consignment item of 20 with ST 5 removes 25, leaving 90 to pay.
		BigDecimalEx totalIPI = new BigDecimalEx();
		BigDecimalEx totalST = new BigDecimalEx();
		BigDecimalEx totalFCPST = new BigDecimalEx();
		BigDecimalEx totalConsignado = new BigDecimalEx();
		BigDecimalEx totalBonificado = new BigDecimalEx();
		
		for(NotaFiscalItem notaFiscalItem: this.notaFiscal.getITENS()) {
			//total de consignação
			if(notaFiscalItem.getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.CONSIGNACAO.getValue())) {
				totalConsignado = totalConsignado.add(notaFiscalItem.getTOTAL_ITEM()).add(notaFiscalItem.getIPI().getVALOR()).add(notaFiscalItem.getICMS().getST_VALOR()).add(notaFiscalItem.getICMS().getFCP_ST_VALOR());
			}
			
			//total dos bonificados
			if(notaFiscalItem.getSOMAR_TOTAL_NOTA().equals("S")) {
				if(notaFiscalItem.getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.BONIFICACAO.getValue())) {
					//adiciona apenas se o item será adicionado ao total
					totalBonificado = totalBonificado.add(notaFiscalItem.getTOTAL_ITEM());
				}
			}
			
			//adicionar no total IPI & ST
			totalIPI = totalIPI.add(notaFiscalItem.getIPI().getVALOR());
			totalST = totalST.add(notaFiscalItem.getICMS().getST_VALOR());
			totalFCPST = totalFCPST.add(notaFiscalItem.getICMS().getFCP_ST_VALOR());
		}
		
		//atualizar o total
		this.notaFiscal.setTOTAL(this.notaFiscal.getTOTAL_PRODUTOS().add(this.notaFiscal.getTRANSPORTE_FRETE_VALOR()).add(this.notaFiscal.getSEGURO()).add(totalIPI).add(totalST).add(totalFCPST));
		this.notaFiscal.setTOTAL_A_PAGAR(this.notaFiscal.getTOTAL().subtract(totalConsignado).subtract(totalBonificado));
		// Paid amount and change restart at zero on each call; when nothing is owed (zero or
		// negative), payments are not checked and change stays zero.
		this.notaFiscal.setTOTAL_PAGO(new BigDecimalEx());
		this.notaFiscal.setTROCO(new BigDecimalEx());
		
		if(this.notaFiscal.getTOTAL_A_PAGAR().maiorQue(0)) {
			atualizarTotalPago();
			
			//passar o troco
			BigDecimalEx troco = this.notaFiscal.getTOTAL_PAGO().subtract(this.notaFiscal.getTOTAL_A_PAGAR());
			// Change is paid minus owed and never below zero. Trace: paid 100 and owed 90 give 10;
			// paid 90 gives 0.
			if(troco.menorQue(0)) {
				//evitar troco negativo
				troco = new BigDecimalEx();
			}
			this.notaFiscal.setTROCO(troco);
		}
	}

	/**
	 * Atualizar o total pago para verificação do troco
	 * 
	 * @throws NotaFiscalValidarException 
	 */
	private void atualizarTotalPago() throws NotaFiscalValidarException {
		//entradas, devoluções e comodato não verificam pagamentos
		if(	    !this.notaFiscal.getTIPO_MOVIMENTACAO().equals("E") 
			 && !MovimentacaoUtils.TipoOperacao.DEVOLUCAO_FORNECEDOR.getValue().equals(this.notaFiscal.getTIPO_OPERACAO())
			 && !MovimentacaoUtils.TipoOperacao.DEVOLUCAO_EMBALAGENS.getValue().equals(this.notaFiscal.getTIPO_OPERACAO())
			 && !MovimentacaoUtils.TipoOperacao.DEVOLUCAO_POR_AVARIA.getValue().equals(this.notaFiscal.getTIPO_OPERACAO())
			 && !MovimentacaoUtils.TipoOperacao.DEVOLUCAO.getValue().equals(this.notaFiscal.getTIPO_OPERACAO())
			 && (this.notaFiscal.getITENS().isEmpty() || !this.notaFiscal.getITENS().get(0).getOPERACAO_FISCAL().equals(MovimentacaoUtils.OperacoesFiscais.COMODATO.getValue()))) {
			
			//recebimento futuro considera o total como pago
			if(recebimentoFuturo) {
				// Payments are checked only for movements other than "E", operations other than
				// the four devolution kinds, and notes whose first item is not comodato. With
				// recebimentoFuturo the whole amount counts as paid; otherwise at least one
				// payment is required.
				this.notaFiscal.setTOTAL_PAGO(this.notaFiscal.getTOTAL_A_PAGAR());
			} else {
				if(this.notaFiscal.getPAGAMENTOS().size() == 0) {
					throw new NotaFiscalSemPagamentosException();
				}
			}
			
			//somar o total dos pagamentos
			StringBuilder sb = new StringBuilder();
			// Sums every parcel of every payment and builds the list of payment conditions; with
			// recebimentoFuturo the sums are skipped but the conditions are still collected.
			for(NotaFiscalPagamento pagamento: this.notaFiscal.getPAGAMENTOS()) {
				// A payment whose MEIO_PAGAMENTO_TIPO is "90" ends the method at once: the
				// shortfall check and the condition observation are skipped, and TOTAL_PAGO keeps
				// what was summed before it, which then only feeds the change calculation.
				if(pagamento.getMEIO_PAGAMENTO_TIPO().equals("90")) {
					//meio de pagamento tipo 90 não é verificado
					return;
				}
				
				if(!recebimentoFuturo) {
					for(NotaFiscalPagamentoParcela parcela: pagamento.getPARCELAS()) {
						this.notaFiscal.setTOTAL_PAGO(this.notaFiscal.getTOTAL_PAGO().add(parcela.getVALOR()));
					}
				}
				
				// The condition label is the condition name, prefixed by
				// CONDICAO_PAGAMENTO_DAUERADM and '-' when that code exists.
				String condicao = pagamento.getCONDICAO_PAGAMENTO_NOME();
				if(!StringsUtils.isNuloOuVazio(pagamento.getCONDICAO_PAGAMENTO_DAUERADM())) {
					condicao = pagamento.getCONDICAO_PAGAMENTO_DAUERADM() + "-" + condicao;
				}
				
				//colocar a condição se ainda não estiver na lista
				if(sb.toString().contains(condicao) == false) {
					// Duplicates are found with contains on the joined text, so a label that is a
					// substring of one already listed is skipped too. Trace: after "30/60 dias", a
					// later "30" is not added.
					if(sb.length() > 0) {
						sb.append("/");
					}
					
					sb.append(condicao);
				}
			}
			
			//o total pago não pode ser menor que o total a pagar
			if(this.notaFiscal.getTOTAL_PAGO().menorQue(this.notaFiscal.getTOTAL_A_PAGAR())) {
				// Paying less than owed throws NotaFiscalValorPagoInvalidoException; paying more
				// is allowed and becomes change in atualizarTotais.
				throw new NotaFiscalValorPagoInvalidoException();
			}
			
			//adicionar as condições de pagamento na observação
			if(sb.length() > 0) {
				// Conditions are joined with '/' and pass through the normal observation wrapping
				// and duplicate check.
				adicionarObservacao("Condição de pagamento: " + sb);
			}
		}
	}
}
