/*
 * Wraps the account endpoints: login, licence listing, token issue and renewal, company unit data,
 * settings, seller data, password recovery and user registration. Calls that authenticate by
 * e-mail and password set the authorization flag and pass credentials to the RestService before
 * the request; later calls send the access token of a BNDadosToken as a query parameter instead.
 * getTokens returns the token used by those later calls. The query map is never cleared here, so
 * entries stay on the instance between calls.
 */
package com.soldanex.orders.componentes.rest.services;

import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.HttpResult;

public class LoginService extends BaseService
{

	public LoginService(RestService restService)
	{
		super(restService);
	}

	public HttpResult login(LoginResult loginResult)
	{
		this.setPath("login");
		// The flag and the credentials below are both set before get, which reads this object's
		// state.
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(loginResult.getEMAIL(), loginResult.getSENHA());

		return this.getRestService().get(this);
	}


	public HttpResult getLicencas(LoginResult loginResult, int registroInicial)
	{
		this.setPath("licencas");
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(loginResult.getEMAIL(), loginResult.getSENHA());

		// Fixed list of licence columns the server should return.
		this.getQueryParams().put("colunas", "CODIGO,NOME,APELIDO,DOCUMENTO,PESSOA_GRUPOEDF,VERSAO,GRATUITA,PAIS");
		this.getQueryParams().put("ordenacao", "APELIDO ASC,NOME ASC");
		// Start offset for paging, sent as a decimal string, e.g. 50 becomes "50".
		this.getQueryParams().put("registro_inicial", String.valueOf(registroInicial));

		return this.getRestService().get(this);
	}


	public HttpResult getTokens(String email, String senha, String codigoLicenca)
	{
		this.setPath("token");
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(email, senha);

		this.getQueryParams().put("licenca", codigoLicenca);
		// Same fixed finalidade value that getChaveAplicativo sends.
		this.getQueryParams().put("finalidade", "3");

		return this.getRestService().get(this);
	}


	public HttpResult renovarToken(String token)
	{
		// Needs only the current token, no e-mail or password.
		this.setPath("renovar-token");

		this.getQueryParams().put("token", token);

		return this.getRestService().get(this);
	}


	public HttpResult getPessoaUnidade(BNDadosToken token)
	{
		this.setPath("pessoas-unidades");

		this.getQueryParams().put("token", token.getTOKEN_ACESSO());
		// Nested NAME[...] groups select sub-fields of related records, down to country, state and
		// city inside each address.
		this.getQueryParams().put("colunas", "PESSOA[CODIGO,NOME,APELIDO,DOCUMENTO,DOCUMENTO2,EMAILS,TIPO_PESSOA,ENDERECOS"
												+ "[CODIGO,TIPO,PRINCIPAL,CEP,ENDERECO,NUMERO,COMPLEMENTO,BAIRRO,POSICIONAMENTO_LATITUDE,POSICIONAMENTO_LONGITUDE"
												+ ",PAIS[CODIGO,NOME,SIGLA,SIGLA_2,CODIGO_BACEN]"
												+ ",ESTADO[CODIGO,PAIS,NOME,SIGLA,CODIGO_IBGE]"
												+ ",CIDADE[CODIGO,ESTADO,NOME,CODIGO_IBGE]],TELEFONES,FISCAL]"
												+ ",TRIBUTACAO_MODALIDADE,TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA,TRIBUTACAO_SIMPLES_GERAR_CREDITO"
												+ ",TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE,TRIBUTACAO_ARTIGO_SC_MVA,TRIBUTACAO_NORMAL_PIS_ALIQUOTA,TRIBUTACAO_NORMAL_COFINS_ALIQUOTA"
												+ ",TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS,INSCRICAO_MUNICIPAL,CNAE,PRODUTO_VALOR_UNITARIO_3_DECIMAIS"
												+ ",PRODUTO_QUANTIDADE_3_DECIMAIS,BROKER"
												+ ",CALCULO_PRECO_VENDA,MARGEM_VENDA,PESSOAS_UNIDADE_NF[IMPOSTO_DESCONTO_PRAZO,FRETE_MODALIDADE_PADRAO"
												+ ",CONSIDERAR_ICMS_BASE_PIS_COFINS,FRETE_INTEGRA_BASE_ICMS,NFCE_CSC_CODIGO,NFCE_CSC_NUMERO,CERTIFICADO_A1,CERTIFICADO_A1_SENHA,SAT_CODIGO_ATIVACAO"
												+ ",SAT_SIGN_AC,EMISSOR,PESSOAS_UNIDADE_NF_COPIAS[DOWNLOAD,PESSOA[DOCUMENTO]]],PESSOAS_UNIDADE_TRIBUTACAO_ICMS,TRIBUTACAO_IEST");
		// Applies FIELD:ig:VALUE filters to the nested records rather than to the main one.
		this.getQueryParams().put("filtros_modelos", "PESSOAS[ENDERECOS[EXCLUIDO:ig:N]],PESSOAS_UNIDADE_TRIBUTACAO_ICMS[EXCLUIDO:ig:N],TRIBUTACAO_IEST[EXCLUIDO:ig:N]");

		return this.getRestService().get(this);
	}


