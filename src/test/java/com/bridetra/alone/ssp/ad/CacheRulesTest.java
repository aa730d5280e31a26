/*
 * Checks, against a running SDK in a Robolectric app, how media, ad data, video records and images
 * are cached and found again. Most tests call initSdk first. base() runs before each test and
 * gives the host that all resource URLs are built on. Helpers age files, build VideoData from JSON
 * and wait on the shared heard list. The video tests go through cacheVideo, findCachedPath and
 * loadLatestVideo on the same app, so what one call writes to disk is what the next one reads. The
 * image test counts server requests per path to tell a memory or disk hit from a download.
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.activtiy.PlayActivity;
import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The cache rules the video and ad jobs rest on: VideoCache (age rule, file naming, the newest saved video),
 * ViewDataCache (24 h rule, its own folder) and ImageLoader (memory, then disk, then network).
 */
public class CacheRulesTest extends SdkTestBase {
    /**
     * One hour in milliseconds as a long, so products such as 30 * HOUR stay in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private String base;

    @Before
    public void base() {
        base = AdHostConfig.bilogUrl.substring(0, AdHostConfig.bilogUrl.length() - "/bilog".length());
    }

    /**
     * Writes a one-byte file named dir + name and moves its modification time back by age
     * milliseconds. dir must already end with a separator, because the two strings are joined
     * directly. The assert fails the test if the file system will not take the timestamp, since
     * every age rule below depends on it.
     */
    private File file(String dir, String name, long age) throws Exception {
        File f = new File(dir + name);
        Files.write(f.toPath(), new byte[]{1});
        assertTrue(f.setLastModified(System.currentTimeMillis() - age));
        return f;
    }


    /**
     * Polls until heard holds line exactly; the failure message prints the whole list to show what
     * arrived instead.
     */
    private void waitHeard(String line) {
        waitFor(() -> heard.contains(line), "\"" + line + "\" in " + heard);
    }

    /**
     * Each age sits one minute inside or outside its limit (10 h for media, 24 h for ad data), so
     * the time the test itself takes cannot move a file across the line.
     */
    @Test
    public void initDropsMediaOlderThan10HoursAndAdDataOlderThan24() throws Exception {
        String media = CacheDir.getMediaDir(app);
        String viewData = CacheDir.getViewDataDir(app);
        File media9 = file(media, "m9", 10 * HOUR - 60000);
        File media11 = file(media, "m11", 10 * HOUR + 60000);
        File data23 = file(viewData, "d23", 24 * HOUR - 60000);
        File data25 = file(viewData, "d25", 24 * HOUR + 60000);
        // A directory aged 30 hours, past both limits, shows that the cleanup deletes only plain
        // files.
        File sub = new File(media + "sub");
        assertTrue(sub.mkdir() && sub.setLastModified(System.currentTimeMillis() - 30 * HOUR));

        // The age cleanup runs as part of initSdk, so the files must exist before this call.
        initSdk();
        assertTrue(media9.exists());
        assertFalse(media11.exists());
        assertTrue(data23.exists());
        assertFalse(data25.exists());
        assertTrue("only files go", sub.exists());
    }

    @Test
    public void aVideoIsCachedUnderItsUrlsHashAndLastSegment() {
        String url = base + "/res/video.mp4";
        assertNull(VideoCache.findCachedPath(app, url));
        String path = ImageLoader.fetchVideoPath(app, url, 0);
        // The file name joins url.hashCode() and the text after the last '/', so two URLs ending
        // in video.mp4 share a name only if their hash codes match.
        assertEquals(CacheDir.getMediaDir(app) + url.hashCode() + "video.mp4", path);
        assertEquals(path, VideoCache.findCachedPath(app, url));
        // the same last segment under another URL is another video
        assertNull(VideoCache.findCachedPath(app, base + "/other/video.mp4"));

        // a failed download leaves nothing to find
        String missing = base + "/res/missing.mp4";
        // The server has no missing.mp4, so the download fails and fetchVideoPath answers null
        // instead of a path.
        assertNull(ImageLoader.fetchVideoPath(app, missing, 0));
        assertNull(VideoCache.findCachedPath(app, missing));
        // No file is kept under the name a successful download would have used.
        assertFalse(new File(CacheDir.getMediaDir(app) + missing.hashCode() + "missing.mp4").exists());

        // null, an empty URL and one without any '/' each give null rather than an exception.
        for (String bad : new String[]{null, "", "no-slash"}) {
            assertNull(bad, VideoCache.findCachedPath(app, bad));
        }
    }

