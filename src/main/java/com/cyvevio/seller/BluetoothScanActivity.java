/*
 * Lists nearby Bluetooth devices and lets the user pick one to connect to. onCreate wires the
 * views and the list adapter, registers the receiver, asks to turn Bluetooth on if it is off, and
 * sends a scan request. Replies arrive through broadcastReceiver: found devices fill
 * DeviceAdapter, scan start and stop toggle the progress bar, and connection events show toasts. A
 * row's connect button broadcasts a connect request carrying that device. A connected broadcast
 * closes the screen. The receiver stays registered from onCreate until onDestroy.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * This screen does no scanning or connecting itself. It sends requests as broadcasts and reacts to
 * "com.cyvevio.device.action.*" broadcasts. The action strings only match by exact text, so their
 * spelling must stay as it is.
 */
public class BluetoothScanActivity extends Activity{
    private TextView title;
    private ProgressBar progressBar;
    private ListView devices;
    private ImageView closeWindow;
    private ImageView refresh;
    DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_scan);
        init();
        // The adapter must exist before the receiver is registered, because a found-device
        // broadcast calls into it.
        adapter = new DeviceAdapter();
        devices.setAdapter(adapter);
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list first makes the new scan's results replace the old ones
                // instead of adding to them.
                adapter.clear();
                sendBroadcast(new Intent("com.cyvevio.bluetooth.ACTOIN_SCAN"));
            }
        });
        // Registered before the first scan request so that early replies are caught; onDestroy
        // does the matching unregister.
        registerReceiver(broadcastReceiver, createIntentFilter());
        //如果蓝牙没有打开，尝试打开
        if (!BlueToothService.isBluetoothEnabled()) {
            // The scan request below goes out whether or not the adapter is on yet. If enabling is
            // still under way, the receiver's STATE_ON branch sends another request once the
            // adapter is up.
            BlueToothService.enableBluetooth();
        }
        //发送搜索蓝牙广播
        sendBroadcast(new Intent("com.cyvevio.bluetooth.ACTOIN_SCAN"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so that the closing animation covers each way this screen
        // ends: the close button, the back key and the connected broadcast.
        overridePendingTransition(R.anim.dialog_bottom_to_top_in,R.anim.dialog_top_to_bottom_out);
    }

    private void init(){
        title = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        devices = (ListView) findViewById(R.id.devices);
        closeWindow = (ImageView) findViewById(R.id.closeWindow);
        refresh = (ImageView) findViewById(R.id.refresh);
    }

    /**
     * Three system adapter actions are listed along with the device actions; a broadcast whose
     * action is not listed never reaches onReceive.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //开始搜索
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        //本地蓝牙状态变化
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        intentFilter.addAction("com.cyvevio.device.action.ACTION_DEVICE_FOUND");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_STATE_CONNECTED");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_FAILED_CONNECT");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_LOSE_CONNECT");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_STATE_CONNECTING");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_SUCCESS_CONNECT");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_STATE_LISTEN");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_SCANING");
        intentFilter.addAction("com.cyvevio.device.action.ACTION_SCAN_STOP");
        return intentFilter;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device is read from the "device" extra, the same key the connect button writes.
            // It is appended without a check for one already shown, so a device reported twice
            // appears twice.
            if(action.equals("com.cyvevio.device.action.ACTION_DEVICE_FOUND")){
                BluetoothDevice device =  intent.getParcelableExtra("device");
                adapter.addDevice(device);
                adapter.notifyDataSetChanged();
            }else if(action.equals("com.cyvevio.device.action.ACTION_SCANING")){
                progressBar.setVisibility(View.VISIBLE);
            }else if(action.equals("com.cyvevio.device.action.ACTION_SCAN_STOP")){
                progressBar.setVisibility(View.INVISIBLE);
            }else if(action.equals("com.cyvevio.device.action.ACTION_STATE_CONNECTED")){
                Toast.makeText(context, "连接成功",Toast.LENGTH_SHORT).show();
                finish();
            }else if(action.equals("com.cyvevio.device.action.ACTION_FAILED_CONNECT")){
                Toast.makeText(context, "连接失败",Toast.LENGTH_SHORT).show();
            }else if(action.equals("com.cyvevio.device.action.ACTION_LOSE_CONNECT")){
                Toast.makeText(context, "蓝牙打印机已断开",Toast.LENGTH_SHORT).show();
            }else if(action.equals("com.cyvevio.device.action.ACTION_STATE_CONNECTING")){
                Toast.makeText(context, "正在连接",Toast.LENGTH_SHORT).show();
            }else if(action.equals("com.cyvevio.device.action.ACTION_SUCCESS_CONNECT")){
                Toast.makeText(context, "连接成功",Toast.LENGTH_SHORT).show();
            }else if(action.equals("com.cyvevio.device.action.ACTION_STATE_LISTEN")){
            }else  if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {//当本地蓝牙适配器打开或者正在关闭时
                // A missing extra defaults to STATE_OFF, so only an explicit STATE_ON triggers a
                // new scan.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if(state == BluetoothAdapter.STATE_ON){
                    //发送广播搜索蓝牙设备
                    sendBroadcast(new Intent("com.cyvevio.bluetooth.ACTOIN_SCAN"));
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {//当本地适配器完成搜索

            }
        }
    };

    private class DeviceAdapter extends BaseAdapter{
        /**
         * Created on the first addDevice; until then getCount reports 0, getItem returns null and
         * clear does nothing.
         */
        ArrayList<BluetoothDevice> bluetoothdevice;
        public void addDevice(BluetoothDevice device){
            if(bluetoothdevice == null){
                bluetoothdevice = new ArrayList<BluetoothDevice>();
            }
            bluetoothdevice.add(device);
        }

        public void clear(){
            if(bluetoothdevice != null){
                bluetoothdevice.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return bluetoothdevice!=null?bluetoothdevice.size():0;
        }

        @Override
        public Object getItem(int position) {
            return bluetoothdevice!=null?bluetoothdevice.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate(parent.getContext(), R.layout.bluetooth_scan_item, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.deviceName);
            final TextView address = (TextView) convertView.findViewById(R.id.deviceAddress);
            Button connect = (Button) convertView.findViewById(R.id.deviceConnect);
            // The name gets a paired or unpaired suffix from the bond state at bind time.
            if(bluetoothdevice.get(position).getBondState() == BluetoothDevice.BOND_BONDED){
                name.setText(bluetoothdevice.get(position).getName()+"(已配对)");
            }else{
                name.setText(bluetoothdevice.get(position).getName()+"(未配对)");
            }
            connect.setText("连接");
            address.setText(bluetoothdevice.get(position).getAddress());

            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothDevice device =  bluetoothdevice.get(position);
                    Intent toconnect = new Intent("com.cyvevio.bluetooth.ACTION_CONNECT");
                    toconnect.putExtra("device", device);
                    sendBroadcast(toconnect);
                    // The appended status lasts only until the row is bound again, when setText
                    // replaces the address text.
                    address.append("    正在连接...");
                }
            });
            return convertView;
        }
    }
}
