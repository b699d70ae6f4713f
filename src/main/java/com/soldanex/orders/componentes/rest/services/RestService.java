/*
 * Sends GET and POST requests described by BaseService objects to a REST API, picking the base URL
 * from the saved login's email and API version and adding a Basic authorization header. httpGet
 * builds a connection in newConnection and reads the body, while httpPost builds a multipart
 * request in executePOST. When a response signals an authentication failure (401 for
 * JavaRestService subclasses, 400 otherwise), processarTokenInvalido queues the request and renews
 * the token through LoginService, falling back to a full login in processarNovoToken.
 * processarFilaRequisicoes then replays the queue with the new access token. The shared flags
 * renovandoToken and reenviandoRequisicoes keep a second renewal from starting and stop replayed
 * requests from triggering another.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;
import android.util.Base64;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.KeyValuePair;
import com.soldanex.orders.componentes.MultipartUtility;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public class RestService {

	public static final String finalidade = "3";
	/**
	 * Base URL that rest.getPath() is appended to; atualizarUrlApi replaces it, and its scheme
	 * decides whether connections are cast to HttpsURLConnection.
	 */
	protected String urlAPI = "https://api.orders.example/";
	/**
	 * Stays empty until setCredentials runs; newConnection throws when a request needs
	 * authorization while it is empty.
	 */
	private String authorization = "";
	private final SoldanexDatabaseHelper soldanexDB;
	private final Context context;

	/**
	 * Each GET connection is added before its blocking getResponseCode and removed after the body
	 * is read, so cancelarConexoesAtivas sees only requests still in progress.
	 */
	private final ArrayList<HttpURLConnection> HttpURLConnections = new ArrayList<>();
	/**
	 * True while a renewal is under way; processarFilaRequisicoes clears it, and so does any
	 * failed renewal or login.
	 */
	private boolean renovandoToken = false;
	private boolean reenviandoRequisicoes = false; // as pendentes, já com o token novo: um novo erro não renova de novo
	private String versao = "3";
	/**
	 * Replayed first-in first-out by processarFilaRequisicoes, and each entry is removed as it is
	 * sent.
	 */
	private final ArrayList<BaseService> pilhaRequisicoesPendentes = new ArrayList<>();

	/**
	 * The version is taken from the license before the URL is chosen, because atualizarUrlApi
	 * reads getVersao. With no saved email, the default version "3" applies.
	 */
	public RestService(final Context context) {
		this.context = context;
		this.soldanexDB = SoldanexDatabaseHelper.getInstance(context);

		final LoginResult login = this.soldanexDB.getLogin();
		if (login != null && login.getEMAIL() != null && !login.getEMAIL().isEmpty()) {
			this.setVersao(login.getLICENCA().getVERSAO());
			this.atualizarUrlApi(login.getEMAIL());
		} else {
			this.atualizarUrlApi("");
		}

	}

	public void atualizarUrlApi(final String email) {
		if (email.contains("@localhost")) {
			this.urlAPI = "http:///api/";
		} else if (email.contains("@devteam.example")) {
			this.urlAPI = "https://api-alpha.orders.example/";
		} else if ("2".equals(this.getVersao())) {
			this.urlAPI = "https://api-beta.orders.example/";
		} else {
			this.urlAPI = "https://api.orders.example/";
		}
	}

	public String getVersao() {
		return this.versao;
	}

	public void setVersao(final String _versao) {
		this.versao = _versao;
	}

	/**
	 * Both values go through Utils.formatarTexto, are joined as "user:password" and Base64-encoded
	 * without line breaks. For example, "ana" and "x1", if left unchanged, give "Basic YW5hOngx".
	 * The URL is chosen from the unformatted login.
	 */
	void setCredentials(final String login, final String password) {
		final String usuario = Utils.formatarTexto(login);
		final String senha = Utils.formatarTexto(password);

		String hash = usuario + ":" + senha;
		hash = "Basic ".concat(new String(Base64.encode(hash.getBytes(), Base64.NO_WRAP)));
		this.authorization = hash;
		this.atualizarUrlApi(login);
	}

	public HttpResult get(final BaseService rest) {
		return this.httpGet(rest);
	}

	public HttpResult post(final BaseService rest) {
		return this.httpPost(rest);
	}

	/**
	 * STATUS_CODE starts at 0, so a failure before any response returns 0 with the exception
	 * message as the content.
	 */
	private HttpResult httpGet(final BaseService rest) {
		final HttpResult result = new HttpResult();
		result.STATUS_CODE = 0;
		HttpURLConnection conn = null;
		try {
			if (this.urlAPI.contains("http://")) {
				conn = this.newConnection(rest);
			} else {
				conn = (HttpsURLConnection) this.newConnection(rest);
			}
			// Registered before the blocking call, so another thread can disconnect it through
			// cancelarConexoesAtivas.
			this.HttpURLConnections.add(conn);
			result.STATUS_CODE = conn.getResponseCode();
			result.CONTENT = this.httpReadContent(conn);
			this.HttpURLConnections.remove(conn);

			// Only the listed codes keep the server's body for callers to read. Any other code
			// gets a generic remote-server message tagged "(18)".
			if (result.STATUS_CODE != 200 && result.STATUS_CODE != 400 && result.STATUS_CODE != 401 && result.STATUS_CODE
					!= 406 && result.STATUS_CODE != 409 && result.STATUS_CODE != 422
					&& result.STATUS_CODE != 500) {
				result.CONTENT = this.context.getString(R.string.error_remote_server, "(18)");
			}

			// Verifica se houve erro de autenticação e recarrega a chave de autenticação
			if (this instanceof JavaRestService) {
				if (result.STATUS_CODE == 401) {
					this.processarTokenInvalido(rest, result);
				}
			} else if (result.STATUS_CODE == 400) {
				// Erro 400 de filtro inválido indica versão de API incorreta
				if (result.CONTENT.contains("Filtro inv")) {
					if ("2".equals(this.getVersao())) {
						this.setVersao("3");
						this.atualizarUrlApi("");
						// Efetua uma nova tentativa
						return this.httpGet(rest);
					} else {
						result.CONTENT = "Filtros ou versão incorreta";
					}
				} else {
					// Any other 400 is handled as an expired token.
					this.processarTokenInvalido(rest, result);
				}
			}

		} catch (final Exception e) {

			// Removed here as well, so a failed request does not stay in the list that
			// cancelarConexoesAtivas walks.
			if (conn != null) {
				this.HttpURLConnections.remove(conn);
			}
			result.CONTENT = e.getMessage();
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Runs when renewal returns 400. It logs in again with the stored email, password and license
	 * code, and overwrites result with the login response. On 200 the queue is replayed; otherwise
	 * the flag is cleared so a later failure can try again.
	 */
	private void processarNovoToken(final HttpResult result) {
		final LoginResult login = this.soldanexDB.getLogin();

		if (login != null) {
			final LoginService service = new LoginService(this);
			final HttpResult loginResult = service.getTokens(login.getEMAIL(), login.getSENHA(), login.getLICENCA().getCODIGO());

			result.CONTENT = loginResult.CONTENT;
			result.STATUS_CODE = loginResult.STATUS_CODE;
			if (result.STATUS_CODE == 200) {
				this.processarFilaRequisicoes(result);
			} else {
				this.renovandoToken = false;
			}
		} else {
			this.renovandoToken = false;
		}
	}

	/**
	 * Unlike GET, this path tracks no connection. The kept-code list also lacks 422, so a 422 body
	 * is replaced by the "(19)" message.
	 */
	private HttpResult httpPost(final BaseService rest) {
		final HttpResult result = new HttpResult();
		result.STATUS_CODE = 0;
		try {
			final HttpResult resultPOST = this.executePOST(rest);
			result.CONTENT = resultPOST.CONTENT;
			result.STATUS_CODE = resultPOST.STATUS_CODE;
			if (result.STATUS_CODE != 200 && result.STATUS_CODE != 400 && result.STATUS_CODE != 401 && result.STATUS_CODE
					!= 406 && result.STATUS_CODE != 409 && result.STATUS_CODE != 500) {
				result.CONTENT = this.context.getString(R.string.error_remote_server, "(19)");
			}

			// Verifica se houve erro de autenticação e recarrega a chave de autenticação
			if (this instanceof JavaRestService) {
				if (result.STATUS_CODE == 401) {
					this.processarTokenInvalido(rest, result);
				}
			} else {
				// Here every 400 counts as a token failure; POST has no filter or version retry.
				if (result.STATUS_CODE == 400) {
					this.processarTokenInvalido(rest, result);
				}
			}
		} catch (final Exception e) {
			result.CONTENT = e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * During a replay it returns at once, so a replayed request that fails again just reports its
	 * own result. A failing "renovar-token" request is not queued; it only sets the flag, so no
	 * nested renewal starts.
	 */
	private void processarTokenInvalido(final BaseService rest, final HttpResult result) {
		if (this.reenviandoRequisicoes) {
			return;
		}

		if (!rest.getPath().equals("renovar-token")) {
			this.pilhaRequisicoesPendentes.add(rest);
		} else {
			this.renovandoToken = true;
		}

		// Renewal runs only when no renewal is already flagged. Otherwise the response checked
		// below is the triggering one. For example, a 400 from "renovar-token" leads to a full
		// login.
		if (!this.renovandoToken) {
			this.renovandoToken = true;

			final BNDadosToken dadosToken = this.soldanexDB.getToken();
			final LoginService restService = new LoginService(this);
			final HttpResult tokenResult = restService.renovarToken(dadosToken.getTOKEN_RENOVACAO());
			this.atualizarHttpResult(result, tokenResult);
		}

		if (this.renovandoToken) {
			if (result.STATUS_CODE == 200) {
				this.processarFilaRequisicoes(result);
			} else if (result.STATUS_CODE == 400) {
				this.processarNovoToken(result);
			} else {
				this.renovandoToken = false;
			}
		}
	}

	private void atualizarHttpResult(final HttpResult resultAtual, final HttpResult novoResult) {
		resultAtual.CONTENT = novoResult.CONTENT;
		resultAtual.STATUS_CODE = novoResult.STATUS_CODE;
	}

	/**
	 * The flag is cleared first, so later failures can renew again. An empty queue leaves result
	 * unchanged.
	 */
	private void processarFilaRequisicoes(final HttpResult result) {
		this.renovandoToken = false;
		if (this.pilhaRequisicoesPendentes.isEmpty()) {
			return;
		}

		BNDadosToken dadosToken = null;
		try {
			// Lowercase keys are renamed to the uppercase field names so Gson can fill
			// BNDadosToken. If parsing or saving fails, the error is swallowed and the requests
			// are replayed without a new token.
			if (result != null && result.STATUS_CODE == 200 && result.CONTENT != null && result.CONTENT.contains("token_acesso")) {
				result.CONTENT = result.CONTENT.replace("token_acesso", "TOKEN_ACESSO");
				result.CONTENT = result.CONTENT.replace("token_renovacao", "TOKEN_RENOVACAO");
				result.CONTENT = result.CONTENT.replace("usuario", "USUARIO");
				result.CONTENT = result.CONTENT.replace("licenca", "LICENCA");
				result.CONTENT = result.CONTENT.replace("versao_banco", "VERSAO_BANCO");
				result.CONTENT = result.CONTENT.replace("versao_minima_apk", "VERSAO_MINIMA_APK");

				dadosToken = DatabaseHelper.getInstance(this.context).getGson().fromJson(result.CONTENT, BNDadosToken.class);
				try {
					this.soldanexDB.atualizarDadosVersao(dadosToken);
				} catch (final Exception ignored) {
				}
			}
		} catch (final Exception ignored) {
		}
		final Iterator<BaseService> iter = this.pilhaRequisicoesPendentes.iterator();
		// Each replay result is copied into result, so the original caller ends up with the
		// response of the last replayed request.
		this.reenviandoRequisicoes = true;
		while (iter.hasNext()) {
			final BaseService restPilha = iter.next();
			iter.remove();
			if (dadosToken != null) {
				restPilha.getQueryParams().put("token", dadosToken.getTOKEN_ACESSO());
			}
			// Requests with non-empty post fields are replayed as POST; all others go as GET.
			if (restPilha.getPostFields() != null && !restPilha.getPostFields().isEmpty()) {
				final HttpResult staticResult = this.httpPost(restPilha);
				this.atualizarHttpResult(result, staticResult);
			} else {
				final HttpResult staticResult = this.httpGet(restPilha);
				this.atualizarHttpResult(result, staticResult);
			}
		}
		this.reenviandoRequisicoes = false;
	}

	/**
	 * Builds the URL as base + path, then "/pathParam/", then query pairs with "?" first and "&"
	 * after. Values are URL-encoded but keys are not. For example, path "clientes", pathParam "12"
	 * and token "a b" give urlAPI + "clientes/12/?token=a+b".
	 */
	private HttpURLConnection newConnection(final BaseService rest) throws Exception {

		// Verifica se deve iniciar com a URL da API de leitura ou java API
		String url;
		if (rest.getPath().equals("receita-federal")) {
			url = this.getURLJavaAPI() + rest.getPath();
		} else {
			url = this.urlAPI + rest.getPath();
		}

		// Adiciona parametros do Path
		if (!StringsUtils.isNuloOuVazio(rest.getPathParam())) {
			url = url + "/" + rest.getPathParam() + "/";
		}

		// Adiciona parametros ao GET
		for (final String key : rest.getQueryParams().keySet()) {
			url = url + (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(rest.getQueryParams().get(key), "UTF-8");
		}
		final URL urlConnection = new URL(url);
		HttpURLConnection conn;
		// The cast depends on urlAPI, not on the URL actually built.
		if (this.urlAPI.contains("http://")) {
			conn = (HttpURLConnection) urlConnection.openConnection();
		} else {
			conn = (HttpsURLConnection) urlConnection.openConnection();
		}
		conn.setUseCaches(false);
		conn.setDoInput(true);

		// This system property disables keep-alive for the whole process, not just this
		// connection.
		System.setProperty("http.keepAlive", "false");

		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("User-Agent", "VendasExternas 1.89.1 (Android/APK)");

		// Informa dados de autenticação ao Request Header HTTP_BASIC
		if (rest.isAuthorizationNeeded()) {
			if (StringsUtils.isNuloOuVazio(this.authorization)) {
				// Inside httpGet this exception is caught, and its localized message becomes the
				// result content.
				throw new RuntimeException(this.context.getString(R.string.login_nao_efetuado));
			}
			conn.setRequestProperty("Authorization", this.authorization);
		}
		return conn;
	}

	// Obtém a URL da Java API conforme o e-mail do login
	private String getURLJavaAPI() {
		final LoginResult login = this.soldanexDB.getLogin();

		if (login != null && login.getEMAIL() != null) {
			if (login.getEMAIL().contains("@localhost")) {
				return "http://:4567/local/";
			}
			if (login.getEMAIL().endsWith("@devteam.example")) {
				return "https://api.orders-br.example/alpha/";
			}
		}
		return "https://api.orders-br.example/production/";
	}

	/**
	 * Builds the URL the same way as newConnection but always from urlAPI, and sends no
	 * Authorization header. getPostFields must not be null here. Fields are sent as JSON, and each
	 * file is read from the path held in its pair's value.
	 */
	private HttpResult executePOST(final BaseService rest) throws Exception {
		final String charset = "UTF-8";
		String url = this.urlAPI + rest.getPath();

		// Adiciona parametros do Path
		if (!StringsUtils.isNuloOuVazio(rest.getPathParam())) {
			url = url + "/" + rest.getPathParam() + "/";
		}

		// Adiciona parametros ao GET
		for (final String key : rest.getQueryParams().keySet()) {
			url = url + (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(rest.getQueryParams().get(key), "UTF-8");
		}

		final MultipartUtility multipart = new MultipartUtility(url, charset, "application/json");

		if (!rest.getPostFields().isEmpty()) {
			multipart.addFormFieldsAsJson(rest.getPostFields());
		}

		if (!rest.getFiles().isEmpty()) {
			for (final KeyValuePair kvp : rest.getFiles()) {
				multipart.addFilePart(kvp.getKey(), new File(kvp.getValue()));
			}
		}

		final String body = multipart.finish();

		final HttpResult result = new HttpResult();
		result.STATUS_CODE = multipart.getStatusCode();
		result.CONTENT = body;

		return result;
	}

	/**
	 * Codes below 400 read the input stream, and others read the error stream. Lines are joined
	 * without separators, so line breaks are dropped. A null error stream makes the reader
	 * constructor throw, and httpGet catches that.
	 */
	private String httpReadContent(final HttpURLConnection conn) throws Exception {
		final InputStreamReader streamReader;
		if (conn.getResponseCode() < 400) {
			streamReader = new InputStreamReader(conn.getInputStream());
		} else {
			streamReader = new InputStreamReader(conn.getErrorStream());
		}

		BufferedReader nativeStream = new BufferedReader(streamReader);
		final StringBuilder content = new StringBuilder();
		String inputLine;
		while ((inputLine = nativeStream.readLine()) != null) {
			content.append(inputLine);
		}
		nativeStream.close();
		return content.toString();
	}

	/**
	 * Connections are disconnected but not removed; httpGet removes its own entries. Any exception
	 * during the loop is ignored.
	 */
	public void cancelarConexoesAtivas() {
		try {
			for (final HttpURLConnection HttpURLConnection : this.HttpURLConnections) {
				if (HttpURLConnection != null) {
					HttpURLConnection.disconnect();
				}
			}
		} catch (final Exception ignored) {
		}
	}
}
