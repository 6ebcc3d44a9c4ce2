/*
 * Schedules a local notification: the caller sets text and time, post() builds a Notification and
 * sets a one-shot alarm whose broadcast carries it, and AlarmReceiver shows it when that broadcast
 * arrives.
 */
package com.kd.bridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KDNativeNotification
{
  protected Activity m_Context;
  protected int m_NativeHandle;
  protected long m_Time;
  protected String m_Text;
  protected String m_ActionID;
  /**
   * Seeded with the current time modulo ten days (864,000,000 ms), which fits in an int; the
   * counter is shared by all instances and bumped on each post.
   */
  protected static int m_ID = (int)(System.currentTimeMillis() % (10 * 24 * 60 * 60 * 1000));


  public KDNativeNotification(Activity activity, int kdHandle)
  {
    m_Context = activity;
    m_NativeHandle = kdHandle;
    m_Time = System.currentTimeMillis();
    m_Text = new String();
    m_ActionID = m_Context.getPackageName() + ".KD_NOTIFICATION";
  }


  public void destroy()
  {
    m_NativeHandle = 0;
  }


  public String getText()
  {
    return m_Text;
  }


  public long getTime()
  {
    return m_Time;
  }


  public void post()
  {
    // Each post gets its own id, used as the request code of both PendingIntents and as the
    // notification id, so FLAG_CANCEL_CURRENT and the alarm don't replace an earlier post.
    int id = m_ID++;

    // Create the Notification object.
    Notification notification = new Notification();
    notification.defaults = Notification.DEFAULT_ALL;
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    notification.icon = m_Context.getApplicationInfo().icon;
    notification.contentIntent = PendingIntent.getActivity(m_Context, id,
            m_Context.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
    notification.when = m_Time;
    notification.tickerText = m_Text;
    notification = Notification.Builder.recoverBuilder(m_Context, notification)
            .setContentTitle(m_Context.getTitle()).setContentText(m_Text)
            .setContentIntent(notification.contentIntent).build();

    // Schedule a broadcast carrying the notification at m_Time.
    Intent notificationIntent = new Intent(m_ActionID);
    // Extras are ignored when intents are compared, so the "notify:<id>" data keeps each pending
    // broadcast distinct.
    notificationIntent.setData(Uri.fromParts("notify", String.valueOf(id), null));
    notificationIntent.putExtra("id", id);
    notificationIntent.putExtra("notification", notification);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_Context, id,
            notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    AlarmManager alarm = (AlarmManager)m_Context.getSystemService(Context.ALARM_SERVICE);
    // m_Time defaults to construction time, so without setTime the alarm is already due and fires
    // right away.
    alarm.set(AlarmManager.RTC_WAKEUP, m_Time, pendingIntent);
  }


  public void setText(String text)
  {
    m_Text = text;
  }


  public void setTime(long time)
  {
    m_Time = time;
  }


  public static class AlarmReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Show notification.
      try
      {
        // A missing id extra falls back to 0.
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
}
