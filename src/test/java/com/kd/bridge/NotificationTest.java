/*
 * Tests KDNativeNotification scheduling through AlarmManager and display through the manifest
 * receiver. deliver resolves the receiver with the package manager's full manifest filter,
 * requires exactly one match, and calls onReceive directly. The first test posts two notifications
 * for the same time, fires the first alarm, delivers the resulting broadcast, and checks that one
 * notification appears with the activity title, the text "one", and a content intent equal to the
 * activity's own intent. The second sends a broadcast whose notification extra is an Intent and
 * expects only a ClassCastException logged to stderr.
 */
package com.kd.bridge;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import java.io.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
  /**
   * The "kd.game" action lets the notification's content intent be compared with filterEquals.
   */
  Activity a = Robolectric.buildActivity(Activity.class, new Intent("kd.game")).setup().get();
  NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);

  // Robolectric registers manifest receivers by action only; resolve by the full manifest filter as the system does.
  void deliver(Intent i) throws Exception {
    List<ResolveInfo> rs = a.getPackageManager().queryBroadcastReceivers(i, 0);
    assertEquals(1, rs.size());
    ((BroadcastReceiver) Class.forName(rs.get(0).activityInfo.name).newInstance()).onReceive(a.getApplication(), i);
  }

  @Test
  public void twoAlarmsThenFirstShows() throws Exception {
    System.loadLibrary("main");
    KDNativeContext c = new KDNativeContext(a);
    // The alarms are scheduled one minute ahead.
    long t = System.currentTimeMillis() + 60000;
    for (String s : new String[] {"one", "two"}) {
      KDNativeNotification n = c.kdCreateNotification(1201);
      n.setText(s);
      n.setTime(t);
      n.post();
    }
    List<ScheduledAlarm> al = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    assertEquals(2, al.size());
    assertEquals(t, al.get(0).triggerAtTime);
    assertEquals(t, al.get(1).triggerAtTime);
    // Firing the first alarm's PendingIntent and idling sends the broadcast, which is the last one
    // recorded.
    al.get(0).operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
    deliver(sent.get(sent.size() - 1));
    List<Notification> ns = shadowOf(nm).getAllNotifications();
    assertEquals(1, ns.size());
    Notification n = ns.get(0);
    assertEquals(a.getTitle().toString(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("one", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertTrue(shadowOf(n.contentIntent).isActivity());
    assertTrue(a.getIntent().filterEquals(shadowOf(n.contentIntent).getSavedIntent()));
  }

  @Test
  public void broadcastWithoutNotificationIsLogged() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // stderr is captured with autoflush so the printed exception can be searched, and it is
    // restored in finally.
    System.setErr(new PrintStream(log, true));
    try {
      // The action is the package name plus ".KD_NOTIFICATION", and the data is notify:7. The
      // notification extra holds an Intent, so the receiver logs a ClassCastException and posts
      // nothing.
      deliver(new Intent(a.getPackageName() + ".KD_NOTIFICATION", Uri.parse("notify:7")).putExtra("notification", new Intent()));
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("ClassCastException"));
    assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
  }
}
