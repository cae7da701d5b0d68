package com.elnoren.mobile.mobileoa;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain stand-in of the smart band on Robolectric's BLE shadows: the band SDK's GATT services, the vendor link's
 * credit handshake (AirPatch 0x03 / 0x24), and the band's command frames ('L' 'B', decimal length, 2F 00, command,
 * P1 P2, data, 03, XOR) answered as the band answers them ('O', the command, 90 00, data). It keeps TLV tags (command
 * FB01: P1 01 reads the tags asked for, P1 00 writes tag-length-value items). GATT events reach the SDK from the
 * band's own thread, as they would from the Bluetooth stack.
 */
public class BandStandIn {

    private static final UUID SERVER = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID READ = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    private static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    private static final UUID AIRPATCH = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the band holds under its TLV tags. */
    public final Map<Integer, byte[]> tags = new ConcurrentHashMap<>();
    /** The firmware the band has taken (update commands FF A0: 00 launch, 01 a block in tag DF43, 02 done). */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile boolean firmwareDone;
    private final ExecutorService band = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic read;

    /** Answers the next GATT connection to the band at address. */
    public BandStandIn(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(this::attach);
    }

    private void attach(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read = characteristic(service, READ);
        characteristic(service, WRITE);
        shadowOf(gatt).allowCharacteristicNotification(read);
        shadowOf(gatt).allowCharacteristicNotification(characteristic(service, AIRPATCH));
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback sdk = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                band.execute(() -> sdk.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                band.execute(() -> sdk.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                band.execute(() -> sdk.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                band.execute(() -> {
                    sdk.onCharacteristicWrite(g, c, status);
                    if (c.getUuid().equals(AIRPATCH)) {
                        // 0x03 opens the link; 0x24 asks for the MTU (247) and credits (16)
                        push(sdk, g, c, value[0] == 0x03 ? new byte[] {0, 3} : new byte[] {0, 0x24, 0, (byte) 247, 16});
                    } else if (c.getUuid().equals(WRITE)) {
                        push(sdk, g, service.getCharacteristic(AIRPATCH), new byte[] {0, 0x24, 0, (byte) 247, 1});
                        received(sdk, g, value);
                    }
                });
            }
        });
        band.execute(() -> {
            // the system's GATT link list, which the SDK asks whether the band is linked
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.bluetooth.BluetoothManager.class))
                    .addDevice(android.bluetooth.BluetoothProfile.GATT, android.bluetooth.BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
            gatt.connect();
        });
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static void push(BluetoothGattCallback sdk, BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        sdk.onCharacteristicChanged(g, c);
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    /** Collects a command frame; once whole, answers it on the read characteristic in 20-byte notifications. */
    private void received(BluetoothGattCallback sdk, BluetoothGatt g, byte[] chunk) {
        frame.write(chunk, 0, chunk.length);
        byte[] f = frame.toByteArray();
        if (f.length < 4 || f.length < bcd(f[2]) * 100 + bcd(f[3]) + 6) {
            return;
        }
        frame.reset();
        if (f[4] == (byte) 0xFF && f[5] == (byte) 0xA0) {
            push(sdk, g, read, update(f[6], java.util.Arrays.copyOfRange(f, 10, f.length - 3)));
            return;
        }
        byte[] reply = answer(f[6], f[7], f[8], java.util.Arrays.copyOfRange(f, 10, f.length - 2));
        for (int i = 0; i < reply.length; i += 20) {
            push(sdk, g, read, java.util.Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
        }
    }

    private byte[] answer(byte cmd0, byte cmd1, byte p1, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (cmd0 == (byte) 0xFB && cmd1 == 0x01 && p1 == 0x01) {
            for (int i = 0; i + 1 < data.length; i += 2) {
                int tag = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
                byte[] v = tags.get(tag);
                if (v != null) {
                    out.write(data[i]);
                    out.write(data[i + 1]);
                    out.write(v.length);
                    out.write(v, 0, v.length);
                }
            }
        } else if (cmd0 == (byte) 0xFB && cmd1 == 0x01) {
            for (int i = 0; i + 2 < data.length; i += 3 + (data[i + 2] & 0xFF)) {
                tags.put(((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF),
                        java.util.Arrays.copyOfRange(data, i + 3, i + 3 + (data[i + 2] & 0xFF)));
            }
        }
        byte[] body = out.toByteArray();
        int len = body.length + 6;
        byte[] r = new byte[len + 6];
        r[0] = 'L';
        r[1] = 'B';
        r[2] = (byte) (((len / 1000) << 4) | (len / 100 % 10));
        r[3] = (byte) (((len / 10 % 10) << 4) | (len % 10));
        r[4] = 'O';
        r[6] = cmd0;
        r[7] = cmd1;
        r[8] = (byte) 0x90;
        System.arraycopy(body, 0, r, 10, body.length);
        r[len + 4] = 0x03;
        for (int i = 0; i < len + 5; i++) {
            r[len + 5] ^= r[i];
        }
        return r;
    }

    /** Answers an update command: TLVs and status word 90 00, framed as 'L' 'B', length, body, 03, XOR. */
    private byte[] update(byte p1, byte[] tlvs) {
        byte[] body = {(byte) 0x90, 0};
        if (p1 == 0) {
            firmware.reset();
            // resumes at block 0; takes blocks of up to 4096 bytes
            body = new byte[] {(byte) 0xDF, 0x46, 4, 0, 0, 0, 0, (byte) 0xDF, 0x42, 4, 0, 0, 0x10, 0, (byte) 0x90, 0};
        } else if (p1 == 1) {
            for (int i = 0; i + 2 < tlvs.length; ) {
                int tag = ((tlvs[i] & 0xFF) << 8) | (tlvs[i + 1] & 0xFF);
                int len = tlvs[i + 2] & 0xFF;
                int at = i + 3;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = 0;
                    for (int k = 0; k < n; k++) {
                        len = (len << 8) | (tlvs[at++] & 0xFF);
                    }
                }
                if (tag == 0xDF43) {
                    firmware.write(tlvs, at, len);
                }
                i = at + len;
            }
        } else {
            firmwareDone = true;
        }
        byte[] r = new byte[body.length + 6];
        r[0] = 'L';
        r[1] = 'B';
        r[2] = (byte) (((body.length / 1000) << 4) | (body.length / 100 % 10));
        r[3] = (byte) (((body.length / 10 % 10) << 4) | (body.length % 10));
        System.arraycopy(body, 0, r, 4, body.length);
        r[r.length - 2] = 0x03;
        for (int i = 0; i < r.length - 1; i++) {
            r[r.length - 1] ^= r[i];
        }
        return r;
    }

    public void stop() {
        band.shutdownNow();
    }
}
