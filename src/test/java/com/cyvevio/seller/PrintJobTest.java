package com.cyvevio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

	@Test
	public void printRowScansConnectsAndPrintsTheOrder() throws Exception {
		TestBackend.fresh();
		Application app = RuntimeEnvironment.getApplication();
		// The service QXApplication started.
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the recorded intent is checked here and
		// then run by hand with create and startCommand.
		assertEquals(BlueToothService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BlueToothService.class, started).create().startCommand(0, 1);

		assertEquals(0, TestBackend.login("13800138000", "123456"));
		final Object[] orders = new Object[1];
		new UserAction(app).getOrder(false, QXApplication.getCurrentUser().getToken(), 21, 1, 10,
				(code, list, extra, dialog) -> orders[0] = list);
		TestBackend.idleUntil(() -> orders[0] != null);
		// The loop keeps the last order whose id matches, and leaves null if none does.
		Order order = null;
		for (Order o : (ArrayList<Order>) orders[0]) {
			if (o.getOrderId().equals("20250310113001")) order = o;
		}
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class,
				new Intent(app, OrderDetail.class).putExtra("order", order)).setup().get();
		TextView orderId = detail.findViewById(R.id.orderId);
		// The detail fills its fields asynchronously, so the test waits for a non-empty order id
		// before touching the print row.
		TestBackend.idleUntil(() -> orderId.getText().length() > 0);

		// No printer yet: the print row opens the scan screen, which lists a paired and a found one.
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		// Only the first device is bonded and put in the adapter's bonded set, so the scan list
		// gets it from the pairing list and gets the printer only from the ACTION_FOUND broadcast.
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
		shadowOf(printer).setName("Printer");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		detail.findViewById(R.id.printOrder).performClick();
		Intent scanIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(BluetoothScanActivity.class.getName(), scanIntent.getComponent().getClassName());
		BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class, scanIntent).setup().get();
		// The broadcast is sent only once the scan screen has started discovery.
		TestBackend.idleUntil(() -> adapter.isDiscovering());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		ListView devices = scan.findViewById(R.id.devices);
		// A count of 2 means the paired device plus the found printer, with the found one at
		// position 1. Its bond state was never set to bonded, so its name carries the 未配对 suffix.
		TestBackend.idleUntil(() -> devices.getAdapter().getCount() == 2);
		TextView name = devices.getAdapter().getView(1, null, devices).findViewById(R.id.deviceName);
		assertEquals("Printer(未配对)", name.getText().toString());

		// getView inflates a fresh row for position 1 just to reach and click its connect button.
		devices.getAdapter().getView(1, null, devices).findViewById(R.id.deviceConnect).performClick();
		TestBackend.idleUntil(() -> scan.isFinishing());
		// The connect state is read only after the scan screen finishes, so the connection attempt
		// has run by then.
		assertEquals(3, BlueToothService.getConnectState());

		// Connected: the print row writes the receipt to the printer's socket.
		detail.findViewById(R.id.printOrder).performClick();
		// This is the well-known serial port profile UUID. The shadow socket's output sink gives
		// the test the bytes the app wrote.
		InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
		// The write happens asynchronously, so the test waits until bytes are available before
		// sizing the buffer.
		TestBackend.idleUntil(() -> printed.available() > 0);
		byte[] bytes = new byte[printed.available()];
		printed.read(bytes);
		// The receipt is decoded as GBK. The Chinese parts below only match when decoded with that
		// charset.
		String receipt = new String(bytes, "GBK");
		for (String part : new String[] { "20250310113001", "小林", "13900000001", "南湖大学东校区3号宿舍楼T-0305",
				"宫保鸡丁 酸梅汤", "加热：否", "终端号：T-0305" }) {
			// The full receipt is passed as the assertion message, so a failure shows what was
			// actually printed.
			assertTrue(receipt, receipt.contains(part));
		}
	}
}
