/*
 * Drives a paired Bluetooth device over an RFCOMM socket, sending raw command bytes and ASCII
 * text. connect(MAC) enables the adapter through init, opens the socket and streams in the inner
 * BluetoothHandler, and sends a density command. Formatting and text methods then write to the
 * shared output stream, and closeConnect closes the socket. Two flags carry state between calls:
 * bluetoothEnabled lets init skip rebuilding the handler, and deviceConnected gates every method
 * that writes. IO failures are caught and reported as false instead of being thrown.
 */
package com.soldanex.orders.printer.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;

public class MobilePrinter {

    /**
     * Service UUID used to create the RFCOMM socket in BluetoothHandler.connectDevice.
     */
    private final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set by init and also by BluetoothHandler.enableBluetooth; while it is true, init and connect
     * keep the current handler.
     */
    private boolean bluetoothEnabled = false;
    /**
     * Set once the socket connects and its streams open; while it is false, the write methods
     * return false or do nothing.
     */
    private boolean deviceConnected = false;
    private BluetoothHandler bluetoothHandler;

    public static boolean isPrinter(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }

    /**
     * Blocks the calling thread for up to three attempts, sleeping one second after each failure
     * and re-running init while Bluetooth is still off. Returns true on the first attempt that
     * connects.
     */
    public boolean connect(String MAC) {
        int tryCount = 0;
        do {
            if (!bluetoothEnabled)
                init();
            if (connectDevice(MAC))
                return true;
            SystemClock.sleep(1000);
            ++tryCount;
        } while (tryCount < 3);
        return false;
    }