    /**
     * Builds the VideoData that cacheVideo saves: a bid id, page type 1 and HTML naming the bid.
     * With tracks, each track list holds one URL tagged with the bid, and an apk object is added;
     * without tracks, those keys are absent. The entity's direction is 2, and url becomes the
     * data's file path, as getFilepath in the next test shows.
     */
    private VideoData video(String bid, String url, boolean tracks) throws Exception {
        JSONObject json = new JSONObject().put("bidId", bid).put("videoPageType", 1).put("htmlCode", "<p>" + bid + "</p>");
        if (tracks) {
            JSONArray track = new JSONArray().put(base + "/track/t?b=" + bid);
            json.put("curls", track).put("nurls", track).put("startPlayTrack", track).put("finishPlayTrack", track)
                    .put("impTrack", track).put("clkTrack", track).put("apk", new JSONObject().put("pkg", "a.b"));
        }
        ViewEntity entity = new ViewEntity();
        entity.setDirection(2);
        return VideoCache.buildVideoData(url, new ViewData(json), entity);
    }

    /**
     * Each saved video leaves a record in the data dir named url.hashCode() + ".txt";
     * loadLatestVideo picks the record with the newest modification time.
     */
    @Test
    public void theNewestSavedVideoIsTheOneLoaded() throws Exception {
        initSdk();
        String urlA = base + "/res/video.mp4";
        // Only the query differs, yet the hash codes differ, so A and B get separate records.
        String urlB = base + "/res/video.mp4?b";
        // A has every track list and an apk; B has none, so its "" + conversions give "null" strings: both save
        VideoCache.cacheVideo(activity, video("bid-A", urlA, true), callBack("A"));
        waitHeard("A ready");
        VideoCache.cacheVideo(activity, video("bid-B", urlB, false), callBack("B"));
        waitHeard("B ready");
        // The server sees event 1064202 once per saved video, tagged with its bid id.
        waitForRecord("event 1064202 ad_id=bid-A");
        waitForRecord("event 1064202 ad_id=bid-B");
        // the same video again overwrites its record
        VideoCache.cacheVideo(activity, video("bid-A", urlA, true), callBack("A2"));
        waitHeard("A2 ready");
        // Three saves leave two records, because the third save reused A's URL and so A's file
        // name.
        File[] records = new File(CacheDir.getDataDir(app)).listFiles();
        assertEquals(2, records.length);

        File a = new File(CacheDir.getDataDir(app) + urlA.hashCode() + ".txt");
        File b = new File(CacheDir.getDataDir(app) + urlB.hashCode() + ".txt");
        long now = System.currentTimeMillis();
        // The times are set both ways round, one hour apart, so the choice must come from the
        // modification time and not from save order or directory listing order.
        for (boolean aNewer : new boolean[]{true, false}) {
            assertTrue(a.setLastModified(aNewer ? now : now - HOUR));
            assertTrue(b.setLastModified(aNewer ? now - HOUR : now));
            VideoData latest = VideoCache.loadLatestVideo(app);
            assertEquals(aNewer ? urlA : urlB, latest.getFilepath());
            assertEquals(aNewer ? "bid-A" : "bid-B", latest.getBidId());
            assertEquals(aNewer ? "<p>bid-A</p>" : "<p>bid-B</p>", latest.getHtmlCode());
            assertEquals(1, latest.getVideoPageType());
        }
    }

    /**
     * A video is cached first, then a splash is shown and its data saved by ViewDataCache;
     * playVideo must still find the video and start PlayActivity.
     */
    @Test
    public void aSplashCachedAfterTheVideoLeavesTheVideoPlayable() {
        initSdk();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdSdk.getInstance().requestVideo(activity, 132, 1, callBack("v"));
        waitHeard("v ready");

        ViewEntity slot = new ViewEntity();
        slot.setSeatId(121);
        slot.setType(2);
        slot.setRequestTime(System.currentTimeMillis());
        AdSdk.getInstance().showSplash(activity, slot, layout, new TimeOutListener() {
            public void onFailed(int code) {
                heard.add("s failed " + code);
            }

            public void onSuccess(String id) {
                heard.add("s success");
            }

            public void onClick(int type) {
            }
        }, null, 0, "task");
        waitHeard("s success");
        // The splash data is saved after the success callback, so the test polls for it.
        waitFor(() -> ViewDataCache.loadLatest(activity) != null, "the splash's saved data");
        // Bid ids from the server begin with "bid-" and the seat id, so this record is the
        // splash's.
        assertTrue(ViewDataCache.loadLatest(activity).getBidId().startsWith("bid-121-"));
        AdSdk.getInstance().onPause(activity);

        AdSdk.getInstance().playVideo(activity, callBack("p"));
        // playVideo has added nothing for "p" to heard; the started PlayActivity is its only
        // visible result.
        assertEquals(Arrays.asList("v ready", "s success"), heard);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the cached video plays", play);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
    }

