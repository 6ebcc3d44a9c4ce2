/*
 * Supplies the download policy for one expansion file. The constructor builds the file name from
 * the package version code and appends it to the "KD_EXPANSION_URL" base URL, or to a built-in one
 * when that config value is absent. a(LicenseCheckerCallback) stores the callback and starts run()
 * on a new thread. run() sends a GET to the URL, records any Content-Length as fileSize and then
 * answers the callback. Until fileSize is nonzero, a(), a(int) and b(int) report no file.
 */
package com.kd.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class ExpansionPolicy implements com.android.vending.expansion.downloader.p, Runnable
{
    private final String  fileName;
    private final String  downloadUrl;
    private final Context context;
    private       long    fileSize;
    
    private com.android.vending.licensing.LicenseCheckerCallback licenseChecker;
    
    public ExpansionPolicy(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        fileName    = com.android.vending.expansion.downloader.l.a(context, true, packageInfo.versionCode);
        String server = AppUtils.getConfig(context, "KD_EXPANSION_URL");
        downloadUrl = (server != null ? server : "http://downloads.example/extra/") + fileName;
        
        this.context = context;
    }

    @Override
    public int a()
    {
        // The count is 1 once run() has read a nonzero Content-Length, else 0. Each accessor that
        // takes an index ignores it.
        return fileSize != 0 ? 1 : 0;
    }

    @Override
    public String a(int index)
    {
        return fileSize != 0 ? downloadUrl : null;
    }

    @Override
    public void a(com.android.vending.licensing.LicenseCheckerCallback licenseChecker)
    {
        this.licenseChecker = licenseChecker;
        new Thread(this).start();
    }

    @Override
    public String b(int index)
    {
        return fileSize != 0 ? fileName : null;
    }

    @Override
    public long c(int index)
    {
        return fileSize;
    }

    @Override
    public void run()
    {
        com.android.vending.expansion.downloader.impl.a httpClient =
                com.android.vending.expansion.downloader.impl.a.a("StudioExpansionPolicy", context);
        HttpGet headRequest = new HttpGet(downloadUrl);
        boolean isError = false;
        
        try
        {
            HttpResponse headResponse = httpClient.execute(headRequest);
            Log.i("StudioExpansionPolicy", headResponse.getStatusLine().toString());
            
            int statusCode = headResponse.getStatusLine().getStatusCode();
            
            // Only a 200 response with a Content-Length header sets fileSize; e.g.
            // "Content-Length: 1048576" gives 1048576. A 404 is not an error but leaves fileSize
            // at 0, and any other status counts as an error.
            if(statusCode == 200)
            {
                Header header = headResponse.getFirstHeader("Content-Length");
                if(header != null)
                {
                    Log.i("StudioExpansionPolicy", header.toString());
                    fileSize = Long.parseLong(header.getValue());
                }
            }
            else if(statusCode != 404)
                isError = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            isError = true;
        }
        finally
        {
            // The client is closed on every path, whether or not the request failed.
            httpClient.a();
        }
        
        // There are three outcomes, each passing a fixed code. An error calls dontAllow, a known
        // size calls allow, and a clean response with no size, such as a 404, calls
        // applicationError.
        if(isError)
            licenseChecker.dontAllow(291); 
        else if(fileSize != 0)
            licenseChecker.allow(256);
        else
            licenseChecker.applicationError(1);
    }
}
