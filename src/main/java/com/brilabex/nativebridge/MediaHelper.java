/*
 * Media and device-feedback helpers: they save images and videos into the shared gallery, set
 * wallpapers, share files through a chooser and drive vibration. Saves go through the MediaStore,
 * writing a new row with path columns chosen by SDK level (relative path on Q and later, absolute
 * file path before) and then copying the source bytes into that row's stream. Wallpaper and share
 * build content URIs through a FileProvider authority and grant read access to the receiving app.
 * A single Vibrator is cached in a static field and shared by the vibration methods.
 */
package com.brilabex.nativebridge;

import static android.content.Context.VIBRATOR_SERVICE;
import static android.os.Environment.DIRECTORY_MOVIES;
import static android.os.Environment.DIRECTORY_PICTURES;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaHelper {
  /**
   * Must match the authority of a FileProvider declared in the manifest, or getUriForFile fails.
   */
  private static final String AUTHORITY_PROVIDER = "com.solretix.coloringbook.fileprovider";
  /**
   * Fetched lazily from the first Context passed to any vibration method and reused afterwards.
   */
  private static Vibrator vibrator;

  public static void cancelVibrator(Context context) {
    if (vibrator == null) {
      vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
    }
    vibrator.cancel();
  }

  /**
   * Copies the file at srcPath into Pictures/folderName through the MediaStore, and falls back to
   * insertImage if any step throws.
   */
  public static void saveImage(Context context, String srcPath, String fileName, String folderName) {
    if (TextUtils.isEmpty(fileName)) {
      fileName = System.currentTimeMillis() + ".png";
    } else {
      // Appends ".png" unless the name already ends in a dot followed by at least one non-dot
      // character, e.g. "photo" becomes "photo.png" while "photo.jpg" is kept.
      if (!fileName.matches(".*\\.[^.]+")) {
        fileName += ".png";
      }
    }

    File dir = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), folderName);
    ContentResolver resolver = context.getContentResolver();
    OutputStream os = null;
    InputStream is = null;
    Uri uri = null;
    try {
      // The result is ignored; on Q and later the RELATIVE_PATH column places the file instead of
      // this directory.
      dir.mkdirs();

      File newFile = new File(dir, fileName);
      String srcFilename = newFile.getAbsolutePath();

      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
      values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
      values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
      long time = System.currentTimeMillis();
      // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN below takes milliseconds.
      values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time / 1000);
      values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time / 1000);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // e.g. folderName "Sketches" gives the relative path "Pictures/Sketches".
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, DIRECTORY_PICTURES + File.separatorChar + folderName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
      } else {
        values.put(MediaStore.Images.ImageColumns.DATA, srcFilename);

      }
      // A null result means no row was created, and the copy is skipped without error.
      uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      if (uri != null) {
        os = resolver.openOutputStream(uri);
        is = new FileInputStream(srcPath);
        copy(is, os);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      if (uri != null) {
        // Removes the row just inserted so a partial entry does not remain before the fallback
        // save runs.
        resolver.delete(uri, null, null);
      }
      saveImageWithInsertImage(resolver, srcPath, fileName);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Streams are closed in the finally block, so they close after the fallback too.
      if (os != null) {
        try {
          os.flush();
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static void copy(InputStream from, OutputStream to) throws IOException {
    byte[] buf = new byte[8192];
    int r;
    // Stops at end of stream, where read returns -1.
    while ((r = from.read(buf)) > 0) {
      to.write(buf, 0, r);
    }
  }

  /**
   * Fills and returns a fresh MemoryInfo snapshot; it is not cached.
   */
  public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo;
  }

  private static String getMimeType(@NonNull String path) {
    String type = null;
    // With no dot, lastIndexOf gives -1, so the whole path is taken as the extension and usually
    // yields no match.
    String extension = path.substring(path.lastIndexOf('.') + 1);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }
    // Null when the extension is unknown to MimeTypeMap.
    return type;
  }

  /**
   * Builds the path under public Pictures, creating the folder if needed; the file itself is not
   * created.
   */
  public static String getPublicImagePath(String folderName, String name) {
    File dir = Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES);
    File f = new File(dir, folderName);
    if (!f.exists()) {
      f.mkdirs();
    }
    return f.getAbsolutePath() + File.separator + name;
  }

  /**
   * Same as the image variant but under public Movies; saveVideo uses it for the DATA column
   * before Q.
   */
  public static String getPublicVideoPath(String folderName, String name) {
    File dir = Environment.getExternalStoragePublicDirectory(DIRECTORY_MOVIES);
    File f = new File(dir, folderName);
    if (!f.exists()) {
      f.mkdirs();
    }
    return f.getAbsolutePath() + File.separator + name;
  }

  public static boolean hasVibrator(Context context) {
    if (vibrator == null) {
      vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
    }
    return vibrator.hasVibrator();
  }

  private static void saveImageWithInsertImage(ContentResolver contentResolver,String imagePath,String name) {
    try {
      MediaStore.Images.Media.insertImage(contentResolver, imagePath, name , name);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }


  /**
   * Copies the app-private file Movies/path/Myvideo from external files into the shared gallery
   * under a timestamped name such as "video_1700000000000.mp4".
   */
  public static void saveVideo(Context context, String path) {
    String vidName = "video_" + System.currentTimeMillis() + ".mp4";

    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.VideoColumns.TITLE, vidName);
    values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, vidName);
    values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
    values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // No separator is inserted, so path needs a leading one, e.g. "/Clips" gives "Movies/Clips".
      values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, DIRECTORY_MOVIES + path);
      values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
      // IS_PENDING 1 keeps the entry hidden from other apps until it is set back to 0 after the
      // copy.
      values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);
    } else {
      values.put(MediaStore.Video.VideoColumns.DATA, getPublicVideoPath(path, vidName));
    }

    final Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    Uri uri = context.getContentResolver().insert(contentUri, values);
    if (uri == null) {
      return;
    }

    // Source lives in this app's external files directory, not in shared storage.
    File video = new File(context.getExternalFilesDir(DIRECTORY_MOVIES), path);
    File src = new File(video, "Myvideo");
    // The descriptor and both streams are closed automatically in reverse order.
    try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
         FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor());
         FileInputStream input = new FileInputStream(src)) {
      byte[] buf = new byte[8192];
      int len;
      while ((len = input.read(buf)) > 0) {
        output.write(buf, 0, len);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The half-written entry is removed, so no empty or cut video shows in the gallery.
      context.getContentResolver().delete(uri, null, null);
      return;
    }
    // Clears every earlier column so the update below only changes IS_PENDING.
    values.clear();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
    }
    context.getContentResolver().update(uri, values, null, null);
  }

  public static void setAsWallpaper(String path, Context context) {
    // On R and lower the in-app path is always used; above R the system chooser is tried first,
    // with the in-app path as fallback when it returns false.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || !setAsWallpaperSystem(path, context)) {
      setAsWallpaperInApp(path, context);
    }
  }

  private static boolean setAsWallpaperInApp(String path, Context context) {
    try {
      WallpaperManager manager = WallpaperManager.getInstance(context);
      // Decodes the whole file into memory and applies it to the current wallpaper directly.
      manager.setBitmap(BitmapFactory.decodeFile(path));
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

  private static boolean setAsWallpaperSystem(String path, Context context) {
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_ATTACH_DATA);
      File imgFile = new File(path);
      Uri uri;
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Exceptions other than ActivityNotFoundException, such as a path outside the provider's
      // configured roots, are not caught here and reach the caller.
      uri = FileProvider.getUriForFile(context, AUTHORITY_PROVIDER, imgFile);
      intent.setDataAndType(uri, getMimeType(path));
      // Returns false only when no activity handles ATTACH_DATA for this type.
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException ex) {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Sends the file as a content URI stream plus the message text through a chooser titled with
   * title; having no handler is logged, not thrown.
   */
  public static void share(Context context, String path, String message, String title) {
    File shareFile = new File(path);
    Intent intent = new Intent(Intent.ACTION_SEND);
    Uri uri = FileProvider.getUriForFile(context, AUTHORITY_PROVIDER, shareFile);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.putExtra(Intent.EXTRA_TEXT, message);
    intent.setType(getMimeType(path));
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      context.startActivity(Intent.createChooser(intent, title));
    } catch (ActivityNotFoundException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Uses VibrationEffect on O and later; older versions use the deprecated duration overload.
   */
  public static void vibrate(Context context, long ms) {
    if (vibrator == null) {
      vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
      vibrator.vibrate(ms);
    }
  }
}
