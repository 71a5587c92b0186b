/*
 * Robolectric tests that fix how DrawableUtil loads images from assets, files, streams and
 * nine-patch data, builds colour state lists and state-list drawables, rejects bad argument counts
 * and draws a rounded rectangle. State lists are read through shown, which applies a complete
 * state array and returns the drawable the list picks for it. Images come either from framework
 * resources or from BitmapUtilTest's helpers, with native graphics so that drawn pixels can be
 * read back.
 */
package cn.uc.gamesdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cn.uc.gamesdk.base.core.SdkContext;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableUtilTest {
    /**
     * Must exist among the test assets; the loading test decodes it three ways and compares the
     * sizes.
     */
    private static final String ASSET = "images/android-logo-mask.png";
    /**
     * Holds no state_enabled, so a list with a disabled entry matches that entry first, as the
     * three-image test expects.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    /** A state without state_enabled is a disabled one. */
    private static final int[] DISABLED = {};
    private static final int[] ENABLED = {android.R.attr.state_enabled};
    /**
     * The state of an enabled view while it is held down.
     */
    private static final int[] ENABLED_PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    private Application app;

    @Before
    public void handOverContext() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.setContext(app);
    }

    /** The drawable that a state list shows in the given state. */
    private static Drawable shown(Drawable list, int[] state) {
        // setState replaces the list's whole state, so nothing carries over from an earlier call.
        list.setState(state);
        return list.getCurrent();
    }

    @Test
    public void loadsAssetsAndFilesAndGivesNullWhenMissing() throws Exception {
        Rect padding = new Rect();
        // decodeAsset, loadAssetBitmap and loadAssetDrawable must agree on the image size.
        Bitmap decoded = DrawableUtil.decodeAsset(app, ASSET, padding);
        Bitmap loaded = DrawableUtil.loadAssetBitmap(app, ASSET);
        assertTrue(decoded.getWidth() > 0);
        assertEquals(decoded.getWidth(), loaded.getWidth());
        assertEquals(decoded.getHeight(), DrawableUtil.loadAssetDrawable(app, ASSET).getIntrinsicHeight());

        File file = File.createTempFile("drawable", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BitmapUtilTest.png(BitmapUtilTest.solid(5, 3, Color.RED)));
        }
        assertEquals(5, DrawableUtil.loadFileDrawable(file.getPath()).getIntrinsicWidth());
        // Pixel (2, 1) lies inside the 5 by 3 red image, so this checks the colour and not just
        // that decoding worked.
        Bitmap streamed = DrawableUtil.decodeStream(new FileInputStream(file), null);
        assertEquals(Color.RED, streamed.getPixel(2, 1));

        // A missing asset or file, a null asset name and a null stream all give null.
        assertNull(DrawableUtil.decodeAsset(app, "images/missing.png", padding));
        assertNull(DrawableUtil.loadAssetDrawable(app, "images/missing.png"));
        assertNull(DrawableUtil.loadAssetBitmap(app, null));
        assertNull(DrawableUtil.decodeStream(null, null));
        assertNull(DrawableUtil.loadFileDrawable(new File(file.getParentFile(), "missing.png").getPath()));
    }

    @Test
    public void loadsNinePatchesAndTellsThemFromPlainImages() {
        // editbox_background_normal is a framework nine-patch, so its raw stream carries the
        // nine-patch data.
        Drawable ninePatch = DrawableUtil.loadNinePatch(app,
                app.getResources().openRawResource(android.R.drawable.editbox_background_normal));
        assertTrue(DrawableUtil.isNinePatch(ninePatch));

        // A plain PNG still loads through loadNinePatch, but isNinePatch rejects the result.
        Drawable plain = DrawableUtil.loadNinePatch(app,
                new ByteArrayInputStream(BitmapUtilTest.png(BitmapUtilTest.solid(2, 2, Color.RED))));
        assertFalse(DrawableUtil.isNinePatch(plain));
        assertNotNull(plain);

        // a state list is judged by the drawable of its current state
        StateListDrawable list = (StateListDrawable) DrawableUtil.createStateDrawable(plain, ninePatch);
        assertFalse(DrawableUtil.isNinePatch(list));
        list.setState(PRESSED);
        assertTrue(DrawableUtil.isNinePatch(list));

        // Three bytes that form no image, and a null stream, give null; a null drawable is no
        // nine-patch.
        assertNull(DrawableUtil.loadNinePatch(app, new ByteArrayInputStream(new byte[]{1, 2, 3})));
        assertNull(DrawableUtil.loadNinePatch(app, null));
        assertFalse(DrawableUtil.isNinePatch(null));
    }

    @Test
    public void colourListsPickPressedOverNormal() {
        // The integers run normal then pressed: the pressed state gets the second colour and other
        // states get the first.
        ColorStateList fromInts = DrawableUtil.colorStateList(Color.GREEN, Color.RED);
        assertEquals(Color.RED, fromInts.getColorForState(PRESSED, 0));
        assertEquals(Color.GREEN, fromInts.getColorForState(ENABLED, 0));

        // Strings may be hex or colour names, and the normal colour is also the list's default.
        ColorStateList fromStrings = DrawableUtil.colorStateList("#00ff00", "red");
        assertEquals(Color.RED, fromStrings.getColorForState(PRESSED, 0));
        assertEquals(Color.GREEN, fromStrings.getDefaultColor());
    }

    @Test
    public void stateDrawablesShowTheRightImagePerState() {
        Drawable normal = new ColorDrawable(Color.WHITE);
        Drawable pressed = new ColorDrawable(Color.RED);
        Drawable disabled = new ColorDrawable(Color.GRAY);
        Drawable focused = new ColorDrawable(Color.BLUE);

        Drawable two = DrawableUtil.createStateDrawable(normal, pressed);
        // With only two images, a focused state also shows the pressed one.
        assertSame(pressed, shown(two, new int[]{android.R.attr.state_focused}));
        assertSame(normal, shown(two, ENABLED));

        Drawable pair = DrawableUtil.createStateDrawable(new Drawable[]{normal, pressed});
        assertSame(pressed, shown(pair, PRESSED));
        assertSame(normal, shown(pair, ENABLED));

        Drawable three = DrawableUtil.createStateDrawable(normal, disabled, pressed);
        // PRESSED lacks state_enabled, so it shows the disabled image, and only enabled plus
        // pressed shows the pressed one.
        assertSame(disabled, shown(three, PRESSED));
        assertSame(pressed, shown(three, ENABLED_PRESSED));
        assertSame(normal, shown(three, ENABLED));
        // a missing disabled image falls back to normal
        assertSame(normal, shown(DrawableUtil.createStateDrawable(normal, null, pressed), DISABLED));

        Drawable four = DrawableUtil.createStateDrawable(normal, disabled, focused, pressed);
        // Four images run normal, disabled, focused, pressed, and when focused and pressed are
        // both set, pressed wins.
        assertSame(pressed, shown(four, new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_pressed}));
        assertSame(focused, shown(four, new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}));
        assertSame(disabled, shown(four, DISABLED));

        Drawable colours = DrawableUtil.createStateDrawable(Color.WHITE, Color.RED, Color.BLACK);
        // Colours become GradientDrawables: enabled-pressed shows the second colour, and the empty
        // state shows the first, not the third.
        assertEquals(Color.RED, ((GradientDrawable) shown(colours, ENABLED_PRESSED)).getColors()[0]);
        assertEquals(Color.WHITE, ((GradientDrawable) shown(colours, DISABLED)).getColors()[0]);

        Drawable checked = DrawableUtil.createCheckedDrawable(normal, pressed);
        assertSame(pressed, shown(checked, new int[]{android.R.attr.state_checked}));
        assertSame(normal, shown(checked, ENABLED));
    }

    @Test
    public void stateDrawablesCheckTheirArguments() {
        Drawable normal = new ColorDrawable(Color.WHITE);
        // One drawable, alone or followed only by nulls, comes back as itself without a state list
        // around it.
        assertSame(normal, DrawableUtil.createStateDrawable(normal));
        assertSame(normal, DrawableUtil.createStateDrawable(new Drawable[]{normal, null}));
        assertSame(normal, DrawableUtil.createStateDrawable(normal, null, null));

        // Accepted counts are one to four with a non-null first image, so no images, a null array,
        // a null first image, five images and a checked list without its checked image all give
        // null.
        assertNull(DrawableUtil.createStateDrawable());
        assertNull(DrawableUtil.createStateDrawable((Drawable[]) null));
        assertNull(DrawableUtil.createStateDrawable(null, normal, normal));
        assertNull(DrawableUtil.createStateDrawable(normal, normal, normal, normal, normal));
        assertNull(DrawableUtil.createCheckedDrawable(normal, null));
    }

    @Test
    public void roundRectDrawableIsFilledWithItsColour() {
        GradientDrawable round = (GradientDrawable) DrawableUtil.createRoundRectDrawable(Color.YELLOW, Color.BLACK);
        // The radius must be 8; drawn at 20 by 20, the centre shows the first colour, and the
        // corner pixel, outside the rounded edge, stays transparent.
        assertEquals(8f, round.getCornerRadius(), 0f);
        round.setBounds(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        round.draw(new Canvas(bitmap));
        assertEquals(Color.YELLOW, bitmap.getPixel(10, 10));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }
}
