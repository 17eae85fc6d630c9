/*
 * Watches the Bluetooth adapter and reports its state. open checks for the bluetooth service, BLE
 * support and an adapter, then registers one receiver for adapter state-change broadcasts and
 * marks the helper initialized. The receiver and fillAvailableState act only while initialized is
 * true. close clears that flag and unregisters the receiver, so open must come first and close
 * undoes it.
 */
package IxdaLor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;

/**
 * 蓝牙状态辅助类
 */

public class BluetoothHelper {
    /**
     * 环境
     */
    private Context context;
    /**
     * Created by the first open and kept until close; it is non-null exactly while it is
     * registered with the context.
     */
    private BroadcastReceiver receiver;
    /**
     * Set in open() once an adapter is found, and cleared by close(). While false, the receiver
     * and fillAvailableState do nothing.
     */
    boolean initialized;

    /**
     * Called from the receiver with available set by the new adapter state; discovering is always
     * passed as false there.
     */
    public interface StateListener{
        public void onStateChanged(boolean available, boolean discovering);
    }

    public BluetoothHelper(Context context){
        // The application context is kept so that the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void close() {
        this.initialized = false;
        if(this.receiver != null) {
            // Unregistering happens only when a receiver exists, so close may be called repeatedly
            // or before open.
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }

    }

    public boolean open(final BluetoothHelper.StateListener listener) {

        BluetoothManager bluetoothManager = (BluetoothManager)this.context.getSystemService( "bluetooth");
        if(bluetoothManager == null){
            Logger.debug("Bluetooth", "bluetoothManager is null!");
            return false;
        }

        // A device without the BLE feature fails here before the adapter is looked up, and
        // initialized stays as it was.
        if(!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Logger.debug("Bluetooth", "not support ble feature!");
            return false;
        } else {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if(bluetoothAdapter == null) {
                Logger.debug("Bluetooth", "bluetoothAdapter is null!");
                return false;
            }

            // A second open while a receiver exists registers nothing new, so the listener from
            // the first open keeps getting callbacks.
            if(this.receiver == null) {
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing listener leaves the receiver registered, but it only logs.
                        if(intent == null || listener == null) {
                            Logger.debug("Bluetooth", "Receive intent failed");
                            return;
                        }

                        if(!BluetoothHelper.this.initialized) {
                            Logger.debug("Bluetooth", "bluetooth is not init, return");
                            return;
                        }

                        // The default adapter is read again on every broadcast rather than reusing
                        // the one found in open.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if(adapter == null) {
                            return;
                        }

                        int state = adapter.getState();
                        Logger.debugFormatted("Bluetooth", "bluetoothAdapter state: %s", Integer.valueOf(state));
                        // State 12 reports available, state 10 reports unavailable, and other
                        // states call the listener not at all.
                        if(state == 12) {
                            listener.onStateChanged( true, false );
                        } else if(state == 10) {
                            listener.onStateChanged(false, false);
                        }

                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction( "android.bluetooth.adapter.action.STATE_CHANGED" );
                this.context.registerReceiver(this.receiver, intentFilter);
            }

            // The adapter module is open either way; false tells that the adapter is disabled.
            this.initialized = true;
            if(bluetoothAdapter.isEnabled()) {
                Logger.debug("Bluetooth", "bluetoothAdapter enabled!");
                return true;
            } else {
                Logger.debug("Bluetooth", "bluetoothAdapter not enabled!");
                return false;
            }
        }
    }

    /**
     * Fills attachMap with "available" and "discovering" flags, or with an "errCode" entry when
     * open has not succeeded. Only that error case returns false.
     */
    public boolean fillAvailableState(Map<String, Object> attachMap) {
        if(!this.initialized) {
            Logger.debug("Bluetooth", "bluetooth is not init!");
            attachMap.put("errCode", 10000);
            return false;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no default adapter both flags are written as false and the call still succeeds.
            if(adapter == null) {
                attachMap.put("available", false);
                attachMap.put("discovering", false);
            } else {
                boolean available = adapter.isEnabled();
                boolean discovering = adapter.isDiscovering();
                attachMap.put("available", available);
                attachMap.put("discovering", discovering);
                Logger.debugFormatted("Bluetooth", "availableState:%s, discoveringState:%s", Boolean.valueOf(available), Boolean.valueOf(discovering));
            }

            return true;
        }
    }
}