    /**
     * Loads url through the shared ImageLoader and blocks until its callback runs. One-element
     * arrays carry the results out of the anonymous class. done is kept apart because a failed
     * load answers a null bitmap.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap[] got = new Bitmap[1];
        boolean[] done = new boolean[1];
        ImageLoader.getInstance().loadBitmap(url, app, new ImageLoader.LoadCallback() {
            public void onBitmapLoaded(Bitmap bm, String u) {
                got[0] = bm;
                done[0] = true;
            }

            public void onVideoCached(String key, String path) {
            }

            public void onGifLoaded(GifDrawable gif, String u) {
            }
        }, 0, 3000);
        waitFor(() -> done[0], "the bitmap of " + url);
        return got[0];
    }

    /**
     * Counts how often the server served path, read from its "res <path>" records.
     */
    private long requests(String path) {
        return server.records().stream().filter(r -> r.equals("res " + path)).count();
    }

    @Test
    public void imagesComeFromMemoryThenDiskThenTheNetwork() throws Exception {
        String url = base + "/res/banner.png";
        File cached = new File(CacheDir.getImageDir(app) + url.substring(7).replace("/", "").replace(":", ""));
        assertFalse(cached.exists());
        assertNotNull(loadBitmap(url));
        assertEquals(1, requests("/res/banner.png"));
        assertTrue("downloaded under the URL without scheme, / and :", cached.isFile());
        // the second load is answered from memory at once
        Bitmap[] again = new Bitmap[1];
        // There is no wait here: the assert right after the call can only pass if a memory hit
        // answers before loadBitmap returns.
        ImageLoader.getInstance().loadBitmap(url, app, new ImageLoader.LoadCallback() {
            public void onBitmapLoaded(Bitmap bm, String u) {
                again[0] = bm;
            }

            public void onVideoCached(String key, String path) {
            }

            public void onGifLoaded(GifDrawable gif, String u) {
            }
        }, 0, 3000);
        assertNotNull(again[0]);

        // a file on disk is used without asking the server
        String onDisk = base + "/res/ondisk.png";
        // The banner's bytes are copied under the disk name of a URL the server never served, so
        // only the disk step can answer.
        Files.copy(cached.toPath(), new File(CacheDir.getImageDir(app) + onDisk.substring(7).replace("/", "").replace(":", "")).toPath());
        assertNotNull(ImageLoader.fetchBitmap(app, onDisk, 0, 3000));
        assertEquals(0, requests("/res/ondisk.png"));

        // a failure answers null and is not kept: the next load asks again
        String missing = base + "/res/missing.png";
        // Two loads make two requests, because a failed URL is not remembered.
        assertNull(loadBitmap(missing));
        assertNull(loadBitmap(missing));
        assertEquals(2, requests("/res/missing.png"));

        // a gif is decoded as a GifDrawable; a missing one answers null
        for (String name : new String[]{"banner.gif", "missing.gif"}) {
            // "none" marks "no answer yet", since a missing gif answers null.
            Object[] gif = new Object[]{"none"};
            ImageLoader.getInstance().loadGif(base + "/res/" + name, app, new ImageLoader.LoadCallback() {
                public void onBitmapLoaded(Bitmap bm, String u) {
                }

                public void onVideoCached(String key, String path) {
                }

                public void onGifLoaded(GifDrawable g, String u) {
                    gif[0] = g;
                }
            }, 0, 3000);
            waitFor(() -> !"none".equals(gif[0]), name);
            // banner.gif must decode to a GifDrawable, and missing.gif must answer null.
            assertEquals(name, name.equals("banner.gif"), gif[0] instanceof GifDrawable);
        }

        // an empty URL is never answered
        boolean[] answered = new boolean[1];
        ImageLoader.getInstance().loadBitmap("", app, new ImageLoader.LoadCallback() {
            public void onBitmapLoaded(Bitmap bm, String u) {
                answered[0] = true;
            }

            public void onVideoCached(String key, String path) {
            }

            public void onGifLoaded(GifDrawable g, String u) {
            }
        }, 0, 3000);
        // Runs every task queued on the main looper, so a late answer would have arrived before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answered[0]);
    }
}
