/*
 * Robolectric tests for ResolutionUtil on a 320 by 533 dp hdpi portrait screen, where density 1.5
 * makes the width 480 px. They fix the rounding of dp, px and sp conversions for both signs, the
 * scaling of design sizes, and how fullscreen state and status bar height are read from an
 * activity.
 */
package cn.uc.gamesdk.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.uc.gamesdk.base.core.SdkContext;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
public class ResolutionUtilTest {
    private Application app;

    @Before
    public void handOverContext() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.setContext(app);
    }

    @Test
    public void convertsSizesAtTheScreenDensity() {
        // 3 dp is 4.5 px, giving 5, and -3 dp gives -5, so rounding goes away from zero; 100 px is
        // 66.7 dp, giving 67 and -67.
        assertEquals(5, ResolutionUtil.dpToPx(3));
        assertEquals(-5, ResolutionUtil.dpToPx(app, -3));
        assertEquals(67, ResolutionUtil.pxToDp(app, 100));
        assertEquals(-67, ResolutionUtil.pxToDp(app, -100));
        // At the default font scale 30 px is 20 sp; ratioRounded gives 100 / 1.5 = 66.7 -> 67, and
        // scaleValue gives 10 * 1.25 = 12.5 -> 13.
        assertEquals(20, ResolutionUtil.pxToSp(app, 30f));
        assertEquals(67, ResolutionUtil.ratioRounded(100f, 1.5f));
        assertEquals(13, ResolutionUtil.scaleValue(10f, 1.25f));
        // Here the fraction is dropped, so 100 / 1.5 = 66.7 gives 66.
        assertEquals(66, ResolutionUtil.hdpiToMdpi(100));
        assertEquals(ViewConfiguration.get(app).getScaledTouchSlop(), ResolutionUtil.getTouchSlop());

        GradientDrawable image = new GradientDrawable();
        image.setSize(100, 50);
        // Expects 1.2 times the intrinsic 100 by 50, and null for a null drawable.
        assertArrayEquals(new int[]{120, 60}, ResolutionUtil.getScaledSize(image));
        assertNull(ResolutionUtil.getScaledSize(null));
    }

    @Test
    public void scalesDesignSizesToTheScreen() {
        // 480 px wide: the screen is as wide as the design, so the result rounds up.
        // 100 -> 139 -> dpToPx(69) = 104 -> 104.5 -> 104; back in dp: 104 / 1.5 = 69.3 -> 69
        assertEquals(104, ResolutionUtil.designToScreen(100));
        assertEquals(69, ResolutionUtil.scaleToDensity(100));
    }

    /**
     * At mdpi the density is 1, so 240 dp is 240 px, half of the default 480.
     */
    @Test
    @Config(qualifiers = "w240dp-h400dp-port-mdpi")
    public void designSizesRoundDownOnANarrowerScreen() {
        // 240 px wide: 100 -> 139 -> dpToPx(69) = 69 -> 68.5 -> 68
        assertEquals(68, ResolutionUtil.designToScreen(100));
    }

    @Test
    public void readsTheWindowState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ResolutionUtil.isFullScreen(activity));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(ResolutionUtil.isFullScreen(activity));
        assertFalse(ResolutionUtil.isFullScreen(null));

        // The expected height is the framework's status_bar_height dimension; a null activity
        // gives 0, just as it gives false for fullscreen.
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(id), ResolutionUtil.getStatusBarHeight(activity));
        assertEquals(0, ResolutionUtil.getStatusBarHeight(null));
    }
}
