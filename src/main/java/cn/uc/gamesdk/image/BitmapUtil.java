/*
 * Decodes bitmaps from files, byte arrays, streams and resource ids with shared memory-saving
 * options, turns drawables into round-cornered bitmaps, and reports screen, window and
 * configuration facts for layout code. decodeFile and decodeByteArray wrap their input in a stream
 * and pass it to decodeStream, which holds the decode options; decodeResource repeats those same
 * options for a resource id. The roundCorners overloads all end in the Bitmap version, and a
 * Drawable first goes through toBitmap. Screen size, density and orientation come from the
 * SDK-wide resources held by SdkContext, while the two visible-frame helpers share one static
 * Rect. Decode failures come back as null rather than as errors.
 */
package cn.uc.gamesdk.image;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import cn.uc.gamesdk.base.core.SdkContext;
import cn.uc.gamesdk.base.util.StreamUtil;

public class BitmapUtil {

	/**
	 * Scratch rectangle shared by getVisibleHeight and getVisibleWidth; each call refills it
	 * completely before reading, so nothing carries over from an earlier call.
	 */
	private static Rect visibleFrame = new Rect();

	////////////////////////////////////////////////////////////////////////////////////
	//
	//                          基本的bitmap操作
	//
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap decodeFile(String pathName) {
		// A missing or unreadable path makes the FileInputStream constructor throw, and the catch
		// turns that into null; the finally closes the stream after decoding has either finished
		// or failed.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathName);
			return decodeStream(fis);
		} catch (Exception e) {
			return null;
		} finally {
			StreamUtil.closeQuietly(fis);
		}
	}

	public static Bitmap decodeByteArray(byte[] byteArray) {
		ByteArrayInputStream bais = null;
		try {
			// A null array makes the ByteArrayInputStream constructor throw, which the catch turns
			// into null.
			bais = new ByteArrayInputStream(byteArray);
			return decodeStream(bais);
		} catch (Exception e) {
			return null;
		} finally {
			StreamUtil.closeQuietly(bais);
		}
	}
	
	/**
	 * 从输入流解码bitmap
	 */
	public static Bitmap decodeStream(InputStream is) {
		if (null == is) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// 不进行抖动
		opt.inDither = false;

		// 内存紧张时允许系统回收像素数据，使用时再重新解码
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 旧版本系统使用RGB_565以节省内存
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Before Honeycomb the decode uses 16-bit RGB_565, which has no alpha channel, and
			// dithering is turned back on to soften banding from the fewer colour levels; later
			// versions keep the decoder's default config.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inDither = true;
		}
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (OutOfMemoryError e) {
			// An out-of-memory decode requests a garbage collection and reports failure as null,
			// so callers must handle a null bitmap instead of an error.
			System.gc();

			return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	// 																  工具类
	//
	////////////////////////////////////////////////////////////////////////////////////
	public static int getVisibleHeight(Activity activity) {
		if (null == activity) {
			return 0;
		}
		// The visible display frame leaves out system decorations such as the status bar or an
		// open soft keyboard, so this height can be smaller than getActivityHeight.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame.height();

	}
	
	public static int getVisibleWidth(Activity activity) {
		if (null == activity) {
			return 0;
		}
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame.width();
	}

	public static int getScreenWidth() {
		// The size comes from the SDK context's resources rather than from an activity, so it
		// follows that context's current configuration.
		return SdkContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return SdkContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getActivityWidth(Activity activity) {
		if (null == activity) {
			return 0;
		}

		DisplayMetrics metric = new DisplayMetrics();
		// getMetrics on the default display reports the display size without subtracting the
		// status bar or keyboard, unlike getVisibleWidth and getVisibleHeight.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	public static int getActivityHeight(Activity activity) {
		if (null == activity) {
			return 0;
		}

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	public static float getDensity() {
		return SdkContext.getResources().getDisplayMetrics().density;
	}

	public static int getDensityDpi() {
		return SdkContext.getResources().getDisplayMetrics().densityDpi;
	}
	
	public static int parseColor(String color) {
		return parseColor(color, Color.WHITE);
	}

	public static int parseColor(String color, int defaultColor) {
		try {
			// Color.parseColor accepts #RRGGBB, #AARRGGBB or a named colour; anything else, null
			// included, throws, and the default is returned, so the one-argument form turns "#zz"
			// into Color.WHITE.
			return Color.parseColor(color);
		} catch (Exception e) {
		}
		return defaultColor;
	}
	
	public static boolean isPortrait() {
		return SdkContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static boolean isPortrait2() {
		// Reads the system-wide configuration rather than the SDK context's, falling back to
		// SdkContext only when getSystem returns null.
		Resources resources = Resources.getSystem();
		
		if (resources == null) {
			resources = SdkContext.getResources();
		}
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isKeyguardLocked() {
		KeyguardManager km = (KeyguardManager) SdkContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * 根据字体大小，压缩字体
	 */
	public static float fitTextSize(String text, float textSize, float maxWidth) {
		if (!TextUtils.isEmpty(text)) {
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			// The measured width is truncated to an int before the comparison.
			int w = (int) paint.measureText(text);

			// Example: text measuring 150 px at size 30 with maxWidth 100 overflows, so the result
			// is 30 * (100 / 150) = 20, shrinking in proportion to the overflow; text that already
			// fits, and empty or null text, keep textSize.
			if (w - maxWidth > 0.0000001f) {
				return textSize * (maxWidth / w);
			}
		}

		return textSize;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//
	// 																  Drawable
	//
	////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap roundCorners(Drawable drawable, int radius) {
		return roundCorners(drawable, radius, -1, -1);
	}

	public static Bitmap roundCorners(Drawable drawable, int radius, int w, int h) {
		if (null == drawable) {
			return null;
		}

		// A BitmapDrawable passes its own bitmap straight through, while other drawables are first
		// rendered into a new bitmap by toBitmap.
		return roundCorners(toBitmap(drawable), radius, w, h);
	}

	/**
	 * 圆角化bitmap
	 * 
	 * @param w 位图的大小
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius, int w, int h) {
		if (null == bitmap) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (w <= 0) {
			w = width;
		}

		if (h <= 0) {
			h = height;
		}

		// The output is always ARGB_8888 so the area outside the rounded corners can stay
		// transparent, whatever config the source bitmap has.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		RectF rectF = new RectF(0f, 0f, w, h);

		// The radius is clamped to between 0 and the smaller side of the source bitmap, not of the
		// output: a 100×60 source with radius 80 draws corners of radius 60.
		radius = Math.max(0, Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), radius));
		canvas.drawRoundRect(rectF, radius, radius, paint);

		// SRC_IN keeps source pixels only where the white rounded rectangle was drawn, so it must
		// be set after the mask is drawn and before the bitmap is.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// The larger ratio wins, so the bitmap covers the whole target and the overflow is split
		// evenly: a 200×100 source into 100×100 gives scale max(0.5, 1.0) = 1.0, dx = (100 - 200)
		// * 0.5 = -50 and dy = 0, keeping the middle 100 columns.
		final float scale = Math.max((float) w / width, (float) h / height);
		int save = canvas.save();
		int dx = (int) ((w - scale * width) * 0.5f);
		int dy = (int) ((h - scale * height) * 0.5f);
		canvas.translate(dx, dy);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		canvas.restoreToCount(save);

		return output;
	}

	public static Bitmap toBitmap(Drawable drawable) {
		if (null == drawable) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			// This is the bitmap the drawable itself draws, so changing or recycling the result
			// affects the drawable too.
			return ((BitmapDrawable) drawable).getBitmap();
		}

		boolean opaque = (drawable.getOpacity() == PixelFormat.OPAQUE);

		// Drawables with no intrinsic size report -1, and createBitmap then throws. The bounds are
		// set to the intrinsic size, so the drawable fills the new bitmap.
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		// Opaque drawables get RGB_565, which uses half the memory per pixel but has no alpha;
		// translucent ones keep ARGB_8888.
		Bitmap.Config config = (opaque) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		return roundCorners(bitmap, radius, -1, -1);
	}

	public static Bitmap decodeResource(Resources res, int id) {
		Bitmap bitmap = null;

		try {

			// Uses the same options as decodeStream; any exception or out-of-memory error leaves
			// bitmap null, and null is returned.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inDither = true;
			}
			bitmap = BitmapFactory.decodeResource(res, id, opt);

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			System.gc();

		}

		return bitmap;
	}
	
}
