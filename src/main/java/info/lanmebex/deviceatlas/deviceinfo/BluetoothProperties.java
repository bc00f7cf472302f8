package info.lanmebex.deviceatlas.deviceinfo;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

class BluetoothProperties {
    private static final String
            HAS_BLUETOOTH = "hasBluetooth",
            HAS_BLUETOOTH_LE = "hasBluetoothLe",
            ADAPTER_PRESENT = "adapterPresent";

    /**
     * What needs no Bluetooth permission: the features and whether there is an adapter.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        PackageManager packageManager = context.getPackageManager();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        JSONObject props = new JSONObject();
        props.put(HAS_BLUETOOTH, packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
        props.put(HAS_BLUETOOTH_LE, packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        props.put(ADAPTER_PRESENT, bluetoothManager != null && bluetoothManager.getAdapter() != null);
        return props;
    }
}
