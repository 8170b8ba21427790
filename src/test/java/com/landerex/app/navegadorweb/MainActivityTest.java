/*
 * Drives the browser activity under Robolectric with no real network or page engine. Each test
 * works the activity's views, menu items and the WebView's shadow clients, then reads back what
 * the shadows recorded: last loaded URL, toasts, dialogs, download requests and started intents.
 * setUp builds a fresh resumed activity before every test. Tests that need an offline start change
 * the shadow connectivity and build a second activity, because the connection is checked while the
 * activity is set up. Handlers the activity posts run only after the main looper is idled, so
 * clicks are followed by idle() before asserting.
 */
package com.landerex.app.navegadorweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that keepsHistoryAcrossRecreation can recreate this same activity; after recreate()
     * the activity field still points at the old instance, so that test reads its views through
     * controller.get().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Both views belong to the setUp activity only; they do not follow recreation or the extra
     * offline activities that some tests build.
     */
    private WebView webView;
    private EditText urlField;

    @Before
    public void setUp() {
        // setup() runs the activity through its lifecycle up to resumed and visible, with the
        // shadow's default network state, which startsOnTheHomePage shows the activity treats as
        // online.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView);
        urlField = (EditText) activity.findViewById(R.id.et_url);
    }

    @Test
    public void startsOnTheHomePage() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals("http://www.google.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void showsTheOfflinePanelAndTriesAgain() {
        setConnected(false);
        // A Wi-Fi-only tablet has no mobile network info at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A second activity is needed because the first one already checked the connection and
        // loaded the home page in setUp.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView offlineWebView = (WebView) offline.findViewById(R.id.webView);
        View panel = offline.findViewById(R.id.relativeLayout);
        assertEquals(View.GONE, offlineWebView.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(shadowOf(offlineWebView).getLastLoadedUrl());

        setConnected(true);
        // Connectivity is restored before the retry click, so the button's own check passes, the
        // home page loads and the panel hides again.
        offline.findViewById(R.id.btnNoConnection).performClick();
        assertEquals("http://www.google.com", shadowOf(offlineWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offlineWebView.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void addressBarLoadsAddressesAndSearches() {
        assertEquals("http://www.x.org", submit("www.x.org"));
        assertEquals("https://www.x.org/a", submit("https://www.x.org/a"));
        assertEquals("http://x.org", submit("x.org"));
        assertEquals("https://x.org/a", submit("https://x.org/a"));
        assertEquals("https://www.google.com/search?q=gatos", submit("gatos"));

        // Blank input loads nothing, so submit returns the previous last-loaded URL, the gatos
        // search, and the activity shows the hint as a toast instead.
        assertEquals("https://www.google.com/search?q=gatos", submit("  "));
        assertEquals(activity.getString(R.string.url_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tracksThePageAndItsProgress() {
        // The page start the shadow reports copies the loaded URL into the address field.
        loadPage("www.x.org");
        assertEquals("http://www.x.org", urlField.getText().toString());
        // A page start for any URL also hides the offline panel.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://www.y.org", null);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout).getVisibility());

        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // At 40 the bar shows and holds the value; reaching 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void goesBackForwardRefreshesAndGoesHome() {
        ShadowWebView shadowWebView = shadowOf(webView);
        // Two shadow history entries leave the WebView on b with a one-step back stack, which the
        // back and forward menu items then walk.
        shadowWebView.pushEntryToHistory("http://www.a.org");
        shadowWebView.pushEntryToHistory("http://www.b.org");
        shadowOf(activity).clickMenuItem(R.id.menu_back);
        assertEquals("http://www.a.org", webView.getUrl());
        shadowOf(activity).clickMenuItem(R.id.menu_forward);
        assertEquals("http://www.b.org", webView.getUrl());
        activity.onBackPressed();
        assertEquals("http://www.a.org", webView.getUrl());
        // On the first history entry, Back cannot go further and shows the exit dialog instead of
        // finishing at once.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        loadPage("www.x.org");
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertEquals("http://www.google.com", shadowWebView.getLastLoadedUrl());
        // The home page has not started yet, so refresh reloads the page that did.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("http://www.x.org", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void sharesTheCurrentPage() {
        loadPage("www.x.org");
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        // The share item wraps an ACTION_SEND intent in a chooser, so the send intent is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://www.x.org", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void printsThePageOrReportsTheFailure() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_pdf);
        // Printing a loaded page stores both flags as true.
        assertTrue(preferences.getBoolean("pdf_share", false));
        assertTrue(preferences.getBoolean("pdf_create", false));

        // Offline, no page was loaded: there is no URL to name the job after.
        setConnected(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(offline).clickMenuItem(R.id.menu_pdf);
        assertEquals("Erro ao imprimir PDF", ShadowToast.getTextOfLatestToast());
        // The default of true means this passes only if the failure path stored pdf_create as
        // false, not merely left it unset.
        assertFalse(preferences.getBoolean("pdf_create", true));
    }

    @Test
    public void asksBeforeExiting() {
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button handler is posted, so the looper must be idled before isFinishing() reflects
        // the choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsAFileWithThePermissionAndAYes() {
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        String url = "http://www.x.org/files/doc.pdf";
        // Without the storage permission the listener only requests it: no confirmation dialog and
        // no download request are made.
        listener.onDownloadStart(url, "agent", "", "application/pdf", 10);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, downloads().getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cookie set for the URL is expected to travel with the download as a request header.
        CookieManager.getInstance().setCookie(url, "sessao=1");
        listener.onDownloadStart(url, "agent", "", "application/pdf", 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The file name shown for confirmation comes from the last path segment of the URL,
        // doc.pdf.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("doc.pdf"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(url, request.getUri().toString());
        // The file is saved under the public Download directory with that same name.
        assertTrue(request.getDestination().toString().endsWith("/Download/doc.pdf"));
        assertEquals("sessao=1", request.getRequestHeaders().get(0).second);
    }

    @Test
    public void downloadsALongPressedImageOnly() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowWebView shadowWebView = shadowOf(webView);
        // A link hit gives the context menu no item for the activity to show, so no dialog
        // appears.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://www.x.org"));
        activity.openContextMenu(webView);
        assertNull(ShadowDialog.getLatestDialog());

        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://www.x.org/a.png"));
        // An image hit gives exactly one menu item, and clicking it enqueues the image URL and
        // shows the success toast.
        clickOnlyContextMenuItem();
        assertEquals(activity.getString(R.string.msg_download_image_success), ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.x.org/a.png", shadowOf(downloads().getRequest(0)).getUri().toString());

        // A hit whose text is not a URL makes the same item show the error toast and enqueue
        // nothing, so the request count stays at 1.
        shadowWebView.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "sem endereco"));
        clickOnlyContextMenuItem();
        assertEquals(activity.getString(R.string.msg_download_image_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void showsAndHidesFullscreenVideo() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // A known starting flag is set so the test can check that hiding the video restores it.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        int orientation = activity.getRequestedOrientation();
        // A one-element array lets the anonymous callback record that it ran, since it can only
        // capture final locals.
        final boolean[] hidden = {false};
        View video = new View(activity);

        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video view is added straight onto the window's decor view rather than into the
        // layout.
        assertSame(decor, video.getParent());
        // The flag value expected while the video is shown.
        assertEquals(3846, decor.getSystemUiVisibility());
        assertNotNull(chrome.getDefaultVideoPoster());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        // Hiding the video also puts back the orientation that was requested before it was shown.
        assertEquals(orientation, activity.getRequestedOrientation());
        assertTrue(hidden[0]);
    }

    @Test
    public void keepsHistoryAcrossRecreation() {
        // Two entries give the restored WebView a back stack, so canGoBack() after recreation
        // shows the history survived and not just the URL.
        shadowOf(webView).pushEntryToHistory("http://www.a.org");
        shadowOf(webView).pushEntryToHistory("http://www.b.org");
        // Offline, loading the home page again would hide the kept page behind the panel.
        setConnected(false);
        // Recreation goes through the saved-instance-state path with the same controller,
        // producing a new activity and WebView.
        controller.recreate();

        WebView restored = (WebView) controller.get().findViewById(R.id.webView);
        assertEquals("http://www.b.org", restored.getUrl());
        assertTrue(restored.canGoBack());
        assertEquals(View.VISIBLE, restored.getVisibility());
        // The kept page runs under the activity's clients and settings, as a loaded one does.
        assertTrue(restored.getSettings().getJavaScriptEnabled());
        // The restored WebView's client still updates the address field of the new activity on a
        // page start.
        shadowOf(restored).getWebViewClient().onPageStarted(restored, "http://www.b.org", null);
        assertEquals("http://www.b.org", ((EditText) controller.get().findViewById(R.id.et_url)).getText().toString());
    }

    /**
     * Fires the same IME search action the keyboard sends and returns the shadow's last loaded
     * URL. If nothing was loaded, this is the previous URL, not null.
     */
    private String submit(String input) {
        urlField.setText(input);
        urlField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Plays the page engine: the load reaches the activity's PageViewClient as a page start. */
    private void loadPage(String input) {
        // From now on every load on the shadow calls the client's start and finish callbacks,
        // which is how the address field and refresh target get set.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        submit(input);
        // Idles the main looper so that anything the page callbacks posted has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickOnlyContextMenuItem() {
        activity.openContextMenu(webView);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Asserting a single item both checks the menu and makes clicking position 0 unambiguous.
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Both Wi-Fi and mobile are set, available in every case and connected only when asked, so the
     * activity sees the same state whichever type it checks.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected));
        }
    }
}
