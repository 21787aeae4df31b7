/*
 * Lets a fragment get a photo from the camera, the gallery or the document picker, turn the result
 * into a local file path, and preview that file. showPhotoSelectionDialog sends the user's choice
 * to one of three starters, and each starter launches an intent through the fragment. The camera
 * starter first stores its output URI in fileUri, and getFileURI reads it back when the camera
 * result arrives. On return, the two getPath overloads resolve a URI: a file scheme gives its
 * path, a content URI is queried for the media DATA column, and when that finds nothing the bytes
 * are copied into the cache. previewCapturedImage then decodes that path downsampled and turned
 * upright.
 */
package com.telsatra.utils;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo picking for a Fragment. The sources are started through the fragment, so the results
 * arrive in its onActivityResult with these request codes: camera 100 (the picture is written to
 * getFileURI()), document picker 10, gallery 20.
 */
public class ImageUtils {
    /**
     * The fragment's onActivityResult tells the three sources apart by these codes, so they must
     * differ from each other and from any other code that fragment uses.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_DOCUMENT = 10;
    public static final int REQUEST_GALLERY = 20;

    /**
     * Used by the starters; the dialog uses the context passed to showPhotoSelectionDialog
     * instead.
     */
    private final Context context;
    private final Fragment fragment;
    /**
     * Kept on this instance, so the same ImageUtils object must handle the camera result; a new
     * instance would return null from getFileURI.
     */
    private Uri fileUri;

    public ImageUtils(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Offers camera, gallery and documents. The flag is passed as false by every caller and
     * changes nothing.
     */
    public void showPhotoSelectionDialog(Context context, boolean flag) {
        // The item order is the contract with onClick below: index 0 opens the camera, 1 the
        // gallery, and any other index the documents.
        String[] items = {"Take photo", "Choose from gallery", "Choose from documents"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else if (which == 1) {
                    openGallery();
                } else {
                    openDocuments();
                }
            }
        });
        // A null listener just closes the dialog, so no source starts and no result reaches the
        // fragment.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void openCamera() {
        // The app's own pictures directory on external storage is null when that storage is
        // unavailable; the internal cache directory is the fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // Naming by the current millisecond count gives each capture its own file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Stored before launching, so getFileURI can return it when the result comes back.
        fileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void openDocuments() {
        Intent intent;
        // ACTION_OPEN_DOCUMENT exists from KitKat (API 19); older versions use GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, which
        // copyToCache relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_DOCUMENT);
    }

    /**
     * The file the camera writes to, or null before the camera was offered.
     */
    public Uri getFileURI() {
        return fileUri;
    }

    /**
     * The file path of a document-picker result.
     */
    public String getPath(Uri uri, Context context) {
        // Document URIs from the storage framework need decoding per provider; any other URI, or
        // any older version, goes to the gallery overload at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External-storage ids look like volume:relative/path, and only the primary volume
                // maps to a known directory, e.g. primary:DCIM/a.jpg becomes the external storage
                // root plus /DCIM/a.jpg; other volumes fall through to the copy.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The download id is appended to the public downloads URI to look up DATA; a
                    // non-numeric id throws NumberFormatException and falls through to the copy.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    String path = queryDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException e) {
                    // not a numeric id
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like type:rowId, and the row id is matched against _ID in the
                // external images table, so image:42 queries _ID=42.
                String[] split = docId.split(":");
                if (split.length > 1) {
                    String path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                    if (path != null) {
                        return path;
                    }
                }
            }
            // Reached whenever no branch found a path, including unknown authorities.
            return copyToCache(context, uri);
        }
        // The two getPath overloads differ only in argument order; this one handles document URIs
        // and passes everything else on.
        return getPath(context, uri);
    }

    /**
     * The file path of a gallery result.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds its path, as the camera's Uri.fromFile output does.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other URI is asked for its DATA column; when that gives null, the bytes are copied
        // so a path still comes back.
        String path = queryDataColumn(context, uri, null, null);
        return path != null ? path : copyToCache(context, uri);
    }

    /**
     * Returns DATA from the first row, or null when there is no cursor, no row, no such column or
     * any exception; the finally block closes the cursor in every case.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * When a content URI has no file path, its bytes are copied to a file in the cache so the
     * upload still has a file.
     */
    private static String copyToCache(Context context, Uri uri) {
        // Returns the absolute path of the new cache file, or null when the provider opens no
        // stream or any step throws.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1; only n bytes of each read are written,
            // since the last chunk is usually short.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the picture at path in imageView, scaled down to at most about 1024 px and turned
     * upright from its EXIF orientation. photoFrom (camera or gallery) is accepted for the callers;
     * every source is treated the same.
     */
    public void previewCapturedImage(ImageView imageView, Context context, String path, String photoFrom) {
        try {
            // The first pass reads only the dimensions into bounds and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sampleSize = 1;
            // Doubles the sample size while one more halving would still leave a side of at least
            // 1024. For 4000x3000: 4000/2=2000 gives 2, then 4000/4=1000 and 3000/4=750 stop it,
            // so the bitmap decodes at 2000x1500.
            while (bounds.outWidth / (sampleSize * 2) >= 1024 || bounds.outHeight / (sampleSize * 2) >= 1024) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // decodeFile returns null for a missing or undecodable file, and the view is then left
            // unchanged.
            if (bitmap == null) {
                return;
            }
            int degrees = 0;
            // A missing tag reads as ORIENTATION_NORMAL; flipped and transposed values also leave
            // degrees at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // Builds a new rotated bitmap; filter true smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
