/*
 * Robolectric test of MediaHelper: saving images and videos to the public media store, building
 * public paths, sharing and wallpaper intents, vibration and memory info. MediaStore is replaced
 * by a test ContentProvider registered under MediaStore.AUTHORITY. It records inserts, updates and
 * deletes, backs each entry with a cache file, and has switches that fail writes or refuse
 * inserts. Two shadows capture the fallback insertImage call and the wallpaper bitmap. Each test
 * starts the app, writes a 4x4 PNG to external Pictures/Colorings, and checks what the helper left
 * in the provider or sent as intents.
 */
package com.brilabex.nativebridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.solretix.coloringbook.AppStart;
import com.solretix.coloringbook.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaHelperTest.InsertImage.class, MediaHelperTest.Wallpapers.class})
public class MediaHelperTest {
    /** Stands in for the device's MediaStore.Images.Media.insertImage, which Robolectric cannot decode for. */
    @Implements(MediaStore.Images.Media.class)
    public static class InsertImage {
        /**
         * Each call is recorded as path, name and description joined by spaces, the form the
         * failing-write test compares against.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            calls.add(path + " " + name + " " + description);
            // Returns no uri; the tests check only the call.
            return null;
        }
    }

    /** Stands in for the device's wallpaper service, which Robolectric 4.18.1 cannot load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The last bitmap passed to setBitmap; tests set it to null before checking the in-app
         * path.
         */
        static Bitmap wallpaper;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Returns a bare WallpaperManager, so setBitmap lands in the shadow below.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    /** Stands in for the device's media provider: keeps the entries and their files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * uris.get(i) is the uri returned for inserted.get(i); a refused insert adds to neither
         * list.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> updated = new ArrayList<>();
        final List<Uri> deleted = new ArrayList<>();
        int failingWrites;
        boolean refusingInserts;

        /**
         * Each entry's content lives in a cache file named after the uri's id, so the first insert
         * writes media-1.
         */
        File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null stands for a store that makes no entry.
            if (refusingInserts) return null;
            // The values are copied, so the record keeps what they held at insert time.
            inserted.add(new ContentValues(values));
            // Ids count from 1 in insert order and are appended to the uri inserted into.
            uris.add(ContentUris.withAppendedId(uri, inserted.size()));
            return uris.get(uris.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Post-decrement: with failingWrites at 1 the first open throws and the counter drops
            // to 0, so later opens succeed; at 0 or below the counter keeps falling but never
            // throws.
            if (failingWrites-- > 0) throw new FileNotFoundException("storage full");
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Only the values are recorded; every update reports one changed row.
            updated.add(new ContentValues(values));
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes are only recorded; the backing file stays.
            deleted.add(uri);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private UnityPlayerActivity activity;
    private MediaStoreProvider media;
    private File picture;
    private byte[] pictureBytes;

    @Before
    public void start() throws Exception {
        activity = AppStart.start().get();
        // Registering under MediaStore.AUTHORITY sends the helper's resolver calls to this
        // provider.
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        // The shadow mime map starts empty, so png is added for the type lookups in the sharing
        // and wallpaper tests.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // On a device the public Pictures folder lies in external storage, which the FileProvider shares.
        picture = new File(Environment.getExternalStorageDirectory(), "Pictures/Colorings/page.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept to compare with what the helper copies.
        pictureBytes = Files.readAllBytes(picture.toPath());
    }

    @Test
    public void saveImageCopiesThePictureIntoPicturesFolder() throws IOException {
        // A lower bound for DATE_TAKEN.
        long before = System.currentTimeMillis();
        MediaHelper.saveImage(activity, picture.getPath(), "page1", "Colorings");
        // An empty name is replaced by a 13-digit millisecond time, a name that has an extension
        // is kept as it is, and any other name gets .png appended.
        MediaHelper.saveImage(activity, picture.getPath(), "", "Colorings");
        MediaHelper.saveImage(activity, picture.getPath(), "cat.jpg", "Colorings");

        ContentValues entry = media.inserted.get(0);
        assertEquals("page1.png", entry.getAsString(MediaStore.Images.ImageColumns.TITLE));
        assertEquals("page1.png", entry.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals("image/*", entry.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        assertEquals("Pictures/Colorings", entry.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        assertTrue(entry.getAsLong(MediaStore.Images.ImageColumns.DATE_TAKEN) >= before);
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds: 123456789 ms gives 123456 s.
        assertEquals(entry.getAsLong(MediaStore.Images.ImageColumns.DATE_TAKEN) / 1000,
                (long) entry.getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED));
        // The entry goes into the external images collection; removing the id gives that uri back.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(media.uris.get(0)));
        assertArrayEquals(pictureBytes, Files.readAllBytes(media.file(media.uris.get(0)).toPath()));

        assertTrue(media.inserted.get(1).getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME).matches("\\d{13}\\.png"));
        assertEquals("cat.jpg", media.inserted.get(2).getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        // No write failed, so nothing was removed.
        assertTrue(media.deleted.isEmpty());
    }

    @Test
    public void saveImageRemovesTheHalfMadeEntryAndInsertsTheImageInstead() {
        // Only the first open of a media file fails.
        media.failingWrites = 1;

        MediaHelper.saveImage(activity, picture.getPath(), "page1", "Colorings");

        // The one inserted entry is deleted, and the picture then goes to insertImage with
        // page1.png as both name and description.
        assertEquals(media.uris, media.deleted);
        assertEquals(List.of(picture.getPath() + " page1.png page1.png"), InsertImage.calls);
    }

    @Test
    public void saveVideoCopiesMyvideoIntoMoviesPendingUntilCopied() throws IOException {
        // Java's File puts "/Clips" under the parent just like "Clips", so the helper must find
        // Myvideo in the Clips folder of the app's Movies files directory.
        File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "/Clips");
        folder.mkdirs();
        byte[] video = "not really an mp4".getBytes();
        Files.write(new File(folder, "Myvideo").toPath(), video);

        MediaHelper.saveVideo(activity, "/Clips");

        ContentValues entry = media.inserted.get(0);
        // The name is video_ followed by a 13-digit millisecond time.
        assertTrue(entry.getAsString(MediaStore.Video.VideoColumns.DISPLAY_NAME).matches("video_\\d{13}\\.mp4"));
        assertEquals(entry.getAsString(MediaStore.Video.VideoColumns.DISPLAY_NAME), entry.getAsString(MediaStore.Video.VideoColumns.TITLE));
        assertEquals("video/mp4", entry.getAsString(MediaStore.Video.VideoColumns.MIME_TYPE));
        // The slash in "/Clips" is not doubled in the relative path.
        assertEquals("Movies/Clips", entry.getAsString(MediaStore.Video.VideoColumns.RELATIVE_PATH));
        // The entry is inserted as pending, filled, then updated to 0, so it shows only once the
        // copy is done.
        assertEquals(1, (int) entry.getAsInteger(MediaStore.Video.VideoColumns.IS_PENDING));
        assertTrue(media.uris.get(0).toString().startsWith(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL).toString()));
        assertArrayEquals(video, Files.readAllBytes(media.file(media.uris.get(0)).toPath()));
        assertEquals(0, (int) media.updated.get(0).getAsInteger(MediaStore.Video.VideoColumns.IS_PENDING));
    }

    @Test
    public void saveVideoLeavesNoVisibleEntryWhenItCannotCopy() {
        // There is no Myvideo to copy: the pending entry is removed, not made visible.
        MediaHelper.saveVideo(activity, "/Missing");
        // The pending entry was inserted and then deleted, never updated.
        assertEquals(media.uris, media.deleted);
        assertTrue(media.updated.isEmpty());

        // The store makes no entry: nothing is written, made visible or removed.
        media.refusingInserts = true;
        MediaHelper.saveVideo(activity, "/Missing");
        // Still only the deletion from the first call: a null insert skips the writing, the update
        // and the deletion.
        assertEquals(1, media.deleted.size());
        assertTrue(media.updated.isEmpty());
    }

    @Test
    public void publicPathsAreMadeUnderPicturesAndMovies() {
        // Both helpers make the subfolder under the public directory and return the file's
        // absolute path.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String video = MediaHelper.getPublicVideoPath("Clips", "a.mp4");
        assertEquals(new File(new File(movies, "Clips"), "a.mp4").getAbsolutePath(), video);
        assertTrue(new File(movies, "Clips").isDirectory());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String image = MediaHelper.getPublicImagePath("Colorings", "page.png");
        assertEquals(new File(new File(pictures, "Colorings"), "page.png").getAbsolutePath(), image);
        assertTrue(new File(pictures, "Colorings").isDirectory());
    }

    @Test
    public void shareOpensAChooserWithTheFileAsContentUri() {
        // The send intent is wrapped in a chooser titled with the last argument.
        MediaHelper.share(activity, picture.getPath(), "Look at my picture", "Share with");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type comes from the file's extension, through the png mapping added in start.
        assertEquals("image/png", send.getType());
        assertEquals("Look at my picture", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is handed over as a content uri of the app's FileProvider, and the receiver is
        // granted read permission.
        assertEquals("com.solretix.coloringbook.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Pictures/Colorings/page.png"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void wallpaperGoesToTheSystemAboveApi30ElseIsSetInApp() throws Exception {
        // At SDK 35 the helper first asks the system to take the picture through
        // ACTION_ATTACH_DATA, without setting any bitmap itself.
        MediaHelper.setAsWallpaper(picture.getPath(), activity);
        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/png", attach.getType());
        assertEquals("com.solretix.coloringbook.fileprovider", attach.getData().getAuthority());
        assertNull(Wallpapers.wallpaper);

        // Nothing handles the request: the app sets the wallpaper itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        MediaHelper.setAsWallpaper(picture.getPath(), activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(Wallpapers.wallpaper);

        shadowOf(activity.getApplication()).checkActivities(false);
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 30 the helper skips the intent and sets the bitmap directly; SDK_INT is restored
        // in finally, so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Wallpapers.wallpaper = null;
            MediaHelper.setAsWallpaper(picture.getPath(), activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(Wallpapers.wallpaper);
    }

    @Test
    public void vibratorAndMemoryInfoComeFromTheDevice() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(MediaHelper.hasVibrator(activity));

        // Vibrates for the given milliseconds, and cancelVibrator stops it.
        MediaHelper.vibrate(activity, 250);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        MediaHelper.cancelVibrator(activity);
        assertFalse(shadowOf(vibrator).isVibrating());

        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        device.totalMem = 4L << 30;
        device.availMem = 1L << 30;
        device.lowMemory = true;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(device);
        // Returns what ActivityManager reports: here 4 GiB total, 1 GiB available and low memory
        // flagged.
        ActivityManager.MemoryInfo info = MediaHelper.getMemoryInfo(activity);
        assertEquals(device.totalMem, info.totalMem);
        assertEquals(device.availMem, info.availMem);
        assertTrue(info.lowMemory);
    }
}
