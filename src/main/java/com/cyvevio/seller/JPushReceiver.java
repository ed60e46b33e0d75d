/*
 * Receives push broadcasts from the JPush SDK and, when a notification arrives, posts its own
 * local notification announcing a new order that opens MainActivity when tapped. onReceive logs
 * the action and registration ID, then dispatches on the action; only the notification-received
 * action does any work, handing off to sendNotification. sendNotification builds the notification
 * one of two ways depending on the API level, but both paths post under the same id.
 */
package com.cyvevio.seller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知接收
 * 
 */
public class JPushReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		System.out.println("JPushReceiver--------> " + action);
		System.out.println("RegistrationID ------> " + JPushInterface.getRegistrationID(context));
		intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			sendNotification(context);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
		}
	}

	/**
	 * 发送推送提示
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void sendNotification(Context context) {
		// API 16 and above use Notification.Builder.build(); the else branch uses
		// getNotification() and then sets flags, defaults and sound directly on the Notification
		// fields.
		if (Build.VERSION.SDK_INT >= 16) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("哇O").setTicker("新订单");
			builder.setContentText("您有新的订单，请及时做餐");
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity;
			// RESET_TASK_IF_NEEDED lets the system reset the task when it is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.doordingdong));
			builder.setContentIntent(pi);
			Notification notif = builder.build();
			// The id is fixed and shared with the other branch, so each new order replaces the
			// previous notification instead of adding another.
			nm.notify(1212, notif);
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("extra", 45);
			PendingIntent pendingNotify = PendingIntent.getActivity(context, 568, intent, 0);

			String tickerText = "新订单";
			String title = "哇O";
			String contentText = "您有新的订单，请及时做餐";
			Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(tickerText)
					.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(contentText).setContentIntent(pendingNotify).getNotification();
			// Flags and defaults are OR-ed in so whatever the builder already set on these fields
			// is kept.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.doordingdong);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1212, notification);
		}
	}

}
