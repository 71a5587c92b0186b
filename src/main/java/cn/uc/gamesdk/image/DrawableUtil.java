/*
 * Builds drawables and colour lists for SDK views: it loads bitmaps and drawables from assets,
 * files and streams, renders drawables into bitmaps, and assembles StateListDrawable and
 * ColorStateList objects keyed on pressed, focused, enabled and checked states. The state lists
 * rely on first-match order, because the first entry whose states all match is the one shown;
 * where an empty state set serves as the catch-all, it is added last. The loaders close their
 * streams themselves, including the stream handed to loadNinePatch, and most of them log a failure
 * and return null. decodeAsset goes through decodeStream, which uses the same decode options as
 * BitmapUtil but also reports nine-patch padding.
 */
package cn.uc.gamesdk.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;

import cn.uc.gamesdk.base.core.LogUtil;
import cn.uc.gamesdk.base.util.StreamUtil;

public class DrawableUtil {

    public static final String ROUND_SHAPE = "roundShape";

    public static ColorStateList colorStateList(String normalColor, String pressedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        // Pressed is listed first so it wins while the view is pressed, and the empty set matches
        // every other state; Color.parseColor throws for text it cannot parse, and nothing here
        // catches that, unlike BitmapUtil.parseColor.
        int[] colors = new int[]{Color.parseColor(pressedColor), Color.parseColor(normalColor)};
        return new ColorStateList(states, colors);
    }

