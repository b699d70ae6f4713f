/*
 * Checks barcode reading on the scanner screen. A product with barcode 4006381333931 is seeded
 * with its price and with stock at the seller's location, then synced, and camera permission is
 * granted. The scanner is opened from the catalogue menu. Instead of a real camera, the test
 * builds one NV21 preview frame with the code drawn in it and passes it straight to
 * ScannerView.onPreviewFrame. It then waits for the product's name and checks that the sticky
 * order gained one item for product 10.
 */
package com.soldanex.orders.produtos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.scanner.ScannerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProdutosScannerActivityTest extends BackendTeste {

	/** A camera preview frame (NV21, 640x480) showing the EAN-13 code printed by zxing's writer. */
	private static byte[] quadro(String ean) throws Exception {
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. For 640x480 that
		// is 307200 + 153600 = 460800 bytes.
		int w = 640, h = 480;
		BitMatrix codigo = new MultiFormatWriter().encode(ean, BarcodeFormat.EAN_13, 480, 200);
		byte[] nv21 = new byte[w * h * 3 / 2];
		// A chroma value of 128 means no colour; the luma part is then set to 255, giving a plain
		// white frame.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		// Each dark module of the 480x200 code becomes luma 0, offset by (80, 140). That centres
		// it: 80+480+80 = 640 wide and 140+200+140 = 480 high.
		for (int y = 0; y < codigo.getHeight(); y++)
			for (int x = 0; x < codigo.getWidth(); x++)
				if (codigo.get(x, y)) nv21[(y + 140) * w + x + 80] = 0;
		return nv21;
	}

	@Test
	public void leOCodigoDeBarrasPelaCameraEAdicionaOProdutoAoPedido() throws Exception {
		String licenca = vendedorLogado("Empório Scanner");
		backend.colocar(licenca, "produtos", "CODIGO", "10", "NOME", "Café Torrado", "CODIGO_BARRAS", "4006381333931", "GRADE", "0", "EXCLUIDO", "N");
		backend.colocar(licenca, "produtos_precos", "CODIGO", "11", "PRODUTO", "10", "GRADE", "0", "PRECO_VENDA", "5.00", "PRECO_ORIGINAL", "5.00");
		// The stock row uses the seller's own LOCALIZACAO, read from Configuracoes after login.
		backend.colocar(licenca, "produtos_estoques", "CODIGO", "12", "PRODUTO", "10", "GRADE", "0", "LOCALIZACAO",
				com.soldanex.orders.configuracoes.Configuracoes.instance.getVendedor().getLOCALIZACAO(), "QUANTIDADE_ATUAL", "10", "QUANTIDADE_INTERNA", "10");
		baixar();
		// Granted before the scanner opens, so the screen can start the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		BNAtendimento atendimento = new BNAtendimento();
		// This same object is checked at the end, so the scanner must add its item to the order
		// posted here.
		EventBus.getDefault().postSticky(atendimento);
		ProdutosActivity produtos = abrir(ProdutosActivity.class, new android.content.Intent());
		shadowOf(produtos).clickMenuItem(R.id.action_scanner);
		ProdutosScannerActivity scanner = abrir(ProdutosScannerActivity.class, proxima(produtos, ProdutosScannerActivity.class));

		// The preview size is set to 640x480 so the scanner reads the frame bytes with the same
		// dimensions quadro used.
		Camera camera = Camera.open();
		Camera.Parameters parametros = camera.getParameters();
		parametros.setPreviewSize(640, 480);
		camera.setParameters(parametros);
		((ScannerView) scanner.findViewById(R.id.scanner)).onPreviewFrame(quadro("4006381333931"), camera);

		TextView nome = scanner.findViewById(R.id.produtos_scanner_nome);
		// The name appearing shows that the decoded digits matched the product's CODIGO_BARRAS.
		esperar(() -> nome.getText().toString().equals("Café Torrado"));
		assertEquals(1, atendimento.getITENS().size());
		assertEquals("10", atendimento.getITENS().get(0).getPRODUTO());
	}
}
