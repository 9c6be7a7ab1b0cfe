package com.cyralia.onepulse.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Taking a profile photo with the camera app: the photo goes to a file of the app's, shared
 * through the app's FileProvider; its URI is kept until the result comes back.
 */
public class CameraUtils {

    private static Uri fileUri;
    private static File photoFile;

    public static Intent getPhotoIntent(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "photos");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        photoFile = File.createTempFile("photo_", ".jpg", dir);
        fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Uri getFileUri() {
        return fileUri;
    }

    public static void setFileUri(Uri uri) {
        fileUri = uri;
    }

    /**
     * The photo's URI: the file the camera wrote to when it holds data, else the URI the camera
     * returned, else null.
     */
    public static Uri getBitmapUriFromCamera(Context context, Intent data, Uri fileUri) {
        if (fileUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(fileUri)) {
                if (in != null && in.read() != -1) {
                    return fileUri;
                }
            } catch (IOException | RuntimeException e) {
                // no photo in the file
            }
        }
        return data != null ? data.getData() : null;
    }

    /**
     * The file path of a file URI, the camera file, or a media store image; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (photoFile != null && uri.equals(fileUri)) {
            return photoFile.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // not a media store URI
        }
        return null;
    }

    /**
     * The rotation in degrees the photo's EXIF orientation asks for; 0 for none or no EXIF.
     */
    public static int needToRotateBitmap(Bitmap bitmap, String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