    /**
     * Any failure is caught as Throwable, printed, passed to LogUtil.check with the asset name,
     * and ends as null; outPadding receives nine-patch padding when the asset has some.
     */
    public static Bitmap decodeAsset(Context context, String assetName, Rect outPadding) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            bitmap = decodeStream(is, outPadding);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.check(false, assetName);
        } finally {
            StreamUtil.closeQuietly(is);
        }

        return bitmap;
    }

    public static BitmapDrawable loadAssetDrawable(Context context, String assetName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            // The BitmapDrawable constructor decodes the whole stream before it returns, so the
            // finally can close the stream afterwards.
            return new BitmapDrawable(is);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logException(e);
        } finally {
            StreamUtil.closeQuietly(is);
        }

        return null;
    }


    public static ColorStateList colorStateList(int normalColor, int pressedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        // Same order as the string version: pressed first, then the empty catch-all.
        int[] colors = new int[]{pressedColor, normalColor};

        return new ColorStateList(states, colors);
    }

    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        if (null != assetName) {
            // A null asset name skips loading; a stream that cannot be decoded can still yield a
            // drawable whose bitmap is null, so the result may be null either way.
            BitmapDrawable d = loadAssetDrawable(context, assetName);
            if (null != d) {
                return d.getBitmap();
            }
        }

        return null;
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding) {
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
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inDither = true;
        }
        try {
            // Unlike BitmapUtil.decodeStream, the caller's Rect is passed as outPadding so a
            // nine-patch image's padding is reported; the Rect may be null.
            return BitmapFactory.decodeStream(is, outPadding, opt);
        } catch (OutOfMemoryError e) {
            System.gc();

            return null;
        }
    }

    /**
     * Like BitmapUtil.toBitmap, this sets bounds so the drawable fills the new bitmap, but it also
     * draws a BitmapDrawable into a new bitmap. A null drawable throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 不透明的drawable使用RGB_565
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                (drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable dlist = new StateListDrawable();

        // Focused is checked before pressed, and both show the pressed drawable; the last entry
        // requires state_enabled and there is no empty catch-all, so a disabled view that is
        // neither focused nor pressed matches no entry.
        dlist.addState(new int[]{android.R.attr.state_focused,}, pressed);
        dlist.addState(new int[]{android.R.attr.state_pressed,}, pressed);
        dlist.addState(new int[]{android.R.attr.state_enabled,}, normal);

        return dlist;
    }

    /**
     * 从文件加载
     */
    public static Drawable loadFileDrawable(String filePath) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // A missing file makes the FileInputStream constructor throw; the error is logged and
            // null is returned, and the finally closes the stream in every case.
            return new BitmapDrawable(is);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logException(e);
            return null;
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    public static Drawable createRoundRectDrawable(int roundColor, int borderColor) {
        // Both gradient stops are the same colour, so the fill is solid; the corner radius 8 and
        // stroke width 1 are raw pixels and are not scaled by density.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{roundColor, roundColor});
        gd.setCornerRadius(8);
        gd.setStroke(1, borderColor);
        return gd;
    }

    public static Drawable createStateDrawable(int normalRoundColor, int pressedRoundColor,
                                               int frameColor) {
        Drawable normal = createRoundRectDrawable(normalRoundColor, frameColor);
        Drawable pressed = createRoundRectDrawable(pressedRoundColor, frameColor);

        StateListDrawable dlist = new StateListDrawable();
        // A disabled view shows normal and a pressed one shows pressed; with no empty catch-all,
        // an enabled view that is not pressed matches no entry.
        dlist.addState(new int[]{-android.R.attr.state_enabled}, normal);
        dlist.addState(new int[]{android.R.attr.state_pressed}, pressed);

        return dlist;
    }


    public static Drawable loadNinePatch(Context context, InputStream is) {
        if (null != is) {
            Drawable drawable = null;
            try {
                Rect padding = new Rect();

                // Passing null options uses the decoder defaults. padding receives the nine-patch
                // padding. A failed decode leaves bitmap null, the next call throws, and the catch
                // returns null.
                Bitmap bitmap = BitmapFactory.decodeStream(is, padding, null);
                // A non-null chunk marks a compiled nine-patch image, which gets the decoder's
                // padding through NinePatchDrawable; a plain image becomes a BitmapDrawable.
                byte[] chunk = bitmap.getNinePatchChunk();
                if (chunk == null) {
                    drawable = new BitmapDrawable(bitmap);
                } else {
                    drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed here even though the caller opened it, so it must not be
                // reused afterwards.
                StreamUtil.closeQuietly(is);
            }

            return drawable;
        }

        return null;
    }

    public static boolean isNinePatch(Drawable drawable) {
        if (null != drawable) {
            if (drawable instanceof StateListDrawable) {
                // For a state list, only the drawable for the current state is checked, so the
                // answer can change as the view's state changes.
                drawable = drawable.getCurrent();
            }

            return (drawable instanceof NinePatchDrawable);
        }

        return false;
    }

    /**
     * 参数顺序：normal, disable, focused, pressed；三个参数时为 normal, disable, pressed
     */
    public static Drawable createStateDrawable(Drawable... args) {
        Drawable drawable = null;

        // A null or empty argument list, or a null first drawable, yields null after the
        // LogUtil.check call.
        if (null == args || args.length < 1) {
            LogUtil.check(false);
            return null;
        }

        Drawable normal = args[0];
        if (null == normal) {
            LogUtil.check(false, "第一个drawable不能为null");
            return null;
        }

        // The count sets the layout: one returns normal unchanged; two means normal and pressed;
        // three means normal, disabled and pressed; four adds focused between disabled and
        // pressed; more than four returns null.
        switch (args.length) {
            case 1:
                drawable = normal;
                break;

            case 2: {
                Drawable selected = args[1];

                if (null != selected) {
                    StateListDrawable slist = new StateListDrawable();
                    slist.addState(new int[]{android.R.attr.state_pressed}, selected);
                    // Normal goes in after pressed with an empty state set, so it covers every
                    // state that is not pressed; a null second drawable returns normal alone.
                    slist.addState(new int[]{}, normal);

                    drawable = slist;
                } else {
                    drawable = normal;
                }
                break;
            }


            case 3: {
                Drawable disable = args[1];
                Drawable pressed = args[2];
                if (null == disable && null == pressed) {
                    drawable = normal;
                    break;
                }

                // A missing disabled or pressed image falls back to normal, so this list never
                // holds a null entry.
                if (null == disable) {
                    disable = normal;
                }

                if (null == pressed) {
                    pressed = normal;
                }

                StateListDrawable slist = new StateListDrawable();
                slist.addState(new int[]{-android.R.attr.state_enabled}, disable);
                slist.addState(new int[]{android.R.attr.state_pressed}, pressed);
                slist.addState(new int[]{}, normal);
                drawable = slist;
                break;
            }

            case 4: {
                Drawable disable = args[1];
                Drawable focused = args[2];
                Drawable pressed = args[3];

                // Here the entries go in as given, with no fallback to normal; pressed is added
                // before focused, so a view that is both pressed and focused shows pressed.
                StateListDrawable slist = new StateListDrawable();
                slist.addState(new int[]{-android.R.attr.state_enabled}, disable);
                slist.addState(new int[]{android.R.attr.state_pressed}, pressed);
                slist.addState(new int[]{android.R.attr.state_focused}, focused);
                slist.addState(new int[]{}, normal);
                drawable = slist;
                break;
            }

            default: {
                LogUtil.check(false, "最多4个图,normal, disable, focused, pressed");
                return null;
            }

        }

        return drawable;
    }

    /**
     * 选中-未选中
     */
    public static Drawable createCheckedDrawable(Drawable normal,
                                                 Drawable checked) {

        StateListDrawable drawable = null;

        // Both images are required; checked is added first so it wins whenever state_checked is
        // set, and normal covers every other state.
        if (null == normal || null == checked) {
            LogUtil.check(false);
            return null;
        }

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked},
                checked);
        drawable.addState(new int[]{}, normal);

        return drawable;

    }

}
