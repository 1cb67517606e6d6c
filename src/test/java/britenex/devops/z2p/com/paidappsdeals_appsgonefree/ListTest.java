/*
 * Checks the deal list, its JSON loader and its ListView adapter against a real HTTP server on
 * 127.0.0.1. serve() starts a server for one fixed status and body and points the freeapps.url
 * system property at it, which is the URL these tests expect the loader to fetch. load() then
 * builds recycled_list and pumps the main looper until the results counter has text. row() and
 * column() have the adapter create and bind positions directly, and stop() runs after each test,
 * so every test must call serve() first.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * 36 characters long, which is more than a row shows; assertFirstRow expects its first 28
     * characters followed by "...".
     */
    private static final String LONG_NAME = "An application with a very long name";
    /**
     * Replaced on every serve() call; stop() dereferences it, so it must be set by then.
     */
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        // Clearing the property keeps a later test from reaching this now stopped server.
        System.clearProperty("freeapps.url");
    }

    /** Serves body at the freeapps.url setting, with the given status. */
    private String serve(int status, String body) throws IOException {
        // Stopping the earlier server lets one test serve several bodies in turn, as the
        // 200-then-404 test does.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is a byte count, not a character count; for the empty 404 body it is 0,
            // which HttpServer treats as a chunked body of unknown length that close() then ends.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
        System.setProperty("freeapps.url", url);
        return url;
    }

    private static String in(long minutes, String pattern) {
        // Formats local time that many minutes from now, so in(630, pattern) is 10 h 30 min ahead.
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + minutes * 60000));
    }

    private static String deal(int i, String name, double price, String end) {
        // Each deal has 1000 + i downloads, developer "Dev i" and a fixed rating of 4.37; a price
        // passed as 1 is written as 1.0.
        return "{\"package_name\":\"pkg.app" + i + "\",\"name_en\":\"" + name + "\",\"num_downloads\":" + (1000 + i)
                + ",\"dev_name\":\"Dev " + i + "\",\"rating\":4.37,\"offer_end_date\":\"" + end + "\",\"org_price\":" + price + "}";
    }

    /** n deals whose names, prices and end dates are each in another order. */
    private static String feed(int n) {
        StringJoiner deals = new StringJoiner(",", "[", "]");
        for (int i = 0; i < n; i++) {
            // The multipliers 7, 5 and 11 share no factor with 12, so for up to 12 deals every
            // name, price and end date is different: deal 1 is "App H" at 5.99 ending in 12 days
            // 30 min, deal 2 is "App C" at 10.99 ending in 11 days 30 min.
            deals.add(deal(i, "App " + (char) ('A' + i * 7 % 12), i * 5 % 12 + 0.99, in((i * 11 % 12 + 1) * 1440L + 30, "yyyy-MM-dd HH:mm:ss")));
        }
        return deals.toString();
    }

    private recycled_list load(int status, String body) throws Exception {
        serve(status, body);
        recycled_list list = Robolectric.buildActivity(recycled_list.class).setup().get();
        // Polls for up to 10 s in 20 ms steps; on timeout the list is returned anyway and the
        // caller's assertions fail.
        for (long end = System.currentTimeMillis() + 10000; list.number.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list;
    }

    /** The row that the list binds at this position, as RecyclerView asks for it. */
    private static View row(recycled_list list, int position) {
        // Creating and binding the holder directly works for any position, whether or not it would
        // be on screen.
        RecyclerView.Adapter adapter = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a view in each app row, ad rows left out. */
    private static List<String> column(recycled_list list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.recyclerView.getAdapter().getItemCount(); i++) {
            // View type 0 is the app row type; rows of any other type are the ads left out.
            if (list.recyclerView.getAdapter().getItemViewType(i) == 0) {
                texts.add(text(row(list, i), id));
            }
        }
        return texts;
    }

    @Test
    public void listLoadsTheFeedWithThePromotedAppAndTheSaving() throws Exception {
        recycled_list list = load(200, feed(12));
        // Of the 12 deals, those at 5 and 10 are not app rows (their names are missing from the
        // list below); the other ten prices add up to 72.90, which the counter shows as 73.
        assertEquals("12 apps  - Saving 73 $", list.number.getText().toString());
        assertEquals(12, list.recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("App A", "App H", "App C", "App J", "App E", "App G", "App B", "App I", "App D", "App F"),
                column(list, R.id.appname));

        // A 404 with an empty body still sets the counter, to zero apps and zero saving, and
        // leaves the adapter empty.
        list = load(404, "");
        assertEquals("0 apps  - Saving 0 $", list.number.getText().toString());
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void loaderPromotesEveryFifthEntryKeepsALastOneAndStopsAtABadOne() throws Exception {
        serve(200, feed(11));
        // The background step is called directly on the test thread, so it makes its HTTP request
        // synchronously.
        List<data_model> models = new JsonLoader.placeIdTask(null, null).doInBackground();
        assertEquals(12, models.size());
        assertEquals("Math Puzzles PRO", models.get(5).name_en);
        assertEquals("Math Puzzles PRO", models.get(10).name_en);
        assertEquals("pkg.app10", models.get(11).package_name);

        // The third element is the number 7, not a deal object, so only the two deals before it
        // are kept and "Fourth" never appears.
        serve(200, "[" + deal(0, "First", 1, "") + "," + deal(1, "Second", 1, "") + ",7," + deal(3, "Fourth", 1, "") + "]");
        assertEquals(2, new JsonLoader.placeIdTask(null, null).doInBackground().size());
    }

    @Test
    public void getJsonGivesTheArrayOrNull() throws Exception {
        // The array spans two lines, and both elements must still be found.
        assertEquals(2, JsonLoader.getJSON(serve(200, "[1,\n2]")).length());
        // A JSON object instead of an array, or a 500 status even with a valid array, both give
        // null.
        assertNull(JsonLoader.getJSON(serve(200, "{\"a\":1}")));
        assertNull(JsonLoader.getJSON(serve(500, "[1]")));
    }

    /** The row of deal 0 named LONG_NAME, rated 4.37 and ending in 10 h 30 min, priced 1.99. */
    private static void assertFirstRow(View row, String install) {
        assertEquals("An application with a very l...", text(row, R.id.appname));
        assertEquals("Dev 0", text(row, R.id.devlopper));
        assertEquals("1000", text(row, R.id.downloads));
        // 4.37 is shown as 4.3, so the rating is cut to one decimal rather than rounded to 4.4.
        assertEquals("4.3", text(row, R.id.rating));
        // 10 h 30 min left is shown in whole hours, with the minutes dropped.
        assertEquals("10 hours", text(row, R.id.time_left));
        assertEquals(install, text(row, R.id.install));
        // The price on the install button must be drawn struck through.
        assertTrue((((TextView) row.findViewById(R.id.install)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void rowsShowTimeLeftNameRatingPriceAndAds() throws Exception {
        String at = "yyyy-MM-dd HH:mm:ss";
        // The ends cover 10.5 h, 30.5 h and 72.5 h ahead, an unparsable "soon", an ISO time with a
        // 'T', and two empty dates at positions 5 and 6.
        recycled_list list = load(200, "[" + deal(0, LONG_NAME, 1.99, in(10 * 60 + 30, at)) + ","
                + deal(1, "B", 2, in(30 * 60 + 30, at)) + "," + deal(2, "C", 2, in(72 * 60 + 30, at)) + ","
                + deal(3, "D", 2, "soon") + "," + deal(4, "E", 2, in(10 * 60 + 30, "yyyy-MM-dd'T'HH:mm:ss")) + ","
                + deal(5, "F", 2, "") + "," + deal(6, "G", 2, "") + "]");
        assertFirstRow(row(list, 0), "1.99 $ - INSTALL");

        // 30.5 h reads as "1 day" and 72.5 h as "3 days", so whole days are counted from 24 h on.
        assertEquals("1 day", text(row(list, 1), R.id.time_left));
        assertEquals("3 days", text(row(list, 2), R.id.time_left));
        // The hour count for an unparsable date depends on the current time, so only its negative
        // sign and unit are checked.
        assertTrue(text(row(list, 3), R.id.time_left).matches("-\\d+ hours"));
        assertEquals("10 hours", text(row(list, 4), R.id.time_left));
        // Position 5 is an ad row whatever deal sits there, while position 6 is again an app row.
        assertTrue(row(list, 5).findViewById(R.id.listad) instanceof AdView);
        assertEquals("G", text(row(list, 6), R.id.appname));
    }

    @Test
    public void installShowsTheAdOnEvenCountsAndOpensTheStoreEachTime() throws Exception {
        recycled_list list = load(200, feed(1));
        // A one-element array, so the anonymous subclass below can change the count.
        int[] shown = {0};
        // Counts each show() and then runs the stub's show(), which only acts on a loaded ad and
        // then calls the ad listener's onAdClosed().
        list.recycler_adapter1.mInterstitialAd = new InterstitialAd(list) {
            @Override
            public void show() {
                shown[0]++;
                super.show();
            }
        };
        list.recycler_adapter1.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        View install = row(list, 0).findViewById(R.id.install);
        // Expected shows after clicks 1, 2 and 3: the ad appears on the first and third click,
        // when the stored install count before the click is 0 and 2.
        int[] shownAfter = {1, 1, 2};
        for (int click = 1; click <= 3; click++) {
            install.performClick();
            assertEquals(shownAfter[click - 1], shown[0]);
            // getNextStartedActivity() takes one intent from the queue, so each click must have
            // opened the store exactly once.
            assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());
            assertEquals(click, list.preferences.getInt("number_install", 0));
        }

        // A fresh ad that was never loaded; both clicks must still each open the store.
        list.recycler_adapter1.mInterstitialAd = new InterstitialAd(list);
        install.performClick();
        install.performClick();
        assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());
    }

    private static AlertDialog openSort(recycled_list list) {
        list.sort.performClick();
        // The sort button shows a dialog, and the latest one Robolectric saw is taken as it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void sortBy(recycled_list list, int choice, int size) {
        AlertDialog dialog = openSort(list);
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.applysort).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(size, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void sortDialogSortsByNamePriceAndTimeLeft() throws Exception {
        recycled_list list = load(200, feed(12));
        AlertDialog dialog = openSort(list);
        dialog.findViewById(R.id.applysort).performClick();
        // Applying with no choice made shows this toast and keeps the dialog open.
        assertEquals("Please make sure you choose how to sort application ! ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closetrie).performClick();
        assertFalse(dialog.isShowing());

        // The sizes passed (9, 7, 6) are the item counts these tests expect after each sort.
        sortBy(list, R.id.alphabatical, 9);
        List<String> names = column(list, R.id.appname);
        for (int i = 1; i < names.size(); i++) {
            // The comparison is strict, so two equal names in a row also fail.
            assertTrue(names.toString(), names.get(i - 1).compareTo(names.get(i)) < 0);
        }

        sortBy(list, R.id.price, 7);
        List<String> prices = column(list, R.id.install);
        for (int i = 1; i < prices.size(); i++) {
            // The price is the number before the first space, for example 11.99 from "11.99 $ -
            // INSTALL"; each must be strictly lower than the one before.
            assertTrue(prices.toString(), Double.parseDouble(prices.get(i - 1).split(" ")[0]) > Double.parseDouble(prices.get(i).split(" ")[0]));
        }

        sortBy(list, R.id.timeleft, 6);
        List<String> left = column(list, R.id.time_left);
        for (int i = 1; i < left.size(); i++) {
            // Every feed end is a whole number of days plus 30 minutes, so all rows read in days
            // and their leading numbers compare directly.
            assertTrue(left.toString(), Integer.parseInt(left.get(i - 1).split(" ")[0]) < Integer.parseInt(left.get(i).split(" ")[0]));
        }
    }

    @Test
    public void appAdapterGivesTheSameRowAndInstallClick() throws Exception {
        recycled_list list = load(200, feed(1));
        String at = "yyyy-MM-dd HH:mm:ss";
        ArrayList<data_model> models = new ArrayList<>(Arrays.asList(
                new data_model("pkg.app0", LONG_NAME, 1, 1000, "Dev 0", 4.37, in(10 * 60 + 30, at), 1.99, false, false, null, false),
                new data_model("pkg.day", "Day", 2, 600, "Dev D", 3.0, in(30 * 60 + 30, at), 2.5, false, false, null, false),
                new data_model("pkg.bad", "Bad", 3, 700, "Dev B", 3.0, "soon", 2.5, false, false, null, false)));
        // The row views carry the app row ids, so the layout id passed here does not decide which
        // layout the rows use.
        app_adapter adapter = new app_adapter(list, android.R.layout.simple_list_item_1, models);
        ListView parent = new ListView(list);

        View view = adapter.getView(0, null, parent);
        // In this adapter the install text is the price alone, without the " - INSTALL" of the
        // RecyclerView rows.
        assertFirstRow(view, "1.99 $");
        view.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());
        // The install count starts from 0 in each test, so one click makes it 1.
        assertEquals(1, list.preferences.getInt("number_install", 0));
        // A never-loaded ad must not keep further clicks from opening the store.
        adapter.mInterstitialAd = new InterstitialAd(list);
        view.findViewById(R.id.install).performClick();
        view.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=pkg.app0", shadowOf(list).getNextStartedActivity().getDataString());

        // A convertView passed in is bound to the new position and returned as it is, not
        // replaced.
        assertEquals(view, adapter.getView(1, view, parent));
        assertEquals("Day", text(view, R.id.appname));
        assertEquals("1 day", text(view, R.id.time_left));
        // A null convertView makes a new row; the unparsable date again gives negative hours.
        assertTrue(text(adapter.getView(2, null, parent), R.id.time_left).matches("-\\d+ hours"));
    }
}
