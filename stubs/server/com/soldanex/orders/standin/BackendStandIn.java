/*
 * Stand-in for the company's backend and for the AWS services the app calls: the REST API v3
 * (api*.orders.example), the Java API (api.orders-app.example/{alpha,beta,production}/ and
 * http://:4567/local/), the legacy PHP scripts (mobile*.pedidos.example), the fiscal/report Lambda
 * functions (lambda.us-west-2.amazonaws.com), S3 (s3.us-west-2.amazonaws.com, virtual-host or path
 * style) and Cognito Identity (cognito-identity.us-west-2.amazonaws.com).
 * One HTTPS server on 127.0.0.1:443 routes by Host header; the app's host names reach it through the
 * hosts file given to the JVM (-Djdk.net.hosts.file) and its certificate through -Djavax.net.ssl.trustStore.
 * It keeps its own state: accounts (salted PBKDF2 passwords checked on Basic auth), licences, tokens
 * with expiry and renewal, units/sellers/settings, orders and fiscal notes, boletos/receivables, PDF
 * reports (PDFjet), e-mails sent, addresses, S3 objects (MD5 ETags, metadata) and Cognito credentials.
 * Every account is free (no licence) until a caller seeds a paid licence with licencaPaga().
 */
package com.soldanex.orders.standin;

import br.com.soldanex.exceptions.ConfiguracaoException;
import br.com.soldanex.notasFiscais.NotaFiscalGeracao;
import br.com.soldanex.notasFiscais.NotaFiscalNFeURL;
import br.com.soldanex.notasFiscais.NotaFiscalXML;
import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.utils.BigDecimalEx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.coreUtils.PessoaEnderecoImpl;
import com.soldanex.orders.coreUtils.PessoaImpl;
import com.soldanex.orders.coreUtils.ProdutoImpl;
import com.soldanex.orders.coreUtils.UnidadeNegocioImpl;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.BNNotaFiscalItem;
import com.soldanex.orders.notaFiscal.BNNotaFiscalPagamento;
import com.soldanex.orders.shared.BNNCM;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNPessoaFiscal;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoTributario;
import com.soldanex.orders.shared.BNProdutoTributarioICMS;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The AWS services imitated here (S3, Cognito Identity, Lambda) keep durable state, but this class
 * keeps everything in the memory of one instance for the JVM's life. Routing runs under that
 * instance's lock, so it handles one request at a time. Each service's differences are noted where
 * it is handled.
 */
public class BackendStandIn {

	public static final String SENHA_KEYSTORE = "standin";
	private static BackendStandIn instancia;
	/** Loopback address to listen on (the hosts file maps the names there); another one lets two JVMs run side by side. */
	private static final String ENDERECO = System.getProperty("standin.address", "127.0.0.1");

	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new Gson();
	private int sequencia = 1000;

	public static class Conta { public String codigo, email, nome, pais, telefone, permiteContato, sal, hash; }
	public static class Membro {
		public Conta conta; public String vendedor, nomeVendedor, localizacao = "1", tipo = "3", chave = ""; public double descontoMaximo = 10;
		/** Page permissions the panel gives the seller: page code -> mask (PermissionChecker). */
		public final Map<String, Integer> permissoes = new LinkedHashMap<>();
	}
	public static class Licenca {
		public String codigo, nome, apelido = "", documento, unidade, versao = "3", gratuita = "N", pais = "1", ativa = "S";
		/** The app's minimum version code its tokens carry (versao_minima_apk). */
		public int versaoMinimaApk = 215;
		public JsonObject configuracoes = new JsonObject();
		public final Map<String, Membro> membros = new LinkedHashMap<>();
		/** The licence's data as the app's tables (sincronizar.php): table -> key (CODIGO) -> row. */
		final Map<String, LinkedHashMap<String, Linha>> tabelas = new HashMap<>();
		final Map<String, JsonObject> notas = new LinkedHashMap<>();
		int nossoNumero = 1, numeroNota = 1;
		/** Extra paid functions "Modulo|Nome" (e.g. ForcaVendas|NFCe) a test seeds on a paid licence. */
		public final List<String> funcoes = new ArrayList<>();
		/** The unit as the web panel keeps it (pessoas-unidades): address, IE, CSC, SAT codes; a test changes it here. */
		public JsonObject dadosUnidade;
	}
	static class Linha { JsonObject dados; long alterada; }
	static class Token { String acesso, renovacao; Conta conta; Licenca licenca; long expiraAcesso, expiraRenovacao; }
	public static class Email { public String para, copia, copiaOculta, assunto, texto; public byte[] anexo; }
	static class Objeto { byte[] dados; String etag, tipo; long modificado; Map<String, String> meta = new TreeMap<>(); }

	public final Map<String, Conta> contas = new LinkedHashMap<>();
	public final Map<String, Licenca> licencas = new LinkedHashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	public final List<Email> emails = new ArrayList<>();
	private final List<JsonObject> enderecos = new ArrayList<>();
	private final List<JsonObject> publicidades = new ArrayList<>();
	public final Map<String, String> posicoes = new HashMap<>();
	public final Map<String, String> sincronizacoes = new HashMap<>();
	private final Map<String, byte[]> relatorios = new HashMap<>();
	private final Map<String, Objeto> objetos = new TreeMap<>();
	private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
	private final Map<String, String> credenciais = new HashMap<>();
	private long validadeAcessoMs = 3_600_000L;

	/** Starts the stand-in once per JVM (HTTPS on standin.port, default 443; HTTP on 4567 for the @localhost Java API). */
	public static synchronized BackendStandIn iniciar() throws Exception {
		if (instancia == null) {
			BackendStandIn s = new BackendStandIn();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore")))) {
				ks.load(in, SENHA_KEYSTORE.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, SENHA_KEYSTORE.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(ENDERECO, Integer.getInteger("standin.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", s::atender);
			https.start();
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(ENDERECO, 4567), 50);
				http.createContext("/", s::atender);
				http.start();
			} catch (java.net.BindException ignored) {
				// another stand-in already serves the @localhost Java API port
			}
			instancia = s;
		}
		return instancia;
	}

