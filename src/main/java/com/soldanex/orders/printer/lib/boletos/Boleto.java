package com.soldanex.orders.printer.lib.boletos;

/**
 * Dados impressos de um boleto.
 */
public class Boleto {

	private String notasReferenciadas = "";
	private String codBanco = "";
	private String linhaDigitavel = "";
	private String localPagamento = "";
	private String vencimento = "";
	private String beneficiario = "";
	private String beneficiarioDocumento = "";
	private String beneficiarioEndereco = "";
	private String agenciaCodigoCedente = "";
	private String dataDocumento = "";
	private String numeroDocumento = "";
	private String especieMoeda = "";
	private String especieDocumento = "";
	private String aceite = "";
	private String dataProcessamento = "";
	private String nossoNumero = "";
	private String carteira = "";
	private String valorDocumento = "";
	private String pagadorNome = "";
	private String pagadorEndereco = "";
	private String pagadorCep = "";
	private String pagadorCidade = "";
	private String pagadorUF = "";
	private String pagadorDocumento = "";
	private String avalistaNome = "";
	private String avalistaDocumento = "";
	private String[] instrucoesCedente = new String[]{"", "", "", "", "", "", ""};

	public String getNotasReferenciadas() {
		return notasReferenciadas;
	}

	public void setNotasReferenciadas(String notasReferenciadas) {
		this.notasReferenciadas = notasReferenciadas;
	}

	public String getCodBanco() {
		return codBanco;
	}

	public void setCodBanco(String codBanco) {
		this.codBanco = codBanco;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	public String getLocalPagamento() {
		return localPagamento;
	}

	public void setLocalPagamento(String localPagamento) {
		this.localPagamento = localPagamento;
	}

	public String getVencimento() {
		return vencimento;
	}

	public void setVencimento(String vencimento) {
		this.vencimento = vencimento;
	}

	public String getBeneficiario() {
		return beneficiario;
	}

	public void setBeneficiario(String beneficiario) {
		this.beneficiario = beneficiario;
	}

	public String getBeneficiarioDocumento() {
		return beneficiarioDocumento;
	}

	public void setBeneficiarioDocumento(String beneficiarioDocumento) {
		this.beneficiarioDocumento = beneficiarioDocumento;
	}

	public String getBeneficiarioEndereco() {
		return beneficiarioEndereco;
	}

	public void setBeneficiarioEndereco(String beneficiarioEndereco) {
		this.beneficiarioEndereco = beneficiarioEndereco;
	}

	public String getAgenciaCodigoCedente() {
		return agenciaCodigoCedente;
	}

	public void setAgenciaCodigoCedente(String agenciaCodigoCedente) {
		this.agenciaCodigoCedente = agenciaCodigoCedente;
	}

	public String getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(String dataDocumento) {
		this.dataDocumento = dataDocumento;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public String getEspecieMoeda() {
		return especieMoeda;
	}

	public void setEspecieMoeda(String especieMoeda) {
		this.especieMoeda = especieMoeda;
	}

	public String getEspecieDocumento() {
		return especieDocumento;
	}

	public void setEspecieDocumento(String especieDocumento) {
		this.especieDocumento = especieDocumento;
	}

	public String getAceite() {
		return aceite;
	}

	public void setAceite(String aceite) {
		this.aceite = aceite;
	}

	public String getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(String dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public String getCarteira() {
		return carteira;
	}

	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

	public String getValorDocumento() {
		return valorDocumento;
	}

	public void setValorDocumento(String valorDocumento) {
		this.valorDocumento = valorDocumento;
	}

	public String getPagadorNome() {
		return pagadorNome;
	}

	public void setPagadorNome(String pagadorNome) {
		this.pagadorNome = pagadorNome;
	}

	public String getPagadorEndereco() {
		return pagadorEndereco;
	}

	public void setPagadorEndereco(String pagadorEndereco) {
		this.pagadorEndereco = pagadorEndereco;
	}

	public String getPagadorCep() {
		return pagadorCep;
	}

	public void setPagadorCep(String pagadorCep) {
		this.pagadorCep = pagadorCep;
	}

	public String getPagadorCidade() {
		return pagadorCidade;
	}

	public void setPagadorCidade(String pagadorCidade) {
		this.pagadorCidade = pagadorCidade;
	}

	public String getPagadorUF() {
		return pagadorUF;
	}

	public void setPagadorUF(String pagadorUF) {
		this.pagadorUF = pagadorUF;
	}

	public String getPagadorDocumento() {
		return pagadorDocumento;
	}

	public void setPagadorDocumento(String pagadorDocumento) {
		this.pagadorDocumento = pagadorDocumento;
	}

	public String getAvalistaNome() {
		return avalistaNome;
	}

	public void setAvalistaNome(String avalistaNome) {
		this.avalistaNome = avalistaNome;
	}

	public String getAvalistaDocumento() {
		return avalistaDocumento;
	}

	public void setAvalistaDocumento(String avalistaDocumento) {
		this.avalistaDocumento = avalistaDocumento;
	}

	public String[] getInstrucoesCedente() {
		return instrucoesCedente;
	}

	public void setInstrucoesCedente(String[] instrucoesCedente) {
		this.instrucoesCedente = instrucoesCedente;
	}
}
