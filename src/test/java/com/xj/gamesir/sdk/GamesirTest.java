/*
 * Checks three helpers under Robolectric: a FoundDevice written to a Parcel and read back,
 * IdentityUtil's identity and Verify check built from the Android ID and MAC address, and MyUtil's
 * touch statistics, point distance and manifest version.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesirTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void foundDeviceSurvivesParcel() {
        BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
        FoundDevice sent = new FoundDevice("pad", device, FoundDevice.STATUS_HID | FoundDevice.STATUS_BLE);
        sent.setDeviceRssi(-60);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first written value; without it reading
        // would start at the end of the data.
        parcel.setDataPosition(0);
        FoundDevice got = FoundDevice.CREATOR.createFromParcel(parcel);
        assertEquals("pad", got.getDeviceName());
        assertEquals("00:11:22:AA:BB:CC", got.getDeviceMac());
        assertEquals(device, got.getBluetoothDevice());
        assertEquals(-60, got.getDeviceRssi());
        assertTrue(got.isConnectStatusBLE() && got.isConnectStatusHID());
    }

    @Test
    public void identityComesFromAndroidIdAndVerifiesOnTwoMatches() {
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "id-1");
        assertEquals("id-1", IdentityUtil.getIdentity(context));
        IdentityUtil util = new IdentityUtil(context);
        // Verify takes a "|"-separated string of key and value pairs; it passes when both the
        // Android ID and the MAC match, and one wrong ID is enough to fail it.
        assertTrue(util.Verify("androidId|id-1|macAddr|" + util.getMacAddr()));
        assertFalse(util.Verify("androidId|id-2|macAddr|" + util.getMacAddr()));
    }

    @Test
    public void touchSamplesGiveAveragesAndMinimums() {
        MyUtil.clear();
        assertEquals("", MyUtil.add(0, 0));
        assertEquals("", MyUtil.add(0, 0));
        // The numbers fit deltas from the previous point: after clear the count reads -2, so the
        // two (0, 0) calls return "" uncounted; (3, 4) is a delta of 3, 4 and (5, 10) one of 2, 6,
        // giving averages 5/2 = 2 and 10/2 = 5 in integer division and minimums 2 and 4.
        assertTrue(MyUtil.add(3, 4).startsWith("dx:" + MyUtil.getFormat(3) + " dy:" + MyUtil.getFormat(4)));
        MyUtil.add(5, 10);
        assertEquals(2, MyUtil.getNum());
        assertEquals(2, MyUtil.getAverageX());
        assertEquals(5, MyUtil.getAverageY());
        assertEquals(2, MyUtil.getMinX());
        assertEquals(4, MyUtil.getMinY());
        MyUtil.clear();
        assertEquals(0, MyUtil.getAverageX());
        assertEquals(-2, MyUtil.getNum());
    }

    @Test
    public void lineIsTheDistanceFromThePreviousPoint() {
        // The first call only sets the previous point; (0, 0) to (3, 4) is 5 by the 3-4-5
        // triangle, and the repeated point gives 0.
        MyUtil.getLine(0, 0);
        assertEquals(5.0, MyUtil.getLine(3, 4), 1e-9);
        assertEquals(0.0, MyUtil.getLine(3, 4), 1e-9);
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals(12, MyUtil.getVersionCode(context));
        assertEquals("1.2.0", MyUtil.getVerName(context));
    }
}
