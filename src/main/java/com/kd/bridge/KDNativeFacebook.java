package com.kd.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class KDNativeFacebook extends com.facebook.android.Facebook
{
  protected Activity m_Context;
  protected int m_NativeHandle;

  /* Preferences holding the saved session. */
  private static final String SESSION_KEY = "facebook-session";
  private static final String SESSION_TOKEN = "access_token";
  private static final String SESSION_EXPIRES = "expires_in";


  static native void kdFacebookEndDialog(int instance, int result);


  static native void kdFacebookEndLogin(int instance, int result);


  static native void kdFacebookEndLogout(int instance, int result);


  static native void kdFacebookEndUpload(int instance, int result);


  public void destroy()
  {
    // Later result reports in this class pass handle 0.
    m_NativeHandle = 0;
  }


  public void dialogAsync(String name, String json)
  {
    // Unmarshall it into the dictionary format required by Facebook.
    Bundle params = new Bundle();
    try
    {
      JSONObject decjson = new JSONObject(json);
      Iterator<String> keys = decjson.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        // getString turns numbers and booleans into text, so every parameter reaches the dialog as
        // a string.
        params.putString(key, decjson.getString(key));
      }
    }
    // Report the failure to the native side.
    catch (Exception e)
    {
      e.printStackTrace();
      // 1 reports a failure to the native side.
      kdFacebookEndDialog(m_NativeHandle, 1);
      return;
    }

    // Launch our dialog.
    dialog(m_Context, name, params, new FacebookDialogListener(this));
  }


  public KDNativeFacebook(Activity activity, int kdHandle, String appID)
  {
    super(appID);
    m_Context = activity;
    m_NativeHandle = kdHandle;

    // Restore the session, if anyone saved it on the device.
    SharedPreferences prefs = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE);
    // Without a saved session the token is null and the expiry is 0.
    super.setAccessToken(prefs.getString(SESSION_TOKEN, null));
    super.setAccessExpires(prefs.getLong(SESSION_EXPIRES, 0));
  }


  public void loginAsync(String json)
  {
    // Read what we've been asked to authorize.
    String[] scope = new String[0];
    // Null, empty or invalid JSON, or no "scope" key, leaves the scope empty. Items are not
    // trimmed: "email, user_photos" gives "email" and " user_photos".
    if (json != null && json.length() != 0)
    {
      try
      {
        JSONObject options = new JSONObject(json);
        if (options.has("scope"))
        {
          json = options.getString("scope");
          if (json != null)
            scope = TextUtils.split(json, ",");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // Perform a login request.
    this.authorize(m_Context, scope, -1, new FacebookLoginListener(this));
  }


  public void logoutAsync()
  {
    new com.facebook.android.AsyncFacebookRunner(this).logout(m_Context, new FacebookLogoutListener(this));
  }


  /**
   * pixels needs at least width*height ARGB values, e.g. 8 for a 4x2 image. createBitmap throws
   * when it is shorter.
   */
  public void uploadPhotoAsync(int[] pixels, int width, int height, String description)
  {
    // Build an ARGB bitmap from the pixel data.
    Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    if (bmp == null)
      kdFacebookEndUpload(m_NativeHandle, 1);
    else
    {
      // Convert it into a PNG.
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value 100 is ignored.
      if (bmp.compress(Bitmap.CompressFormat.PNG, 100, png) == false)
        kdFacebookEndUpload(m_NativeHandle, 1);
      else
      {
        // Upload it.
        Bundle params = new Bundle();
        params.putString("message", description);
        params.putByteArray("image", png.toByteArray());
        // The upload is only requested here. The gallery copy below does not wait for its outcome.
        new com.facebook.android.AsyncFacebookRunner(this).request("me/photos", params, "POST", new FacebookUploadListener(this), null);
        // Also save it to the device's image gallery.
        String caption = m_Context.getTitle() + " " +
                DateUtils.formatDateTime(m_Context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // Caption example: an activity titled "Game" gives "Game " followed by the formatted
        // current date and time.
        MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), bmp, caption, description);
      }
    }
  }
}
