package com.kd.bridge;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class KDNativeStore
{
  protected int m_NativeHandle;
  protected Activity m_Activity;
  protected StoreHandler m_Provider;
  protected JSONObject m_Config;


  protected KDNativeStore(Activity activity, int kdHandle, String provider) throws JSONException
  {
    m_Activity = activity;
    m_NativeHandle = kdHandle;

    // Create the implementation for the provider we want to use.
    System.out.println("[store] creating provider: " + provider);
    // Read the optional store configuration.
    String config = AppUtils.getConfig(m_Activity, m_Activity.getPackageName() + ".STORE_CONFIG");
    if (config != null)
    {
      try
      {
        // Invalid JSON leaves m_Config null, the same as having no config.
        m_Config = new JSONObject(config);
        System.out.println("[store] found config: " + m_Config);
      }
      catch (JSONException e)
      {
        // It's allowed not to have any store config.
      }
    }
    // Pick the provider by name.
    if (provider.equals("google_play") == true)
    {
      // Reuse an existing Google Play store instance, if there is one.
      if (BaseStore.m_Instance != null)
        m_Provider = (GooglePlayStore)BaseStore.m_Instance;
      else
        m_Provider = new GooglePlayStore(this);
    }
    else if (provider.equals("amazon_appstore") == true)
      m_Provider = new AmazonPurchaseObserver(this);
    else if (provider.equals("nook_apps") == true)
      m_Provider = new NookAppsStore(this);
    else if (provider.equals("vodafone_appselect") == true)
      m_Provider = new VodafoneAppSelectStore(this);
    else if (provider.equals("samsung_apps") == true)
      m_Provider = new SamsungAppsStore(this);
  }


  /**
   * Static wrappers tolerate the null that create returns on failure.
   */
  public static void beginPurchase(KDNativeStore store, String product)
  {
    if (store != null)
      store.beginPurchase(product);
  }


  /**
   * True only when the product is "<package>.unlock" and the provider handled it. Otherwise the
   * caller falls back to the regular purchase path, even for the unlock product.
   */
  private boolean beginUnlockPurchase(String product, boolean restore)
  {
    // Only the package's ".unlock" product goes through the unlock purchase.
    if (product.equals(m_Activity.getPackageName() + ".unlock") == true)
    {
      try
      {
        return m_Provider.beginUnlockPurchase(product, restore);
      }
      // Catch, report and ignore possible failures.
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
    return false;
  }


  protected AlertDialog showMessage(String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
    AlertDialog dialog = builder.create();
    dialog.setMessage(message);
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissListener(this));
    dialog.show();
    return dialog;
  }


  /**
   * A null or empty name is guessed from package substrings, checked in the order .amzn, .nook,
   * .vdfn, .smsn. For example "x.game.nook" gives nook_apps, and no match gives google_play.
   */
  public static KDNativeStore create(Activity activity, int kdHandle, String provider)
  {
    KDNativeStore store;
    // If there's no explicitly setup name, try to guess based on the package.
    if (provider == null || provider.length() == 0)
    {
      // Default is always Google Play.
      provider = "google_play";
      // If it contains the Amazon suffix, assume Amazon store.
      if (activity.getPackageName().contains(".amzn"))
        provider = "amazon_appstore";
      // If it's the Nook version, assume Nook Apps.
      else if (activity.getPackageName().contains(".nook"))
        provider = "nook_apps";
      // If it's the Vodafone version, assume Vodafone AppSelect.
      else if (activity.getPackageName().contains(".vdfn"))
        provider = "vodafone_appselect";
      // If it's the Samsung version, assume Samsung Apps.
      else if (activity.getPackageName().contains(".smsn"))
        provider = "samsung_apps";
    }
    // Return null if the store can't be created.
    try
    {
      store = new KDNativeStore(activity, kdHandle, provider);
    }
    // Catch, report and ignore possible failures.
    catch (Throwable e)
    {
      e.printStackTrace();
      // Any throwable during construction yields null.
      store = null;
    }
    return store;
  }


  static native boolean kdStoreEndPurchase(int nativeHandle, String product, int result);


  public static void restorePurchases(KDNativeStore store)
  {
    if (store != null)
      store.restorePurchases();
  }


  public void beginPurchase(String product)
  {
    System.out.println("[store] BeginPurchase: " + product);
    // Try the unlock product first, otherwise hand it to the provider.
    if (beginUnlockPurchase(product, false) == false)
    {
      // Catch, report and ignore possible failures.
      try
      {
        m_Provider.beginPurchase(product);
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }


  public void destroy()
  {
    // Catch, report and ignore possible failures.
    try
    {
      m_Provider.destroy();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    // Cleared even if the provider's destroy failed.
    m_Provider = null;
    m_NativeHandle = 0;
  }


  public void restorePurchases()
  {
    // Restoring tries the unlock product first with restore=true. The provider's general restore
    // runs only when that returns false.
    if (this.beginUnlockPurchase(m_Activity.getPackageName() + ".unlock", true) == false)
    {
      // Catch, report and ignore possible failures.
      try
      {
        m_Provider.restorePurchases();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}
