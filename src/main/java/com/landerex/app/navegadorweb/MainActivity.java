/*
 * Runs a single-screen web browser around one WebView, with an address field, a toolbar menu, a
 * progress bar and a panel shown when offline. At startup it either restores the saved WebView
 * history, or checks Wi-Fi and mobile data and then loads the Google home page. loadUrl is the
 * common path for typed input, the home item, restored pages and startup, and it reapplies WebView
 * settings and installs fresh ChromeViewClient and PageViewClient objects before each load.
 * PageViewClient keeps currentUrl and the address field in step with the page, and refresh and
 * share read currentUrl. File downloads and image saves both pass a storage-permission check and
 * then go to the system DownloadManager.
 */
package com.landerex.app.navegadorweb;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private EditText urlField;
    private RelativeLayout noConnectionLayout;
    /**
     * Default shared preferences, written only by printPdf to record the pdf_share and pdf_create
     * flags.
     */
    private SharedPreferences preferences;

    /**
     * Address of the page most recently started, set only in PageViewClient.onPageStarted; it
     * stays null until the first page begins loading.
     */
    private String currentUrl;

    /**
     * Back walks the WebView history first and asks to exit only when there is nothing left to go
     * back to; the menu_back item repeats this logic.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else confirmExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All views are looked up before any page loads, because the clients that loadUrl installs
        // write to urlField, progressBar and noConnectionLayout during the load.
        urlField = findViewById(R.id.et_url);
        urlField.setOnEditorActionListener(editorActionListener);
        webView = findViewById(R.id.webView);
        setSupportActionBar(findViewById(R.id.toolbar));

        progressBar = findViewById(R.id.progressBar);
        Button btnTryAgain = findViewById(R.id.btnNoConnection);
        noConnectionLayout = findViewById(R.id.relativeLayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // On recreation the saved WebView history is restored instead of loading the home page
        // again, and its current page is loaded under the activity's settings and clients.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            loadUrl(webView.getUrl());
        } else loadHomeOrShowOffline();

        // The retry button runs the same connectivity check as startup, so it loads the home page
        // only once Wi-Fi or mobile data reports a connection.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeOrShowOffline();
            }
        });

        // When the permission check returns false, nothing more happens for this download; the
        // check has already asked for the permission, and the page has to start the download again
        // once it is granted.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (checkStoragePermission())
                    confirmDownload(url, contentDisposition, mimetype);
            }
        });
    }

    /**
     * Adds a save option only when the long-pressed element is an image or an image inside a link;
     * for any other hit type the menu keeps only what the superclass added. The hit result is read
     * here, when the menu is built, and captured for the click.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return;

        // Without the storage permission the check asks for it, and the image entry is not added
        // to this menu.
        if (checkStoragePermission()) {
            menu.setHeaderTitle(R.string.msg_download_image);
            menu.add(0, 1, 0, R.string.msg_click_download_image).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // For both accepted hit types getExtra holds the image's address; it is
                    // validated before queuing, so a missing or malformed value shows the error
                    // toast instead.
                    String DownloadImageURL = hitTestResult.getExtra();
                    if (URLUtil.isValidUrl(DownloadImageURL)) {
                        // Every saved image gets the same file name, and the success toast appears
                        // as soon as the request is queued, before the download has finished.
                        startDownload(DownloadImageURL, "Imagem");
                        Toast.makeText(getApplicationContext(), R.string.msg_download_image_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_download_image_error, Toast.LENGTH_LONG).show();
                    }
                    // Returning false leaves the click unconsumed, so the activity's normal
                    // context-item handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * The forward item is enabled only when the WebView has forward history at the moment the menu
     * is built; otherwise it keeps the state set in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);

        if (webView.canGoForward()) menu.findItem(R.id.menu_forward).setEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here return true; menu_pdf and menu_exit break out and return the
        // superclass result.
        switch (item.getItemId()) {

            case R.id.menu_back: {
                if (webView.canGoBack()) webView.goBack();
                else confirmExit();
                return true;
            }
            case R.id.menu_forward: {
                if (webView.canGoForward()) webView.goForward();
                return true;
            }
            // Refresh calls the WebView directly with currentUrl instead of loadUrl, so the
            // settings and clients already installed stay as they are.
            case R.id.menu_refresh: {
                webView.loadUrl(currentUrl);
                return true;
            }
            // Home first sets a plain WebViewClient, and loadUrl then replaces it with
            // PageViewClient before loading.
            case R.id.menu_home: {
                webView.setWebViewClient(new WebViewClient());
                loadUrl("http://www.google.com");
                return true;
            }
            // Shares the current page address as plain text through the system chooser.
            case R.id.menu_share: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_share));
                startActivity(Intent.createChooser(intent, "2131624001" + currentUrl));
                return true;
            }
            case R.id.menu_pdf: {
                printPdf();
                break;
            }
            case R.id.menu_exit:
                confirmExit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    /**
     * Stores the WebView's back/forward history in the bundle, so onCreate and
     * onRestoreInstanceState can bring it back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }


    /**
     * Only the keyboard's search action navigates; returning false leaves the event to the default
     * handling.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                navigateToInput(urlField.getText().toString());
            }
            return false;
        }
    };

    private String buildFileName(String url) {
        String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
        return Objects.requireNonNull(Uri.parse(url).getHost()).replace("www.", "").trim().replace(".", "_").trim() + "_" + date.trim();
    }

    /**
     * The file name is guessed once, from the URL, the Content-Disposition header and the MIME
     * type, and that same name is shown in the prompt and passed to startDownload.
     */
    private void confirmDownload(final String url, String contentDisposition, String mimetype) {
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String askMessage = "2131624024 " + fileName + "  ";

        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_download)
                .setMessage(askMessage)
                .setPositiveButton(R.string.choose_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(url, fileName);
                    }
                })
                .setNegativeButton(R.string.choose_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Queues the file with the system DownloadManager, saving it under the public Downloads
     * directory with the given name. The WebView's cookies for the URL go along with the request,
     * so a download that depends on the page's session receives them, and the notification stays
     * visible during the download and after it completes.
     */
    private void startDownload(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Objects.requireNonNull(downloadManager).enqueue(request);
    }

    /**
     * On API 23 and above, when the permission is not yet granted, it starts the request with code
     * 1 and returns false at once, before the user answers. Below API 23 it returns true, since
     * the permission is granted at install.
     */
    private boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Every load through here reapplies the settings and creates new ChromeViewClient and
     * PageViewClient objects, replacing any client a caller set before. It also registers the
     * WebView for context menus, which lets onCreateContextMenu run on a long press.
     */
    private void loadUrl(String url) {

        registerForContextMenu(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Overview mode together with a wide viewport lays a page out at its own width and scales
        // it down to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new ChromeViewClient());
        webView.setWebViewClient(new PageViewClient());
        webView.loadUrl(url);
    }

    /**
     * Turns the address-field text into something to load and passes it to loadUrl.
     */
    private void navigateToInput(String input) {
        webView.setWebViewClient(new WebViewClient());

        // Empty or whitespace-only input shows the hint toast and loads nothing.
        if (input == null || input.trim().isEmpty()) {
            Toast.makeText(this, R.string.url_hint, Toast.LENGTH_SHORT).show();
        } else {
            if (!input.contains("http://") && !input.contains("https://")) {
                input = input.contains("www.") || Patterns.WEB_URL.matcher(input).matches() ? "http://" + input : "https://www.google.com/search?q=" + Uri.encode(input);
            }
            loadUrl(input);
        }
    }

    /**
     * Used at startup and by the retry button; it loads the home page when connected and otherwise
     * hides the WebView behind the offline panel.
     */
    private void loadHomeOrShowOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Objects.requireNonNull(connectivityManager).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo dados = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only Wi-Fi and mobile networks are checked. A device online through any other type is
        // treated as offline.
        // A device without one of them, such as a Wi-Fi-only tablet, has no info for it.
        if ((wifi != null && wifi.isConnected()) || (dados != null && dados.isConnected())) {
            loadUrl("http://www.google.com");
            webView.setVisibility(View.VISIBLE);
            noConnectionLayout.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The No button only closes the dialog. Yes calls finishAffinity, which finishes this activity
     * together with those below it in the task that share its affinity.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_exit)
                .setNegativeButton(R.string.choose_no, null)
                .setPositiveButton(R.string.choose_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finishAffinity();
                    }
                }).show();
    }

    /**
     * Hands the current page to the system print service under a job name from buildFileName.
     * pdf_share is set before anything else, and pdf_create becomes true once print() returns. Any
     * exception on the way, such as a page URL without a host, shows a toast and sets pdf_create
     * to false.
     */
    private void printPdf() {
        try {
            preferences.edit().putBoolean("pdf_share", true).apply();
            String jobName = buildFileName(webView.getUrl());
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            Objects.requireNonNull(printManager).print(jobName, printAdapter, new PrintAttributes.Builder().build());
            preferences.edit().putBoolean("pdf_create", true).apply();
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao imprimir PDF", Toast.LENGTH_SHORT).show();
            preferences.edit().putBoolean("pdf_create", false).apply();
            e.printStackTrace();
        }
    }

    /**
     * Reports page progress and shows fullscreen video for the WebView. customView is non-null
     * exactly while a fullscreen view is attached to the decor view, and the two saved ints hold
     * the orientation and system UI flags from before it appeared, so they can be put back.
     */
    private class ChromeViewClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSystemUiVisibility;

        /**
         * Gives a poster only while a fullscreen view is shown, decoding the drawable on each
         * call; with no custom view it returns null.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        /**
         * Undoes onShowCustomView: it detaches the view, restores the saved UI flags and
         * orientation, then notifies the WebView through the stored callback. It must follow a
         * matching onShowCustomView, because it calls the callback stored there.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        /**
         * The bar is made visible on every update and hidden once progress reaches 100, so each
         * new load shows it again from its first progress report.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) progressBar.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * A request that arrives while a view is already shown does not replace that view: it
         * hides the current one, and the new view and callback are not stored. Otherwise the
         * current flags and orientation are saved before anything changes, so onHideCustomView can
         * restore them.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (this.customView != null) {
                onHideCustomView();
            } else {
                this.customView = view;
                this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                this.originalOrientation = getRequestedOrientation();
                customViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // immersive fullscreen: hide navigation and status bars
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Installed by loadUrl for every load; it hides the offline panel as soon as a page starts and
     * again when it finishes.
     */
    private class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            noConnectionLayout.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        /**
         * currentUrl comes from view.getUrl() rather than the url argument, and the address field
         * is overwritten with it, replacing whatever the user had typed.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            noConnectionLayout.setVisibility(View.GONE);
            currentUrl = view.getUrl();
            urlField.setText(currentUrl);
            super.onPageStarted(view, url, favicon);
        }
    }
}
