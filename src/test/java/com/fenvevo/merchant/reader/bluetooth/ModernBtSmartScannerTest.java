/*
 * Feeds fake BLE advertisements to ModernBtSmartScanner through Robolectric's shadow scanner, then
 * checks the single list it reports when the scan window ends. The scanner works on its own
 * BT-Scanner HandlerThread and reports on the main looper. The test therefore idles both loopers,
 * then polls until the result callback fires. The expected list drops weak readers, merges
 * repeated sightings of one address and puts the strongest signal first. The scan must also be
 * stopped afterwards.
 */
package com.fenvevo.merchant.reader.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.reader.core.pinplus.transport.BtSmartSoloTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ModernBtSmartScannerTest {

    private BluetoothAdapter mAdapter;

    private ScanResult advert(String address, String name, int rssi) {
        UUID uuid = BtSmartSoloTransport.SOLO_SERVICE_UUID;
        // A 21-byte record holding one advertising structure: length 17 (the type byte plus 16
        // UUID bytes), type 0x07, then the UUID. The low half comes before the high half, both
        // little-endian, as 128-bit UUIDs are sent over BLE. The last three bytes stay zero, and a
        // zero length ends parsing.
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 17).put((byte) 0x07) // complete list of 128-bit service UUIDs
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        // Devices are fetched from the adapter by address, so repeated adverts for one address
        // refer to the same device.
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The timestamp is 0; only the device, record and rssi matter here.
        return new ScanResult(device, ScanRecord.parseFromBytes(record.array()), rssi, 0);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, running pending main-looper work each
        // round. On timeout it returns without failing, and the assertions that follow report the
        // problem.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void scanReportsNearbyReadersStrongestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both the state and the enabled flag are set so the adapter reports Bluetooth as on.
        shadowOf(mAdapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(mAdapter).setEnabled(true);
        // The Bluetooth helper comes from the module's shared singleton state.
        ModernBtSmartScanner scanner = new ModernBtSmartScanner(ReaderModuleCoreState.Instance().get(BluetoothHelper.class),
                BtSmartSoloTransport.SOLO_SERVICE_UUIDS, null);
        AtomicReference<List<ScannedCardReaderDevice>> found = new AtomicReference<>();

        ShadowBluetoothLeScanner leScanner = shadowOf(mAdapter.getBluetoothLeScanner());
        // The results are queued before startScan; the test relies on them reaching the scanner
        // once its scan begins.
        leScanner.addScanResult(advert("00:11:22:33:44:01", "Solo A", -70));
        leScanner.addScanResult(advert("00:11:22:33:44:02", "Solo B", -50));
        leScanner.addScanResult(advert("00:11:22:33:44:03", "Solo longe", -90)); // below the RSSI threshold
        leScanner.addScanResult(advert("00:11:22:33:44:01", "Solo A", -71)); // seen again
        scanner.startScan(found::set);
        // The scanner's worker thread is found by its name, since the test holds no reference to
        // it.
        HandlerThread btThread = (HandlerThread) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("BT-Scanner")).findFirst().get();
        shadowOf(btThread.getLooper()).idle(); // scan started and its results handled
        // Advancing the main clock three seconds is expected to close the scan window and post the
        // collected list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // end of the scan window
        waitFor(() -> found.get() != null);

        List<ScannedCardReaderDevice> devices = found.get();
        // Four adverts give two readers: the -90 one is filtered out, and the second Solo A
        // sighting merges with the first.
        assertEquals(2, devices.size());
        // -50 is stronger than -70, so Solo B comes first.
        assertEquals("Solo B", devices.get(0).getName());
        assertEquals("00:11:22:33:44:01", devices.get(1).getAddress());
        // No callbacks left means the scanner stopped its scan at the end of the window.
        assertEquals(0, leScanner.getScanCallbacks().size());
    }
}
