/*
 * Exercises the web view's file chooser the way a page would: it grants storage and camera
 * permissions, launches MainActivity, then calls the WebChromeClient chooser hooks directly and
 * drives the bottom sheet they open. Each ValueCallback appends what it receives to received, so
 * the tests read results by index. The tests cover picking a picture, cancelling, the older
 * single-Uri path with an accepted and a refused file, the camera capture target, and a full
 * RecordActivity round trip.
 */
package com.daldevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.daldevia.activity.RecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FileUploadTest extends AppTest {
    /**
     * Collects callback values in arrival order, null included, so received.get(1) is the second
     * delivery.
     */
    final List<Object> received = new ArrayList<Object>();
    WebChromeClient chrome;

    @Before
    public void openPage() {
        // Permissions are granted before launch, so MainActivity starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launch(new Intent());
        chrome = shadowOf(webview).getWebChromeClient();
    }

    /** The page asks for a file (Android 5.0+ path); returns the rows of the action sheet shown. */
    List<String> showFileChooser() {
        // The third argument, FileChooserParams, is passed as null.
        chrome.onShowFileChooser(webview, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        }, null);
        return rows();
    }

    static ViewGroup sheet() {
        // The sheet's LinearLayout is the first child of the dialog's content frame, as
        // ActionSheetDialog.builder sets it with setContentView.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    static List<String> rows() {
        ViewGroup sheet = sheet();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            rows.add(((TextView) sheet.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    static void tap(String row) {
        // The order of rows() matches the sheet's child order, so indexOf gives the child index.
        // An unknown label gives -1, getChildAt then returns null, and the click throws.
        sheet().getChildAt(rows().indexOf(row)).performClick();
    }

    ShadowActivity.IntentForResult next() {
        // Pops the next startActivityForResult intent Robolectric recorded, so each call consumes
        // one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void pictureReachesPageAndCancelGivesNull() {
        // Four rows: three choices, then the cancel row that ActionSheetDialog.show appends.
        assertEquals(java.util.Arrays.asList("拍照", "图片", "视频", "取消"), showFileChooser());
        tap("图片");
        ShadowActivity.IntentForResult chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picture = Uri.parse("file:///sdcard/DCIM/a.jpg");
        // The result is delivered against the chooser intent so the activity can match it to its
        // request code.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[] { picture }, (Uri[]) received.get(0));

        showFileChooser();
        // Cancel still answers through the same callback, with null, as the second entry.
        tap("取消");
        assertNull(received.get(1));
    }

    @Test
    public void oldPathTakesGalleryPictureAndRefusesUnsupportedFile() {
        // A media provider that answers image/jpeg for every Uri lets the gallery content Uri pass
        // the type check; its other methods do nothing.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return "image/jpeg";
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Uri gallery = Uri.parse("content://media/external/images/media/42");
        // Two rounds on the single-Uri hook: a gallery content Uri first, then a text file Uri.
        for (Uri picked : new Uri[] { gallery, Uri.parse("file:///sdcard/a.txt") }) {
            chrome.openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    received.add(value);
                }
            }, "", "");
            tap("图片");
            shadowOf(activity).receiveResult(next().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        assertEquals(gallery, received.get(0));
        // The text file is refused with a toast and its callback gets null, which keeps the count
        // at two.
        assertEquals("不支持的文件格式", ShadowToast.getTextOfLatestToast());
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void cameraWritesToFileProviderUri() {
        showFileChooser();
        tap("拍照");
        Intent capture = next().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target must be a content Uri under the app's FileProvider authority, not a
        // file Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.daldevia.fileprovider", output.getAuthority());
    }

    @Test
    public void recordedVideoReachesPage() {
        showFileChooser();
        tap("视频");
        ShadowActivity.IntentForResult started = next();
        assertEquals(RecordActivity.class.getName(), started.intent.getComponent().getClassName());

        // RecordActivity is built from the intent MainActivity sent. surfaceCreated is then called
        // by hand on each registered callback, which opens the camera as a real surface would.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();
        SurfaceView preview = record.findViewById(R.id.sv_record);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The first click starts recording; the second stops it and finishes with the file Uri as
        // the result.
        record.findViewById(R.id.bt_record).performClick();
        record.findViewById(R.id.bt_record).performClick();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        Uri video = shadowOf(record).getResultIntent().getData();
        assertTrue(video.getPath().endsWith(".mp4") && video.getPath().contains("/YDM/video/"));

        // The recorder's result is fed back to MainActivity, which must hand the same video Uri to
        // the page.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        assertArrayEquals(new Uri[] { video }, (Uri[]) received.get(0));
    }
}
