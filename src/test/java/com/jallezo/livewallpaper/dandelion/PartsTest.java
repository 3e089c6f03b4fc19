/*
 * Checks single parts outside any activity, each built directly on the application context: Glide
 * decoding an image from ImageServer, the span count AutofitRecyclerView picks from its
 * columnWidth attribute, and TouchImageView's fit and fill scales and pinch zoom. It also checks
 * the call sequence of oo0 and DandelionPreferenceCategory's title row. The pinch and columns
 * helpers build the input for the widget tests.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.internal.ads.oo0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void glideDecodesImagesWithAlpha() throws Exception {
        // try-with-resources stops the server even when an assertion fails.
        try (ImageServer server = new ImageServer()) {
            Future<Bitmap> target = Glide.with(RuntimeEnvironment.getApplication())
                    .load(AppData.imageBaseUrl + "/thumbnail/101.jpg").asBitmap().into(96, 144);
            // Glide hands its result only to a background thread.
            FutureTask<Bitmap> image = new FutureTask<>(target::get);
            // This thread blocks in get while waitFor keeps idling the main looper on the test
            // thread, which the load needs in order to finish.
            new Thread(image).start();
            ImageServer.waitFor(image::isDone);
            // ARGB_8888 is the config with an alpha channel.
            assertEquals(Bitmap.Config.ARGB_8888, image.get().getConfig());
        }
    }

    /**
     * Builds the view with an optional columnWidth, measures it at exactly width by 100 px and
     * returns the span count it set.
     */
    private static int columns(String columnWidth, int width) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (columnWidth != null) attrs.addAttribute(android.R.attr.columnWidth, columnWidth);
        AutofitRecyclerView view = new AutofitRecyclerView(RuntimeEnvironment.getApplication(), attrs.build());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        return ((GridLayoutManager) view.getLayoutManager()).getSpanCount();
    }

    @Test
    public void autofitGridFitsColumnsOfTheGivenWidth() {
        assertEquals(3, columns("100px", 350));
        // 350 / 100 gives 3 columns; 50 / 100 would give 0, yet at least one column is expected,
        // as with no columnWidth at all.
        assertEquals(1, columns("100px", 50));
        assertEquals(1, columns(null, 350));
    }

    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a horizontal line through the view's centre, from 100 px apart to 300 px. */
    private static void pinch(TouchImageView view) {
        // Every event shares this down time; event i is stamped 10 ms after it.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The pointer index 1 is shifted into the action, so the second finger goes down as
        // pointer id 1.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            // Half the finger spacing: 50, 50, 100, 150, 200 for events 0 to 4, so the fingers are
            // 100 px apart at the second down and 400 px apart at the last move, centred on x =
            // 200.
            int spread = 50 + 50 * Math.max(0, i - 1);
            coords[0].x = 200 - spread;
            coords[1].x = 200 + spread;
            coords[0].y = coords[1].y = 200;
            // The first down carries one pointer and every later event carries two.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], i == 0 ? 1 : 2,
                    pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void touchImageFitsOrFillsAndPinchZoomsUpToItsLimitWhenEnabled() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(200, 800, Bitmap.Config.ARGB_8888)));
        view.layout(0, 0, 400, 400);
        // A 200 by 800 bitmap in a 400 by 400 view fits at min(400/200, 400/800) = 0.5 and fills
        // at the larger ratio, 2.
        assertEquals(0.5f, scale(view), 0.001f);
        view.setFillToCenter(true);
        assertEquals(2f, scale(view), 0.001f);

        // With maxZoom 2 and the filled scale at 2, the enabled pinch is expected to stop at 4,
        // and the disabled one to leave 2 untouched.
        view.setMaxZoom(2f);
        view.setZoomEnabled(false);
        pinch(view);
        assertEquals(2f, scale(view), 0.001f);
        view.setZoomEnabled(true);
        pinch(view);
        assertEquals(4f, scale(view), 0.001f);
    }

    @Test
    public void counterCountsUpAndRemembersTheLastValue() {
        oo0 counter = new oo0();
        // The order of these four calls is part of the check, since each expected string depends
        // on the calls before it.
        assertEquals("0", counter.b());
        assertEquals("1", counter.a());
        assertEquals("2", counter.a());
        assertEquals("2", counter.b());
    }

    @Test
    public void categoryRowShowsItsTitleInGrey() {
        DandelionPreferenceCategory category = new DandelionPreferenceCategory(RuntimeEnvironment.getApplication(), null);
        category.setTitle("More");
        // With no view to reuse, getView builds a new row inside the given ListView.
        TextView title = category.getView(null, new ListView(RuntimeEnvironment.getApplication())).findViewById(android.R.id.title);
        assertEquals("More", title.getText().toString());
        assertEquals(Color.GRAY, title.getCurrentTextColor());
    }
}