	public static void main(String[] args) throws Exception {
		iniciar();
		System.out.println("Backend stand-in listening on " + ENDERECO + ":" + Integer.getInteger("standin.port", 443) + " (https) and :4567 (http)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- seeding and control (callers' own calls)

	/** A free account (no licence), as the sign-up creates it; the password is kept only as a salted hash. */
	public synchronized Conta conta(String email, String nome, String senha) throws Exception {
		Conta c = new Conta();
		c.codigo = String.valueOf(++sequencia);
		c.email = email.trim().toLowerCase(Locale.ROOT);
		c.nome = nome;
		c.pais = "1";
		c.sal = hex(bytes(16));
		c.hash = hash(md5(senha), c.sal); // the panel keeps the password's MD5 (the sign-up sends it so)
		contas.put(c.email, c);
		return c;
	}

	/** Licence code of a valid access token, else null. */
	public synchronized String licencaDoToken(String acesso) {
		Token t = tokens.get(acesso);
		return t == null || t.expiraAcesso < System.currentTimeMillis() ? null : t.licenca.codigo;
	}

	/** Gives the account a paid licence with its unit, seller and settings; returns the licence code. */
	public synchronized String licencaPaga(String email, String nomeEmpresa) {
		Conta c = contas.get(email.trim().toLowerCase(Locale.ROOT));
		Licenca l = new Licenca();
		l.codigo = String.valueOf(++sequencia);
		l.nome = nomeEmpresa;
		l.apelido = nomeEmpresa;
		l.documento = String.format("%014d", 11222333000100L + sequencia);
		l.unidade = String.valueOf(++sequencia);
		JsonObject at = new JsonObject();
		at.addProperty("FORCA_VENDAS_SOMENTE_ONLINE", "N");
		at.addProperty("OPERACOES_FISCAIS", "1,2");
		l.configuracoes.add("ATENDIMENTOS", at);
		l.configuracoes.add("PRODUTOS", new JsonObject());
		l.configuracoes.add("PESSOAS", new JsonObject());
		Membro m = new Membro();
		m.conta = c;
		m.vendedor = String.valueOf(++sequencia);
		m.nomeVendedor = c.nome;
		l.membros.put(c.codigo, m);
		JsonObject boleto = new JsonObject(); // the licence's online boleto account (bank 14), downloaded by the app's sync
		boleto.addProperty("CODIGO", String.valueOf(++sequencia));
		boleto.addProperty("NOME", "Boleto online");
		boleto.addProperty("TIPO", "B");
		boleto.addProperty("BANCO", "14");
		boleto.addProperty("AGENCIA", "1234");
		boleto.addProperty("CONTA", "12345");
		boleto.addProperty("CARTEIRA", "9");
		boleto.addProperty("BENEFICIARIO", nomeEmpresa);
		boleto.addProperty("EXCLUIDO", "N");
		gravar(l, "meios_pagamento", boleto);
		JsonObject veiculo = new JsonObject(), vendedor = new JsonObject(); // the seller's location (vehicle) and the seller as a person, downloaded by the app's sync
		veiculo.addProperty("CODIGO", m.localizacao);
		veiculo.addProperty("NOME", "Veículo " + m.nomeVendedor);
		gravar(l, "localizacoes", veiculo);
		vendedor.addProperty("CODIGO", m.vendedor);
		vendedor.addProperty("NOME", m.nomeVendedor);
		vendedor.addProperty("EXCLUIDO", "N");
		vendedor.addProperty("STATUS", "0");
		gravar(l, "pessoas", vendedor);
		l.dadosUnidade = unidadeJson(l);
		JsonObject empresa = l.dadosUnidade.getAsJsonObject("PESSOA").deepCopy(); // the unit's person (the company, getEmpresa()) and its address, downloaded by the app's sync
		JsonObject sede = empresa.remove("ENDERECOS").getAsJsonArray().get(0).getAsJsonObject();
		for (String coluna : new String[]{"PAIS", "ESTADO", "CIDADE"}) sede.addProperty(coluna, txt(sede.getAsJsonObject(coluna), "CODIGO"));
		sede.addProperty("PESSOA", l.unidade);
		sede.addProperty("EXCLUIDO", "N");
		empresa.addProperty("EXCLUIDO", "N");
		empresa.addProperty("STATUS", "0");
		gravar(l, "pessoas", empresa);
		gravar(l, "pessoas_enderecos", sede);
		licencas.put(l.codigo, l);
		return l.codigo;
	}

	/** Stores an order as the sync upload leaves it: the order row plus its ITENS / PAGAMENTOS rows. */
	public synchronized void receberAtendimento(String licenca, JsonObject atendimento) {
		Licenca l = licencas.get(licenca);
		JsonObject a = atendimento.deepCopy();
		String codigo = txt(a, "CODIGO");
		for (String[] f : new String[][]{{"ITENS", "atendimentos_itens"}, {"PAGAMENTOS", "atendimentos_pagamentos"}}) {
			JsonArray filhos = a.has(f[0]) ? (JsonArray) a.remove(f[0]) : new JsonArray();
			for (int i = 0; i < filhos.size(); i++) {
				JsonObject filho = filhos.get(i).getAsJsonObject();
				filho.addProperty("ATENDIMENTO", codigo);
				if (!filho.has("CODIGO")) filho.addProperty("CODIGO", codigo + "-" + (i + 1));
				gravar(l, f[1], filho);
			}
		}
		gravar(l, "atendimentos", a);
	}

	private static void gravar(Licenca l, String tabela, JsonObject linha) {
		Linha x = new Linha();
		x.dados = linha;
		x.alterada = System.currentTimeMillis();
		l.tabelas.computeIfAbsent(tabela, t -> new LinkedHashMap<>()).put(linha.has("CODIGO") ? txt(linha, "CODIGO") : linha.toString(), x);
	}

	private static List<JsonObject> linhas(Licenca l, String tabela, String campo, String valor) {
		List<JsonObject> r = new ArrayList<>();
		for (Linha x : l.tabelas.getOrDefault(tabela, new LinkedHashMap<>()).values()) if (campo == null || txt(x.dados, campo).equals(valor)) r.add(x.dados);
		return r;
	}

	private static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	/** An order as the app downloads it: the row with its ITENS, PAGAMENTOS, RECEITAS and HISTORICOS; null if unknown. */
	private static JsonObject pedido(Licenca l, String codigo) {
		List<JsonObject> a = linhas(l, "atendimentos", "CODIGO", codigo);
		if (a.isEmpty()) return null;
		JsonObject o = a.get(0).deepCopy();
		o.add("ITENS", array(linhas(l, "atendimentos_itens", "ATENDIMENTO", codigo)));
		o.add("PAGAMENTOS", array(linhas(l, "atendimentos_pagamentos", "ATENDIMENTO", codigo)));
		o.add("RECEITAS", array(linhas(l, "financeiro_receitas", "ATENDIMENTO", codigo)));
		o.add("HISTORICOS", array(linhas(l, "atendimentos_historicos", "ATENDIMENTO", codigo)));
		return o;
	}

	public synchronized void adicionarEndereco(String estado, String cep, String cidade, String endereco, String bairro) {
		JsonObject e = new JsonObject();
		e.addProperty("PAIS", "1");
		e.addProperty("CEP", cep);
		e.addProperty("ESTADO", estado);
		e.addProperty("CIDADE", cidade);
		e.addProperty("ENDERECO", endereco);
		e.addProperty("BAIRRO", bairro);
		enderecos.add(e);
	}

	/** An advertisement for the free version of a country (buscar_publicidades.php); its image is an object under "publicidades/" of the files bucket. */
	public synchronized void adicionarPublicidade(String pais, String titulo, String texto, String imagem, String link) {
		JsonObject c = new JsonObject();
		c.addProperty("TITULO", titulo);
		c.addProperty("TEXTO", texto);
		c.addProperty("IMAGEM", imagem);
		c.addProperty("LINK", link);
		JsonObject p = new JsonObject();
		p.addProperty("CODIGO", String.valueOf(++sequencia));
		p.addProperty("PAIS", pais);
		p.addProperty("IDIOMA", "pt_br");
		p.addProperty("CONFIGURACOES", c.toString());
		p.addProperty("EXCLUIDO", "N");
		publicidades.add(p);
	}

	/** Stores an object as an S3 PUT would. */
	public synchronized void colocarObjeto(String bucket, String chave, byte[] dados) throws Exception {
		Objeto o = new Objeto();
		o.dados = dados;
		o.etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(dados)) + "\"";
		o.tipo = "binary/octet-stream";
		o.modificado = System.currentTimeMillis();
		objetos.put(bucket + "/" + chave, o);
	}

	/** Places a row on one of the licence's tables, as the company's web panel would; the app's sync brings it down. */
	public synchronized void colocar(String licenca, String tabela, String... colunaValor) {
		JsonObject linha = new JsonObject();
		for (int i = 0; i < colunaValor.length; i += 2) linha.addProperty(colunaValor[i], colunaValor[i + 1]);
		gravar(licencas.get(licenca), tabela, linha);
	}

	/** The rows of one of the licence's tables as the app uploaded them (sincronizar.php). */
	public synchronized List<JsonObject> tabela(String licenca, String tabela) {
		return linhas(licencas.get(licenca), tabela, null, null);
	}

	/** Lets every access token issued so far (and later ones, with 0) expire. */
	public synchronized void expirarTokensDeAcesso() {
		for (Token t : tokens.values()) t.expiraAcesso = 0;
	}

	public synchronized byte[] objeto(String bucket, String chave) {
		Objeto o = objetos.get(bucket + "/" + chave);
		return o == null ? null : o.dados;
	}

	public synchronized String chaveVendedor(String licenca, String email) {
		return membro(licencas.get(licenca), contas.get(email.toLowerCase(Locale.ROOT))).chave;
	}

	// ---------------------------------------------------------------- dispatch

	private static class Resposta extends RuntimeException {
		final int status; final String tipo; final byte[] corpo; final Map<String, String> cabecalhos = new LinkedHashMap<>();
		Resposta(int status, String tipo, byte[] corpo) { super(null, null, false, false); this.status = status; this.tipo = tipo; this.corpo = corpo; }
	}

	private static Resposta json(int status, Object corpo) {
		String s = corpo instanceof JsonElement ? corpo.toString() : new Gson().toJson(corpo);
		return new Resposta(status, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Resposta erro(int status, String mensagem) {
		JsonObject o = new JsonObject();
		o.addProperty("message", mensagem);
		o.addProperty("MENSAGEM", mensagem);
		return json(status, o);
	}

	private static class Req {
		String metodo, host, caminho; Map<String, String> q = new LinkedHashMap<>(); byte[] corpo; HttpExchange ex;
		String h(String nome) { String v = ex.getRequestHeaders().getFirst(nome); return v == null ? "" : v; }
		String q(String k) { return q.getOrDefault(k, ""); }
	}

	private void atender(HttpExchange ex) {
		Resposta r;
		try {
			Req req = new Req();
			req.ex = ex;
			req.metodo = ex.getRequestMethod();
			req.host = (ex.getRequestHeaders().getFirst("Host") == null ? "" : ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			req.caminho = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String par : query.split("&")) {
					if (par.isEmpty()) continue;
					int i = par.indexOf('=');
					req.q.put(dec(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : dec(par.substring(i + 1)));
				}
			}
			req.corpo = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				r = rotear(req);
			}
		} catch (Resposta resp) {
			r = resp;
		} catch (Exception e) {
			r = erro(500, String.valueOf(e));
		}
		try {
			r.cabecalhos.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
			if (r.tipo != null) ex.getResponseHeaders().set("Content-Type", r.tipo);
			boolean head = ex.getRequestMethod().equals("HEAD");
			if (head) ex.getResponseHeaders().set("Content-Length", r.cabecalhos.getOrDefault("Content-Length", "0"));
			ex.sendResponseHeaders(r.status, head || r.corpo.length == 0 ? -1 : r.corpo.length);
			if (!head && r.corpo.length > 0) ex.getResponseBody().write(r.corpo);
		} catch (Exception ignored) {
		} finally {
			ex.close();
		}
	}

	private Resposta rotear(Req r) throws Exception {
		String h = r.host;
		if (h.startsWith("cognito-identity.")) return cognito(r);
		if (h.startsWith("lambda.")) return lambda(r);
		if (h.endsWith(".amazonaws.com")) return s3(r);
		if (h.matches("mobile(-alpha|-beta)?\\.pedidos\\.example")) return php(r);
		if (h.equals("api.orders-app.example") || r.ex.getLocalAddress().getPort() == 4567) {
			return api(r, r.caminho.replaceFirst("^/(alpha|beta|production|local)/", ""), true);
		}
		if (h.matches("api(-alpha|-beta)?\\.orders\\.example")) return api(r, r.caminho, false);
		throw erro(404, "Host desconhecido: " + h);
	}

	// ---------------------------------------------------------------- REST API v3 and Java API

	private Resposta api(Req r, String caminho, boolean javaApi) throws Exception {
		String p = caminho.replaceAll("^/+|/+$", "");
		int tokenInvalido = javaApi ? 401 : 400;
		if (p.startsWith("relatorios/arquivos/")) {
			byte[] pdf = relatorios.get(p.substring("relatorios/arquivos/".length()).replace(".pdf", ""));
			if (pdf == null) throw erro(404, "Relatório não encontrado");
			return new Resposta(200, "application/pdf", pdf);
		}
		switch (p) {
			case "usuarios":
				if (r.metodo.equals("POST")) return cadastrarUsuario(r);
				return usuarios(tokenValido(r, tokenInvalido));
			case "licencas":
				if (!r.q("token").isEmpty()) {
					Token t = tokenValido(r, tokenInvalido);
					JsonArray lista = new JsonArray();
					String filtro = r.q("filtros").replaceFirst("^CODIGO:ig:", "");
					for (Licenca l : licencasDa(t.conta)) if (l.codigo.equals(filtro)) lista.add(licencaJson(l, true));
					return json(200, lista);
				}
				Conta c = basic(r);
				List<Licenca> todas = licencasDa(c);
				todas.sort(Comparator.comparing((Licenca l) -> l.apelido).thenComparing(l -> l.nome));
				int ini = r.q("registro_inicial").isEmpty() ? 0 : Integer.parseInt(r.q("registro_inicial"));
				JsonArray lista = new JsonArray();
				for (int i = ini; i < Math.min(todas.size(), ini + 100); i++) lista.add(licencaJson(todas.get(i), false));
				return json(200, lista);
			case "token": {
				Conta c2 = basic(r);
				Licenca l = licencas.get(r.q("licenca"));
				if (l == null || !l.membros.containsKey(c2.codigo)) throw erro(401, "Usuário sem acesso à licença informada");
				return json(200, emitirToken(c2, l));
			}
			case "renovar-token": {
				Token t = null;
				for (Token x : tokens.values()) if (x.renovacao.equals(r.q("token"))) t = x;
				if (t == null || t.expiraRenovacao < System.currentTimeMillis()) throw erro(400, "Token de renovação inválido");
				tokens.remove(t.acesso);
				return json(200, emitirToken(t.conta, t.licenca));
			}
			case "pessoas-unidades": {
				Token t = tokenValido(r, tokenInvalido);
				JsonObject ret = new JsonObject();
				JsonArray regs = new JsonArray();
				regs.add(t.licenca.dadosUnidade);
				ret.addProperty("TOTAL_REGISTROS", 1);
				ret.add("REGISTROS", regs);
				return json(200, ret);
			}
			case "configuracoes":
				return json(200, tokenValido(r, tokenInvalido).licenca.configuracoes);
			case "chave-sve": {
				Conta c3 = basic(r);
				Licenca l = licencas.get(r.q("licenca"));
				if (l == null || !l.membros.containsKey(c3.codigo)) throw erro(401, "Usuário sem acesso à licença informada");
				Membro m = l.membros.get(c3.codigo);
				m.chave = hex(bytes(16)); // a new key: a device still using the old one is "BLOQUEADO"
				JsonObject o = new JsonObject();
				o.addProperty("chave", m.chave);
				return json(200, o);
			}
			case "recuperar-senha": {
				Conta c4 = contas.get(r.q("usuario").trim().toLowerCase(Locale.ROOT));
				if (c4 == null) throw erro(406, "E-mail não cadastrado");
				registrarEmail(c4.email, "Recuperação de senha", "Acesse para criar uma nova senha: https://www.marca-br.example/senha/" + hex(bytes(12)), null);
				JsonObject o = new JsonObject();
				o.addProperty("message", "Enviamos um e-mail para " + c4.email);
				return json(200, o);
			}
			case "dados-usuario": {
				Conta c5 = basic(r);
				JsonObject o = new JsonObject();
				o.addProperty("CODIGO", c5.codigo);
				o.addProperty("USUARIO", c5.email);
				o.addProperty("PAIS", c5.pais);
				return json(200, o);
			}
			case "login":
				basic(r);
				return json(200, new JsonObject());
			case "usuario-cadastrado": {
				JsonObject o = new JsonObject();
				o.addProperty("CADASTRADO", contas.containsKey(r.q("email").trim().toLowerCase(Locale.ROOT)) ? "S" : "N");
				return json(200, o);
			}
			case "relatorios/atendimento-detalhes": {
				Token t = tokenValido(r, tokenInvalido);
				String id = hex(bytes(16));
				relatorios.put(id, pdfAtendimento(t.licenca, atendimento(t.licenca, r.q("codigoAtendimento"))));
				JsonObject o = new JsonObject();
				o.addProperty("URL_RELATORIO", "https://api.orders-app.example/production/relatorios/arquivos/" + id + ".pdf");
				return json(200, o);
			}
			case "relatorios/email-atendimento-detalhes": {
				Token t = tokenValido(r, tokenInvalido);
				JsonObject a = atendimento(t.licenca, r.q("codigoAtendimento"));
				JsonObject o = new JsonObject();
				if (!r.q("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					o.addProperty("MENSAGEM", "E-mail não enviado");
					o.addProperty("EXTRA", "endereço de e-mail inválido: " + r.q("email"));
					return json(200, o);
				}
				Email e = registrarEmail(r.q("email"), "Atendimento " + a.get("CODIGO").getAsString() + " - " + t.licenca.nome,
						"Segue em anexo o atendimento.", pdfAtendimento(t.licenca, a));
				e.copia = r.q("emailCopia");
				e.copiaOculta = r.q("emailCopiaOculta");
				o.addProperty("MENSAGEM", "E-mail enviado para " + e.para);
				o.addProperty("EXTRA", "");
				return json(200, o);
			}
			case "boletos/gerar-boletos-aplicativo": {
				Token t = tokenValido(r, tokenInvalido);
				return json(200, gerarBoletos(t.licenca, atendimento(t.licenca, r.q("atendimento"))));
			}
			case "pix/gerar": {
				Token t = tokenValido(r, tokenInvalido);
				return json(200, gerarPix(t.licenca, r.q("receita")));
			}
			default:
				throw erro(404, "Recurso não encontrado: " + p);
		}
	}

	private Conta basic(Req r) throws Exception {
		String a = r.h("Authorization");
		if (a.startsWith("Basic ")) {
			String[] up = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			Conta c = contas.get(up[0].trim().toLowerCase(Locale.ROOT));
			if (c != null && up.length == 2 && c.hash.equals(hash(md5(up[1]), c.sal))) return c;
		}
		throw erro(401, "Usuário ou senha inválidos");
	}

	private Token tokenValido(Req r, int status) {
		Token t = tokens.get(r.q("token"));
		if (t == null || t.expiraAcesso < System.currentTimeMillis()) throw erro(status, "Token de acesso inválido ou expirado");
		return t;
	}

	private JsonObject emitirToken(Conta c, Licenca l) {
		Token t = new Token();
		t.acesso = hex(bytes(20));
		t.renovacao = hex(bytes(20));
		t.conta = c;
		t.licenca = l;
		t.expiraAcesso = System.currentTimeMillis() + validadeAcessoMs;
		t.expiraRenovacao = System.currentTimeMillis() + 30L * 86_400_000L;
		tokens.put(t.acesso, t);
		JsonObject o = new JsonObject();
		o.addProperty("token_acesso", t.acesso);
		o.addProperty("token_renovacao", t.renovacao);
		o.addProperty("usuario", c.codigo);
		o.addProperty("licenca", l.codigo);
		o.addProperty("versao_banco", 100);
		o.addProperty("versao_minima_apk", l.versaoMinimaApk);
		return o;
	}

	private Resposta cadastrarUsuario(Req r) throws Exception {
		Map<String, String> f = campos(r);
		String email = f.getOrDefault("USUARIO", "").trim().toLowerCase(Locale.ROOT);
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || f.getOrDefault("SENHA", "").isEmpty() || f.getOrDefault("NOME", "").trim().isEmpty()) {
			throw erro(406, "Informe nome, e-mail válido e senha");
		}
		if (contas.containsKey(email)) throw erro(409, "Já existe um usuário cadastrado com o e-mail " + email);
		Conta c = conta(email, f.get("NOME").trim(), "");
		c.hash = hash(f.get("SENHA"), c.sal); // SENHA is already the MD5 (CadastroActivity)
		c.pais = f.getOrDefault("PAIS", "1");
		c.telefone = f.getOrDefault("TELEFONE", "");
		c.permiteContato = f.getOrDefault("PERMITE_CONTATO", "N");
		JsonObject o = new JsonObject();
		o.addProperty("CODIGO", c.codigo);
		o.addProperty("message", "Usuário cadastrado");
		return json(200, o);
	}

	/** Fields of a POST: JSON object, urlencoded or multipart/form-data. */
	private static Map<String, String> campos(Req r) throws Exception {
		Map<String, String> f = new LinkedHashMap<>();
		String corpo = new String(r.corpo, StandardCharsets.UTF_8);
		String tipo = r.h("Content-Type");
		Matcher limite = Pattern.compile("boundary=\"?([^\";]+)").matcher(tipo);
		if (corpo.trim().startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(corpo).getAsJsonObject().entrySet()) {
				f.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
			}
		} else if (limite.find()) {
			for (String parte : corpo.split("--" + Pattern.quote(limite.group(1)))) {
				Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n$", Pattern.DOTALL).matcher(parte);
				if (m.find()) f.put(m.group(1), m.group(2));
			}
		} else {
			for (String par : corpo.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) f.put(dec(par.substring(0, i)), dec(par.substring(i + 1)));
			}
		}
		return f;
	}

