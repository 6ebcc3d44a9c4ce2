package com.kd.bridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KDNativeNotification$AlarmReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Show notification.
    try
    {
      // A missing id extra falls back to 0. Any failure, including a missing notification, is
      // logged instead of thrown.
      notificationManager.notify(intent.getIntExtra("id", 0),
              (Notification)intent.getParcelableExtra("notification"));
    }
    // Catch, report and ignore possible failures.
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
}
