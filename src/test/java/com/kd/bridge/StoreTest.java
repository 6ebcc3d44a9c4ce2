/*
 * Tests KDNativeStore across store providers. store() installs a package with the given name,
 * version and metadata, makes activity A report that package name, clears BaseStore.m_Instance,
 * creates the store with a handle and provider, and idles. Outcomes are read as kdStoreEndPurchase
 * log lines (handle, product, code), as the messages of shown alert dialogs, and as started
 * activities. Provider classes such as BillingService, Plasma and PurchasingManager are set up
 * through their static methods before a purchase.
 */
package com.kd.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.BillingService;
import com.samsungapps.plasma.Plasma;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import static android.os.Looper.getMainLooper;
import static com.kd.bridge.AppUtils.getString;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	public static class A extends Activity {
		String p;
		/**
		 * Overriding the package name lets each store see the package that store() installed.
		 */
		@Override public String getPackageName() { return p != null ? p : super.getPackageName(); }
	}

	static final String CFG = "{\"ITEM_GROUP_ID\":\"g\"}";
	A act;

	KDNativeStore store(String pkg, String ver, int h, String provider, String... meta) {
		System.loadLibrary("main");
		PackageInfo i = new PackageInfo();
		i.packageName = pkg;
		i.versionName = ver;
		i.applicationInfo = new ApplicationInfo();
		i.applicationInfo.packageName = pkg;
		i.applicationInfo.metaData = new Bundle();
		for (int k = 0; k < meta.length; k += 2)
			i.applicationInfo.metaData.putString(pkg + meta[k], meta[k + 1]);
		act = Robolectric.buildActivity(A.class).setup().get();
		shadowOf(act.getPackageManager()).installPackage(i);
		act.p = pkg;
		// Clearing the shared instance makes each store() call build a new store.
		BaseStore.m_Instance = null;
		KDNativeStore s = new KDNativeContext(act).kdCreateStore(h, provider);
		idle();
		return s;
	}

	static void idle() { shadowOf(getMainLooper()).idle(); }

	static void buy(KDNativeStore s, String product) { KDNativeStore.beginPurchase(s, product); idle(); }

	static List<String> ends() {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("KDEngine"))
			if (i.msg.startsWith("kdStoreEndPurchase")) l.add(i.msg);
		return l;
	}

	static List<String> shown() {
		List<String> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) l.add(shadowOf((AlertDialog) d).getMessage().toString());
		return l;
	}

	Intent started() { return shadowOf(act).getNextStartedActivity(); }

	@Test public void googlePlayPurchaseEndsAtEngineEvenWithNonJsonConfig() {
		// Even with a "not json" config, the unpaid gp.a ends with code 1 and no dialog, while the
		// paid gp.b ends with 0 and shows the completion message.
		KDNativeStore s = store("t.gp", "1", 101, "google_play", ".STORE_CONFIG", "not json");
		buy(s, "gp.a");
		assertEquals(Arrays.asList("kdStoreEndPurchase 101 gp.a 1"), ends());
		assertEquals(0, shown().size());
		BillingService.setPaid("gp.b");
		buy(s, "gp.b");
		assertEquals("kdStoreEndPurchase 101 gp.b 0", ends().get(1));
		assertEquals(Arrays.asList(getString("STORE_PURCHASE_COMPLETE")), shown());
		s.destroy();
	}

	@Test public void googlePlayUnavailableAndUnlockRefusedOpensMarket() {
		// Billing is unsupported only while the store is created, yet later purchases still show
		// unavailable. The unlock product shows the license refusal, and its positive button opens
		// the market page for the package.
		BillingService.setBillingSupported(false);
		KDNativeStore s = store("t.gq", "1", 102, "google_play");
		BillingService.setBillingSupported(true);
		buy(s, "gq.a");
		buy(s, "t.gq.unlock");
		assertEquals(Arrays.asList(getString("STORE_PURCHASE_UNAVAILABLE"), getString("LICENSE_DONT_ALLOW")), shown());
		assertNull(started());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=t.gq", i.getDataString());
		assertEquals(0, ends().size());
		s.destroy();
	}

	@Test public void amazonSandboxPurchaseUnableAndRestoreFromBeginning() {
		KDNativeStore s = store("t.am", "1", 103, "amazon_appstore");
		// An Amazon purchase shows the unable message, and a restore queries from
		// Offset.BEGINNING.
		buy(s, "am.a");
		assertEquals(Arrays.asList(getString("STORE_PURCHASE_UNABLE")), shown());
		KDNativeStore.restorePurchases(s);
		idle();
		assertSame(Offset.BEGINNING, PurchasingManager.getLastOffset());
		s.destroy();
	}

	@Test public void nookAndVodafoneUnlockOpensFullLinkOrEndsPurchased() {
		// Each row is package, version, second package, second version, provider. The first
		// store's unlock opens the link stored under pkg + ".full.STORE_LINK", and the second
		// store's unlock ends purchased with 0.
		String[][] c = {{"t.nk", "1.nook", "t.nk", "1.nook.full", "nook_apps"},
				{"t.vdfn", "1", "t.vdfn.full", "1", "vodafone_appselect"}};
		for (String[] x : c) {
			buy(store(x[0], x[1], 110, x[4], ".full.STORE_LINK", "http://s/" + x[0]), x[0] + ".unlock");
			assertEquals("http://s/" + x[0], started().getDataString());
			buy(store(x[2], x[3], 111, x[4]), x[2] + ".unlock");
			assertEquals("kdStoreEndPurchase 111 " + x[2] + ".unlock 0", ends().get(ends().size() - 1));
		}
		assertEquals(2, ends().size());
	}

	@Test public void samsungHoldsPurchasesUntilItemListArrives() {
		// Item sm1 has id ".gem" and is paid. Both purchases wait unanswered until the idle; then
		// the unknown product shows unable, and t.sm.gem ends with 0 and shows completion.
		Plasma.addItem("sm1", "\"id\":\".gem\"");
		Plasma.setPaid("sm1");
		KDNativeStore s = store("t.sm", "1", 104, "samsung_apps", ".STORE_CONFIG", CFG);
		KDNativeStore.beginPurchase(s, "t.sm.none");
		KDNativeStore.beginPurchase(s, "t.sm.gem");
		assertEquals(0, shown().size());
		idle();
		assertEquals(Arrays.asList("kdStoreEndPurchase 104 t.sm.gem 0"), ends());
		assertEquals(Arrays.asList(getString("STORE_PURCHASE_UNABLE"), getString("STORE_PURCHASE_COMPLETE")), shown());
		s.destroy();
	}

	@Test public void emptyProviderGuessedFromPackage() {
		// With an empty provider, the first four packages end their unlock with code 0, while t.x
		// only shows the license refusal.
		String[] p = {"t.amzn.full", "t.nook", "t.vdfn.full", "t.smsn.full", "t.x"};
		List<String> e = new ArrayList<>();
		for (int i = 0; i < p.length; i++) {
			buy(store(p[i], "1.nook.full", 120 + i, "", ".STORE_CONFIG", CFG), p[i] + ".unlock");
			if (i < 4) e.add("kdStoreEndPurchase " + (120 + i) + " " + p[i] + ".unlock 0");
		}
		assertEquals(e, ends());
		assertEquals(Arrays.asList(getString("LICENSE_DONT_ALLOW")), shown());
	}
}