	private List<Licenca> licencasDa(Conta c) {
		List<Licenca> l = new ArrayList<>();
		for (Licenca x : licencas.values()) if (x.membros.containsKey(c.codigo)) l.add(x);
		return l;
	}

	private static JsonObject licencaJson(Licenca l, boolean funcoes) {
		JsonObject o = new JsonObject();
		o.addProperty("CODIGO", l.codigo);
		o.addProperty("NOME", l.nome);
		o.addProperty("APELIDO", l.apelido);
		o.addProperty("DOCUMENTO", l.documento);
		o.addProperty("PESSOA_GRUPOEDF", "");
		o.addProperty("VERSAO", l.versao);
		o.addProperty("GRATUITA", l.gratuita);
		o.addProperty("PAIS", l.pais);
		o.addProperty("ATIVA", l.ativa);
		if (funcoes) {
			JsonArray fs = new JsonArray();
			for (String nome : new String[]{"FORCA_VENDAS", "NOTA_FISCAL", "BOLETOS"}) {
				JsonObject f = new JsonObject();
				JsonObject fn = new JsonObject();
				fn.addProperty("NOME", nome);
				fn.addProperty("MODULO", "VENDAS_EXTERNAS");
				f.addProperty("LICENCA", l.codigo);
				f.add("FUNCAO", fn);
				fs.add(f);
			}
			for (String mf : l.funcoes) {
				JsonObject f = new JsonObject(), fn = new JsonObject();
				fn.addProperty("MODULO", mf.split("\\|")[0]);
				fn.addProperty("NOME", mf.split("\\|")[1]);
				f.addProperty("LICENCA", l.codigo);
				f.add("FUNCAO", fn);
				fs.add(f);
			}
			o.add("FUNCOES", fs);
		}
		return o;
	}

	/** The unit a paid licence starts with: its CNPJ (formatted, as the panel sends documents), IE and address in Florianópolis/SC (state 2 of the app's numbering). */
	private static JsonObject unidadeJson(Licenca l) {
		JsonObject pessoa = new JsonObject();
		pessoa.addProperty("CODIGO", l.unidade);
		pessoa.addProperty("NOME", l.nome);
		pessoa.addProperty("APELIDO", l.apelido);
		String cnpj = l.documento.substring(0, 12);
		for (int i = 12; i < 14; i++) {
			int soma = 0;
			for (int k = 0; k < i; k++) soma += (cnpj.charAt(k) - '0') * ((i - 1 - k) % 8 + 2);
			cnpj += soma % 11 < 2 ? 0 : 11 - soma % 11;
		}
		pessoa.addProperty("DOCUMENTO", cnpj.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5"));
		pessoa.addProperty("DOCUMENTO2", "251.040.852");
		pessoa.addProperty("TIPO_PESSOA", "J");
		JsonObject endereco = new Gson().fromJson("{CODIGO:'" + l.unidade + "',PRINCIPAL:'S',CEP:'88010-000',ENDERECO:'Rua Felipe Schmidt',NUMERO:'515',BAIRRO:'Centro',"
				+ "PAIS:{CODIGO:'" + l.pais + "',NOME:'Brasil',SIGLA:'BR',CODIGO_BACEN:'1058'},ESTADO:{CODIGO:'2',PAIS:'1',NOME:'Santa Catarina',SIGLA:'SC',CODIGO_IBGE:'42'},"
				+ "CIDADE:{CODIGO:'4205407',ESTADO:'2',NOME:'Florianópolis',CODIGO_IBGE:'4205407'}}", JsonObject.class);
		pessoa.add("ENDERECOS", array(List.of(endereco)));
		JsonObject nf = new JsonObject();
		nf.addProperty("EMISSOR", "1");
		nf.addProperty("NFCE_CSC_CODIGO", "");
		nf.addProperty("NFCE_CSC_NUMERO", "");
		nf.addProperty("SAT_CODIGO_ATIVACAO", "");
		nf.addProperty("SAT_SIGN_AC", "");
		nf.add("COPIAS", new JsonArray());
		JsonObject u = new JsonObject();
		u.addProperty("CODIGO", l.unidade);
		u.add("PESSOA", pessoa);
		u.addProperty("TRIBUTACAO_MODALIDADE", "1");
		u.add("PESSOAS_UNIDADE_NF", nf);
		u.add("PESSOAS_UNIDADE_TRIBUTACAO_ICMS", new JsonArray());
		return u;
	}

	private static Membro membro(Licenca l, Conta c) {
		return l.membros.get(c.codigo);
	}

	private Resposta usuarios(Token t) {
		Membro m = membro(t.licenca, t.conta);
		JsonObject vend = new JsonObject();
		vend.addProperty("LOCALIZACAO", m.localizacao);
		JsonObject pessoa = new JsonObject();
		pessoa.addProperty("CODIGO", m.vendedor);
		pessoa.addProperty("NOME", m.nomeVendedor);
		pessoa.add("VENDEDOR", vend);
		JsonObject ul = new JsonObject();
		ul.addProperty("LICENCA", t.licenca.codigo);
		ul.add("PESSOA", pessoa);
		ul.addProperty("TIPO", m.tipo);
		ul.addProperty("DESCONTO_MAXIMO", m.descontoMaximo);
		ul.addProperty("CHAVE", m.chave);
		JsonArray uls = new JsonArray();
		uls.add(ul);
		JsonArray perms = new JsonArray();
		JsonObject perm = new JsonObject();
		perm.addProperty("PERMISSAO", "EMITIR_NOTA_FISCAL");
		perm.addProperty("VALOR", 1);
		perms.add(perm);
		for (Map.Entry<String, Integer> p : m.permissoes.entrySet()) {
			JsonObject permissao = new JsonObject();
			permissao.addProperty("PERMISSAO", p.getKey());
			permissao.addProperty("VALOR", p.getValue());
			perms.add(permissao);
		}
		JsonObject u = new JsonObject();
		u.addProperty("CODIGO", t.conta.codigo);
		u.addProperty("USUARIO", t.conta.email);
		u.addProperty("UNIDADE", t.licenca.unidade);
		u.add("PERMISSOES", perms);
		u.add("USUARIOS", uls);
		JsonArray regs = new JsonArray();
		regs.add(u);
		JsonObject ret = new JsonObject();
		ret.addProperty("TOTAL_REGISTROS", 1);
		ret.add("REGISTROS", regs);
		return json(200, ret);
	}

	private JsonObject atendimento(Licenca l, String codigo) {
		JsonObject a = pedido(l, codigo);
		if (a == null) throw erro(422, "Atendimento " + codigo + " não encontrado");
		return a;
	}

	// ---------------------------------------------------------------- receivables: boletos (bank 14) and Pix

	private static BigDecimal dec2(JsonObject o, String campo) {
		return o.has(campo) && !o.get(campo).getAsString().isEmpty() ? new BigDecimal(o.get(campo).getAsString()).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2);
	}

	/** Boletos of the order's boleto payments: one per instalment (CONDICAO_PAGAMENTO_EXIBICAO "30/60/90" or one at 30 days). */
	private JsonObject gerarBoletos(Licenca l, JsonObject a) {
		JsonArray boletos = new JsonArray(), receitas = new JsonArray();
		String codigo = a.get("CODIGO").getAsString();
		if (!linhas(l, "boletos", "ATENDIMENTO", codigo).isEmpty()) {
			JsonObject ret = new JsonObject();
			ret.add("BOLETOS", array(linhas(l, "boletos", "ATENDIMENTO", codigo)));
			ret.add("RECEITAS", array(linhas(l, "financeiro_receitas", "ATENDIMENTO", codigo)));
			return ret;
		}
		LocalDate hoje = LocalDate.now(ZoneOffset.UTC);
		for (JsonObject pag : linhas(l, "atendimentos_pagamentos", "ATENDIMENTO", codigo)) {
			List<JsonObject> meio = linhas(l, "meios_pagamento", "CODIGO", txt(pag, "MEIO_PAGAMENTO"));
			if (meio.isEmpty() || !txt(meio.get(0), "TIPO").equals("B") || !txt(meio.get(0), "BANCO").equals("14") || txt(pag, "EXCLUIDO").equals("S")) continue;
			JsonObject banco = meio.get(0);
			List<JsonObject> parcelas = linhas(l, "financeiro_receitas", "PAGAMENTO", txt(pag, "CODIGO"));
			if (parcelas.isEmpty()) { // a payment without instalments: one receivable due in 30 days
				JsonObject rec = new JsonObject();
				rec.addProperty("CODIGO", String.valueOf(++sequencia));
				rec.addProperty("ATENDIMENTO", codigo);
				rec.addProperty("PAGAMENTO", txt(pag, "CODIGO"));
				rec.addProperty("PARCELA", "1");
				rec.addProperty("DATA_VENCIMENTO", hoje.plusDays(30).toString());
				rec.addProperty("VALOR", dec2(pag, "VALOR").toPlainString());
				parcelas.add(rec);
			}
			for (JsonObject rec : parcelas) {
				BigDecimal valor = dec2(rec, "VALOR");
				LocalDate venc = LocalDate.parse(txt(rec, "DATA_VENCIMENTO").substring(0, 10));
				String nosso = String.format("%011d", l.nossoNumero++);
				String agencia = String.format("%4s", txt(banco, "AGENCIA")).replace(' ', '0'), conta = String.format("%7s", txt(banco, "CONTA")).replace(' ', '0');
				String carteira = String.format("%2s", txt(banco, "CARTEIRA")).replace(' ', '0');
				String barras = codigoBarras("237", venc, valor, agencia + carteira + nosso + conta + "0");
				JsonObject b = new JsonObject();
				b.addProperty("CODIGO", String.valueOf(++sequencia));
				b.addProperty("ATENDIMENTO", codigo);
				b.addProperty("PAGAMENTO", txt(pag, "CODIGO"));
				b.addProperty("PARCELA", txt(rec, "PARCELA"));
				b.addProperty("BANCO", "14");
				b.addProperty("CODIGO_BANCO", "237");
				b.addProperty("CODIGO_BANCO_COM_DV", "237-2");
				b.addProperty("AGENCIA", agencia);
				b.addProperty("CONTA", conta);
				b.addProperty("CARTEIRA", carteira);
				b.addProperty("NOSSO_NUMERO", nosso);
				b.addProperty("NUMERO_DOCUMENTO", codigo + "/" + txt(rec, "PARCELA"));
				b.addProperty("DATA_DOCUMENTO", hoje.toString());
				b.addProperty("DATA_PROCESSAMENTO", hoje.toString());
				b.addProperty("DATA_VENCIMENTO", venc.toString());
				b.addProperty("VALOR_BOLETO", valor.toPlainString());
				b.addProperty("BENEFICIARIO", txt(banco, "BENEFICIARIO").isEmpty() ? l.nome : txt(banco, "BENEFICIARIO"));
				b.addProperty("CEDENTE_NOME", l.nome);
				b.addProperty("DOCUMENTO", l.documento);
				b.addProperty("PAGADOR_NOME", txt(a, "CLIENTE_EXIBICAO"));
				b.addProperty("ESPECIE", "R$");
				b.addProperty("ESPECIE_DOC", "DM");
				b.addProperty("ACEITE", "N");
				b.addProperty("CODIGO_BARRAS", barras);
				b.addProperty("LINHA_DIGITAVEL", linhaDigitavel(barras));
				boletos.add(b);
				rec.addProperty("NOSSO_NUMERO", nosso);
				receitas.add(rec);
			}
		}
		if (boletos.size() == 0) throw erro(422, "O atendimento " + codigo + " não possui pagamentos em boleto");
		for (JsonElement b : boletos) gravar(l, "boletos", b.getAsJsonObject());
		for (JsonElement rc : receitas) gravar(l, "financeiro_receitas", rc.getAsJsonObject());
		JsonObject ret = new JsonObject();
		ret.add("BOLETOS", boletos);
		ret.add("RECEITAS", receitas);
		return ret;
	}

