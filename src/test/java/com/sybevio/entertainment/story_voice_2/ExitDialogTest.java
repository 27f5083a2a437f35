/*
 * A local HTTP server counts ad requests, keeps the last request's method and body, answers with
 * one JSON ad or a chosen status, and serves a resource PNG as the ad image. Each test presses
 * back through back, which waits for a new dialog because the ad is fetched off the main thread,
 * then inspects the dialog or clicks a button and reads the intent it started.
 */
package com.sybevio.entertainment.story_voice_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private HttpServer server;
    private String base;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread and the test thread share them; the counter is
     * atomic for the same reason.
     */
    private volatile int status = 200;
    private volatile String request;

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Before
    public void startAdServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String ad = "[{\"text\":\"Fruit stories\",\"imageAddress\":\"" + base + "/ad.png\","
                + "\"link\":\"package_name:com.example.kids_fruit\",\"imageAdVersion\":3,"
                + "\"bgColor\":\"#123456\",\"textColor\":\"#FFEE00\"}]";
        server.createContext("/adService.php", exchange -> {
            requests.incrementAndGet();
            request = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes());
            reply(exchange, status, ad.getBytes());
        });
        server.createContext("/ad.png", exchange ->
                reply(exchange, 200, Files.readAllBytes(Paths.get("src/main/res/drawable/p01.png"))));
        server.start();
        // The request counts below rely on the app sending its ad requests to this address.
        System.setProperty("ads.server", base);
    }

    @After
    public void stopAdServer() {
        server.stop(0);
        System.clearProperty("ads.server");
    }

    private static Dialog back(ActivityMain a) throws InterruptedException {
        // The dialog from before the press is kept so the wait ends only on a different dialog,
        // not on one left from an earlier back.
        Dialog before = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        App.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Each button must dismiss the dialog before its intent is read.
        assertFalse(dialog.isShowing());
        return App.started();
    }

    @Test
    public void backShowsTheServersAdInItsColoursWithItsImageAndSavesItsVersion() throws Exception {
        ActivityMain a = App.launch().get();
        Dialog dialog = back(a);
        assertEquals("POST params_ID", request);
        TextView text = dialog.findViewById(R.id.txtAd);
        assertEquals("Fruit stories", text.getText().toString());
        assertEquals(Color.parseColor("#FFEE00"), text.getCurrentTextColor());
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) dialog.findViewById(R.id.lnrAd).getBackground()).getColor());
        ImageView image = dialog.findViewById(R.id.imgAd);
        // The image arrives on another thread after the dialog shows, so it is awaited; then the
        // ad's imageAdVersion 3 must be saved under G.adSlot.
        App.await(() -> image.getDrawable() != null);
        assertEquals(3, a.getAdImageVersion(G.adSlot));
    }

    @Test
    public void serverAnswerIsKeptForTheRefreshTime() throws Exception {
        ActivityMain a = App.launch().get();
        back(a).dismiss();
        back(a).dismiss();
        // Two presses within the refresh time reach the server once; the second is answered from
        // AdFetcher's cache.
        assertEquals(1, requests.get());
        int refreshSeconds = ActivityMain.adRefreshSeconds;
        // With a refresh of zero the cache check cannot pass, so the third press must reach the
        // server; the old value is restored because the static outlives this test.
        ActivityMain.adRefreshSeconds = 0;
        try {
            back(a);
        } finally {
            ActivityMain.adRefreshSeconds = refreshSeconds;
        }
        assertEquals(2, requests.get());
    }

    @Test
    public void failingServerGivesTheDialogWithoutTheAd() throws Exception {
        // A non-2xx status makes the fetch fail, yet the dialog must still come up, with the ad
        // row hidden and exit shown.
        status = 500;
        Dialog dialog = back(App.launch().get());
        assertEquals(View.GONE, dialog.findViewById(R.id.lnrAd).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnExit).getVisibility());
    }

    @Test
    public void storeTypes4And6TurnTheAdOffAndHideContactAndShareFor6() throws Exception {
        int storeType = G.storeType;
        String title = ActivityMain.appTitle, link = ActivityMain.adPackageName, banner = ActivityMain.adBannerUrl;
        try {
            // Store type 6 expects no promo row, no ad request, ad row and contact hidden, and
            // share only invisible, so it keeps its space in the layout.
            G.storeType = 6;
            ActivityMain a = App.launch().get();
            assertEquals(View.GONE, a.mainAppLayout.getVisibility());
            Dialog dialog = back(a);
            assertEquals(0, requests.get());
            assertEquals(View.GONE, dialog.findViewById(R.id.lnrAd).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.btnDirectContact).getVisibility());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnShare).getVisibility());
            G.storeType = 4;
            dialog = back(App.launch().get());
            assertEquals(View.GONE, dialog.findViewById(R.id.btnDirectContact).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnShare).getVisibility());
        } finally {
            // Puts back the saved statics, and adEnabled too, which the store-type launches may
            // change.
            G.storeType = storeType;
            ActivityMain.adEnabled = true;
            ActivityMain.appTitle = title;
            ActivityMain.adPackageName = link;
            ActivityMain.adBannerUrl = banner;
        }
    }

    @Test
    public void dialogButtonsVoteShareFollowAndShowAboutUsOrCloseOrExit() throws Exception {
        ActivityMain a = App.launch().get();
        String storePage = "market://details?id=";
        assertEquals(storePage + G.packageName, click(back(a), R.id.btnVote).getDataString());
        assertEquals(a.getString(R.string.instagram_page), click(back(a), R.id.btnInstagram).getDataString());
        // Share starts a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent share = click(back(a), R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(storePage + G.packageName));
        assertNull(click(back(a), R.id.btnDirectContact));

        Intent about = click(back(a), R.id.btnAboutUs);
        assertEquals(ActivityAboutUs.class.getName(), about.getComponent().getClassName());
        ActivityAboutUs aboutUs = Robolectric.buildActivity(ActivityAboutUs.class, about).setup().get();
        // The about text is expected as the second child of the layout's root view.
        ViewGroup shown = (ViewGroup) ((ViewGroup) aboutUs.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.about_text), ((TextView) shown.getChildAt(1)).getText().toString());

        assertFalse(a.isFinishing());
        click(back(a), R.id.btnExit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsAppPageOrItsLink() throws Exception {
        ActivityMain a = App.launch().get();
        back(a).findViewById(R.id.txtAd).performClick();
        // A link of the form package_name:<package> opens the store page of the package after the
        // prefix.
        assertEquals("market://details?id=com.example.kids_fruit", App.started().getDataString());
        // Any other link, here a plain URL, opens as a view intent of that URL; the dialog is
        // shown directly, with no server round trip.
        a.showAdDialog("Fruit stories", base + "/ad.png", base + "/fruit", "#123456", "#FFEE00");
        ShadowDialog.getLatestDialog().findViewById(R.id.lnrAd).performClick();
        Intent link = App.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(base + "/fruit", link.getDataString());
    }

    @Test
    public void promoRowOpensTheAnimalAppsStorePage() {
        ActivityMain a = App.launch().get();
        a.mainAppLayout.performClick();
        assertEquals("market://details?id=com.example.entertainment.kids_animal", App.started().getDataString());
    }
}