    /**
     * Builds a fresh handler, then retries enabling up to five more times 1.5 s apart, so an
     * adapter that never turns on costs about 7.5 s. An interrupt only cuts one wait short and the
     * loop goes on.
     */
    private void init() {
        if (!bluetoothEnabled) {
            bluetoothHandler = new BluetoothHandler();
            bluetoothEnabled = bluetoothHandler.enableBluetooth();
            int tryCount = 0;
            while (!bluetoothEnabled && tryCount < 5) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothEnabled = bluetoothHandler.enableBluetooth();
                tryCount++;
            }
        }
    }

    private boolean connectDevice(String MAC) {
        // The streams open only after the socket connects. deviceConnected is set before
        // setDensity because sendBuffer writes nothing while it is false.
        if (bluetoothHandler.connectDevice(MAC) && bluetoothHandler.initStream()) {
            deviceConnected = true;
            setDensity();
            return true;
        }
        return false;
    }

    //Ajustar a densidade de impressão
    private void setDensity() {
        byte[] buffer = {0x12, 0x23, 0x0F};
        sendBuffer(buffer);
    }

    //Enviar comando para a impressora
    public boolean sendBuffer(byte[] buffer) {
        try {
            if (!deviceConnected)
                return false;
            return bluetoothHandler.write(buffer);
        } finally {
            try {
                Thread.sleep(60);
            } catch (InterruptedException ex) {
                //ignore
            }
        }
    }

    // Solicitar lista de dispositivos pareados
    public LinkedHashMap<String, String> getDevices() {
        // init creates the handler whose adapter lists the bonded devices.
        init();
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (BluetoothDevice device : bluetoothHandler.getBondedDevice()) {
            // Keyed by name: two paired devices with the same name leave one entry, at the first
            // one's position with the later one's address.
            values.put(device.getName(), device.getAddress());
        }
        return values;
    }

    /**
     * Waits 3.5 s, then closes the output stream and socket; does nothing if no connection was
     * made.
     */
    public void closeConnect() {
        if (deviceConnected) {
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                //do nothing
            }
            bluetoothHandler.closeDevice();
            bluetoothEnabled = true;
        }
    }

    public boolean setUnderline() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x2D, 0x01};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean reset() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x40};
            // Only the second write's result is returned.
            bluetoothHandler.write(buffer);
            byte[] buffer2 = {0x1B, 0x32};
            return bluetoothHandler.write(buffer2);
        }
        return false;
    }

    public boolean flush() {
        if (deviceConnected)
            return bluetoothHandler.flush();
        return false;
    }

    public void quebrarLinha() {
        if (deviceConnected) {
            byte[] buffer = {0x0A};
            bluetoothHandler.write(buffer);
        }
    }

    /**
     * Writes a newline, then qnt pairs of space and newline, so qnt = 2 sends three newlines; each
     * sendString adds 60 ms. It stops at the first failed newline write and then skips the final
     * flush.
     */
    public void feedLines(int qnt) {
        if (deviceConnected) {
            byte[] buffer = {0x0A};
            if (!bluetoothHandler.write(buffer))
                return;
            for (int i = 0; i < qnt; i++) {
                sendString(" ");
                if (!bluetoothHandler.write(buffer))
                    return;
            }
            bluetoothHandler.flush();
        }
    }

    public boolean sendString(String text) {
        return sendString(text, null);
    }

    public boolean sendString(String text, Integer length) {
        return sendString(text, length, null);
    }

    public boolean sendString(String text, Integer sizeLine, String destaque) {
        if (text == null) {
            text = "";
        }
        try {
            if (!deviceConnected) {
                return false;
            }

            // NFD splits accents from their letters and the regex drops every non-ASCII char, so
            // "ação" becomes "acao".
            String text1 = Normalizer
                    .normalize(text, Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");

            if (sizeLine != null) {
                // The true flag also breaks words longer than sizeLine.
                text1 = WordUtils.wrap(text1, sizeLine, "\n", true);
            }

            if (destaque != null) {
                String destaque1 = Normalizer
                        .normalize(destaque, Normalizer.Form.NFD)
                        .replaceAll("[^\\p{ASCII}]", "");

                // The highlight is matched after wrapping, so one split by an inserted newline is
                // not found and the whole text prints plain. Only the first occurrence is bold:
                // text "Total 10" with destaque "10" sends "Total " normal, then "10" bold, with
                // no trailing part.
                if (text1.contains(destaque1)) {
                    String before = text1.substring(0, text1.indexOf(destaque1));
                    if (!before.isEmpty())
                        bluetoothHandler.write(before.getBytes());
                    setBold();
                    bluetoothHandler.write(destaque1.getBytes());
                    setNormal();
                    String after = text1.substring(before.length() + destaque1.length());
                    if (!after.isEmpty())
                        bluetoothHandler.write(after.getBytes());

                    return true;
                }
            }

            byte[] buffer = text1.getBytes();
            return bluetoothHandler.write(buffer);
        } finally {
            try {
                Thread.sleep(60);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    public boolean setBold() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x45, 0x01};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean setNormal() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x21, 0x00};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean setReverse() {
        if (deviceConnected) {
            byte[] buffer = {0x1D, 0x42, 0x01};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean setLineSpacing(int value) {
        if (deviceConnected) {
            // byteValue keeps the low eight bits, so 300 is sent as 44.
            byte[] buffer = {0x1B, 0x33, Integer.valueOf(value).byteValue()};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean setAlignCenter() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x61, 0x01};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    public boolean setSmall() {
        if (deviceConnected) {
            byte[] buffer = {0x1B, 0x21, 0x01};
            return bluetoothHandler.write(buffer);
        }
        return false;
    }

    /**
     * Returns 0 when the byte read back is zero and 3 when it is non-zero. Returns 5 when not
     * connected or when the write or read fails.
     */
    public int getPrinterStatus() {
        byte[] buffer = {0x1D, 0x72, 0x01};
        byte[] btBuffer = new byte[1];
        if (deviceConnected && bluetoothHandler.write(buffer) && bluetoothHandler.read(btBuffer, 1)) {
            return btBuffer[0] != 0 ? 3 : 0;
        }
        return 5;
    }

    /**
     * Inner class, so it can use uuid and set the outer bluetoothEnabled; each IO method catches
     * IOException and returns false.
     */
    private class BluetoothHandler {
        private BluetoothAdapter bluetoothAdapter = null;
        private BluetoothSocket bluetoothSocket;
        private OutputStream outputStream;
        private InputStream inputStream;

        /**
         * Returns false when there is no default adapter. enable() returns before the radio
         * finishes turning on, so the check after it can still be false; init's retry loop calls
         * this again.
         */
        public boolean enableBluetooth() {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled())
                    return true;
                bluetoothAdapter.enable();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothEnabled = true;
                    return true;
                }
            }
            return false;
        }

        public Set<BluetoothDevice> getBondedDevice() {
            return bluetoothAdapter.getBondedDevices();
        }

        public boolean connectDevice(String MAC) {
            try {
                BluetoothDevice bd = bluetoothAdapter.getRemoteDevice(MAC);
                bluetoothSocket = bd.createRfcommSocketToServiceRecord(uuid);
                // Discovery is cancelled before connect(), which blocks until the socket connects
                // or throws.
                bluetoothAdapter.cancelDiscovery();
                bluetoothSocket.connect();
                return true;
            } catch (IOException ex) {
            }
            return false;
        }

        /**
         * Closes the output stream, then the socket; returns false if either close throws.
         */
        public boolean closeDevice() {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (bluetoothSocket != null)
                    bluetoothSocket.close();
                return true;
            } catch (IOException ex) {
            }
            return false;
        }

        public boolean initStream() {
            try {
                inputStream = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
                return true;
            } catch (IOException ex) {
            }
            return false;
        }

        public boolean write(byte[] buffer) {
            try {
                outputStream.write(buffer, 0, buffer.length);
                return true;
            } catch (IOException ex) {
            }
            return false;
        }

        public boolean flush() {
            try {
                outputStream.flush();
                return true;
            } catch (IOException ex) {
            }
            return false;
        }

        public boolean read(byte[] buffer, int length) {
            try {
                // The count read is not checked; true only means no exception was thrown.
                inputStream.read(buffer, 0, length);
                return true;
            } catch (IOException ex) {
            }
            return false;
        }
    }
}
