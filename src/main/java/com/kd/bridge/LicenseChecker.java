package com.kd.bridge;

import android.content.Context;

/**
 * The downloader's policy on devices that are not Nook-branded: access is whatever the licence
 * server answers. It has no licence answer that names files, so it knows no files.
 */
class LicenseChecker implements com.android.vending.expansion.downloader.p
{
    private final Context context;
    
    public LicenseChecker(Context context)
    {
        this.context = context;
    }

    @Override
    public int a()
    {
        return 0;
    }

    @Override
    public String a(int index)
    {
        return null;
    }

    @Override
    public void a(com.android.vending.licensing.LicenseCheckerCallback callback)
    {
        new com.android.vending.licensing.LicenseChecker(context, new com.android.vending.licensing.t(), "")
                .checkAccess(callback);
    }

    @Override
    public String b(int index)
    {
        return null;
    }

    @Override
    public long c(int index)
    {
        return 0;
    }
}
