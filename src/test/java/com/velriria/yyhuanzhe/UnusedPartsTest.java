/*
 * Exercises three components directly, as a caller would, each in its own Robolectric test.
 * CodeNameAdapter builds rows for a three-name list with one name highlighted. The
 * PicSwitchShowView banner and its PicSwitchPoint dots are fed two ads whose pictures come from
 * StubServer. TaskHttpUtil's blocking helpers call a local JDK HttpServer that echoes what it
 * received. The banner and HTTP tests start their own server and stop it in finally, and the HTTP
 * test also puts the static TaskHttpUtil.uid back to its earlier value.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velriria.yyhuanzhe.adapter.AdBean;
import com.velriria.yyhuanzhe.adapter.CodeNameAdapter;
import com.velriria.yyhuanzhe.api.TaskHttpUtil;
import com.velriria.yyhuanzhe.bean.CodeNameBean;
import com.velriria.yyhuanzhe.widget.PicSwitchPoint;
import com.velriria.yyhuanzhe.widget.PicSwitchShowView;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import static com.velriria.yyhuanzhe.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The parts no screen uses yet, each as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPartsTest {

    @Test
    public void codeNameAdapterShowsLetterHeadersAndHighlightsTheSelectedName() {
        // A bare Activity supplies the app's resources and theme; rows are requested straight from
        // the adapter, so no layout is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<CodeNameBean> names = new ArrayList<>(Arrays.asList(
                new CodeNameBean("安贞医院", "A"), new CodeNameBean("安定医院", "A"), new CodeNameBean("北大医院", "B")));
        CodeNameAdapter adapter = new CodeNameAdapter(activity, names);
        // The last argument names the entry expected in the highlight colour, the second of the
        // three; the map and list passed are empty.
        adapter.setCodeColor(names, new HashMap<String, Integer>(), new ArrayList<Integer>(), "安定医院");
        FrameLayout parent = new FrameLayout(activity);
        // Expected header visibility per row: the letters are A, A, B, so a header shows on row 0,
        // hides on row 1 where the letter repeats, and shows again on row 2 where it changes.
        int[] headers = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < names.size(); i++) {
            // Passing null as convertView makes the adapter build a fresh row each time, so
            // nothing is carried over from the previous row.
            View row = adapter.getView(i, null, parent);
            assertEquals(headers[i], row.findViewById(R.id.item_adapter_aleph_layout).getVisibility());
            TextView name = row.findViewById(R.id.item_adapter_name_tv);
            assertEquals(names.get(i).getName(), name.getText().toString());
            // Only index 1, the name given to setCodeColor, expects color_ea5415; the other rows
            // expect black.
            int colour = i == 1 ? R.color.color_ea5415 : R.color.black;
            assertEquals(activity.getResources().getColor(colour), name.getCurrentTextColor());
        }
        assertEquals("B", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.item_adapter_aleph_tv)).getText().toString());
    }

    @Test
    public void imageBannerLoadsItsImagesAndPagesEndlesslyOnItsTimer() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with no attribute set, as a caller would create it.
        PicSwitchShowView banner = new PicSwitchShowView(activity, null);
        PicSwitchPoint dots = new PicSwitchPoint(activity, null);
        // One dot per ad; the count must match the two ads for the focus checks below.
        dots.setCount(2);
        List<AdBean> ads = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AdBean ad = new AdBean();
            // Both ads point at the same picture served by StubServer, so either page shows the
            // same 120x80 image once loaded.
            ad.img = "http://files.example/uploads/seed/picture.png";
            ads.add(ad);
        }
        banner.initData(dots, ads, -1);
        // A fixed 300x200 size gives the pager room to lay out and create its page children.
        activity.setContentView(banner, new ViewGroup.LayoutParams(300, 200));
        try {
            // the stored 120x80 picture replaces the 48x48 placeholder
            idleUntil(() -> banner.getChildCount() > 0
                    && ((ImageView) banner.getChildAt(0)).getDrawable().getIntrinsicWidth() != 48);
            // playLoop starts the paging timer, and idleUntil runs the main looper until the page
            // moves.
            banner.playLoop();
            // Paging keeps counting past the last ad: item 1 puts focus on dot 1, and item 2 puts
            // it back on dot 0 (2 modulo 2 ads).
            idleUntil(() -> banner.getCurrentItem() == 1);
            assertEquals(1, dots.getFocus());
            idleUntil(() -> banner.getCurrentItem() == 2);
            assertEquals(0, dots.getFocus());
        } finally {
            // The timer is stopped before the server so no page change is posted after the test.
            banner.stopPlay();
            server.stop();
        }
    }

    @Test
    public void blockingHelperSendsTheAppHeadersAndGivesNullOnAnErrorStatus() throws Exception {
        // Port 0 lets the system choose a free port, read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo holds the method, the query for a GET or the body for a POST, and both
            // headers, so one string checks everything the helper sent.
            String answer = exchange.getRequestMethod() + " " + (query != null ? query : body) + " uid="
                    + exchange.getRequestHeaders().getFirst("uid") + " sblx=" + exchange.getRequestHeaders().getFirst("sblx");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // Only the path /missing answers 404; it still sends the echo body, which the helper
            // must not return.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The static uid is sent as the uid header, as the expected "uid=7" shows.
            TaskHttpUtil.uid = "7";
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("name", "张 三"));
            HttpEntity got = TaskHttpUtil.getEntity(base + "/echo", params, TaskHttpUtil.HTTP_GET);
            // Parameters are form-encoded in UTF-8: each Chinese character becomes percent-escaped
            // bytes and the space becomes '+'. GET and POST carry the same encoding, and sblx is 1
            // without the test setting it.
            assertEquals("GET name=%E5%BC%A0+%E4%B8%89 uid=7 sblx=1", EntityUtils.toString(got));
            HttpEntity posted = TaskHttpUtil.getEntity(base + "/echo", params, TaskHttpUtil.HTTP_POST);
            assertEquals("POST name=%E5%BC%A0+%E4%B8%89 uid=7 sblx=1", EntityUtils.toString(posted));
            // On an error status both helpers give null, even though a body came back.
            assertNull(TaskHttpUtil.getEntity(base + "/missing", params, TaskHttpUtil.HTTP_GET));
            assertNull(TaskHttpUtil.getInputStream(base + "/missing", params, TaskHttpUtil.HTTP_GET));
        } finally {
            // The static uid is reset so the value set here does not reach later code.
            TaskHttpUtil.uid = "";
            server.stop(0);
        }
    }
}
