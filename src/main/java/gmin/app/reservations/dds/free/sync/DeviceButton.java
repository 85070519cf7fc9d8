/*
 * Wraps an Android Button around one BluetoothDevice fixed at construction, so a click handler can
 * get that device back through getDevice.
 */
package gmin.app.reservations.dds.free.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Button;

/**
 * A button in the device picker that stands for one paired Bluetooth device.
 */
public class DeviceButton extends Button {

    private final BluetoothDevice device;

    public DeviceButton(Context context, BluetoothDevice device) {
        super(context);
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
