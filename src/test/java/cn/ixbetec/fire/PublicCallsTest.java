/*
 * Exercises utility code the app itself never reaches: ZipUtil archiving and extraction,
 * NginxRequestTransformer URL rewriting (both directly and inside a Picasso pipeline), LoganSquare
 * and Parcel round trips for both TransformObj classes, and GpsUtil's GPS check. All files go
 * under a TemporaryFolder, so every test starts from an empty root. The write and read helpers use
 * UTF-8 throughout, which lets the Chinese payloads be compared exactly. The Picasso test cannot
 * read the rewritten URI from a return value because Picasso loads asynchronously, so a custom
 * RequestHandler records each URI it is offered into a queue.
 */
package cn.ixbetec.fire;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.LoganSquare;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import cn.ixbetec.common.utils.GpsUtil;
import cn.ixbetec.common.utils.NginxRequestTransformer;
import cn.ixbetec.common.utils.ZipUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 应用里没有调用方的公开方法：压缩解压、nginx 缩略图地址、TransformObj、GPS 开关
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so archives and
     * extracted files never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates any missing parent folders first, so nested paths such as "src/img/b.jpg" can be
     * written in one call.
     */
    private File write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipStoresFilesByName() throws Exception {
        // The two sources sit in different folders, which lets the test check that folder parts
        // are dropped from entry names.
        String a = write("src/a.txt", "甲").getPath(), b = write("src/img/b.jpg", "乙").getPath();
        File zip = new File(tmp.getRoot(), "out.zip");
        ZipUtil.zip(new String[]{a, b}, zip.getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                names.add(e.getName());
            }
        }
        // Only base names are stored, in input order: "src/img/b.jpg" becomes the entry "b.jpg".
        assertEquals("[a.txt, b.jpg]", names.toString());
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("乙", new String(TestServer.readAll(z.getInputStream(z.getEntry("b.jpg"))), StandardCharsets.UTF_8));
        }
    }

    /** 解压：去掉最上层文件夹，放在目标文件夹下；没有文件夹的条目直接放下；落到目标外的条目跳过；失败报给调用方 */
    @Test
    public void unzipTopFolderArchive() throws Exception {
        // Builds the archive by hand: one root-level file, a top folder "book/" with nested
        // content, folder entries with no data, and an entry whose path climbs out through "..".
        File book = new File(tmp.getRoot(), "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
            String[][] entries = {{"c.txt", "丙"}, {"book/", null}, {"book/a.txt", "甲"}, {"book/img/", null},
                    {"book/img/b.jpg", "乙"}, {"book/../evil.txt", "坏"}};
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                if (e[1] != null) {
                    out.write(e[1].getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // "dest/out" does not exist yet, so the reads below also show that unzip creates the
        // target folder.
        File dir = new File(tmp.getRoot(), "dest/out");
        ZipUtil.unzip(book.getPath(), dir.getPath());
        // The top folder is stripped: "book/a.txt" lands at out/a.txt and "book/img/b.jpg" at
        // out/img/b.jpg.
        assertEquals("甲", read(new File(dir, "a.txt")));
        assertEquals("乙", read(new File(dir, "img/b.jpg")));
        // After stripping "book/", the entry "book/../evil.txt" would resolve to dest/evil.txt,
        // outside the target, so it must be skipped.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        assertEquals("丙", read(new File(dir, "c.txt")));
        try {
            // A missing archive must surface as an IOException; returning normally reaches fail().
            ZipUtil.unzip(new File(tmp.getRoot(), "none.zip").getPath(), dir.getPath());
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Runs the transformer on the built request and returns the resulting URI as a string, so
     * expected URLs can be compared as text.
     */
    private static String nginx(Request.Builder r) {
        return new NginxRequestTransformer().transformRequest(r.build()).uri + "";
    }

    private static Request.Builder req(String url) {
        return new Request.Builder(Uri.parse(url));
    }

    @Test
    public void nginxSizedImageThroughPicasso() throws Exception {
        final BlockingQueue<Uri> asked = new LinkedBlockingQueue<>();
        // The transformer is installed on the Picasso instance, so the handler below only ever
        // sees URIs after rewriting.
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(new NginxRequestTransformer())
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request data) {
                        // add on an unbounded LinkedBlockingQueue returns true, so this handler
                        // claims every request while recording its URI.
                        return asked.add(data.uri);
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) {
                        return null;
                    }
                }).build();
        // into() starts the load asynchronously; a plain resize of 120x80 should produce the "m"
        // form.
        picasso.load("http://h/p/a.jpg").resize(120, 80).into(new ImageView(RuntimeEnvironment.getApplication()));
        // Waits up to 10 seconds for the handler. The rewritten form is the original URL plus "!m"
        // plus the size plus the original extension again.
        assertEquals("http://h/p/a.jpg!m120x80.jpg", asked.poll(10, TimeUnit.SECONDS) + "");
        // Stops Picasso's worker threads so they do not outlive the test.
        picasso.shutdown();
    }

    @Test
    public void nginxRules() {
        // centerInside switches the marker to "t", and the extension repeated is the source's own
        // ".png".
        assertEquals("https://h/a.png!t40x30.png", nginx(req("https://h/a.png").resize(40, 30).centerInside()));
        // Local file URIs, requests with no resize, and URLs without an extension are all left
        // unchanged.
        assertEquals("file:///sd/a.jpg", nginx(req("file:///sd/a.jpg").resize(10, 10)));
        assertEquals("http://h/a.jpg", nginx(req("http://h/a.jpg")));
        assertEquals("http://h/noext", nginx(req("http://h/noext").resize(10, 10)));
        // A resource-id request has no URI to rewrite; the transformer must hand back the very
        // same object.
        Request res = new Request.Builder(R.drawable.ic_launcher).resize(10, 10).build();
        assertSame(res, new NginxRequestTransformer().transformRequest(res));
    }

    /**
     * Both TransformObj classes share a nine-argument constructor (String, Bitmap, two ints, five
     * floats), public fields and a CREATOR, so one reflective helper covers both. The Bitmap
     * argument is passed as null and is not compared.
     */
    private static <T extends Parcelable> void roundTrips(Class<T> cls) throws Exception {
        T obj = cls.getConstructor(String.class, Bitmap.class, int.class, int.class, float.class,
                float.class, float.class, float.class, float.class)
                .newInstance("stickers/a.png", null, 300, 200, 1.5f, -2.25f, 0.5f, 2f, 90f);
        String json = LoganSquare.serialize(obj);
        T fromJson = LoganSquare.parse(json, cls);
        Parcel p = Parcel.obtain();
        obj.writeToParcel(p, 0);
        // Rewinds the parcel before reading; otherwise CREATOR would start reading at the end of
        // the written data.
        p.setDataPosition(0);
        Object fromParcel = ((Parcelable.Creator<?>) cls.getField("CREATOR").get(null)).createFromParcel(p);
        p.recycle();
        // Every listed field must survive both the JSON trip and the Parcel trip unchanged.
        for (String name : new String[]{"assetsFilePath", "origW", "origH", "deltaX", "deltaY",
                "deltaScaleX", "deltaScaleY", "deltaAngle"}) {
            Object v = cls.getField(name).get(obj);
            assertEquals(name, v, cls.getField(name).get(fromJson));
            assertEquals(name, v, cls.getField(name).get(fromParcel));
        }
        // 未知字段（含对象）跳过，缺少的字段为默认值；非对象得 null
        T partial = LoganSquare.parse("{\"x\":{\"origW\":9},\"origW\":7,\"y\":[1]}", cls);
        // Only the top-level "origW" of 7 counts; the nested object's 9 and the array under "y"
        // are skipped as unknown fields.
        assertEquals(7, cls.getField("origW").get(partial));
        assertNull(cls.getField("assetsFilePath").get(partial));
        // The JSON literal null parses to a null object rather than to an empty instance.
        assertNull(LoganSquare.parse("null", cls));
    }

    @Test
    public void transformObjRoundTrips() throws Exception {
        // Two separate classes with the same name, from the crop and photoedit packages.
        roundTrips(cn.ixbetec.fire.utils.crop.TransformObj.class);
        roundTrips(cn.ixbetec.fire.views.photoedit.TransformObj.class);
    }

    @Test
    public void gpsOpen() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With only the network provider enabled, the result must still be false, so the check
        // depends on the GPS provider alone.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(GpsUtil.isGpsOpen(app));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(GpsUtil.isGpsOpen(app));
    }
}
