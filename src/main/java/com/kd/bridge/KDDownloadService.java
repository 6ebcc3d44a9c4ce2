/*
 * Specializes the downloader service: it picks a checker object by device brand and names
 * KDDownloadReceiver as its alarm receiver class.
 */
package com.kd.bridge;

import android.content.Context;
import android.os.Build;

import com.android.vending.expansion.downloader.impl.DownloaderService;

public class KDDownloadService extends DownloaderService
{
  @Override
  public com.android.vending.expansion.downloader.p a(Context context)
  {
    // The brand match is exact and case-sensitive, so only "nook" gets ExpansionPolicy.
    return Build.BRAND.equals("nook") ? new ExpansionPolicy(context) : new LicenseChecker(context);
  }


  @Override
  public String getAlarmReceiverClassName()
  {
    return KDDownloadReceiver.class.getName();
  }
}
