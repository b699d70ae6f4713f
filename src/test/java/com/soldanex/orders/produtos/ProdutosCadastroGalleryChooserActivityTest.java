/*
 * Checks the gallery chooser against an in-process media provider. Three JPEGs are written to the
 * cache folder and registered in two albums with DATE_ADDED 100, 200 and 300. One path is posted
 * as a sticky list to stand for the photos already picked. The test opens the album list, enters
 * "Produtos", toggles photos and saves, then checks that the result keeps the earlier pick first
 * and adds the newly chosen photo. The steps must run in order: register the provider before foto
 * inserts rows, and post the sticky list before the activity is built.
 */
package com.soldanex.orders.produtos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldanex.orders.R;
import com.soldanex.orders.standin.MediaStoreStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProdutosCadastroGalleryChooserActivityTest {

	/** A photo file on the phone, announced to the media provider as the camera app would. */
	private static String foto(String album, String nome, long data) throws Exception {
		// The file must really exist on disk because the row's DATA column points at it, and the
		// returned path is what the result list is compared against.
		File arquivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), nome);
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			// A small 40x30 JPEG is enough to give the provider and the grid an image they can
			// decode.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues valores = new ContentValues();
		valores.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		valores.put(MediaStore.Images.Media.DATA, arquivo.getPath());
		// DATE_ADDED sets the order inside an album, newest first. So cafe-novo (300) sits at
		// position 0 and cafe-antigo (200) at position 1, which the last assertion confirms.
		valores.put(MediaStore.Images.Media.DATE_ADDED, data);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
		return arquivo.getPath();
	}

	/**
	 * Runs the pending main-looper tasks so a fragment change finishes, then takes the first child
	 * of fragment_container. It is called again after each navigation because the album list and
	 * the photo grid are different views.
	 */
	private static AdapterView<?> grade(Activity tela) {
		ShadowLooper.idleMainLooper();
		return (AdapterView<?>) ((ViewGroup) tela.findViewById(R.id.fragment_container)).getChildAt(0);
	}

	@Test
	public void escolheFotosDoAlbumMantendoAsJaEscolhidas() throws Exception {
		// This must come before foto, because its inserts go through the content resolver to this
		// provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String jaEscolhida = foto("Camera", "gondola.jpg", 100);
		String antiga = foto("Produtos", "cafe-antigo.jpg", 200);
		String nova = foto("Produtos", "cafe-novo.jpg", 300);

		// The activity reads this sticky list as the photos already chosen, so it has to be posted
		// before setup().
		EventBus.getDefault().postSticky(new ArrayList<>(Arrays.asList(jaEscolhida)));
		ProdutosCadastroGalleryChooserActivity tela = Robolectric.buildActivity(ProdutosCadastroGalleryChooserActivity.class).setup().get();
		AdapterView<?> albuns = grade(tela);
		// There are two albums, "Camera" and "Produtos". Each label carries its photo count.
		assertEquals(2, albuns.getCount());
		assertEquals("Produtos (2)", albuns.getItemAtPosition(0));
		albuns.performItemClick(null, 0, 0);

		AdapterView<?> fotos = grade(tela);
		assertEquals("Produtos", tela.getTitle().toString());
		assertEquals(2, fotos.getCount());
		fotos.performItemClick(null, 0, 0); // the newest
		// Clicking position 1 twice turns it on and then off again, so only the newest photo is
		// added.
		fotos.performItemClick(null, 1, 0);
		fotos.performItemClick(null, 1, 0); // unpicked again
		shadowOf(tela).clickMenuItem(R.id.action_save);

		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		// The expected list has the earlier pick first, then the new one. The old photo is absent
		// because its second click unpicked it.
		assertEquals(Arrays.asList(jaEscolhida, nova), shadowOf(tela).getResultIntent()
				.getStringArrayListExtra(ProdutosCadastroGalleryChooserActivity.PICKED_IMAGES_KEY));
		// Confirms that position 1 really was the older photo, so the unpicked item was
		// cafe-antigo.
		assertEquals(antiga, ((com.soldanex.orders.componentes.gallery.AlbumUtil.PhotoEntry) fotos.getItemAtPosition(1)).path);
	}
}
