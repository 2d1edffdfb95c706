// Stand-in for com.esafirm.imagepicker.features.ImagePicker (esafirm ImagePicker 1.x), written from the app's calls.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image picking through the platform: {@link #cameraOnly()} asks the camera app
 * ({@link MediaStore#ACTION_IMAGE_CAPTURE}, writing to the output Uri named in
 * {@link MediaStore#EXTRA_OUTPUT}) with request code 553; {@link #create(Activity)} asks the
 * platform picker ({@link Intent#ACTION_GET_CONTENT}, image/*). {@link #getImages(Intent)} turns
 * the result (picked Uris, else the camera's output Uri, else its "data" thumbnail) into images
 * with a readable file path, copying content to files in the cache.
 * The folder mode, camera tile, toolbar folder title, theme and return mode belong to the library's
 * own picker screen, which the platform picker replaces, so they are accepted without effect.
 */
public class ImagePicker {

    private static final int RC_CAMERA = 553;
    private static final String CACHE_DIR = "imagepicker";

    private static Context appContext;
    private static Uri pendingCapture;

    private final Activity activity;
    private boolean multiple = true;
    private boolean includeVideo;
    private String title;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String folderTitle) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String imageTitle) {
        title = imageTitle;
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    /** Opens the platform picker; the result comes to the activity's onActivityResult. */
    public void start(int requestCode) {
        appContext = activity.getApplicationContext();
        pendingCapture = null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(includeVideo ? "*/*" : "image/*");
        if (includeVideo) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The images of a picker or camera result (empty if there are none). */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (pendingCapture != null) {
            uris.add(pendingCapture);
        }
        pendingCapture = null;
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toFilePath(uri);
            if (path != null) {
                images.add(new Image(path));
            }
        }
        Bitmap thumbnail = data != null ? data.getParcelableExtra("data") : null;
        if (images.isEmpty() && thumbnail != null) {
            String path = saveThumbnail(thumbnail);
            if (path != null) {
                images.add(new Image(path));
            }
        }
        return images;
    }

    private static String saveThumbnail(Bitmap thumbnail) {
        if (appContext == null) {
            return null;
        }
        try {
            File file = newFile(appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String toFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.length() > 0 ? file.getAbsolutePath() : null;
        }
        if (appContext == null) {
            return null;
        }
        File copy;
        try {
            copy = newFile(appContext.getCacheDir());
        } catch (IOException e) {
            return null;
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            copy.delete();
            return null;
        }
        return copy.length() > 0 ? copy.getAbsolutePath() : null;
    }

    private static File newFile(File parent) throws IOException {
        File dir = new File(parent, CACHE_DIR);
        dir.mkdirs();
        return File.createTempFile("IMG_", ".jpg", dir);
    }

    /** The camera-only picker: one picture from the camera app. */
    public static class CameraOnly {

        /**
         * Asks the camera app for a picture written to a new MediaStore image entry (named in
         * EXTRA_OUTPUT); where no entry can be made, the camera app returns a thumbnail instead.
         */
        public void start(Activity activity) {
            appContext = activity.getApplicationContext();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                pendingCapture = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                pendingCapture = null;
            }
            if (pendingCapture != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivityForResult(intent, RC_CAMERA);
        }
    }
}
