/*
 * Makes an online backup after the user confirms the dialog, and waits for the finished toast. It
 * then checks that the stored object matches the local backup file and that a backup date was
 * recorded. Client rows are deleted, and the backup is downloaded and restored until client 77
 * reads back again. esperarResultado runs one of the two restore steps and turns its callback into
 * a string.
 */
package com.soldanex.orders.componentes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.interfaces.GenericAsyncCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackupDeviceTest extends BackendTeste {

	/**
	 * Turns the callback into "ok" or "falha: " plus the message and blocks until one arrives. A
	 * failure therefore shows its message in the assertEquals diff.
	 */
	private String esperarResultado(boolean download) throws InterruptedException {
		AtomicReference<String> resultado = new AtomicReference<>();
		GenericAsyncCallback<String> callback = new GenericAsyncCallback<String>() {
			@Override
			public void onFailure(String r) {
				resultado.set("falha: " + r);
			}

			@Override
			public void onSuccess(String r) {
				resultado.set("ok");
			}
		};
		if (download) {
			BackupDevice.downloadBackupServidor(activity, "do servidor", callback);
		} else {
			BackupDevice.restaurarBackupLocal(activity, "do servidor", callback);
		}
		esperar(() -> resultado.get() != null);
		return resultado.get();
	}

	@Test
	public void backupOnlineEnviadoConferidoERestaurado() throws Exception {
		String licenca = vendedorLogado("Comercial Elis");
		backend.colocar(licenca, "pessoas", "CODIGO", "77", "NOME", "Cliente do backup", "EXCLUIDO", "N", "STATUS", "0");
		baixar();

		BackupDevice.fazerBackupOnline(activity);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast is the only sign the asynchronous upload has finished.
		esperar(() -> activity.getString(R.string.backup_online_finalizado).equals(ShadowToast.getTextOfLatestToast()));

		// Local backups are kept per licence, and the first file listed is taken as the one
		// uploaded.
		File[] locais = new File(Utils.getDeviceDir(activity, "internal", "backup/" + licenca)).listFiles();
		// The server key joins the first member's account code and the licence with "_".
		String chave = backend.licencas.get(licenca).membros.values().iterator().next().conta.codigo + "_" + licenca;
		assertArrayEquals(Files.readAllBytes(locais[0].toPath()), backend.objeto("backup-aplicativo", chave));
		assertFalse(SoldanexDatabaseHelper.getInstance(activity).getDataBackup().isEmpty());

		// Emptying pessoas means the client row can only come back through the restore.
		DatabaseHelper.getInstance(activity).getDatabase().execSQL("DELETE FROM pessoas");
		// The download has to run before the local restore, which then reads the downloaded file.
		assertEquals("ok", esperarResultado(true));
		assertEquals("ok", esperarResultado(false));
		try (Cursor c = DatabaseHelper.getInstance(activity).getDatabase().rawQuery("SELECT NOME FROM pessoas WHERE CODIGO = '77'", null)) {
			// moveToFirst returns false on an empty result, and getString would then throw,
			// failing the test.
			c.moveToFirst();
			assertEquals("Cliente do backup", c.getString(0));
		}
	}
}
