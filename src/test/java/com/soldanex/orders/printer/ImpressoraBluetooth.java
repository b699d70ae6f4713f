package com.soldanex.orders.printer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Paired Bluetooth printer of the tests: Robolectric's shared RFCOMM socket, whose bytes are read back here. */
public final class ImpressoraBluetooth {

	private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
	private Thread leitor;

	private ImpressoraBluetooth() {
	}

	public static ImpressoraBluetooth parear(String nome, String mac) throws Exception {
		// Both permissions are granted before any Bluetooth call, so runtime permission checks in
		// the print path pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		ShadowBluetoothDevice.reset();  // a fresh shared RFCOMM socket
		BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(dispositivo).setName(nome);
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		adaptador.enable();
		// This is the only bonded device, and it carries the model name the preference is set to.
		shadowOf(adaptador).setBondedDevices(Collections.singleton(dispositivo));
		// Any UUID will do, since the shadow hands out the one shared socket.
		BluetoothSocket socket = dispositivo.createRfcommSocketToServiceRecord(UUID.randomUUID());
		ImpressoraBluetooth impressora = new ImpressoraBluetooth();
		InputStream saida = shadowOf(socket).getOutputStreamSink();
		// The reader drains the app's output until read returns -1 or the pipe breaks, that is,
		// until the app closes its side; texto() waits for this thread to end.
		Thread leitor = impressora.leitor = new Thread(() -> {
			byte[] bloco = new byte[4096];
			try {
				for (int lidos; (lidos = saida.read(bloco)) >= 0; ) {
					// Locked because bytes() may copy the buffer while this thread is still
					// appending.
					synchronized (impressora.recebido) {
						impressora.recebido.write(bloco, 0, lidos);
					}
				}
			} catch (Exception fim) {
				// pipe broken: the app's thread ended
			}
		});
		// Daemon, so a print that never closes its socket cannot keep the test JVM alive.
		leitor.setDaemon(true);
		leitor.start();
		return impressora;
	}

	public byte[] bytes() {
		synchronized (recebido) {
			return recebido.toByteArray();
		}
	}

	/** Everything the app wrote until it closed the connection. */
	public String texto() throws InterruptedException {
		aguardar(() -> !leitor.isAlive());
		return new String(bytes(), StandardCharsets.ISO_8859_1);
	}

	/** Runs the main looper until the condition holds (background print threads post back to it). */
	public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
		// This gives up after 3000 rounds of 10 ms, about 30 s, without failing; the caller's
		// assertions then see whatever text has arrived.
		for (int i = 0; i < 3000 && !condicao.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One last idle runs callbacks posted just as the condition turned true.
		ShadowLooper.idleMainLooper();
	}
}
