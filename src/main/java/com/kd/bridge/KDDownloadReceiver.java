package com.kd.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the downloader's retry alarm (named by KDDownloadService.getAlarmReceiverClassName())
 * and starts the download service again.
 */
public class KDDownloadReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    context.startService(new Intent(context, KDDownloadService.class));
  }
}