	public HttpResult getConfiguracoes(BNDadosToken token)
	{
		this.setPath("configuracoes");

		this.getQueryParams().put("token", token.getTOKEN_ACESSO());

		return this.getRestService().get(this);
	}


	public HttpResult getLicenca(BNDadosToken token, LoginResult loginResult)
	{
		// With licence code 12 this yields "CODIGO:ig:12".
		String filtroCodigoLicenca = "CODIGO:ig:" + loginResult.getLICENCA().getCODIGO();

		this.setPath("licencas");
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(loginResult.getEMAIL(), loginResult.getSENHA());

		this.getQueryParams().put("token"   , token.getTOKEN_ACESSO());
		this.getQueryParams().put("colunas" , "CODIGO,NOME,APELIDO,DOCUMENTO,PESSOA_GRUPOEDF,VERSAO,GRATUITA"
											+ ",PAIS,FUNCOES[LICENCA,FUNCAO[NOME,MODULO]]");
		this.getQueryParams().put("filtros", filtroCodigoLicenca);

		return this.getRestService().get(this);
	}


	public HttpResult getChaveAplicativo(LoginResult loginResult)
	{
		this.setPath("chave-sve");
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(loginResult.getEMAIL(), loginResult.getSENHA());

		this.getQueryParams().put("licenca", 	loginResult.getLICENCA().getCODIGO());
		this.getQueryParams().put("finalidade", "3");

		return this.getRestService().get(this);
	}


	public HttpResult getDadosVendedor(BNDadosToken token, String codigoLicenca)
	{
		// With user 7 and licence 3 the filter is
		// "CODIGO:ig:7,USUARIOS[LICENCA[ATIVA:ig:S,CODIGO:ig:3]]".
		String filtro = "CODIGO:ig:" + token.getUSUARIO() + "," + "USUARIOS[LICENCA[ATIVA:ig:S,CODIGO:ig:" + codigoLicenca + "]]";
		String modelos = "PERMISSOES[LICENCA:ig:" + codigoLicenca + "],USUARIOS[LICENCA[ATIVA:ig:S,CODIGO:ig:" + codigoLicenca + "]]";

		this.setPath("usuarios");

		this.getQueryParams().put("token"           , token.getTOKEN_ACESSO());
		this.getQueryParams().put("colunas"         , "CODIGO,USUARIO,UNIDADE,PERMISSOES,USUARIOS[LICENCA,PESSOA[CODIGO,NOME,VENDEDOR[LOCALIZACAO]],TIPO,DESCONTO_MAXIMO,CHAVE]");
		this.getQueryParams().put("filtros"         , filtro);
		// Limits the nested PERMISSOES and USUARIOS rows to the same licence.
		this.getQueryParams().put("filtros_modelos" , modelos);

		return this.getRestService().get(this);
	}


	public HttpResult getUsuario(LoginResult loginResult)
	{
		this.setPath("dados-usuario");
		this.setAuthorizationNeeded(true);

		this.getRestService().setCredentials(loginResult.getEMAIL(), loginResult.getSENHA());

		return this.getRestService().get(this);
	}


	public HttpResult recuperarSenha(String email)
	{
		this.setPath("recuperar-senha");
		// Picks the base URL from the e-mail before the request; with JavaRestService an address
		// containing "@devteam.example" selects the alpha API.
		this.getRestService().atualizarUrlApi(email);
		this.getQueryParams().put("usuario",     email);

		return this.getRestService().get(this);
	}


	public HttpResult cadastrarUsuario(String nome, String email, String senha, String permiteContato, String pais, String fone)
	{
		this.setPath("usuarios");
		this.getRestService().atualizarUrlApi(email);

		// An empty password leaves the SENHA field out of the body.
		if(!senha.isEmpty())
			this.getPostFields().put("SENHA",          senha);
		this.getPostFields().put("NOME",           nome);
		this.getPostFields().put("USUARIO",        email);
		this.getPostFields().put("TIPO",           "3");
		this.getPostFields().put("PERMITE_CONTATO", permiteContato);
		this.getPostFields().put("PAIS",           pais);
		this.getPostFields().put("TELEFONE",       fone);

		// Sends the fields above as the body via post, unlike the other calls in this class.
		return this.getRestService().post(this);
	}

	public HttpResult getUsuarioCadastrado(String email)
	{
		this.setPath("usuario-cadastrado");
		this.getRestService().atualizarUrlApi(email);
		// Base URL chosen from the e-mail as in recuperarSenha.
		this.getQueryParams().put("email",     email);

		return this.getRestService().get(this);
	}
}
