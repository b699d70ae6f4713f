package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

public class JavaRestService extends RestService // Api nova, em java
{
	public JavaRestService(Context context)
	{
		super(context);
	}


	@Override
	public void atualizarUrlApi(String emailUsuario)
	{
		if (emailUsuario.contains("@localhost"))
		{
			this.urlAPI = "http://:4567/local/"; //se é local
		}
		else if (emailUsuario.contains("@devteam.example"))
		{
			this.urlAPI = "https://api.orders-app.example/alpha/"; //se é alpha
		}
		else if("2".equals(getVersao())) // Versão Beta
		{
			this.urlAPI = "https://api.orders-app.example/beta/"; //para a versão beta
		}
		else // Versão padrão
		{
			this.urlAPI = "https://api.orders-app.example/production/";
		}
	}

}
