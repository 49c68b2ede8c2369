/*
 * Tests the page bridge's image jobs on a simulated device: choosing images from the picker, and
 * downloading an image into the gallery. Each test launches the activity through the shared
 * harness, drives a bridge method, and then checks the last javascript URL the page received,
 * which carries a callback name, a status, a message and a payload. Picked files are served
 * through the shadow content resolver. Downloads come from a local HTTP server. Results are read
 * back through shadows of the activity, the toasts and the resolver's insert log.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixel data, so the
 * tests can check what colour came through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest extends AppHarness {

    /**
     * Builds a 1200x900 image filled with one colour and encodes it as PNG. A solid colour lets
     * any pixel of a re-encoded copy be checked against the source. The PNG encoder is lossless,
     * so the quality value of 100 has no effect.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Serves the bytes at a content URI through the shadow resolver. The supplier makes a new
     * stream on each open, so the code under test can read the same picture more than once.
     */
    private Uri picture(int n, byte[] bytes) {
        Uri uri = Uri.parse("content://picker/images/" + n);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * The most recent URL the page was sent; it throws if nothing has been loaded yet.
     */
    private String last() {
        return loaded.get(loaded.size() - 1);
    }

    @Test
    public void withoutMediaPermissionBothPickersAndSaveAskForIt() {
        launch();
        // With no media permission, both chooseImage overloads and downloadImageToGallery answer
        // the page at once with an error and ask for the permission.
        bridge().chooseImage(3, "picked");
        assertEquals("javascript:picked('error', '需要存储权限', '')", last());
        // Request code 1002 identifies the storage permission request. The result handler in
        // LocationTest relies on the same code.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        bridge().chooseImage("picked1");
        assertEquals("javascript:picked1('error', '需要存储权限', '')", last());
        bridge().downloadImageToGallery("http://127.0.0.1/a.png", "saved");
        assertEquals("javascript:saved('error', '需要存储权限', '')", last());
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Android 9 and older also need write permission to save into the public pictures folder.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // At SDK level 28, the read permission alone is not enough to save. The request then has
        // to include the write permission as its second entry.
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            bridge().downloadImageToGallery("http://127.0.0.1/a.png", "saved");
            assertEquals("javascript:saved('error', '需要存储权限', '')", last());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        } finally {
            // Sets the level back to 35 even when an assertion fails, so the changed level is not
            // left in place after this test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void pickedImagesReachThePageAsCompressedDataUrls() {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Allowing two images but returning three below checks that the selection is cut to the
        // limit and that the user is told so.
        bridge().chooseImage(2, "picked");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, picker.requestCode);
        // The activity started is a chooser that wraps the real GET_CONTENT request, so the
        // request's flags have to be read from EXTRA_INTENT.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData clip = ClipData.newRawUri("images", picture(1, png(Color.RED)));
        clip.addItem(new ClipData.Item(picture(2, png(Color.BLUE))));
        clip.addItem(new ClipData.Item(picture(3, png(Color.GREEN))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        String prefix = "javascript:picked('success', '图片选择成功', '";
        assertTrue(last().startsWith(prefix));
        // The payload is a JSON array between the prefix and the closing "')", so two characters
        // are cut from the end before parsing.
        Map<?, ?>[] images = new Gson().fromJson(last().substring(prefix.length(), last().length() - 2), Map[].class);
        assertEquals(2, images.length);
        // The second entry is the blue picture, which shows that the cut keeps the first two
        // images in their original order.
        String dataUrl = (String) images[1].get("base64Data");
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.getDecoder().decode(dataUrl.substring("data:image/jpeg;base64,".length()));
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // JPEG is lossy, so the blue channel is checked against a threshold instead of an exact
        // 255.
        assertTrue(Color.blue(decoded.getPixel(10, 10)) > 200);
        assertEquals("最多只能选择 2 张图片，已自动截取前 2 张", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerCancelAndUnreadableImageCallBack() {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        bridge().chooseImage(1, "picked");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The default passed here is true, so the assertion only passes if a single-image request
        // explicitly sets the extra to false.
        assertEquals(false, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // A cancel returns no data intent, so null is passed.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:picked('cancel', '用户取消选择', '')", last());
        // No stream is registered for this URI, so the picture can't be read and the result holds
        // no usable image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/none/9")));
        assertEquals("javascript:picked('error', '没有选择到有效的图片', '')", last());
        assertEquals("没有选择到有效的图片", ShadowToast.getTextOfLatestToast());
    }

    private HttpServer imageServer(byte[] image) throws Exception {
        // Port 0 lets the system choose a free port, which tests read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
            // A length of -1 sends a 404 with no body. Only /photo.png gets a 200 with the image
            // bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void downloadedImageIsSavedToTheGallery() throws Exception {
        byte[] image = png(Color.YELLOW);
        HttpServer server = imageServer(image);
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The test expects the first gallery insert on the shadow resolver to come back with id 1.
        // The output stream registered at that URI captures the saved bytes.
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, gallery);
        bridge().downloadImageToGallery("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png", "saved");
        // The download runs off the main thread, so the test waits until the callback reaches the
        // page.
        await(() -> pageGot("javascript:saved("));
        server.stop(0);
        assertEquals("javascript:saved('success', '图片已保存到相册', '" + saved + "')", last());
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // An equal byte count, together with a successful decode, shows the downloaded file was
        // written as received and not re-encoded.
        assertEquals(image.length, gallery.size());
        assertNotNull(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()));
        // The insert must place the file in a subfolder under Pictures through RELATIVE_PATH.
        assertEquals("Pictures/滴选极速版", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void failedDownloadsCallBackWithError() throws Exception {
        HttpServer server = imageServer(new byte[0]);
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Both failure kinds must end in the same error callback: a 404 from the server, and a
        // string that can't be parsed as a URL.
        for (String url : new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/gone.png", "not a url"}) {
            // Clearing before each try makes the await below wait for this URL's own callback, not
            // the previous one.
            loaded.clear();
            bridge().downloadImageToGallery(url, "saved");
            await(() -> !loaded.isEmpty());
            assertEquals("javascript:saved('error', '图片下载失败', '')", last());
            assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
        }
        server.stop(0);
    }
}
