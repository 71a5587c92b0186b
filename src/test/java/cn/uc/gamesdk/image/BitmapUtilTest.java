/*
 * Robolectric tests that fix the expected behaviour of BitmapUtil and
 * DrawableUtil.drawableToBitmap: decoding, screen and window metrics, orientation and keyguard
 * state, colour parsing, text fitting, corner rounding and drawable conversion. Each test first
 * hands the application Context to SdkContext, the static holder the library reads resources
 * through. Native graphics mode makes bitmaps hold real pixels, so getPixel shows what was
 * actually drawn. The solid and png helpers are package-private so that DrawableUtilTest can reuse
 * them.
 */
package cn.uc.gamesdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import cn.uc.gamesdk.base.core.SdkContext;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    private Application app;

    @Before
    public void handOverContext() {
        // Runs before every test so that SdkContext never holds a null Context, on which its
        // getResources would throw.
        app = RuntimeEnvironment.getApplication();
        SdkContext.setContext(app);
    }

    /**
     * Fills the whole ARGB_8888 bitmap with one opaque colour, so any pixel inside it can be
     * compared with that colour exactly.
     */
    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG is lossless and ignores the quality value, so decoding these bytes restores the exact
     * pixels.
     */
    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void contextHandedOverIsTheOneTheLibraryUses() {
        assertSame(app, SdkContext.getContext());
        assertSame(app.getResources(), SdkContext.getResources());
    }

    @Test
    public void decodesFileBytesStreamAndResourceAndGivesNullOnBadInput() throws Exception {
        byte[] bytes = png(solid(3, 2, Color.BLUE));
        File file = File.createTempFile("decode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }

        Bitmap fromFile = BitmapUtil.decodeFile(file.getPath());
        assertEquals(3, fromFile.getWidth());
        assertEquals(Color.BLUE, fromFile.getPixel(1, 1));
        assertEquals(2, BitmapUtil.decodeByteArray(bytes).getHeight());
        assertNotNull(BitmapUtil.decodeResource(app.getResources(), android.R.drawable.ic_delete));

        // A missing path, non-image bytes, null bytes, a null stream and resource id 0 must each
        // give null rather than throw.
        assertNull(BitmapUtil.decodeFile(new File(file.getParentFile(), "missing.png").getPath()));
        assertNull(BitmapUtil.decodeByteArray("not an image".getBytes()));
        assertNull(BitmapUtil.decodeByteArray(null));
        assertNull(BitmapUtil.decodeStream(null));
        assertNull(BitmapUtil.decodeResource(app.getResources(), 0));
    }

    @Test
    public void readsScreenAndWindowMetricsAndGivesZeroForNoActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;

        assertEquals(width, BitmapUtil.getScreenWidth());
        assertEquals(height, BitmapUtil.getScreenHeight());
        // The activity window must match the display size, while the visible area only has to be
        // positive; a null activity gives 0 for all four.
        assertEquals(width, BitmapUtil.getActivityWidth(activity));
        assertEquals(height, BitmapUtil.getActivityHeight(activity));
        assertTrue(BitmapUtil.getVisibleWidth(activity) > 0);
        assertTrue(BitmapUtil.getVisibleHeight(activity) > 0);
        assertEquals(app.getResources().getDisplayMetrics().density, BitmapUtil.getDensity(), 0f);
        assertEquals(app.getResources().getDisplayMetrics().densityDpi, BitmapUtil.getDensityDpi());

        assertEquals(0, BitmapUtil.getVisibleWidth(null));
        assertEquals(0, BitmapUtil.getVisibleHeight(null));
        assertEquals(0, BitmapUtil.getActivityWidth(null));
        assertEquals(0, BitmapUtil.getActivityHeight(null));
    }

    @Test
    public void readsOrientationAndKeyguardState() {
        assertTrue(BitmapUtil.isPortrait());
        assertTrue(BitmapUtil.isPortrait2());
        // Setting landscape qualifiers changes the configuration, and both orientation checks must
        // follow it.
        RuntimeEnvironment.setQualifiers("land");
        assertFalse(BitmapUtil.isPortrait());
        assertFalse(BitmapUtil.isPortrait2());

        assertFalse(BitmapUtil.isKeyguardLocked());
        // Flipping the shadow KeyguardManager's restricted-input flag is what turns
        // isKeyguardLocked to true.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(BitmapUtil.isKeyguardLocked());
    }

    @Test
    public void parsesColoursAndFallsBackOnBadOnes() {
        assertEquals(Color.RED, BitmapUtil.parseColor("#ff0000"));
        assertEquals(Color.BLUE, BitmapUtil.parseColor("blue", Color.BLACK));
        // Without a default, an unparseable string yields white; with a default, null yields that
        // default.
        assertEquals(Color.WHITE, BitmapUtil.parseColor("nocolour"));
        assertEquals(Color.BLACK, BitmapUtil.parseColor(null, Color.BLACK));
    }

    @Test
    public void shrinksTextOnlyWhenWiderThanTheLimit() {
        String text = "a fairly long line of text";
        Paint paint = new Paint();
        paint.setTextSize(20f);
        // The expected size uses this whole-pixel width as size times limit over width, so a width
        // of 250 would give 20 * 50 / 250 = 4.
        int measured = (int) paint.measureText(text);

        assertEquals(20f * 50f / measured, BitmapUtil.fitTextSize(text, 20f, 50f), 1e-4f);
        // A limit wider than the text, or empty text that measures 0, leaves the size as given.
        assertEquals(20f, BitmapUtil.fitTextSize(text, 20f, measured + 10f), 0f);
        assertEquals(20f, BitmapUtil.fitTextSize("", 20f, 1f), 0f);
    }

    @Test
    public void roundsCornersKeepingTheSizeOrCoveringANewOne() {
        Bitmap same = BitmapUtil.roundCorners(solid(20, 20, Color.RED), 6);
        assertEquals(20, same.getWidth());
        // Radius 6 clears the corner pixel to full transparency, while the centre colour and the
        // 20 px size stay as they were.
        assertEquals(0, Color.alpha(same.getPixel(0, 0)));
        assertEquals(Color.RED, same.getPixel(10, 10));

        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), solid(10, 10, Color.RED));
        // Radius 0 with a target size gives a new 30 by 40 bitmap, and red near its right edge
        // shows the 10 by 10 source was stretched across it.
        Bitmap fromDrawable = BitmapUtil.roundCorners(drawable, 0, 30, 40);
        assertEquals(30, fromDrawable.getWidth());
        assertEquals(40, fromDrawable.getHeight());
        assertEquals(Color.RED, fromDrawable.getPixel(28, 20));

        // The casts choose between the two overloads, and both must give null for a null source.
        assertNull(BitmapUtil.roundCorners((Bitmap) null, 4));
        assertNull(BitmapUtil.roundCorners((BitmapDrawable) null, 4));
    }

    @Test
    public void roundCornersCentresTheScaledSource() {
        Bitmap halves = solid(100, 50, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(50, 0, 100, 50, blue);

        Bitmap out = BitmapUtil.roundCorners(halves, 0, 80, 80);
        // The halves meet at x = 40, where the scaled edge pixel is blended.
        assertEquals(Color.RED, out.getPixel(0, 40));
        // A uniformly scaled source centred in the output keeps its midline at 80 / 2 = 40, so
        // columns 38 and 41 sit just clear of it on either side.
        assertEquals(Color.RED, out.getPixel(38, 40));
        assertEquals(Color.BLUE, out.getPixel(41, 40));
        assertEquals(Color.BLUE, out.getPixel(79, 40));
    }

    @Test
    public void turnsDrawablesIntoBitmaps() {
        Bitmap source = solid(4, 4, Color.GREEN);
        // A BitmapDrawable must yield its own bitmap instance, not a copy.
        assertSame(source, BitmapUtil.toBitmap(new BitmapDrawable(app.getResources(), source)));
        assertNull(BitmapUtil.toBitmap(null));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GREEN);
        shape.setSize(6, 5);
        // the shape's bounds were never set
        Bitmap fresh = BitmapUtil.toBitmap(shape);
        // With no bounds set, the height of 5 can only come from setSize.
        assertEquals(5, fresh.getHeight());
        assertEquals(Color.GREEN, fresh.getPixel(3, 2));

        // drawableToBitmap must likewise take the intrinsic width, 6, and draw the fill.
        Bitmap filled = DrawableUtil.drawableToBitmap(shape);
        assertEquals(6, filled.getWidth());
        assertEquals(Color.GREEN, filled.getPixel(3, 2));
    }
}
