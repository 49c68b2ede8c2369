/*
 * Lets the web page save a remote image to the shared Pictures collection and pick gallery images,
 * which come back as small data URLs. Both entry points check storage permission first. If it is
 * missing, they start an asynchronous permission request and report an error to the page straight
 * away. A download runs on a worker thread and streams the HTTP body into MediaStore on Android
 * 10+ or into a plain file below that, then calls the page back on the UI thread. Picked images
 * are downsampled, re-encoded at falling quality and then scaled until their Base64 text fits a
 * character budget.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.net.lorrevex.passenger.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class ImageService {
    /**
     * Request code sent with the storage permission request, so the activity can tell that result
     * apart in its permission callback.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Request code for the picker chooser; the selection comes back through the activity's
     * onActivityResult under this code.
     */
    private static final int GALLERY_REQUEST_CODE = 1003 ;
    /**
     * 下载图片到相册
     * @param imageUrl 图片URL
     */
    public static void downloadImageToGallery(MainActivity mainActivity,  final String imageUrl, String callback) {
        // 检查存储权限（Android 9及以下写入相册还需要写存储权限）
        if (!hasStoragePermission(mainActivity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(mainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission counts as missing when the read permission for this SDK level is absent,
            // or, below Android 10, when write permission is absent too; && binds tighter than ||.
            // The request is asynchronous, so the page gets an error now and must call again once
            // the user grants it.
            requestStoragePermission(mainActivity);
            if (callback != null && !callback.isEmpty()) {
                // The page callback is always called as callback(status, message, path), with an
                // empty path on error; the callback name is used as given.
                MainActivity.webView.loadUrl("javascript:" + callback + "('error', '需要存储权限', '')");
            }
            return;
        }

        // 在新线程中下载图片
        new Thread(() -> {
            // HttpURLConnection blocks, and Android does not allow network work on the main
            // thread, so the whole download and save runs on this worker thread.
            try {
                String imagePath = downloadImageToGalleryInternal(mainActivity, imageUrl);

                // A null path covers the failures already logged inside
                // downloadImageToGalleryInternal, such as an empty URL, a non-200 status or a
                // failed write; those exceptions are caught there, so this branch rather than the
                // catch below usually reports them.
                if (imagePath != null) {
                    // 下载成功
                    mainActivity.runOnUiThread(() -> {
                        // Toast and WebView calls must run on the UI thread, hence runOnUiThread.
                        Toast.makeText(mainActivity, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        if (callback != null && !callback.isEmpty()) {
                            // The path is a content URI string on Android 10+ and an absolute file
                            // path below that; jsString quotes it so it arrives as one literal
                            // argument.
                            MainActivity.webView.loadUrl("javascript:" + callback + "('success', '图片已保存到相册', " + jsString(imagePath) + ")");
                        }
                    });
                } else {
                    // 下载失败
                    mainActivity.runOnUiThread(() -> {
                        Toast.makeText(mainActivity, "图片下载失败", Toast.LENGTH_SHORT).show();
                        if (callback != null && !callback.isEmpty()) {
                            MainActivity.webView.loadUrl("javascript:" + callback + "('error', '图片下载失败', '')");
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("ImageDownload", "下载图片失败", e);
                mainActivity.runOnUiThread(() -> {
                    Toast.makeText(mainActivity, "下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback != null && !callback.isEmpty()) {
                        // String.valueOf turns a null exception message into the text null instead
                        // of failing, and jsString then quotes it.
                        MainActivity.webView.loadUrl("javascript:" + callback + "('error', " + jsString(String.valueOf(e.getMessage())) + ", '')");
                    }
                });
            }
        }).start();
    }
    /**
     * Entry point for picking images from the page. After the permission check it stores count in
     * the shared static MainActivity.currentMaxCount and opens the picker. The picker only
     * switches between single and multiple selection, so count itself is not enforced there.
     */
    public static void chooseImage(MainActivity mainActivity,int count, String callback) {
        // 检查存储权限
        if (!hasStoragePermission(mainActivity)) {
            requestStoragePermission(mainActivity);
            if (callback != null && !callback.isEmpty()) {
                MainActivity.webView.loadUrl("javascript:" + callback + "('error', '需要存储权限', '')");
            }
            return;
        }
        MainActivity.currentMaxCount = count;
        // 打开相册选择图片
        openImagePicker(mainActivity,count, callback);
    }


    /**
     * 下载图片到相册
     * @param imageUrl 图片URL
     */
    public static String downloadImageToGalleryInternal(MainActivity mainActivity,String imageUrl) {
        try {
            // A null or blank URL returns null before any connection is made.
            if (imageUrl == null || imageUrl.trim().isEmpty()) {
                Log.e("ImageDownload", "图片URL为空");
                return null;
            }

            // 创建URL连接
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 10 s to connect and 30 s between reads; a timeout throws, ends in the catch below
            // and returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.connect();

            // 检查响应码
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Only 200 counts as success; any other final status is logged and yields null.
                Log.e("ImageDownload", "HTTP错误: " + connection.getResponseCode());
                connection.disconnect();
                return null;
            }

            // 获取输入流
            InputStream inputStream = connection.getInputStream();

            // 创建文件名（使用时间戳）
            String fileName = generateFileName(imageUrl);

            // 保存到相册
            String imagePath = saveImageToGallery(mainActivity,inputStream, fileName);

            // 关闭流
            inputStream.close();
            // The save step has finished with the stream, whether it succeeded or not, before the
            // stream and the connection are closed here.
            connection.disconnect();

            // Returns whatever the save step returned: a content URI string, an absolute path, or
            // null.
            return imagePath;

        } catch (Exception e) {
            Log.e("ImageDownload", "下载图片异常", e);
            return null;
        }
    }

    /**
     * 生成文件名
     */
    private static String generateFileName(String imageUrl) {
        // 从URL中提取文件扩展名
        String extension = ".jpg";
        // The extension is taken from the text after the last dot of the whole URL, so a query
        // string or a path without an extension falls back to .jpg. For example, .../a.PNG gives
        // .png, but .../a.png?x=1 gives .jpg.
        if (imageUrl.contains(".")) {
            String[] parts = imageUrl.split("\\.");
            if (parts.length > 0) {
                String ext = parts[parts.length - 1].toLowerCase();
                if (ext.matches("(jpg|jpeg|png|gif|webp)")) {
                    extension = "." + ext;
                }
            }
        }

        // 生成时间戳文件名
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // Names have one-second resolution, so two saves within the same second produce the same
        // file name.
        String timestamp = dateFormat.format(new Date());
        return "IMG_" + timestamp + extension;
    }

    /**
     * 按扩展名得到图片类型（generateFileName 只给 jpg/jpeg/png/gif/webp）
     */
    private static String mimeType(String fileName) {
        // Takes everything after the last dot and maps jpg to jpeg. IMG_x.jpg gives image/jpeg,
        // IMG_x.jpeg stays image/jpeg because it contains no jpg substring, and IMG_x.png gives
        // image/png.
        return "image/" + fileName.substring(fileName.lastIndexOf('.') + 1).replace("jpg", "jpeg");
    }

    /**
     * 保存图片到相册
     */
    private static String saveImageToGallery(MainActivity mainActivity,InputStream inputStream, String fileName) {
        try {
            // Android 10 (Q) and later go through MediaStore under scoped storage and need no
            // write permission; older versions write straight into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上使用分区存储
                return saveImageWithMediaStore(mainActivity,inputStream, fileName);
            } else {
                // Android 9及以下直接保存到文件
                return saveImageWithFile(mainActivity,inputStream, fileName);
            }
        } catch (Exception e) {
            Log.e("ImageDownload", "保存图片失败", e);
            return null;
        }
    }

    /**
     * 使用MediaStore保存图片（Android 10+）
     */
    private static String saveImageWithMediaStore(MainActivity mainActivity,InputStream inputStream, String fileName) {
        try {
            ContentResolver resolver = mainActivity.getContentResolver();
            ContentValues values = new ContentValues();

            // The entry is placed in a fixed subfolder of Pictures, described to MediaStore by
            // DISPLAY_NAME, MIME_TYPE and RELATIVE_PATH.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType(fileName));
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/滴选极速版");

            // insert returns null when the provider refuses the row; in that case nothing is
            // written and null is returned.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                // try-with-resources closes the output stream on every path, which finishes the
                // write to the entry.
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    if (outputStream != null) {
                        // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        Log.d("ImageDownload", "图片已保存到相册: " + uri.toString());
                        // On this path the caller receives the content URI as a string, not a file
                        // path.
                        return uri.toString();
                    }
                } catch (Exception e) {
                    // 写了一半的相册条目删掉
                    resolver.delete(uri, null, null);
                    // Rethrown after the half-written row is deleted, so the outer catch logs it
                    // and the method returns null.
                    throw e;
                }
            }
        } catch (Exception e) {
            Log.e("ImageDownload", "MediaStore保存失败", e);
        }
        // Reached when insert or openOutputStream returned null, or when any step threw.
        return null;
    }

    /**
     * 直接保存到文件（Android 9及以下）
     */
    private static String saveImageWithFile(MainActivity mainActivity,InputStream inputStream, String fileName) {
        try {
            // 创建相册目录
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Uses the same subfolder name as the MediaStore branch, so both paths put images in
            // one album.
            File appDir = new File(picturesDir, "滴选极速版");
            if (!appDir.exists()) {
                // If the directory cannot be created, opening the file below throws and the method
                // returns null.
                appDir.mkdirs();
            }

            // 创建文件
            File imageFile = new File(appDir, fileName);

            // 写入文件，失败时删掉写了一半的文件
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                // FileOutputStream replaces any existing file with the same name; the copy runs in
                // 8 KiB chunks.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } catch (Exception e) {
                // Deletes the partial file before rethrowing, so a failed copy leaves no partial
                // image in Pictures.
                imageFile.delete();
                throw e;
            }

            // 扫描媒体库使图片出现在相册中
            MediaScannerConnection.scanFile(
                    mainActivity,
                    new String[]{imageFile.getAbsolutePath()},
                    new String[]{mimeType(fileName)},
                    null
            );

            // scanFile runs asynchronously with no completion listener, so the image may appear in
            // the gallery shortly after this method returns.
            Log.d("ImageDownload", "图片已保存到相册: " + imageFile.getAbsolutePath());
            // Below Android 10 the caller receives an absolute file path.
            return imageFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e("ImageDownload", "文件保存失败", e);
        }
        return null;
    }

    /**
     * 从Uri获取图片数据
     */
    public static ImageData getImageDataFromURI(MainActivity mainActivity,  Uri uri) {
        // Turns a picked URI into a downsampled image wrapped as a data URL. Returns null when the
        // URI cannot be opened or decoded, or when an exception is thrown.
        try {
            // 获取图片类型
            String mimeType = mainActivity.getContentResolver().getType(uri);
            // A missing or non-image type falls back to image/jpeg. The type chosen here only sets
            // the data URL label and decides whether PNG or JPEG encoding is used later.
            if (mimeType == null || !mimeType.startsWith("image/")) {
                mimeType = "image/jpeg"; // 默认图片类型
            }

            // 打开输入流
            InputStream imageStream = mainActivity.getContentResolver().openInputStream(uri);
            if (imageStream != null) {
                // 读取图片并压缩
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes bounds only: it fills outWidth and outHeight without
                // allocating any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageStream, null, options);
                // The first decode consumed the stream, so it is closed here and the URI is opened
                // again for the real decode.
                imageStream.close();

                // 目标：最大10000字符
                int targetMaxChars = 10000;

                // 压缩图片
                int scale = calculateSampleSize(
                        options.outWidth, options.outHeight,
                        800, 600 // 目标尺寸
                );

                // 重新读取并压缩
                imageStream = mainActivity.getContentResolver().openInputStream(uri);
                // The second pass decodes real pixels at 1/inSampleSize of each side; for example,
                // a 4000x3000 image with scale 4 decodes to 1000x750.
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so
                // transparent areas lose their transparency.
                options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用较小的配置

                Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();

                // decodeStream returns null for data it cannot decode, which falls through to
                // return null.
                if (bitmap != null) {
                    // 进一步压缩质量
                    String dataUrl = compressImageToMaxSize(bitmap, mimeType, targetMaxChars);

                    // 回收Bitmap
                    bitmap.recycle();

                    Log.d("ImageData", "压缩后Data URL长度: " + dataUrl.length()
                            + ", MIME类型: " + mimeType);

                    // The wrapped string is the whole data URL, prefix included, not bare Base64.
                    return new ImageData(dataUrl);
                }
            }
        } catch (Exception e) {
            Log.e("ImageData", "获取图片数据失败", e);
        }
        return null;
    }

    /**
     * 计算采样率
     */
    private static int calculateSampleSize(int width, int height,
                                           int reqWidth, int reqHeight) {
        // Picks the largest power of two that keeps both halved dimensions at or above the target.
        // For 4000x3000 against 800x600 the halves are 2000 and 1500. Sizes 1 and 2 pass (at 2:
        // 1000 ≥ 800 and 750 ≥ 600); at 4, 1500/4 = 375 < 600 stops the loop, so 4 is returned.
        // Images already within 800x600 get 1.
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / sampleSize) >= reqHeight &&
                    (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * 压缩图片到最大指定字符数
     */
    private static String compressImageToMaxSize(Bitmap bitmap, String mimeType, int maxChars) {
        // The budget counts characters of Base64 text, not raw bytes; for image/jpeg and 10000 it
        // is 10000 - 5 - 10 - 8 = 9977.
        try {
            // Base64部分允许的最大长度（总长度减去Data URL前缀）
            int targetMaxBytes = maxChars - "data:".length() - mimeType.length() - ";base64,".length();

            // Quality goes 90, 80, ..., 20, and each step re-encodes the original bitmap. Once the
            // next step would drop below 20, scaling takes over.
            int quality = 90; // 初始质量

            while (quality >= 20) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Only a type containing png is encoded as PNG; every other type, gif and webp
                // included, is encoded as JPEG.
                Bitmap.CompressFormat format = mimeType.contains("png")
                        ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG;

                // PNG is lossless and ignores quality, so for PNG every step gives the same size
                // and only the scaling fallback can shrink it.
                bitmap.compress(format, quality, baos);
                byte[] imageBytes = baos.toByteArray();

                // Base64编码
                String base64 = Base64.getEncoder().encodeToString(imageBytes);
                String dataUrl = "data:" + mimeType + ";base64," + base64;

                Log.d("ImageCompression",
                        "质量: " + quality +
                                ", Base64长度: " + base64.length() +
                                ", 总长度: " + dataUrl.length());

                // 检查是否满足要求
                if (base64.length() <= targetMaxBytes) {
                    return dataUrl;
                }

                // 降低质量继续尝试
                quality -= 10;

                // After the attempt at 20 fails, quality becomes 10 and the bitmap is handed to
                // compressImageByScale.
                if (quality < 20) {
                    // 质量太低，尝试缩放图片
                    return compressImageByScale(bitmap, mimeType, maxChars);
                }
            }

            return null;
        } catch (Exception e) {
            Log.e("ImageCompression", "压缩图片失败", e);
            return null;
        }
    }

    /**
     * 通过缩放压缩图片
     */
    private static String compressImageByScale(Bitmap bitmap, String mimeType, int maxChars) {
        try {
            // Uses the same character budget as compressImageToMaxSize, e.g. 9977 for image/jpeg.
            int targetMaxBytes = maxChars - "data:".length() - mimeType.length() - ";base64,".length();

            // Each attempt scales the original bitmap, not the previous attempt, by roughly 0.8,
            // 0.7, ... down to about 0.3, at a fixed quality of 80.
            float scale = 0.8f; // 初始缩放比例
            int quality = 80; // 固定质量

            while (scale >= 0.3f) { // 最小缩放到30%
                // The cast truncates toward zero; for example, 1000x750 at 0.8 gives 800x600.
                int width = (int) (bitmap.getWidth() * scale);
                int height = (int) (bitmap.getHeight() * scale);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap.CompressFormat format = mimeType.contains("png")
                        ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG;

                scaledBitmap.compress(format, quality, baos);
                byte[] imageBytes = baos.toByteArray();

                String base64 = Base64.getEncoder().encodeToString(imageBytes);
                String dataUrl = "data:" + mimeType + ";base64," + base64;

                Log.d("ImageScale",
                        "缩放比例: " + scale +
                                ", 尺寸: " + width + "x" + height +
                                ", Base64长度: " + base64.length() +
                                ", 总长度: " + dataUrl.length());

                // 回收缩放后的bitmap
                scaledBitmap.recycle();

                if (base64.length() <= targetMaxBytes) {
                    return dataUrl;
                }

                scale -= 0.1f;
            }

            // 如果还是太大，使用最小尺寸
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(100, (int)(bitmap.getWidth() * 0.3f)),
                    Math.max(100, (int)(bitmap.getHeight() * 0.3f)),
                    true);

            // Last resort: 30% of each side but never below 100 px, encoded at quality 50 and
            // returned whatever its length.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = mimeType.contains("png")
                    ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG;
            scaledBitmap.compress(format, 50, baos);

            byte[] imageBytes = baos.toByteArray();
            String base64 = Base64.getEncoder().encodeToString(imageBytes);
            scaledBitmap.recycle();

            return "data:" + mimeType + ";base64," + base64;
        } catch (Exception e) {
            Log.e("ImageScale", "缩放压缩失败", e);
            return null;
        }
    }

    /**
     * 图片数据类
     */
    public static class ImageData {
        /**
         * Holds the complete data URL text (data:type;base64,...) for the page.
         */
        public String base64Data;

        public ImageData(String base64Data) {
            this.base64Data = base64Data;
        }
    }

    // 将文本转为JavaScript字符串字面量
    private static String jsString(String s) {
        // null becomes an empty literal, so callers can pass values without checking them first.
        if (s == null) {
            return "''";
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
    // 检查存储权限
    private static boolean hasStoragePermission(MainActivity mainActivity) {
        // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older versions check
        // READ_EXTERNAL_STORAGE. Write permission is not part of this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // 请求存储权限
    private static void requestStoragePermission(MainActivity mainActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            // Below Android 13, write permission is requested along with read, because the
            // download path needs it before Android 10.
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST_CODE);
        }
    }
    // 打开图片选择器
    public static void openImagePicker(MainActivity mainActivity, int maxCount, String currentImageCallback) {
        // The callback is kept in the static MainActivity.currentImageCallback before launching,
        // so a second picker opened before the first returns replaces it.
        try {
            // 设置当前回调函数
            MainActivity.currentImageCallback = currentImageCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // 根据maxCount设置是否允许多选
            if (maxCount > 1) {
                // EXTRA_ALLOW_MULTIPLE is only a yes or no flag, so nothing here caps the
                // selection at maxCount.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            }

            // 添加CATEGORY_OPENABLE，只返回可以打开读取的URI
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // The result arrives in the activity's onActivityResult under GALLERY_REQUEST_CODE;
            // the chooser title shows maxCount when it is above 1.
            mainActivity.startActivityForResult(Intent.createChooser(intent,
                            maxCount > 1 ? "选择图片（最多 " + maxCount + " 张）" : "选择图片"),
                    GALLERY_REQUEST_CODE);

            Log.d("Gallery", "打开相册选择器，最大选择数量: " + maxCount);
        } catch (Exception e) {
            // Any failure while building or launching the chooser is reported by a toast and as an
            // error to the page callback.
            Log.e("Gallery", "打开相册失败", e);
            Toast.makeText(mainActivity, "打开相册失败", Toast.LENGTH_SHORT).show();
            if (currentImageCallback != null && !currentImageCallback.isEmpty()) {
                MainActivity.webView.loadUrl("javascript:" + currentImageCallback +
                        "('error', '打开相册失败', '')");
            }
        }
    }
}
