/*
 * Exercises the Facebook bridge that KDNativeContext creates for a numeric handle, judging each
 * asynchronous call by the kdFacebookEnd lines logged under the KDEngine tag. fb loads the native
 * library and builds a bridge, and ends drains the main looper before collecting that handle's
 * results, so completions posted to the main thread are counted. The first test runs login,
 * dialog, photo upload and logout in that order and follows the session kept in the
 * "facebook-session" preferences. The second checks that calls made before login, or with
 * malformed parameters, each end once with code 1.
 */
package com.kd.bridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import com.facebook.android.AsyncFacebookRunner;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
  /**
   * JUnit builds a new instance for each test method, so every test gets its own activity and
   * preferences.
   */
  Activity a = Robolectric.buildActivity(Activity.class).setup().get();
  SharedPreferences prefs = a.getSharedPreferences("facebook-session", 0);

  KDNativeFacebook fb(int h) {
    System.loadLibrary("main");
    return new KDNativeContext(a).kdCreateFacebook(h, "app");
  }

  /**
   * Idling the main looper first makes completions that are still queued reach the log before it
   * is read.
   */
  static List<String> ends(int h) {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> r = new ArrayList<>();
    // The handle is matched with a space on each side, so handle 1101 cannot match 11010.
    // substring(13) drops the 13-character "kdFacebookEnd" prefix, turning "kdFacebookEndLogin
    // 1101 2" into "Login 1101 2".
    for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("KDEngine"))
      if (i.msg.startsWith("kdFacebookEnd") && i.msg.contains(" " + h + " ")) r.add(i.msg.substring(13));
    return r;
  }

  static Bitmap decode(byte[] b) {
    return BitmapFactory.decodeByteArray(b, 0, b.length);
  }

  @Test
  public void loginDialogUploadLogout() {
    KDNativeFacebook f = fb(1101);
    f.loginAsync("{\"scope\":\"email,user_photos\"}");
    assertEquals(Arrays.asList("Login 1101 2"), ends(1101));
    assertNotNull(f.getAccessToken());
    assertEquals(f.getAccessToken(), prefs.getString("access_token", null));
    assertEquals(f.getAccessExpires(), prefs.getLong("expires_in", 0));
    // A second bridge with another handle reads back the same token and expiry that login stored.
    KDNativeFacebook g = fb(1102);
    assertEquals(f.getAccessToken(), g.getAccessToken());
    assertEquals(f.getAccessExpires(), g.getAccessExpires());

    f.dialogAsync("feed", "{\"name\":\"x\"}");
    assertEquals(Arrays.asList("Login 1101 2", "Dialog 1101 2"), ends(1101));

    ShadowContentResolver cr = shadowOf(a.getContentResolver());
    int[] px = new int[8];
    // Every pixel is opaque with distinct RGB, so the PNG round trip can be compared exactly; for
    // example, i = 2 gives 0xff3e5e7e.
    for (int i = 0; i < 8; i++) px[i] = 0xff000000 | i * 0x1f2f3f;
    f.uploadPhotoAsync(px, 4, 2, "d");
    assertEquals(Arrays.asList("Login 1101 2", "Dialog 1101 2", "Upload 1101 2"), ends(1101));
    byte[] png = AsyncFacebookRunner.getLastParams().getByteArray("image");
    // Bytes 1 to 3 of the PNG signature spell "PNG".
    assertEquals("PNG", new String(png, 1, 3));
    int[] got = new int[8];
    // A stride of 4 matches the width, so the 4x2 image fills the 8 slots row by row.
    decode(png).getPixels(got, 0, 4, 0, 0, 4, 2);
    assertArrayEquals(px, got);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cr.getInsertStatements().get(0).getUri());
    assertTrue(cr.getDeleteStatements().isEmpty());

    f.logoutAsync();
    // Logout is the fourth call to end, so its line sits at index 3.
    assertEquals("Logout 1101 2", ends(1101).get(3));
    assertTrue(prefs.getAll().isEmpty());
  }

  @Test
  public void failuresReportOnce() {
    KDNativeFacebook f = fb(1103);
    // Without a login, both the dialog and the upload end with code 1.
    f.dialogAsync("feed", "{}");
    f.uploadPhotoAsync(new int[1], 1, 1, "d");
    assertEquals(Arrays.asList("Dialog 1103 1", "Upload 1103 1"), ends(1103));
    f.loginAsync(null);
    // Called only to idle the looper so the login completes before the next call.
    ends(1103);
    // A malformed JSON parameter string fails with code 1 even after a successful login.
    f.dialogAsync("feed", "{broken");
    assertEquals(Arrays.asList("Dialog 1103 1", "Upload 1103 1", "Login 1103 2", "Dialog 1103 1"), ends(1103));
  }
}