	/** FEBRABAN barcode: bank(3) currency 9, general DV (mod 11), due factor, value(10), free field(25). */
	static String codigoBarras(String banco, LocalDate vencimento, BigDecimal valor, String campoLivre) {
		long fator = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), vencimento);
		if (fator > 9999) fator = fator - 9000;
		String semDv = banco + "9" + String.format("%04d%010d", fator, valor.movePointRight(2).longValueExact()) + campoLivre;
		int soma = 0, peso = 2;
		for (int i = semDv.length() - 1; i >= 0; i--) { soma += (semDv.charAt(i) - '0') * peso; peso = peso == 9 ? 2 : peso + 1; }
		int dv = 11 - soma % 11;
		if (dv == 0 || dv >= 10) dv = 1;
		return semDv.substring(0, 4) + dv + semDv.substring(4);
	}

	static String linhaDigitavel(String barras) {
		String c1 = barras.substring(0, 4) + barras.substring(19, 24), c2 = barras.substring(24, 34), c3 = barras.substring(34, 44);
		return c1.substring(0, 5) + "." + c1.substring(5) + mod10(c1) + " " + c2.substring(0, 5) + "." + c2.substring(5) + mod10(c2) + " "
				+ c3.substring(0, 5) + "." + c3.substring(5) + mod10(c3) + " " + barras.charAt(4) + " " + barras.substring(5, 19);
	}

	static int mod10(String s) {
		int soma = 0, peso = 2;
		for (int i = s.length() - 1; i >= 0; i--) { int v = (s.charAt(i) - '0') * peso; soma += v / 10 + v % 10; peso = peso == 2 ? 1 : 2; }
		return (10 - soma % 10) % 10;
	}

	private JsonObject gerarPix(Licenca l, String receita) {
		for (JsonObject rec : linhas(l, "financeiro_receitas", "CODIGO", receita)) {
			{
				String valor = rec.get("VALOR").getAsString();
				String txid = ("RC" + receita + hex(bytes(8))).toUpperCase(Locale.ROOT);
				String semCrc = emv("00", "01") + emv("26", emv("00", "br.gov.bcb.pix") + emv("01", l.documento)) + emv("52", "0000") + emv("53", "986")
						+ emv("54", valor) + emv("58", "BR") + emv("59", l.nome.length() > 25 ? l.nome.substring(0, 25) : l.nome) + emv("60", "SAO PAULO")
						+ emv("62", emv("05", txid)) + "6304";
				JsonObject o = new JsonObject(), v = new JsonObject(), cal = new JsonObject();
				v.addProperty("original", valor);
				cal.addProperty("criacao", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT));
				o.addProperty("txid", txid);
				o.addProperty("status", "ATIVA");
				o.add("valor", v);
				o.add("calendario", cal);
				o.addProperty("brcode", semCrc + String.format("%04X", crc16(semCrc)));
				return o;
			}
		}
		throw erro(422, "Receita " + receita + " não encontrada");
	}

	private static String emv(String id, String valor) { return id + String.format("%02d", valor.length()) + valor; }

	static int crc16(String s) {
		int crc = 0xFFFF;
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return crc;
	}

	// ---------------------------------------------------------------- reports and e-mail

	private static String txt(JsonObject o, String campo) {
		return o != null && o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : "";
	}

	/** PDF of a stored order: header, client, items and payments. */
	byte[] pdfAtendimento(Licenca l, JsonObject a) throws Exception {
		List<String> linhas = new ArrayList<>();
		linhas.add(l.nome + "  CNPJ " + l.documento);
		linhas.add("Atendimento " + txt(a, "CODIGO") + "   Data " + txt(a, "DATA"));
		linhas.add("Cliente: " + txt(a, "CLIENTE_EXIBICAO"));
		linhas.add("");
		if (a.has("ITENS")) {
			for (JsonElement e : a.getAsJsonArray("ITENS")) {
				JsonObject i = e.getAsJsonObject();
				linhas.add(txt(i, "QUANTIDADE") + " x " + txt(i, "PRODUTO_EXIBICAO") + "  @ " + txt(i, "VALOR_UNITARIO") + " = " + txt(i, "VALOR_TOTAL"));
			}
		}
		if (a.has("PAGAMENTOS")) {
			for (JsonElement e : a.getAsJsonArray("PAGAMENTOS")) {
				JsonObject p = e.getAsJsonObject();
				linhas.add("Pagamento: " + txt(p, "MEIO_PAGAMENTO_EXIBICAO") + " " + txt(p, "CONDICAO_PAGAMENTO_EXIBICAO") + "  " + txt(p, "VALOR"));
			}
		}
		linhas.add("");
		linhas.add("Total: " + txt(a, "TOTAL"));
		return pdf(linhas);
	}

	static byte[] pdf(List<String> linhas) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDF pdf = new PDF(out);
		Font f = new Font(pdf, CoreFont.HELVETICA);
		f.setSize(10f);
		Page page = new Page(pdf, A4.PORTRAIT);
		float y = 50f;
		for (String linha : linhas) {
			if (y > 800f) { page = new Page(pdf, A4.PORTRAIT); y = 50f; }
			page.drawString(f, linha, 40f, y);
			y += 14f;
		}
		pdf.close();
		return out.toByteArray();
	}

	private Email registrarEmail(String para, String assunto, String texto, byte[] anexo) {
		Email e = new Email();
		e.para = para;
		e.assunto = assunto;
		e.texto = texto;
		e.anexo = anexo;
		emails.add(e);
		return e;
	}

	// ---------------------------------------------------------------- legacy PHP scripts

	private static Resposta php(int status, JsonObject o) {
		return json(status, o);
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "0");
		return o;
	}

	private Resposta php(Req r) throws Exception {
		String script = r.caminho.replaceAll("^/+", "");
		if (r.metodo.equals("POST")) r.q.putAll(campos(r));
		Licenca lic = null;
		Membro mem = null;
		for (Licenca l : licencas.values()) {
			for (Membro m : l.membros.values()) {
				if (!m.chave.isEmpty() && m.chave.equals(r.q("CHAVE")) && m.vendedor.equals(r.q("USUARIO_ATIVO")) && l.unidade.equals(r.q("UNIDADE_ATIVA"))) { lic = l; mem = m; }
			}
		}
		if (lic == null && script.matches("buscar_publicidades\\.php|buscar_enderecos\\.php")) lic = new Licenca(); // ads and the CEP base are for free users too, who have no licence key
		if (lic == null) {
			JsonObject o = new JsonObject();
			o.addProperty("STATUS", "1");
			o.addProperty("MENSAGEM", "BLOQUEADO");
			return php(200, o);
		}
		JsonObject o = ok();
		switch (script) {
			case "buscar_licencas.php": {
				JsonArray ls = new JsonArray();
				for (Licenca l : licencasDa(mem.conta)) ls.add(licencaJson(l, false));
				o.add("LICENCAS", ls);
				return php(200, o);
			}
			case "buscar_enderecos.php": {
				List<JsonObject> doEstado = new ArrayList<>();
				for (JsonObject e : enderecos) if (e.get("ESTADO").getAsString().equals(r.q("estado"))) doEstado.add(e);
				return php(200, pagina(o, doEstado, r));
			}
			case "baixar_atendimentos.php": {
				List<JsonObject> lista = new ArrayList<>();
				if (r.q.containsKey("codigos")) {
					for (String c : r.q("codigos").split(",")) if (pedido(lic, c.trim()) != null) lista.add(pedido(lic, c.trim()));
				} else {
					for (JsonObject a : linhas(lic, "atendimentos", "VENDEDOR", mem.vendedor)) {
						if (txt(a, "DATA").compareTo(r.q("dataInicial")) >= 0) lista.add(pedido(lic, txt(a, "CODIGO")));
					}
					lista.sort(Comparator.comparing(a -> txt(a, "DATA")));
				}
				return php(200, pagina(o, lista, r));
			}
			case "buscar_dados_atendimento.php": {
				JsonObject a = pedido(lic, r.q("codigo"));
				if (a == null) {
					o.addProperty("STATUS", "1");
					o.addProperty("MENSAGEM", "Atendimento " + r.q("codigo") + " não encontrado");
					return php(200, o);
				}
				JsonObject d = a;
				d.addProperty("STATUS", "0");
				d.addProperty("HISTORICOS", d.remove("HISTORICOS").toString());
				d.add("DADOS_BOLETOS", array(linhas(lic, "boletos", "ATENDIMENTO", r.q("codigo"))));
				JsonArray notas = new JsonArray();
				for (JsonObject n : lic.notas.values()) if (txt(n, "ATENDIMENTO").equals(r.q("codigo"))) notas.add(n);
				d.add("DADOS_NOTAS", notas);
				for (String k : new String[]{"ITENS", "PAGAMENTOS", "DADOS_BOLETOS", "RECEITAS"}) if (!d.has(k)) d.add(k, new JsonArray());
				if (!d.has("HISTORICOS")) d.addProperty("HISTORICOS", "[]");
				if (!d.has("REGISTROS_INATIVOS")) d.add("REGISTROS_INATIVOS", new JsonObject());
				return php(200, d);
			}
			case "buscar_nota_fiscal.php": {
				for (JsonObject n : lic.notas.values()) {
					JsonObject nfe = n.has("NFE") ? n.getAsJsonObject("NFE") : new JsonObject();
					if (txt(nfe, "CHAVE_ACESSO").equals(r.q("CHAVE_ACESSO")) || txt(n, "CODIGO").equals(r.q("CODIGO"))) {
						JsonObject ret = new JsonObject();
						JsonArray ns = new JsonArray();
						ns.add(n);
						ret.addProperty("CODIGO", txt(n, "CODIGO"));
						ret.addProperty("LOCALIZACAO", mem.localizacao);
						ret.addProperty("LOCALIZACAO_NOME", "Veículo " + mem.nomeVendedor);
						ret.add("NOTAS_FISCAIS", ns);
						ret.add("ITENS", n.has("ITENS") ? n.get("ITENS") : new JsonArray());
						return php(200, ret);
					}
				}
				JsonObject e = new JsonObject();
				e.addProperty("ERRO", "Nota fiscal não encontrada");
				return php(200, e);
			}
			case "sincronizar.php": // the exchange described at the top of DatabaseHelper
				o.addProperty("MENSAGEM", "");
				if (r.metodo.equals("POST")) {
					JsonArray ret = new JsonArray();
					for (JsonElement e : JsonParser.parseString(r.q("REGISTROS")).getAsJsonArray()) {
						JsonObject linha = e.getAsJsonObject();
						if (linha.has("CODIGO")) {
							String enviado = txt(linha, "CODIGO");
							String definitivo = enviado.matches("\\d+") && !"1".equals(txt(linha, "STATUS")) ? enviado : String.valueOf(++sequencia);
							linha.addProperty("CODIGO", definitivo);
							JsonObject par = new JsonObject();
							par.addProperty("CODIGO", enviado);
							par.addProperty("CODIGO_SERVIDOR", definitivo);
							ret.add(par);
						}
						linha.addProperty("STATUS", "0");
						gravar(lic, r.q("tabela"), linha);
						if (r.q("tabela").equals("notas_fiscais_emitidas_itens") && !txt(linha, "ATENDIMENTO").isEmpty() && linhas(lic, "atendimentos_notas_fiscais_emitidas", "NOTA_FISCAL", txt(linha, "NOTA_FISCAL")).isEmpty())
							for (JsonObject n : linhas(lic, "notas_fiscais_emitidas", "CODIGO", txt(linha, "NOTA_FISCAL"))) // a note the app built: linked to the order its items name, in the rows the sync serves
								colocar(lic.codigo, "atendimentos_notas_fiscais_emitidas", "ATENDIMENTO", txt(linha, "ATENDIMENTO"), "NOTA_FISCAL", txt(n, "CODIGO"), "NOTA_FISCAL_SERIE", txt(n, "SERIE"), "NOTA_FISCAL_NUMERO", txt(n, "NUMERO"));
					}
					o.add("REGISTROS", ret);
					return php(200, o);
				} else {
					long desde = r.q("dataSincronizacao").isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.q("dataSincronizacao")).getTime();
					List<JsonObject> lista = new ArrayList<>();
					for (Linha x : lic.tabelas.getOrDefault(r.q("tabela"), new LinkedHashMap<>()).values()) {
						// localizacao (importing a vehicle load): only that location's rows of tables that have one
						if (x.alterada >= desde && (r.q("localizacao").isEmpty() || !x.dados.has("LOCALIZACAO") || txt(x.dados, "LOCALIZACAO").equals(r.q("localizacao")))) lista.add(x.dados);
					}
					return php(200, pagina(o, lista, r));
				}
			case "vendedor_localizacao.php":
				posicoes.put(mem.vendedor, r.q("POSICIONAMENTO_LATITUDE") + "," + r.q("POSICIONAMENTO_LONGITUDE"));
				return php(200, o);
			case "atualizar_data_sincronizacao.php":
				sincronizacoes.put(r.q("dispositivo"), r.q("tipo") + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return php(200, o);
			case "buscar_publicidades.php": {
				JsonArray ps = new JsonArray();
				for (JsonObject p : publicidades) if (txt(p, "PAIS").equals(r.q("pais"))) ps.add(p);
				o.add("PUBLICIDADES", ps);
				return php(200, o);
			}
			default:
				throw erro(404, "Script não encontrado: " + script);
		}
	}

	private static JsonObject pagina(JsonObject o, List<JsonObject> lista, Req r) {
		int ini = r.q("searchStart").isEmpty() ? 0 : Integer.parseInt(r.q("searchStart"));
		int n = r.q("numberOfItens").isEmpty() ? lista.size() : Integer.parseInt(r.q("numberOfItens"));
		JsonArray regs = new JsonArray();
		for (int i = ini; i < Math.min(lista.size(), ini + n); i++) regs.add(lista.get(i));
		o.addProperty("TOTAL_REGISTROS", String.valueOf(lista.size()));
		o.add("REGISTROS", regs);
		return o;
	}

	// ---------------------------------------------------------------- Cognito Identity and SigV4 credential check

	private Resposta cognito(Req r) {
		String alvo = r.h("X-Amz-Target");
		JsonObject in = r.corpo.length == 0 ? new JsonObject() : JsonParser.parseString(new String(r.corpo, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject o = new JsonObject();
		// Any pool id of the form region-name-digit:rest is accepted, and each call mints a new
		// random identity. Cognito rejects a pool it does not know with ResourceNotFoundException.
		if (alvo.endsWith(".GetId")) {
			String pool = txt(in, "IdentityPoolId");
			if (!pool.matches("[a-z]+-[a-z]+-\\d:.+")) throw awsJson(400, "ValidationException", "Invalid IdentityPoolId");
			o.addProperty("IdentityId", pool.substring(0, pool.indexOf(':')) + ":" + UUID.randomUUID());
		} else if (alvo.endsWith(".GetCredentialsForIdentity")) {
			String id = hex(bytes(8)).toUpperCase(Locale.ROOT);
			String chave = "ASIA" + id, segredo = hex(bytes(20));
			credenciais.put(chave, segredo);
			JsonObject c = new JsonObject();
			c.addProperty("AccessKeyId", chave);
			c.addProperty("SecretKey", segredo);
			// The session token is random and never checked later, because the SigV4 check below
			// ignores X-Amz-Security-Token, which AWS requires with temporary credentials. The
			// keys also stay valid after the Expiration given here, since nothing removes them
			// from the credentials map.
			c.addProperty("SessionToken", hex(bytes(32)));
			c.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
			o.addProperty("IdentityId", txt(in, "IdentityId"));
			o.add("Credentials", c);
		} else {
			throw awsJson(400, "UnknownOperationException", alvo);
		}
		return new Resposta(200, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Resposta awsJson(int status, String tipo, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("__type", tipo);
		o.addProperty("message", msg);
		return new Resposta(status, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Checks the SigV4 signature made with a secret Cognito issued (headers signed as listed by the client). */
	private boolean assinaturaValida(Req r, String servico, String hashCorpo) throws Exception {
		Matcher m = Pattern.compile("Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)").matcher(r.h("Authorization"));
		// Only the Authorization header form is read. A presigned URL, which carries its signature
		// in the query string, always fails here, while S3 accepts it.
		if (!m.find() || !credenciais.containsKey(m.group(1))) return false;
		StringBuilder canon = new StringBuilder(r.metodo).append('\n').append(r.caminho).append('\n');
		TreeMap<String, String> qs = new TreeMap<>();
		r.q.forEach((k, v) -> qs.put(enc(k), enc(v)));
		StringBuilder q = new StringBuilder();
		qs.forEach((k, v) -> q.append(q.length() > 0 ? "&" : "").append(k).append('=').append(v));
		canon.append(q).append('\n');
		for (String h : m.group(5).split(";")) {
			String v = h.equals("host") ? r.ex.getRequestHeaders().getFirst("Host") : r.h(h);
			canon.append(h).append(':').append(v.trim().replaceAll(" +", " ")).append('\n');
		}
		canon.append('\n').append(m.group(5)).append('\n').append(hashCorpo);
		// Neither X-Amz-Date nor the scope date is compared with the clock, and the region in the
		// scope is not checked. AWS rejects a request more than 15 minutes off
		// (RequestTimeTooSkewed) and one scoped to a region other than its endpoint's.
		String escopo = m.group(2) + "/" + m.group(3) + "/" + m.group(4) + "/aws4_request";
		String aAssinar = "AWS4-HMAC-SHA256\n" + r.h("X-Amz-Date") + "\n" + escopo + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(canon.toString().getBytes(StandardCharsets.UTF_8)));
		byte[] k = hmac(("AWS4" + credenciais.get(m.group(1))).getBytes(StandardCharsets.UTF_8), m.group(2));
		k = hmac(hmac(hmac(k, m.group(3)), m.group(4)), "aws4_request");
		return hex(hmac(k, aAssinar)).equals(m.group(6)) && m.group(4).equals(servico);
	}

	private static byte[] hmac(byte[] chave, String dado) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(chave, "HmacSHA256"));
		return mac.doFinal(dado.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- S3

	private static Resposta s3Erro(int status, String codigo, String msg) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + codigo + "</Code><Message>" + msg + "</Message><RequestId>1</RequestId></Error>";
		return new Resposta(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private Resposta s3(Req r) throws Exception {
		String bucket, chave;
		String caminho = dec(r.caminho);
		int i = r.host.indexOf(".s3.");
		if (i > 0) {
			bucket = r.host.substring(0, i);
			chave = caminho.substring(1);
		} else {
			String[] partes = caminho.substring(1).split("/", 2);
			bucket = partes[0];
			chave = partes.length > 1 ? partes[1] : "";
		}
		// A missing x-amz-content-sha256 is taken as UNSIGNED-PAYLOAD, and a given hash is only
		// folded into the signature, never compared with the body. S3 requires this header with
		// SigV4 and rejects a body whose hash differs (XAmzContentSHA256Mismatch).
		String hashCorpo = r.h("x-amz-content-sha256");
		if (!assinaturaValida(r, "s3", hashCorpo.isEmpty() ? "UNSIGNED-PAYLOAD" : hashCorpo)) {
			return s3Erro(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided");
		}
		// The aws-chunked body is unwrapped without checking each chunk's signature, which S3
		// verifies.
		byte[] dados = hashCorpo.startsWith("STREAMING-") ? semChunks(r.corpo) : r.corpo;
		// No bucket has to exist: any name taken from the host or the path is accepted, and a PUT
		// simply creates the key. S3 would answer NoSuchBucket.
		String id = bucket + "/" + chave;
		switch (r.metodo) {
			case "PUT": {
				// A part is stored under the upload id alone. The id is not tied to the bucket and
				// key it was created for, and no minimum part size is checked, unlike S3's 5 MiB
				// for every part but the last.
				if (r.q.containsKey("uploadId")) {
					TreeMap<Integer, byte[]> partes = uploads.get(r.q("uploadId"));
					if (partes == null) return s3Erro(404, "NoSuchUpload", r.q("uploadId"));
					partes.put(Integer.parseInt(r.q("partNumber")), dados);
					Resposta resp = new Resposta(200, null, new byte[0]);
					resp.cabecalhos.put("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(dados)) + "\"");
					return resp;
				}
				Objeto o = new Objeto();
				o.dados = dados;
				o.etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(dados)) + "\"";
				o.tipo = r.h("Content-Type").isEmpty() ? "binary/octet-stream" : r.h("Content-Type");
				o.modificado = System.currentTimeMillis();
				r.ex.getRequestHeaders().forEach((k, v) -> { if (k.toLowerCase(Locale.ROOT).startsWith("x-amz-meta-")) o.meta.put(k.toLowerCase(Locale.ROOT), v.get(0)); });
				objetos.put(id, o);
				Resposta resp = new Resposta(200, null, new byte[0]);
				resp.cabecalhos.put("ETag", o.etag);
				return resp;
			}
			case "POST": {
				if (r.q.containsKey("uploads")) {
					String up = hex(bytes(16));
					uploads.put(up, new TreeMap<>());
					return xml("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + chave + "</Key><UploadId>" + up + "</UploadId></InitiateMultipartUploadResult>");
				}
				// The CompleteMultipartUpload body is not read. Every part uploaded under the id
				// is joined in part-number order, whereas S3 builds the object only from the parts
				// and ETags the request lists.
				TreeMap<Integer, byte[]> partes = uploads.remove(r.q("uploadId"));
				if (partes == null) return s3Erro(404, "NoSuchUpload", r.q("uploadId"));
				ByteArrayOutputStream tudo = new ByteArrayOutputStream(), md5s = new ByteArrayOutputStream();
				for (byte[] p : partes.values()) { tudo.write(p); md5s.write(MessageDigest.getInstance("MD5").digest(p)); }
				Objeto o = new Objeto();
				o.dados = tudo.toByteArray();
				o.etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(md5s.toByteArray())) + "-" + partes.size() + "\"";
				// S3 keeps the Content-Type and x-amz-meta-* headers given when the upload was
				// initiated. Here the assembled object always gets binary/octet-stream and no
				// metadata.
				o.tipo = "binary/octet-stream";
				o.modificado = System.currentTimeMillis();
				objetos.put(id, o);
				return xml("<CompleteMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + chave + "</Key><ETag>" + o.etag.replace("\"", "&quot;") + "</ETag></CompleteMultipartUploadResult>");
			}
			case "DELETE":
				// Aborting an unknown upload still returns 204 here, where S3 answers 404
				// NoSuchUpload.
				if (r.q.containsKey("uploadId")) uploads.remove(r.q("uploadId"));
				else objetos.remove(id);
				return new Resposta(204, null, new byte[0]);
			default: {
				Objeto o = objetos.get(id);
				// A GET on the bucket itself (empty key) looks up an object with an empty name and
				// gives NoSuchKey. S3 would list the bucket's objects instead.
				if (o == null) return s3Erro(404, "NoSuchKey", "The specified key does not exist.");
				int de = 0, ate = o.dados.length - 1;
				// Only the bytes=start- and bytes=start-end forms match. A suffix range such as
				// bytes=-100 falls through and the whole object comes back with 200, while S3
				// returns the last 100 bytes with 206. Conditional headers such as If-None-Match
				// are ignored, so S3's 304 never occurs.
				Matcher faixa = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.h("Range"));
				boolean parcial = faixa.find();
				if (parcial) {
					de = Integer.parseInt(faixa.group(1));
					if (!faixa.group(2).isEmpty()) ate = Math.min(ate, Integer.parseInt(faixa.group(2)));
				}
				byte[] corpo = java.util.Arrays.copyOfRange(o.dados, de, ate + 1);
				Resposta resp = new Resposta(parcial ? 206 : 200, o.tipo, corpo);
				resp.cabecalhos.put("ETag", o.etag);
				resp.cabecalhos.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(o.modificado), ZoneOffset.UTC)));
				resp.cabecalhos.put("Content-Length", String.valueOf(corpo.length));
				if (parcial) resp.cabecalhos.put("Content-Range", "bytes " + de + "-" + ate + "/" + o.dados.length);
				resp.cabecalhos.putAll(o.meta);
				return resp;
			}
		}
	}

	private static Resposta xml(String corpo) {
		return new Resposta(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + corpo).getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes an aws-chunked body ("size;chunk-signature=...\r\n data \r\n ... 0;...\r\n\r\n"). */
	static byte[] semChunks(byte[] corpo) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < corpo.length) {
			int fim = pos;
			while (corpo[fim] != '\r') fim++;
			String cab = new String(corpo, pos, fim - pos, StandardCharsets.US_ASCII);
			int tam = Integer.parseInt(cab.split(";")[0], 16);
			if (tam == 0) break;
			out.write(corpo, fim + 2, tam);
			pos = fim + 2 + tam + 2;
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- Lambda (functions "nota-fiscal" and "relatorios")

	private Resposta lambda(Req r) throws Exception {
		String hashCorpo = hex(MessageDigest.getInstance("SHA-256").digest(r.corpo));
		if (!assinaturaValida(r, "lambda", hashCorpo)) {
			return new Resposta(403, "application/json", "{\"message\":\"The security token included in the request is invalid.\"}".getBytes(StandardCharsets.UTF_8));
		}
		// Only a bare function name in the path matches, while Lambda also takes a full ARN or a
		// qualifier. X-Amz-Invocation-Type is ignored, so an Event invocation gets 200 with the
		// result rather than Lambda's 202 with an empty body.
		Matcher m = Pattern.compile("^/2015-03-31/functions/([^/]+)/invocations$").matcher(r.caminho);
		if (!m.find()) throw erro(404, "Function not found");
		JsonObject p = JsonParser.parseString(new String(r.corpo, StandardCharsets.UTF_8)).getAsJsonObject();
		String resultado;
		switch (m.group(1)) {
			case "nota-fiscal": resultado = funcaoNotaFiscal(p); break;
			case "relatorios": resultado = funcaoRelatorios(p); break;
			default: throw erro(404, "Function not found: " + m.group(1));
		}
		return new Resposta(200, "application/json", resultado.getBytes(StandardCharsets.UTF_8));
	}

	private static String mensagem(String m) {
		JsonObject o = new JsonObject();
		o.addProperty("MENSAGEM", m);
		return o.toString();
	}

	/** The licence whose seller key and unit sent the request (chave + unidade), or null. */
	private Licenca licencaDaChave(JsonObject p) {
		for (Licenca l : licencas.values()) {
			if (!l.unidade.equals(txt(p, "unidade")) && !txt(p, "unidade").isEmpty()) continue;
			for (Membro m : l.membros.values()) if (!m.chave.isEmpty() && m.chave.equals(txt(p, "chave"))) return l;
		}
		return null;
	}

	private String funcaoNotaFiscal(JsonObject p) throws Exception {
		Licenca l = licencaDaChave(p);
		if (l == null) return mensagem("BLOQUEADO");
		switch (txt(p, "operacao")) {
			case "gerar_emitir_processar_nota": {
				JsonObject a = pedido(l, txt(p, "atendimento"));
				if (a == null) return mensagem("Atendimento " + txt(p, "atendimento") + " não encontrado");
				String recusa = rejeicaoDestinatario(l, a, txt(p, "cpf_nota"));
				if (recusa != null) return mensagem(recusa); // refused before numbering: nothing authorised, the number stays free
				JsonObject n;
				try {
					n = notaDoPedido(l, a, txt(p, "cpf_nota"), txt(p, "chave"));
				} catch (ConfiguracaoException e) {
					return mensagem(e.getMessage() + "\n\n* " + String.join("\n* ", e.getConfiguracoesInvalidas()));
				} catch (Exception e) { // any other refusal of the fiscal core: its message, nothing authorised
					if (!e.getClass().getPackageName().equals(ConfiguracaoException.class.getPackageName())) throw e;
					return mensagem(e.getMessage());
				}
				if (!txt(p, "email_para").isEmpty()) registrarEmail(txt(p, "email_para"), "NF-e " + txt(n, "NUMERO"), txt(n.getAsJsonObject("NFE"), "XML"), null);
				return n.toString();
			}
			case "gerar_notas_acerto_consignacao": {
				JsonObject a = pedido(l, txt(p, "atendimento"));
				if (a == null) return mensagem("Atendimento " + txt(p, "atendimento") + " não encontrado");
				return notasAcertoConsignacao(l, a);
			}
			case "emitir_processar_nota": {
				JsonObject n = l.notas.get(txt(p, "codigo"));
				if (n == null) for (JsonObject e : linhas(l, "notas_fiscais_emitidas", "CODIGO", txt(p, "codigo"))) { // a note the app built (the seller's offline series) and the sync uploaded
					e.addProperty("SITUACAO", "E"); // authorised in the rows the sync serves, not in a copy kept apart
					n = e.deepCopy();
					for (JsonObject a : linhas(l, "atendimentos_notas_fiscais_emitidas", "NOTA_FISCAL", txt(n, "CODIGO"))) n.addProperty("ATENDIMENTO", txt(a, "ATENDIMENTO")); // linked at the upload of its items
					JsonObject nfe = linhas(l, "notas_fiscais_emitidas_nfe", "NOTA_FISCAL", txt(n, "CODIGO")).get(0);
					if (txt(nfe, "XML").contains("<mod>65</mod>") && !txt(nfe, "XML").contains("<infNFeSupl>")) // an NFC-e the app built online: its QR code and consultation URL as the stand-in's own NFC-e has them
						nfe.addProperty("XML", comQrCode(txt(nfe, "XML"), txt(e, "UNIDADE_ENDERECO_ESTADO_SIGLA"), txt(nfe, "CHAVE_ACESSO"), txt(nfe, "XML").replaceAll("(?s).*<tpAmb>(\\d)</tpAmb>.*", "$1"), txt(e, "UNIDADE_CSC_CODIGO"), txt(e, "UNIDADE_CSC_NUMERO")));
					nfe.addProperty("XML", nfeProc(txt(nfe, "XML"), txt(nfe, "CHAVE_ACESSO")));
					protocolo(nfe);
					for (Linha x : l.tabelas.get("notas_fiscais_emitidas_nfe").values()) if (x.dados == nfe) x.alterada = System.currentTimeMillis();
					gravar(l, "notas_fiscais_emitidas", e);
					n.add("NFE", nfe.deepCopy());
					l.notas.put(txt(n, "CODIGO"), n);
				}
				if (n == null) return mensagem("Nota fiscal " + txt(p, "codigo") + " não encontrada");
				n.addProperty("SITUACAO", "E");
				return n.toString();
			}
			case "cancelar_processar_nota": {
				JsonObject n = l.notas.get(txt(p, "codigo"));
				if (n == null) return mensagem("Nota fiscal " + txt(p, "codigo") + " não encontrada");
				// The 15-character minimum matches SEFAZ's rule for the justification. No deadline
				// is checked here, while SEFAZ refuses to cancel an NF-e after its allowed period.
				// This reply also carries no event protocol, unlike a cancellation SEFAZ
				// registers.
				if (dec(txt(p, "motivo")).trim().length() < 15) return mensagem("A justificativa do cancelamento deve ter ao menos 15 caracteres");
				Linha servida = l.tabelas.get("notas_fiscais_emitidas").get(txt(n, "CODIGO")); // cancelled in the row the sync serves too
				for (JsonObject c : new JsonObject[]{n, servida.dados}) { c.addProperty("SITUACAO", "C"); c.addProperty("CANCELAMENTO_JUSTIFICATIVA", dec(txt(p, "motivo"))); }
				servida.alterada = System.currentTimeMillis();
				for (JsonObject a : linhas(l, "atendimentos", "CODIGO", txt(n, "ATENDIMENTO"))) {
					if ("S".equals(txt(p, "cancelar_atendimento"))) { a.addProperty("SITUACAO", "3"); gravar(l, "atendimentos", a); }
				}
				JsonObject o = new JsonObject();
				o.addProperty("CODIGO", txt(n, "CODIGO"));
				o.addProperty("SITUACAO", "C");
				return o.toString();
			}
			default:
				return mensagem("Operação desconhecida: " + txt(p, "operacao"));
		}
	}

	/** SEFAZ's check of the recipient: the CPF typed for the note, else the client's CNPJ/CPF, must carry valid check digits (cStat 208 / 237). */
	private static String rejeicaoDestinatario(Licenca l, JsonObject a, String cpfNota) {
		String doc = cpfNota.replaceAll("\\D", "");
		List<JsonObject> cliente = linhas(l, "pessoas", "CODIGO", txt(a, "CLIENTE"));
		if (doc.isEmpty() && !cliente.isEmpty()) doc = txt(cliente.get(0), "DOCUMENTO").replaceAll("\\D", "");
		if (doc.isEmpty()) return null; // consumer not identified
		if (doc.length() == 14) return dvValido(doc, 12) && dvValido(doc, 13) ? null : "208 - Rejeição: CNPJ do destinatário inválido";
		return doc.length() == 11 && dvValido(doc, 9) && dvValido(doc, 10) && !doc.matches("(\\d)\\1{10}") ? null : "237 - Rejeição: CPF do destinatário inválido";
	}

	/** Mod 11 check digit at position i of a CPF (weights i+1..2) or CNPJ (weights 2..9 repeating from the right). */
	private static boolean dvValido(String doc, int i) {
		int soma = 0;
		for (int k = 0; k < i; k++) soma += (doc.charAt(k) - '0') * (doc.length() == 11 ? i + 1 - k : (i - 1 - k) % 8 + 2);
		int dv = soma % 11 < 2 ? 0 : 11 - soma % 11;
		return doc.charAt(i) - '0' == dv;
	}

	private static BigDecimal quantidade(JsonObject item) {
		return txt(item, "QUANTIDADE").isEmpty() ? BigDecimal.ZERO : new BigDecimal(txt(item, "QUANTIDADE"));
	}

	/**
	 * Settlement of a consignment (Ajuste SINIEF 02/93): the settlement order (TIPO_OPERACAO "T") holds the quantities sold
	 * out of the consignment order it names (ATENDIMENTO_ACERTO_CONSIGNACAO). One NF-e of sale of the goods sent in
	 * consignment (CFOP 5114) for the items sold and, when goods come back, one entry NF-e of their return (CFOP 1918).
	 */
	private String notasAcertoConsignacao(Licenca l, JsonObject acerto) {
		JsonObject consignacao = pedido(l, txt(acerto, "ATENDIMENTO_ACERTO_CONSIGNACAO"));
		if (!"T".equals(txt(acerto, "TIPO_OPERACAO")) || consignacao == null) {
			return mensagem("O atendimento " + txt(acerto, "CODIGO") + " não é acerto de uma consignação encontrada");
		}
		String recusa = rejeicaoDestinatario(l, acerto, "");
		if (recusa != null) return mensagem(recusa);
		Map<String, JsonObject> vendidos = new LinkedHashMap<>();
		for (JsonElement e : acerto.getAsJsonArray("ITENS")) {
			JsonObject i = e.getAsJsonObject();
			if (!"S".equals(txt(i, "EXCLUIDO")) && quantidade(i).signum() > 0) vendidos.put(txt(i, "PRODUTO") + "/" + txt(i, "GRADE"), i);
		}
		List<JsonObject> venda = new ArrayList<>(), retorno = new ArrayList<>();
		for (JsonElement e : consignacao.getAsJsonArray("ITENS")) {
			JsonObject c = e.getAsJsonObject();
			if ("S".equals(txt(c, "EXCLUIDO"))) continue;
			JsonObject v = vendidos.remove(txt(c, "PRODUTO") + "/" + txt(c, "GRADE"));
			BigDecimal vendida = v == null ? BigDecimal.ZERO : quantidade(v), resto = quantidade(c).subtract(vendida);
			if (resto.signum() < 0) return mensagem("Quantidade vendida do produto " + txt(c, "PRODUTO") + " maior que a consignada");
			if (v != null) venda.add(v);
			if (resto.signum() > 0) {
				JsonObject r = c.deepCopy();
				r.addProperty("QUANTIDADE", resto.toPlainString());
				r.addProperty("VALOR_TOTAL", resto.multiply(new BigDecimal(txt(c, "VALOR_UNITARIO"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
				retorno.add(r);
			}
		}
		if (!vendidos.isEmpty()) return mensagem("Produto " + vendidos.keySet().iterator().next().split("/")[0] + " não consta na consignação");
		for (JsonObject linha : linhas(l, "atendimentos", "CODIGO", txt(acerto, "CODIGO"))) linha.addProperty("SITUACAO", "4"); // invoiced
		JsonArray notas = new JsonArray();
		if (!venda.isEmpty()) notas.add(emitirNota(l, acerto, "1", "5114", "Venda de mercadoria remetida em consignação", venda));
		if (!retorno.isEmpty()) notas.add(emitirNota(l, acerto, "1", "1918", "Devolução de mercadoria remetida em consignação", retorno));
		JsonObject o = new JsonObject();
		o.add("NOTAS_FISCAIS", notas);
		return o.toString();
	}

	/**
	 * The order's NF-e built by the project's own fiscal core (NotaFiscalGeracao -> NotaFiscalXML), as the app's offline path
	 * builds it: the licence's unit, the client with the order's address and fiscal data, the payments, and each item with its
	 * product, tax rows and CFOPs from the licence's tables; next number of the unit's series 1, authorised (protNFe).
	 */
	private JsonObject notaDoPedido(Licenca l, JsonObject a, String cpfNota, String chave) throws Exception {
		Gson nucleo = new GsonBuilder()
				.registerTypeAdapter(BigDecimalEx.class, (JsonSerializer<BigDecimalEx>) (v, t, c) -> new JsonPrimitive(v.toString()))
				.registerTypeAdapter(BigDecimalEx.class, (JsonDeserializer<BigDecimalEx>) (j, t, c) -> new BigDecimalEx(j.getAsString())).create();
		BNAtendimento atendimento = nucleo.fromJson(a, BNAtendimento.class);
		MovimentacaoUtils.cfops.clear();
		for (JsonObject c : linhas(l, "cfops", null, null)) MovimentacaoUtils.cfops.add(nucleo.fromJson(c, CFOP.class));
		BNNotaFiscal nota = new BNNotaFiscal();
		nota.setCODIGO(String.valueOf(++sequencia));
		NotaFiscalGeracao geracao = new NotaFiscalGeracao();
		String tipo = "2".equals(atendimento.getTIPO_DOCUMENTO_FISCAL()) ? "2" : "1"; // an NFC-e order gets an NFC-e (model 65)
		geracao.iniciarNota(nota, tipo);
		geracao.setOrigemNota("1");
		for (Membro m : l.membros.values()) {
			if (m.chave.equals(chave)) { // the seller who asked for the note
				geracao.setResponsavel(m.vendedor);
				geracao.setVendedor(m.vendedor, m.nomeVendedor);
			}
		}
		geracao.setTipoOperacao(AtendimentoUtils.getTipoOperacaoNota(atendimento));
		geracao.setForaEstabelecimento(true);
		geracao.configurarUnidadeNegocio(new UnidadeNegocioImpl(null, nucleo.fromJson(l.dadosUnidade, BNPessoaUnidade.class)));
		List<JsonObject> cliente = linhas(l, "pessoas", "CODIGO", atendimento.getCLIENTE());
		if (cliente.isEmpty()) {
			geracao.configurarDestinatario(cpfNota, "", null);
		} else {
			BNPessoa pessoa = nucleo.fromJson(cliente.get(0), BNPessoa.class);
			for (JsonObject f : linhas(l, "pessoas_fiscal", "PESSOA", pessoa.getCODIGO())) pessoa.setDADOS_FISCAIS(nucleo.fromJson(f, BNPessoaFiscal.class));
			PessoaImpl destinatario = new PessoaImpl(pessoa);
			for (JsonObject e : linhas(l, "pessoas_enderecos", "CODIGO", atendimento.getENDERECO())) destinatario.setENDERECO(new PessoaEnderecoImpl(endereco(nucleo, e)));
			geracao.configurarDestinatario(destinatario, "", atendimento.getCONSUMIDOR_FINAL().equals("S") ? Boolean.TRUE : null);
		}
		String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
			BNNotaFiscalPagamento pagamentoNota = nucleo.fromJson("{CODIGO:'" + (++sequencia) + "',PARCELAS:[{CODIGO:'" + (++sequencia) + "',NUMERO:'1',DATA_VENCIMENTO:'"
					+ hoje + "',VALOR:'" + pagamento.getVALOR() + "'}]}", BNNotaFiscalPagamento.class);
			pagamentoNota.setCONDICAO_PAGAMENTO(pagamento.getCONDICAO_PAGAMENTO());
			pagamentoNota.setMEIO_PAGAMENTO(pagamento.getMEIO_PAGAMENTO());
			pagamentoNota.setMEIO_PAGAMENTO_TIPO(pagamento.getMEIO_PAGAMENTO_TIPO());
			geracao.adicionarPagamento(pagamentoNota);
		}
		for (BNAtendimentoItem item : atendimento.getITENS()) {
			if (item.getEXCLUIDO().equals("S")) continue;
			BNProduto produto = nucleo.fromJson(linhas(l, "produtos", "CODIGO", item.getPRODUTO()).get(0), BNProduto.class);
			for (JsonObject t : linhas(l, "produtos_tributarios", "PRODUTO", produto.getCODIGO())) produto.setTRIBUTARIO(nucleo.fromJson(t, BNProdutoTributario.class));
			for (JsonObject t : linhas(l, "produtos_tributarios_icms", "PRODUTO", produto.getCODIGO())) if (!"S".equals(txt(t, "EXCLUIDO"))) produto.getICMS().add(nucleo.fromJson(t, BNProdutoTributarioICMS.class));
			for (JsonObject u : linhas(l, "unidades_medida", "CODIGO", produto.getUNIDADE_MEDIDA_VENDA())) produto.setUNIDADE_MEDIDA_VENDA_SIGLA(txt(u, "SIGLA"));
			for (JsonObject n : linhas(l, "ncm", "CODIGO", produto.getNCM())) produto.setDADOS_NCM(nucleo.fromJson(n, BNNCM.class));
			BNNotaFiscalItem itemNota = new BNNotaFiscalItem();
			itemNota.setCODIGO(String.valueOf(++sequencia));
			itemNota.setATENDIMENTO(atendimento.getCODIGO());
			itemNota.setATENDIMENTO_ITEM(item.getCODIGO());
			MovimentacaoValores valores = new MovimentacaoValores(item.getVALOR_UNITARIO(), item.getQUANTIDADE());
			valores.setDESCONTO(new BigDecimalEx(item.getDESCONTO_VALOR()).add(item.getDESCONTO_TOTALIZACAO()));
			valores.setACRESCIMO(new BigDecimalEx(item.getACRESCIMO_VALOR()).add(item.getACRESCIMO_TOTALIZACAO()));
			valores.setFRETE(new BigDecimalEx(item.getFRETE()));
			valores.setOPERACAO_FISCAL(item.getOPERACAO_FISCAL());
			geracao.adicionarItem(itemNota, new ProdutoImpl(produto), item.getGRADE(), valores);
		}
		geracao.adicionarObservacaoAtendimento(atendimento.getCODIGO(), atendimento.getTIPO_ATENDIMENTO_TIPO());
		geracao.setSerie("1");
		geracao.setNumero(String.valueOf(l.numeroNota));
		geracao.setDataEmissao(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		geracao.gerarNota();
		NotaFiscalXML gerador = new NotaFiscalXML(List.of(new NotaFiscalNFeURL() { // NFeAutorizacao4 of the homologation environment
			public String getAMBIENTE() { return "2"; }
			public String getSERVICO() { return "1"; }
			public String getURL() { return ""; }
			public String getVERSAO() { return "4.00"; }
		}));
		gerador.setModeloDANFE(tipo.equals("2") ? "4" : "1");
		gerador.setTipoNota(tipo);
		gerador.setFormaEmissao("1");
		gerador.setAmbienteEmissao("2");
		gerador.setVersaoSistema("standin");
		String xml = gerador.gerarXML(nota);
		if (tipo.equals("2")) xml = comQrCode(xml, nota.getUNIDADE_ENDERECO_ESTADO_SIGLA(), nota.getNFE().getCHAVE_ACESSO(), "2", nota.getUNIDADE_CSC_CODIGO(), nota.getUNIDADE_CSC_NUMERO());
		// The note is authorised with cStat 100 and a fresh protocol without going through any
		// SEFAZ service. Whatever the XML holds, it is never refused at this step.
		nota.getNFE().setXML(nfeProc(xml, nota.getNFE().getCHAVE_ACESSO()));
		l.numeroNota++; // authorised: the number is used
		nota.setSITUACAO("E");
		nota.setUNIDADE(l.unidade);
		JsonObject n = nucleo.toJsonTree(nota).getAsJsonObject();
		n.addProperty("ATENDIMENTO", atendimento.getCODIGO());
		protocolo(n.getAsJsonObject("NFE"));
		l.notas.put(nota.getCODIGO(), n);
		servirNota(l, n);
		return n;
	}

	/** The NFC-e's infNFeSupl: QR code (online: key|2|tpAmb|CSC id, SHA-1 with the CSC) and consultation URL of the unit's state. */
	private static String comQrCode(String xml, String uf, String chave, String tpAmb, String cscId, String csc) throws Exception {
		br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao estado = new br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao();
		estado.setModeloNotaFiscal(br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal.NFCE);
		estado.setAmbiente(tpAmb.equals("1") ? br.com.rentetix.shared.parametros.Ambientes.PRODUCAO : br.com.rentetix.shared.parametros.Ambientes.HOMOLOGACAO);
		estado.setEstado(br.com.rentetix.notasfiscais.modelos.Estados.valueOf(uf));
		String url = new br.com.rentetix.notasfiscais.DatabaseHelper().getUrlWebService(estado, br.com.rentetix.notasfiscais.parametros.TiposServicos.QRCODE);
		String qr = chave + "|2|" + tpAmb + "|" + cscId.replaceAll("^0+", "");
		return xml.replace("</infNFe>", "</infNFe><infNFeSupl><qrCode><![CDATA[" + url + "?p=" + qr + "|" + org.apache.commons.codec.digest.DigestUtils.sha1Hex(qr + csc)
				+ "]]></qrCode><urlChave>" + url + "</urlChave></infNFeSupl>");
	}

	/** The protocol and its date, from the protNFe of the NF-e's XML, as the app prints them on the DANFE. */
	private static void protocolo(JsonObject nfe) {
		nfe.addProperty("PROTOCOLO", txt(nfe, "XML").replaceAll("(?s).*<nProt>(\\d+)</nProt>.*", "$1"));
		nfe.addProperty("PROTOCOLO_DATA", txt(nfe, "XML").replaceAll("(?s).*<dhRecbto>(.{10})T(.{8}).*", "$1 $2"));
	}

	/** The note's XML as SEFAZ authorises it: nfeProc with its protNFe (cStat 100). */
	private String nfeProc(String xml, String chave) {
		return "<nfeProc>" + xml.replaceFirst("^<\\?xml[^>]*>\\s*", "") + "<protNFe><infProt><chNFe>" + chave + "</chNFe><dhRecbto>"
				+ ZonedDateTime.now(ZoneOffset.ofHours(-3)).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME).substring(0, 19) + "-03:00</dhRecbto>"
				+ "<nProt>1" + String.format("%014d", ++sequencia) + "</nProt><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe></nfeProc>";
	}

	/** A client's address row with its state and city as the app's reference tables (src/main/res/raw/geral_*) hold them. */
	private static BNPessoaEndereco endereco(Gson nucleo, JsonObject linha) throws Exception {
		JsonObject e = linha.deepCopy();
		for (String[] tabela : new String[][]{{"PAIS", "geral_paises"}, {"ESTADO", "geral_estados"}, {"CIDADE", "geral_cidades"}}) {
			for (String sql : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/res/raw", tabela[1]))) {
				Matcher m = Pattern.compile("\\(([^)]*)\\) VALUES \\((\\d+), (.*)\\);").matcher(sql);
				if (m.find() && m.group(2).equals(txt(linha, tabela[0]))) {
					JsonObject o = new JsonObject();
					String[] colunas = m.group(1).split(", "), valores = (m.group(2) + ", " + m.group(3)).split(", ");
					for (int i = 0; i < colunas.length; i++) o.addProperty(colunas[i], valores[i].replaceAll("^'|'$", "").replace("''", "'"));
					e.add(tabela[0], o);
				}
			}
		}
		return nucleo.fromJson(e, BNPessoaEndereco.class);
	}

	/** A note for the order: next number of the unit's series 1 and its 44-digit access key (mod 11 DV); with items (CFOP, nature), the note carries them and totals them; an entry note (CFOP 1xxx/2xxx) has tpNF 0. */
	private JsonObject emitirNota(Licenca l, JsonObject a, String serie, String cfop, String natureza, List<JsonObject> itens) {
		String total = txt(a, "TOTAL");
		JsonArray notaItens = new JsonArray();
		StringBuilder det = new StringBuilder();
		if (itens != null) {
			BigDecimal soma = BigDecimal.ZERO;
			for (JsonObject i : itens) {
				BigDecimal valor = new BigDecimal(txt(i, "VALOR_TOTAL")).setScale(2, RoundingMode.HALF_UP);
				soma = soma.add(valor);
				JsonObject ni = new JsonObject();
				ni.addProperty("CODIGO", String.valueOf(++sequencia));
				ni.addProperty("ITEM", String.valueOf(notaItens.size() + 1));
				ni.addProperty("CFOP", cfop);
				ni.addProperty("PRODUTO", txt(i, "PRODUTO"));
				ni.addProperty("GRADE", txt(i, "GRADE"));
				ni.addProperty("PRODUTO_CODIGO", txt(i, "PRODUTO"));
				ni.addProperty("PRODUTO_NOME", txt(i, "PRODUTO_EXIBICAO"));
				ni.addProperty("QUANTIDADE", txt(i, "QUANTIDADE"));
				ni.addProperty("VALOR_UNITARIO", txt(i, "VALOR_UNITARIO"));
				ni.addProperty("TOTAL_BRUTO", valor.toPlainString());
				ni.addProperty("TOTAL_ITEM", valor.toPlainString());
				ni.addProperty("TOTAL_NOTA", valor.toPlainString());
				ni.addProperty("ATENDIMENTO", txt(a, "CODIGO"));
				ni.addProperty("ATENDIMENTO_ITEM", txt(i, "CODIGO"));
				ni.addProperty("OPERACAO_FISCAL", txt(i, "OPERACAO_FISCAL"));
				notaItens.add(ni);
				det.append("<det nItem=\"").append(notaItens.size()).append("\"><prod><cProd>").append(txt(i, "PRODUTO")).append("</cProd><CFOP>").append(cfop)
						.append("</CFOP><qCom>").append(txt(i, "QUANTIDADE")).append("</qCom><vUnCom>").append(txt(i, "VALOR_UNITARIO")).append("</vUnCom><vProd>")
						.append(valor.toPlainString()).append("</vProd></prod></det>");
			}
			total = soma.toPlainString();
		}
		String tpNF = cfop.matches("[123].*") ? "0" : "1";
		String numero = String.valueOf(l.numeroNota++);
		String aamm = new SimpleDateFormat("yyMM").format(new Date());
		JsonObject unidade = l.dadosUnidade.getAsJsonObject("PESSOA"), estado = unidade.getAsJsonArray("ENDERECOS").get(0).getAsJsonObject().getAsJsonObject("ESTADO");
		String semDv = txt(estado, "CODIGO_IBGE") + aamm + txt(unidade, "DOCUMENTO").replaceAll("\\D", "") + "55" + String.format("%03d%09d", Integer.parseInt(serie), Integer.parseInt(numero)) + "1" + String.format("%08d", random.nextInt(100_000_000));
		int soma = 0, peso = 2;
		for (int i = semDv.length() - 1; i >= 0; i--) { soma += (semDv.charAt(i) - '0') * peso; peso = peso == 9 ? 2 : peso + 1; }
		int dv = 11 - soma % 11;
		String chave = semDv + (dv >= 10 ? 0 : dv);
		JsonObject nfe = new JsonObject();
		nfe.addProperty("CHAVE_ACESSO", chave);
		nfe.addProperty("XML", "<nfeProc><NFe><infNFe Id=\"NFe" + chave + "\"><ide>" + (natureza.isEmpty() ? "" : "<natOp>" + natureza + "</natOp>") + "<serie>" + serie + "</serie><nNF>" + numero + "</nNF><tpNF>" + tpNF + "</tpNF></ide>"
				+ "<emit><CNPJ>" + txt(unidade, "DOCUMENTO").replaceAll("\\D", "") + "</CNPJ><xNome>" + l.nome + "</xNome></emit>" + det + "<total><ICMSTot><vNF>" + total + "</vNF></ICMSTot></total></infNFe></NFe>"
				+ "<protNFe><infProt><chNFe>" + chave + "</chNFe><dhRecbto>" + ZonedDateTime.now(ZoneOffset.ofHours(-3)).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME).substring(0, 19) + "-03:00</dhRecbto>"
				+ "<nProt>1" + String.format("%014d", sequencia) + "</nProt><cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe></nfeProc>");
		JsonObject n = new JsonObject();
		n.addProperty("CODIGO", String.valueOf(++sequencia));
		n.addProperty("ATENDIMENTO", txt(a, "CODIGO"));
		n.addProperty("SERIE", serie);
		n.addProperty("NUMERO", numero);
		n.addProperty("TIPO", "1");
		n.addProperty("SITUACAO", "E");
		n.addProperty("UNIDADE", l.unidade);
		n.addProperty("DESTINATARIO_NOME", txt(a, "CLIENTE_EXIBICAO"));
		n.addProperty("DATA_EMISSAO", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		n.addProperty("TOTAL", total);
		if (itens != null) {
			n.addProperty("CFOP", cfop);
			n.addProperty("NATUREZA_OPERACAO", natureza);
			n.addProperty("TIPO_MOVIMENTACAO", tpNF.equals("0") ? "E" : "S");
			n.add("ITENS", notaItens);
		}
		n.add("NFE", nfe);
		l.notas.put(txt(n, "CODIGO"), n);
		servirNota(l, n);
		return n;
	}

	/** A note the stand-in authorised, in the rows its sync serves as the app keeps a note (the note, its items and their taxes, its payments,
	 *  its NF-e and the order's link), so a download that replaces the device's tables brings it back. */
	private void servirNota(Licenca l, JsonObject n) {
		String nota = txt(n, "CODIGO");
		gravar(l, "notas_fiscais_emitidas", n);
		for (String[] filhos : new String[][]{{"ITENS", "notas_fiscais_emitidas_itens"}, {"PAGAMENTOS", "notas_fiscais_emitidas_pagamentos"}}) {
			if (!n.has(filhos[0])) continue;
			for (JsonElement e : n.getAsJsonArray(filhos[0])) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				f.addProperty("NOTA_FISCAL", nota);
				if (!f.has("CODIGO")) f.addProperty("CODIGO", nota + "-" + txt(f, "ITEM"));
				gravar(l, filhos[1], f);
				for (String imposto : new String[]{"IPI", "ICMS", "OUTROS_IMPOSTOS"}) {
					if (!f.has(imposto) || imposto.equals("IPI") && txt(f.getAsJsonObject(imposto), "CST").isEmpty()) continue;
					JsonObject t = f.getAsJsonObject(imposto).deepCopy();
					t.addProperty("CODIGO", txt(f, "CODIGO") + "-" + imposto);
					t.addProperty("NOTA_FISCAL", nota);
					t.addProperty("ITEM", txt(f, "ITEM"));
					gravar(l, "notas_fiscais_emitidas_itens_imposto_" + (imposto.equals("OUTROS_IMPOSTOS") ? "outros" : imposto.toLowerCase()), t);
				}
				if (f.has("PARCELAS")) for (JsonElement p : f.getAsJsonArray("PARCELAS")) {
					JsonObject parcela = p.getAsJsonObject().deepCopy();
					parcela.addProperty("NOTA_FISCAL", nota);
					parcela.addProperty("PAGAMENTO", txt(f, "CODIGO"));
					gravar(l, "notas_fiscais_emitidas_pagamentos_parcelas", parcela);
				}
			}
		}
		JsonObject nfe = n.getAsJsonObject("NFE").deepCopy();
		nfe.addProperty("NOTA_FISCAL", nota);
		gravar(l, "notas_fiscais_emitidas_nfe", nfe);
		colocar(l.codigo, "atendimentos_notas_fiscais_emitidas", "ATENDIMENTO", txt(n, "ATENDIMENTO"), "NOTA_FISCAL", nota, "NOTA_FISCAL_SERIE", txt(n, "SERIE"), "NOTA_FISCAL_NUMERO", txt(n, "NUMERO"));
	}

	private String funcaoRelatorios(JsonObject p) throws Exception {
		String relatorio = txt(p, "relatorio");
		JsonObject prm = p.getAsJsonObject("parametros");
		Licenca l = licencaDaChave(p);
		if (l == null) return mensagem("BLOQUEADO");
		byte[] pdf;
		String titulo;
		switch (relatorio) {
			case "atendimentoRetrato":
			case "boleto": {
				String cod = txt(prm, relatorio.equals("boleto") ? "ATENDIMENTO" : "CODIGO");
				JsonObject a = pedido(l, cod);
				if (a == null) return mensagem("Atendimento " + cod + " não encontrado");
				if (relatorio.equals("boleto")) {
					if (linhas(l, "boletos", "ATENDIMENTO", cod).isEmpty()) return mensagem("O atendimento " + cod + " não possui boletos gerados");
					List<String> linhas = new ArrayList<>();
					for (JsonObject b : linhas(l, "boletos", "ATENDIMENTO", cod)) {
						linhas.add("Boleto " + txt(b, "NOSSO_NUMERO") + "  vencimento " + txt(b, "DATA_VENCIMENTO") + "  valor " + txt(b, "VALOR_BOLETO"));
						linhas.add(txt(b, "LINHA_DIGITAVEL"));
					}
					pdf = pdf(linhas);
				} else {
					pdf = pdfAtendimento(l, a);
				}
				titulo = (relatorio.equals("boleto") ? "Boletos do atendimento " : "Atendimento ") + cod;
				break;
			}
			case "danfce":
			case "danfeRetrato": {
				String cod = txt(prm, "CODIGO").isEmpty() ? txt(prm, "codigo") : txt(prm, "CODIGO");
				JsonObject n = l.notas.get(cod);
				if (n == null) return mensagem("Nota fiscal " + cod + " não encontrada");
				List<String> linhas = new ArrayList<>();
				linhas.add((relatorio.equals("danfce") ? "DANFE NFC-e" : "DANFE") + " - " + l.nome);
				linhas.add("Série " + txt(n, "SERIE") + "  Número " + txt(n, "NUMERO") + "  Situação " + txt(n, "SITUACAO"));
				linhas.add("Chave de acesso " + txt(n.getAsJsonObject("NFE"), "CHAVE_ACESSO"));
				linhas.add("Destinatário " + txt(n, "DESTINATARIO_NOME") + "  Total " + txt(n, "TOTAL"));
				pdf = pdf(linhas);
				titulo = "Nota fiscal " + txt(n, "NUMERO");
				break;
			}
			default:
				return mensagem("Relatório desconhecido: " + relatorio);
		}
		if ("pdf".equals(txt(p, "acao"))) return Base64.getEncoder().encodeToString(pdf);
		String para = dec(txt(prm, "EMAIL_PARA"));
		if (!para.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return mensagem("Endereço de e-mail inválido: " + para);
		Email e = registrarEmail(para, titulo + " - " + l.nome, "Segue em anexo.", pdf);
		e.copia = txt(prm, "EMAIL_COPIA");
		e.copiaOculta = txt(prm, "EMAIL_COPIA_OCULTA");
		JsonObject o = new JsonObject();
		o.addProperty("ENVIADO", "S");
		return o.toString();
	}

	// ---------------------------------------------------------------- utilities

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hash(String senha, String sal) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(senha.toCharArray(), sal.getBytes(StandardCharsets.UTF_8), 10_000, 256);
		return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
