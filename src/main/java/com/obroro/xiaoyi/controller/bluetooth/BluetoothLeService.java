/*
 * Runs a bound Android service that finds one BLE device by MAC address, connects to it over GATT
 * and exchanges AES-encrypted frames with it. A client binds through LocalBinder, calls
 * initBluetooth, sets the target address and an IUnlockFailed listener, then calls startScan. A
 * matching scan result stores the device and calls findDevice, after which the client can call
 * connect to open GATT. The GATT callback discovers the service, keeps the write characteristic
 * and enables notifications on the read one, and each notification is broadcast as a hex string.
 * closeTempt drops the current link and also runs on disconnect, while close tears down the
 * adapter and all state.
 */
package com.obroro.xiaoyi.controller.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.util.HexUtils;
import com.obroro.xiaoyi.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Set only by connect; while it is non-null, connect refuses to run, so closeTempt must reset
     * it to null before a new connection can be opened.
     */
    public BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Filled by onServicesDiscovered and cleared by closeTempt; writeCharacteristic fails until
     * services have been discovered.
     */
    private BluetoothGattCharacteristic write_characteristic;
    /**
     * Target MAC: both scan callbacks match against it and the one-argument broadcastUpdate
     * attaches it. connect overwrites it only on success, and close resets it to null.
     */
    private String mBluetoothDeviceAddress;
    private String logPath = "    BluetoothLeService  ";
    /**
     * Holds each GATT handle that connect opened so closeTempt can close them all. A non-empty
     * stack makes connect refuse, and close sets it to null together with the adapter.
     */
    private Stack<BluetoothGatt> gattStack = new Stack<>();
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Discovery is started on the mBluetoothGatt field rather than the gatt argument, so it is
        // skipped if closeTempt has already cleared the field.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.nokelock..ACTION_GATT_CONNECTED";
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.discoverServices();
                }
                broadcastUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.nokelock..ACTION_GATT_DISCONNECTED";
                // Closing here clears mBluetoothGatt and the stack, which is what lets a later
                // connect open a new link.
                closeTempt();
                broadcastUpdate(intentAction);
            }
            // A non-success status on either connect or disconnect is posted to the handler as
            // what 0, arg1 status, arg2 newState, so the listener runs on the handler's thread
            // rather than the Bluetooth callback thread.
            if(status != BluetoothGatt.GATT_SUCCESS){
                if(status == 19)
                    handler.obtainMessage(0, status,newState).sendToTarget();
                else{
                    handler.obtainMessage(0, status,newState).sendToTarget();
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //找到GATT服务后

                // Returns quietly if the peripheral lacks the expected service or either
                // characteristic; then no services-discovered broadcast is sent and writes keep
                // failing.
                BluetoothGattService service = gatt.getService(SampleGattAttributes.bltServerUUID);
                if (service == null) {
                    return;
                }
                BluetoothGattCharacteristic read_characteristic = service.getCharacteristic(SampleGattAttributes.readDataUUID);
                write_characteristic = service.getCharacteristic(SampleGattAttributes.writeDataUUID);
                if (read_characteristic == null || write_characteristic == null) {
                    return;
                }
                int charaProp = read_characteristic.getProperties();
                // Notifications need both the local setCharacteristicNotification switch and a
                // write of the client configuration descriptor to the peripheral. Without the
                // NOTIFY property neither step runs, yet discovery is still broadcast.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    gatt.setCharacteristicNotification(
                            read_characteristic, true);
                    BluetoothGattDescriptor descriptor = read_characteristic
                            .getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        descriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);

                    }
                }
                broadcastUpdate("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Each notification is forwarded as received under the data extra, converted to a hex
            // string by HexUtils; nothing is decrypted here.
            byte[] data = characteristic.getValue();
            broadcastUpdate("com.nokelock..ACTION_BLE_REAL_DATA",
                    HexUtils.bytesToHexString(data));
        }

        // Created while the service is constructed, so it is bound to that thread's looper; what 0
        // is the only message it acts on.
        private Handler handler = new Handler(){
         @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 0){ //unlockFailed
                    if(unlockFailed != null)
                        unlockFailed.unlockFailed(msg.arg1,msg.arg2);
                }
            }
        };
    };
    public String getmBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }
    public void setmBluetoothDeviceAddress(String mBluetoothDeviceAddress) {
        this.mBluetoothDeviceAddress = mBluetoothDeviceAddress;
    }
    /**
     * Looked up by connect as a cache of devices by address, and emptied by close, which then sets
     * it to null.
     */
    private HashMap<String, BluetoothDevice> devices = new HashMap<>();
    /**
     * Legacy scan callback, used before Lollipop or when the newer scanner classes fail to load;
     * its address match ignores case.
     */
    private BluetoothAdapter.LeScanCallback scanCallBack = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (device.getAddress().equalsIgnoreCase(mBluetoothDeviceAddress)) //find the device to connect
            {
                stopScan();
                BluetoothLeService.this.device = device;
                if (unlockFailed != null)
                    unlockFailed.findDevice();
            }
        }
    };
    /**
     * Built on the first Lollipop scan and reused by later scans; stopScan also relies on whether
     * it is non-null to choose which scan API to stop.
     */
    private ScanCallback scannerCallback = null;
    /**
     * Bound to the looper of the thread that creates the service; it runs the scan timeout and the
     * delayed notDiscoverable call. The GATT callback has its own handler with the same name.
     */
    Handler handler = new Handler();
    /**
     * Returns false when no address is set, or when the scanner is missing and a listener has been
     * told so. Otherwise it marks scanning, arms a 10 s timeout and returns true, including when
     * the adapter is null and no scan was started.
     */
    public boolean startScan() {
        if (mBluetoothDeviceAddress != null) {
            if (null != mBluetoothAdapter) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                        if (scanner != null) {
                            if (scannerCallback != null) {
                                scanner.startScan(scannerCallback);
                            } else {
                                scannerCallback = new ScanCallback() {
                                    @Override
                                    public void onScanResult(int callbackType, ScanResult result) {
                                        super.onScanResult(callbackType, result);
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            if (result.getDevice() != null) {
                                                // This match is case-sensitive, and this scan has no
                                                // service filter, so every advertiser seen is
                                                // checked against the address.
                                                if (result.getDevice().getAddress().equals(mBluetoothDeviceAddress)) {
                                                    stopScan();
                                                    device = result.getDevice();
                                                    if (unlockFailed != null) unlockFailed.findDevice();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBatchScanResults(List<ScanResult> results) {
                                        super.onBatchScanResults(results);
                                    }

                                    @Override
                                    public void onScanFailed(int errorCode) {
                                        super.onScanFailed(errorCode);
                                        printTrace();
                                    }
                                };
                                scanner.startScan(scannerCallback);
                            }
                        } else {
                            if (unlockFailed != null) {
                                unlockFailed.scannerNull();
                                return false;
                            }
                        }
                    } catch (NoClassDefFoundError  error) {
                        Log.i(TAG, "startScan:  start scan failed"+ error.getMessage());
                        // NoClassDefFoundError means the newer scanner classes are unavailable, so
                        // the legacy scan runs instead, limited to advertisers of the
                        // bltServerUUID service.
                        mBluetoothAdapter.startLeScan(
                                new UUID[]{SampleGattAttributes.bltServerUUID},
                                scanCallBack
                        );
                    }

                } else {
                    mBluetoothAdapter.startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID}, scanCallBack);
                }
            }
            setScanning(true);
            // Fires after 10000 ms. If a match or stopScan already cleared the flag it does
            // nothing; otherwise it stops the scan and reports outOfTime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isScanning()) {
                        Log.i(TAG, "run:扫描超时,停止扫描");
                        stopScan();
                        if (unlockFailed != null) unlockFailed.outOfTime();
                    }
                }
            }, 10000);
            return true;
        }
        return false;
    }
    private boolean isScanning = false;
    public boolean isScanning() {

        return isScanning;
    }
    private void setScanning(boolean newTag){
        isScanning = newTag;
    }
    public boolean stopScan() {
      // The flag is cleared first, so a pending timeout becomes a no-op even when the adapter is
      // null and false is returned.
      setScanning(false);
        if (mBluetoothAdapter == null) return false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && scannerCallback != null) {
            // No scanner once Bluetooth is off: its scan has ended with it.
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) scanner.stopScan(scannerCallback);
        } else {
            // Taken before Lollipop and whenever scannerCallback was never built, as on the
            // NoClassDefFoundError path.
            mBluetoothAdapter.stopLeScan(scanCallBack);
        }
        return true;
    }

    /**
     * This form carries the target address under address, while the two-argument form carries only
     * data. Both go out as ordinary broadcasts to any registered receiver.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("address", mBluetoothDeviceAddress);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }
    private final IBinder mBinder = new LocalBinder();
    /**
     * Binder for clients in the same process: getService returns the service itself so they can
     * call its methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT link is dropped when clients unbind. The default super result is false, so
        // onRebind is not requested.
        closeTempt();
        return super.onUnbind(intent);
    }

    /**
     * Versions up to 17 have no BluetoothManager, so the static default adapter is used there.
     * Returns whether an adapter exists; startScan and connect depend on this call having set it.
     */
    public boolean initBluetooth(int sdkVersion) {
        if (sdkVersion <= 17) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return (mBluetoothAdapter != null);
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        // Returns the system default adapter, not the field that initBluetooth sets.
        return BluetoothAdapter.getDefaultAdapter();
    }

    private BluetoothDevice device = null;
    private BluetoothDevice getDevice() {
        return device;
    }
    /**
     * The listener is told before the device is stored.
     */
    private void setDevice(BluetoothDevice device){
        //check if the unlockFailed is exist
        if(unlockFailed != null)
            unlockFailed.findDevice();
        this.device = device;
    }
    private boolean isConnecting = false;
    /**
     * Refuses while another connect is running, with no adapter, with an address
     * StringUtils.checkMac rejects, or during classic discovery. When the adapter is not
     * connectable and discoverable, it requests that mode, returns false and calls notDiscoverable
     * 2 s later; the caller must retry.
     */
    public boolean connect(String address) {
        if(isConnecting)
            return false;
        if (mBluetoothAdapter == null || address == null || !(StringUtils.checkMac(address))) {
            //mBluetoothAdapter null || address null || address invalid
            return false;
        } else if(mBluetoothAdapter.isDiscovering()) {
            //blue tooth is making device discovering
            return false;
        } else if(mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
            //make the device discoverable
           discover();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(unlockFailed != null){
                        unlockFailed.notDiscoverable();
                    }
                }
            },2000);
            return false;
        }

        // Set before the lookups so a reentrant call returns false; each exit below resets it.
        isConnecting = true;
        //find the previous device
        if (device == null) {
            if (devices != null && devices.containsKey(address)) {
                device = devices.get(address);
            } else {
                device = mBluetoothAdapter.getRemoteDevice(address);
            }
        }
        if (device == null) {
            isConnecting = false;
            return false;
        }
        // A connection that was not closed first is refused, as the other failures are.
        if(gattStack != null && !gattStack.empty()){
            isConnecting = false;
            return false;
        }
        if(mBluetoothGatt != null){
            isConnecting = false;
            return false;
        }

        // connectGatt is retried until it returns a handle; the loop leaves early only if
        // Bluetooth is switched off.
        while(mBluetoothGatt == null){
            if(!mBluetoothAdapter.isEnabled()){
                isConnecting = false;
                return false;
            }
            // autoConnect false asks for a direct connection attempt; the results arrive in
            // mGattCallback.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
        if(gattStack == null){
            isConnecting = false;
            return false;
        }
        // Pushed so that closeTempt closes it; the address field is written only on this
        // successful path.
        gattStack.push(mBluetoothGatt);
        mBluetoothGatt.connect();
        mBluetoothDeviceAddress = address;
        isConnecting = false;
        return true;
    }
    //make the device discoverable
    protected void discover() {
        // Uses the stored timeout, 3600 unless setTimeout has changed it.
        setDiscoverableTimeout(getDiscoverableTimeout());
    }
    private int timeout = 3600;
    public int getDiscoverableTimeout(){
        return timeout;
    }
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }
    /**
     * Calls BluetoothAdapter's hidden setDiscoverableTimeout and setScanMode by reflection,
     * passing the same timeout to both. Any failure, such as a missing method or denied access, is
     * only printed.
     */
    public  void setDiscoverableTimeout(int timeout){
        BluetoothAdapter adapter = mBluetoothAdapter;
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            setDiscoverableTimeout.invoke(adapter, timeout);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same reflection path, but with a duration of 1 and plain connectable mode, which
     * leaves the adapter connectable but not discoverable.
     */
    public void closeDiscoverableTimeout(){
        BluetoothAdapter adapter = mBluetoothAdapter;
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);
            setDiscoverableTimeout.invoke(adapter, 1);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Single listener; every caller checks it for null, so null turns all callbacks off.
     */
    private IUnlockFailed unlockFailed = null;
    public void setUnlockFailed(IUnlockFailed failed){
        unlockFailed = failed;
    }
    /**
     * Full teardown: afterwards the adapter, device cache, stack and address are null and App no
     * longer holds this service, so initBluetooth must run again before any scan or connect. With
     * the adapter already null, a second call only repeats closeTempt.
     */
    public void close() {
        closeTempt();
        if(isScanning())
            stopScan();
        if (null != mBluetoothAdapter) {
            if (devices != null && !devices.isEmpty()) {
                //close all temp device
                for (String address : devices.keySet()) {
                    closeDevice(devices.get(address));
                    devices.remove(address);
                }
                devices.clear();
            }
            if (null != device) {
                closeDevice(device);//close current device
            }

            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            mBluetoothDeviceAddress = null;
            devices = null;
            gattStack = null;
            mBluetoothAdapter = null;
            App.getInstance().setBluetoothLeService(null);

        }
    }
    /**
     * Drops the current link but keeps the adapter, address and stored device, so a new startScan
     * or connect can follow.
     */
    public void closeTempt(){
        if(mBluetoothAdapter!=null&&mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        if (null != write_characteristic){
            write_characteristic = null;
        }
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if(gattStack!=null){
            while(!gattStack.empty()){
                BluetoothGatt gatt = gattStack.pop();
                gatt.close();
            }
            gattStack.clear();
        }
        isConnecting = false;
        if(isScanning){
            stopScan();
            isScanning = false;
        }

    }
    // 关闭设备 clear the device from cache
    private boolean closeDevice(BluetoothDevice device) {
        if (null != device) {
            try {
                Method m = BluetoothDevice.class.getMethod("removeBond");
                m.setAccessible(true);
                ((Boolean) m.invoke(device)).booleanValue();
            } catch (NoSuchMethodException
                    | InvocationTargetException | IllegalAccessException e) {
            } finally {
                this.device = null;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Needs an open handle and the characteristic kept by discovery. The data is encrypted first,
     * and an encryption failure returns false without writing. A true result means the write was
     * queued, not that the peripheral received it.
     */
    public boolean writeCharacteristic(byte[] tempData, byte[] key) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "writeCharacteristic: mBluetoothGatt == null" );
            return false;
        }
        if (write_characteristic == null) {
            Log.w(TAG, "writeCharacteristic: write_characteristic==null" );
            return false;
        }
        byte[] encrypted = Encrypt(tempData, key);
        if (encrypted != null){
            write_characteristic.setValue(encrypted);
            return mBluetoothGatt.writeCharacteristic(write_characteristic);
        }
        return false;
    }

    /**
     * AES in ECB mode with no padding: the key must be a valid AES length, such as 16 bytes, and
     * the data a multiple of 16 bytes. A 16-byte frame yields 16 encrypted bytes, while a 20-byte
     * frame throws inside and null is returned; every exception becomes null.
     */
    public static byte[] Encrypt(byte[] sSrc, byte[] sKey) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(sSrc);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Inverse of Encrypt with the same key and length rules; a bad key or a ciphertext whose
     * length is not a multiple of 16 gives null.
     */
    public static byte[] Decrypt(byte[] sSrc, byte[] sKey) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            return cipher.doFinal(sSrc);
        } catch (Exception ex) {
            return null;
        }
    }
    public void printTrace(){

    }
    /**
     * Callbacks to the client: unlockFailed gets a non-success GATT status with the new state,
     * findDevice a scan match, outOfTime the 10 s scan timeout, notDiscoverable the delayed notice
     * from connect, and scannerNull a missing Lollipop scanner.
     */
    public interface IUnlockFailed{
        void unlockFailed(int status,int newState);
        void findDevice();
        void outOfTime();
        void notDiscoverable();
        void scannerNull();
    }
}
