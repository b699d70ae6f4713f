/*
 * Both tests publish the same ad and image through anunciar and differ only in the account. The
 * free path lets the hub download and store the image, restarts the process, and checks the ad
 * screen's title, text, picture and link. The paid path runs the download and search tasks
 * directly, then checks that no ad is stored and no screen is started.
 */
package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.TransferUtilityAS3;
import com.soldanex.orders.componentes.tasks.BaixarPublicidadeTask;
import com.soldanex.orders.componentes.tasks.BuscarPublicidadeTask;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Ads: a free account downloads them (and their image from S3) and is shown one; a paid licence gets none. */
public class PublicidadeTest extends BackendTeste {

	/**
	 * Builds a 4x4 PNG in memory and places it in the file bucket under the same name the ad
	 * refers to, so the hub's download has a real image to store and decode.
	 */
	private void anunciar() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		backend.adicionarPublicidade("1", "Versão completa", "Emita notas e boletos", "completa.png", "loja.example/planos");
		backend.colocarObjeto(TransferUtilityAS3.getBucketArquivos(activity), "publicidades/completa.png", png.toByteArray());
	}

	/** The hub of a free account downloads its country's ads (and their image); at the next start it shows one. */
	@Test
	public void contaGratuitaVeAPublicidadeComImagem() throws Exception {
		// The entry Intent is taken before the ad exists, and the hub is only opened after
		// anunciar, so the hub's first download already sees it.
		Intent entrada = vendedorGratuito();
		anunciar();
		abrir(AtendimentoCadastroActivity.class, entrada);
		File imagem = new File(Utils.getDeviceDir(activity, "pictures", "publicidades"), "completa.png");
		// The image file on the device is the sign that the download, including the bucket fetch,
		// has completed.
		esperar(imagem::isFile);

		// The ad is shown at the next start, not at the one that downloaded it, hence the restart
		// before opening MainActivity again.
		encerrarProcesso();
		Intent hub = proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class);
		PublicidadeActivity tela = abrir(PublicidadeActivity.class, proxima(abrir(AtendimentoCadastroActivity.class, hub), PublicidadeActivity.class));
		assertEquals("Versão completa", tela.getTitle().toString());
		assertEquals("Emita notas e boletos", ((TextView) tela.findViewById(R.id.publicidade_texto)).getText().toString());
		ImageView figura = tela.findViewById(R.id.publicidade_imagem);
		assertEquals(View.VISIBLE, figura.getVisibility());
		assertNotNull(figura.getDrawable());
		tela.findViewById(R.id.publicidade_link).performClick();
		assertEquals("https://loja.example/planos", shadowOf(tela).getNextStartedActivity().getDataString());
	}

	@Test
	public void licencaPagaNaoVePublicidade() throws Exception {
		vendedorLogado("Comercial Premium");
		anunciar();
		BaixarPublicidadeTask baixar = new BaixarPublicidadeTask(activity);
		baixar.execute();
		// For a paid licence the download task's result is "PREMIUM" rather than a list of ads.
		assertEquals("PREMIUM", baixar.get());
		new BuscarPublicidadeTask(activity).execute().get();
		esperar(() -> true);
		assertTrue(SoldanexDatabaseHelper.getInstance(activity).getPublicidades().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
