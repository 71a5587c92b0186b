/*
 * Converts sizes between dp, px and sp using display density, scales sizes from a 480-wide design
 * to the current screen, and reads window facts such as touch slop, full-screen mode and
 * status-bar height. Most conversions add 0.5 before truncating, to round to the nearest integer.
 * designToScreen combines dpToPx with the screen width or height from BitmapUtil, depending on
 * orientation, and scaleToDensity divides that result back by the density.
 */
package cn.uc.gamesdk.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;

import cn.uc.gamesdk.base.core.SdkContext;

@SuppressWarnings(value= {"unused"})
public class ResolutionUtil {
	private static final String TAG="ResolutionUtil";

	public static final int DESIGN_WIDTH= 480;
	public static final int DESIGN_HEIGHT= 800;

	/**
	 * 取滑动固定控制的临界点
	 */
	public static int getTouchSlop() {
		ViewConfiguration configuration= ViewConfiguration.get(SdkContext.getContext());

		// ViewConfiguration.get already scales the slop for the context's density; the 15 dp value
		// is used only if it returns null.
		return (configuration!=null) ? configuration.getScaledTouchSlop() : dpToPx( 15);
	}

	public static int ratioRounded(float originalSize, float scale) {
		// Divides rather than multiplies: ratioRounded(30, 1.5) computes 30 / 1.5 + 0.5 = 20.5,
		// which truncates to 20.
		float roundedSize= originalSize/ scale+ 0.5f;

		return (int) roundedSize;
	}

	public static int dpToPx(int dp) {
		return dpToPx(SdkContext.getContext(), dp);
	}

	public static int pxToSp(Context context, float px) {
	      final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	
	      // scaledDensity includes the user's font-size setting: 30 px at scaledDensity 1.5 gives
	      // (int) 20.5 = 20.
	      return (int) (px / fontScale + 0.5f);
	}
	
	public static int dpToPx(Context context, int dp) {
		// Get the screen's density scale
		final float scale= context.getResources().getDisplayMetrics().density;

		// Convert the dps to pixels, based on density scale
		return (int) (dp* scale+ (dp>= 0 ? 1 : -1)* 0.50f);
	}

	public static int pxToDp(Context context, int px) {
		// Get the screen's density scale
		final float scale= context.getResources().getDisplayMetrics().density;

		// Convert pxToDp
		return (int) (px/ scale+ (px>= 0 ? 1 : -1)* 0.5f);
	}
	
	/**
	 * 判断activity是否是全屏模式
	 */
	public static boolean isFullScreen(Activity activity) {
		if (null != activity) {
			int fullScreenFlag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			int flag= activity.getWindow().getAttributes().flags;

			// Only FLAG_FULLSCREEN in the window's own attributes counts; full screen reached
			// through system UI visibility flags is not detected here.
			return (flag& fullScreenFlag)== fullScreenFlag;
		}

		return false;
	}

	/**
	 * 取到状态栏的高度
	 */
	public static int getStatusBarHeight(Activity activity) {
		int height= 0;

		if (null != activity) {
			try {
				// The height is looked up by reflection from the platform's internal dimension id;
				// if the class or field cannot be reached, the catch uses the top of the visible
				// display frame instead.
				Class< ?> c = Class.forName("com.android.internal.R$dimen");

				Object obj= c.newInstance();
				Field field= c.getField("status_bar_height");

				int heightId= (Integer) field.get(obj);
				Resources res= activity.getResources();

				height= res.getDimensionPixelSize(heightId);
			} catch (Exception e) {
				e.printStackTrace();

				Rect rect= new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				height= rect.top;
			}
		}

		return height;
	}

	/**
	 * 适应屏幕密度
	 */
	public static int scaleToDensity(int px) {
		// Converts a design size to screen pixels, then divides by density, giving the size back
		// in dp.
		return ratioRounded(designToScreen(px), BitmapUtil.getDensity());
	}

	/**
	 * 调整大小
	 */
	public static int designToScreen(int px) {
		// Integer math drops the remainder: px 48 becomes 48 * 670 / 480 = 67.
		px= px* 670/ 480;

		float scale = BitmapUtil.isPortrait()? (float) DESIGN_WIDTH/ BitmapUtil.getScreenWidth() : (float) DESIGN_WIDTH/ BitmapUtil.getScreenHeight();

		// 屏幕小于设计宽度时向下取整，否则向上取整
		return (int) (dpToPx(px/ 2)- (scale > 1 ? 1 : -1)* 0.5f);
	}

	/**
	 * 对一个原始尺寸进行缩放
	 * 
	 * @param size 输入的尺寸
	 * @param ratio 缩放比例
	 * @return 缩放后的尺寸
	 */
	public static int scaleValue(float size, float ratio) {
		// 10 at ratio 1.25 gives (int) (12.5 + 0.5) = 13.
		return (int) (size * ratio + 0.5f);
	}

	/**
	 * 按240dpi到160dpi的比例换算
	 */
	public static int hdpiToMdpi(int px) {
		// Multiplying before dividing keeps integer precision: px 90 gives 90 * 160 / 240 = 60.
		return px* DisplayMetrics.DENSITY_MEDIUM/ DisplayMetrics.DENSITY_HIGH;
	}
	
	/**
	 * 根据图片计算合适大小
	 */
	public static int[] getScaledSize(Drawable drawable) {
		if(drawable!=null) {
			float density= BitmapUtil.getDensity();

			int w= drawable.getIntrinsicWidth();
			int h= drawable.getIntrinsicHeight();

			// Uses the SDK density rather than the drawable's, with a fixed 0.8 factor and
			// truncation: a 50×40 drawable at density 2 gives 80×64, and a drawable without
			// intrinsic size (-1) gives -1.
			return new int[] { (int)(w*density*0.8), (int)(h*density*0.8) };
		}

		return null;
	}
}
