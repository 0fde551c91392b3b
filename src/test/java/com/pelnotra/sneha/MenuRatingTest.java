/*
 * The tests reach the popup menu by clicking img_menu and firing its item listener, and they read
 * what the app launched by draining Robolectric's queue of started activities. The rating dialog
 * opens on back and is driven by touching its star bar at a computed x. The star count picks the
 * path: four or five stars with a network open the store and set IS_RATE, three stars reveal a
 * feedback form. The form's text is posted to a FeedbackServer the test runs at the app's
 * feedback_url, then decrypted with CryptLib and the encryption_key resource to check the JSON the
 * app sent.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.pelnotra.sneha.activity.ChangeWallpaperActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.adapter.ChangeBackgroundAdapter;
import com.pelnotra.sneha.utils.CryptLib;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.security.GeneralSecurityException;
import java.time.Duration;

import host.feedback.FeedbackServer;

/**
 * Backgrounds, the main menu (rate, share) and the rating dialog on back with its feedback post,
 * plus CryptLib, which the feedback rests on.
 */
public class MenuRatingTest extends AppHost {
    /**
     * The store address the rate button opens when a market app can take it.
     */
    private static final String MARKET = "market://details?id=com.pelnotra.sneha";
    /**
     * The browser address used when no store app is there; the share text must also contain it.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.pelnotra.sneha";

    @Test
    public void backgroundChosenFromMenuIsShownOnResume() throws Exception {
        ActivityController<MainActivity> main = startMain();
        menu(main.get(), R.id.menu_background);
        Intent intent = lastStarted();
        assertEquals(ChangeWallpaperActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ChangeWallpaperActivity> wallpaper = Robolectric.buildActivity(ChangeWallpaperActivity.class, intent).setup();
        RecyclerView grid = wallpaper.get().findViewById(R.id.recyclerview_change_wallpaper);
        // With nothing chosen yet, the first background is the one marked selected.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.layout_select).getVisibility());
        row(grid, 3).findViewById(R.id.img_background).performClick();
        idle();
        // The adapter's background array holds drawable ids, so index 3 is the one the fourth cell
        // shows and saves.
        int chosen = ChangeBackgroundAdapter.background[3];
        assertEquals(chosen, PreferenceUtils.getBackground(app));
        assertEquals(View.VISIBLE, row(grid, 3).findViewById(R.id.layout_select).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.layout_select).getVisibility());

        // Pausing and resuming both screens makes them apply the saved background; each is
        // compared by the resource id its drawable came from.
        wallpaper.pause().resume();
        main.pause().resume();
        assertEquals(chosen, backgroundOf(wallpaper.get().findViewById(R.id.layout_change_background)));
        assertEquals(chosen, backgroundOf(main.get().findViewById(R.id.main_layout)));
    }

    @Test
    public void menuRateAndShareSendStoreIntents() throws Exception {
        MainActivity activity = startMain().get();
        menu(activity, R.id.menu_rate);
        Intent rate = lastStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(MARKET), rate.getData());

        menu(activity, R.id.menu_share);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(WEB));
    }

    /** With no store app (startActivity throws ActivityNotFoundException) the web address opens. */
    @Test
    public void menuRateFallsBackToWebWithoutStoreApp() throws Exception {
        MainActivity activity = startMain().get();
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // no activity resolves; only the web address is given a resolver, so the market intent
        // fails and the fallback is started.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // Drains earlier starts so the next lastStarted returns only what the rate item launched.
        lastStarted();

        menu(activity, R.id.menu_rate);
        Intent rate = lastStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(WEB), rate.getData());
    }

    @Test
    public void backOpensRatingAndHighRatingOpensStore() throws Exception {
        MainActivity activity = startMain().get();
        Dialog dialog = openRating(activity);
        // Four stars show the star4 face and, on the button, open the store, set IS_RATE and close
        // the dialog; back then finishes the activity.
        touchStar(dialog, 4);
        assertEquals(R.drawable.star4, resIdOf(((ImageView) dialog.findViewById(R.id.emoji)).getDrawable()));
        lastStarted();
        dialog.findViewById(R.id.button).performClick();
        idle();

        assertEquals(Uri.parse(MARKET), lastStarted().getData());
        assertTrue(MainActivity.getIsRate(app, "IS_RATE", false));
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingPostsEncryptedFeedbackAndIgnoresEmptyText() throws Exception {
        MainActivity activity = startMain().get();
        Dialog dialog = openRating(activity);
        // Three stars turn the button into the feedback form: the field and submit appear, the bar
        // is disabled and nothing is launched.
        touchStar(dialog, 3);
        lastStarted();
        dialog.findViewById(R.id.button).performClick();
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.submit).getVisibility());
        assertFalse(dialog.findViewById(R.id.ratingBar).isEnabled());
        assertNull(lastStarted());

        FeedbackServer server = new FeedbackServer(app.getString(R.string.feedback_url));
        server.start();
        try {
            // Submitting with an empty field keeps the dialog open, shows no new dialog and leaves
            // IS_RATE false.
            dialog.findViewById(R.id.submit).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(dialog.isShowing());
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertFalse(MainActivity.getIsRate(app, "IS_RATE", false));

            ((EditText) dialog.findViewById(R.id.feedback)).setText("  Needs a sleep timer  ");
            dialog.findViewById(R.id.submit).performClick();
            waitFor(() -> !server.bodies().isEmpty());
            // The first body the server received is decrypted with the same key resource the app
            // used.
            String plain = new CryptLib().decryptCipherTextWithRandomIV(server.bodies().get(0), app.getString(R.string.encryption_key));
            JSONObject json = new JSONObject(plain);
            assertEquals("com.pelnotra.sneha", json.getString("package"));
            assertEquals(3.0, json.getDouble("star"), 0.0);
            assertEquals("Needs a sleep timer", json.getString("text"));
            assertTrue(MainActivity.getIsRate(app, "IS_RATE", false));
            // The dialog closes after the post, and unlike "not now" the activity keeps running.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineRateKeepsDialogAndNotNowClosesApp() throws Exception {
        MainActivity activity = startMain().get();
        // Marks the default network inactive, which the app treats as offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        Dialog dialog = openRating(activity);
        touchStar(dialog, 5);
        lastStarted();
        dialog.findViewById(R.id.button).performClick();
        idle();
        // Offline, even five stars launch nothing and keep the dialog open with a toast; "not now"
        // then closes both the dialog and the activity.
        assertEquals("Please turn on Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertNull(lastStarted());
        assertTrue(dialog.isShowing());
        assertFalse(MainActivity.getIsRate(app, "IS_RATE", false));

        dialog.findViewById(R.id.notNow1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cryptLibUsesFreshIvAndNeedsTheKey() throws Exception {
        String key = app.getString(R.string.encryption_key);
        // The "häh" checks that non-ASCII text survives the round trip.
        String plain = "{\"package\":\"com.pelnotra.sneha\",\"text\":\"häh\"}";
        CryptLib crypt = new CryptLib();
        String first = crypt.encryptPlainTextWithRandomIV(plain, key);
        String second = crypt.encryptPlainTextWithRandomIV(plain, key);
        // Encrypting the same text twice gives different output because each call takes a new IV;
        // either result decrypts, also with a new CryptLib instance.
        assertNotEquals(first, second);
        assertEquals(plain, crypt.decryptCipherTextWithRandomIV(first, key));
        assertEquals(plain, new CryptLib().decryptCipherTextWithRandomIV(second, key));
        try {
            // A wrong key must not give the plain text back: it either yields other text or
            // throws, and both pass.
            assertNotEquals(plain, crypt.decryptCipherTextWithRandomIV(first, key + "x"));
        } catch (GeneralSecurityException expected) {
            // a wrong key may also fail the padding check
        }
    }

    private static void menu(MainActivity activity, int itemId) {
        // Clicking img_menu must open a popup; its listener is then called with the item directly,
        // as a tap on that entry would.
        click(activity, R.id.img_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** The last activity the app started (draining the queue), or null. */
    private Intent lastStarted() {
        Intent last = null;
        Intent next;
        // The queue hands back starts oldest first; draining it returns the newest and empties it,
        // so a bare call clears earlier starts.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static Dialog openRating(MainActivity activity) {
        // Back on the main screen shows the rating dialog instead of finishing while nothing is
        // rated yet.
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ratingBar));
        return dialog;
    }

    /** A finger on the given star of the dialog's rating bar, laid out 500 px wide. */
    private static void touchStar(Dialog dialog, int star) {
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        // Laid out 500 px wide so each of the five stars spans 100 px; x = star * 100 - 50 lands
        // mid-star, e.g. star 4 gives 350.
        bar.layout(0, 0, 500, 100);
        // A single ACTION_DOWN is enough for this bar to take the rating, as the tests show
        // through the face drawable and the saved star.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star * 100 - 50, 50, 0));
        idle();
    }

    private static int backgroundOf(View view) {
        return resIdOf(view.getBackground());
    }

    private static int resIdOf(android.graphics.drawable.Drawable drawable) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // drawables are compared by that id.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
