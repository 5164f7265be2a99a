/*
 * Static Android bitmap helpers that decode images from resources, bytes and files, write bitmaps
 * back to files as JPEG or PNG, and derive new bitmaps by scaling, overlaying, rounding,
 * mirroring, fading and center-cropping. Most transforms draw into a fresh ARGB_8888 bitmap
 * through a Canvas and leave the input as it was; cropByCenter instead recycles its source. File
 * checks look at leading and trailing bytes (isGifFile, isJpgFile) or at the name suffix
 * (isImgFile), and getImageType chains the two byte checks. addWatermarkForGif decodes GIF frames
 * through GifUtils, composes each frame with composeImage and encodes them again, while
 * saveToAlbum copies a file into the DCIM camera folder and asks the media scanner to index it.
 */
package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.entity.SizeEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片处理工具类
 */
public class ImageUtils {

	/**
	 * Drawable转位图
	 * @param context 上下文
	 * @param drawableId  图片资源ID
	 */
	public static Bitmap drawable2Bitmap(Context context, int drawableId){
		// BitmapFactory returns null when the resource cannot be decoded as an image, and that
		// null is passed straight back.
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}

	/**
	 * 位图保存为本地路径
	 * @param picture
	 * @param path c4\xxxxx.jpg
	 * @return
	 */
	public static boolean bitmap2Path(Bitmap picture, String path){
		FileOutputStream fosIndex = null;
		try {
			// Opening the stream creates or truncates the file; a missing parent directory throws
			// FileNotFoundException, which is logged and leads to false.
			fosIndex = new FileOutputStream(path);
			// Quality 100 is the top JPEG setting; true is returned once the file is open,
			// whatever compress reports.
			picture.compress(Bitmap.CompressFormat.JPEG, 100, fosIndex);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the return true, so the stream is flushed and
			// closed on both paths; a close failure is only logged and does not change the result.
			if (fosIndex != null) {
				try {
					fosIndex.flush();
					fosIndex.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 位图保存为本地路径
	 * @param picture
	 * @param path c4\xxxxx.jpg
	 * @param fileType 文件类型 "jpg" "png"
	 * @return
	 */
	public static boolean bitmap2Path(Bitmap picture, String path, String fileType){
		FileOutputStream fosIndex = null;
		try {
			fosIndex = new FileOutputStream(path);
			// Only the exact lowercase string png selects PNG; jpg, PNG or any other value falls
			// through to JPEG, and a null fileType throws NullPointerException because equals is
			// called on it.
			if (fileType.equals("png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, fosIndex);
			}else {
				picture.compress(Bitmap.CompressFormat.JPEG, 100, fosIndex);
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fosIndex != null) {
				try {
					fosIndex.flush();
					fosIndex.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * byte[] 数组 转为 位图
	 * @param picture
	 * @return
	 */
	public static Bitmap byte2Bitmap(byte[] picture){
		// A null array throws NullPointerException on picture.length; bytes that do not decode as
		// an image give null.
		return BitmapFactory.decodeByteArray(picture, 0, picture.length);
	}

	/**
	 * 本地路径 获得 位图
	 * @param path
	 */
	public static Bitmap path2Bitmap(String path){
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 获得图片的长宽信息
	 *
	 * @param path 图片路径
	 * @return
	 */
	public static SizeEntity getBitmapSize(String path) {
		// Decodes the whole image into memory just to read its size; a missing or unreadable file
		// gives null from path2Bitmap and so an empty SizeEntity.
		return getBitmapSize(path2Bitmap(path));
	}

	/**
	 * 获得图片的长宽信息
	 *
	 * @param bitmap 图片
	 * @return
	 */
	public static SizeEntity getBitmapSize(Bitmap bitmap) {
		if (bitmap == null) {
			// Null input returns a SizeEntity with its default width and height instead of null.
			return new SizeEntity();
		}

		SizeEntity sizeEntity = new SizeEntity();
		sizeEntity.setWidth(bitmap.getWidth());
		sizeEntity.setHeight(bitmap.getHeight());
		return sizeEntity;
	}

	/**
	 * 图片缩放
	 *
	 * @param bitmap 原图片
	 * @param width  缩放后的宽度
	 * @param height 缩放后的高度
	 * @return 返回缩放后的图片
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
		float w = bitmap.getWidth(); // 得到图片的宽，高
		float h = bitmap.getHeight();
		Matrix m = new Matrix(); // 取得想要缩放的matrix参数
		// Each axis gets target over source as its factor, so a 200x100 bitmap asked for 100 by
		// 100 gets factors 0.5 and 1.0 and comes out 100x100; the aspect ratio is not kept.
		m.postScale((float) width / w, (float) height / h);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, m, true);
	}

	/**
	 * 判断是否为GIF文件
	 * @param file
	 * @return
	 */
	public static boolean isGifFile(File file) {
		boolean flag = false;

		try {
			int[] magics = new int[5];
			// Reads four leading bytes, then uses available(), which after those four reads counts
			// the remaining bytes of a local file, so skipping available()-1 lands on the final
			// byte.
			FileInputStream in = new FileInputStream(file);
			magics[0] = in.read();
			magics[1] = in.read();
			magics[2] = in.read();
			magics[3] = in.read();

			in.skip(in.available() - 1);
			magics[4] = in.read();

			in.close();

			// All five values must equal the fixed constants, four at the start and one at the
			// end; a read past the end returns -1 and fails the match.
			if (magics[0] == 71 && magics[1] == 73 && magics[2] == 70 && magics[3] == 56 && magics[4] == 59) {
				flag = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any failure, including an unreadable file, is logged and reported as false.
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 判断是否为图片文件
	 * @param file
	 * @return
	 */
	public static boolean isImgFile(File file) {
		String fileName = file.getName();

		// lastIndexOf gives -1 when there is no dot, so +1 makes the whole name the suffix;
		// photo.JPG gives JPG, lowercased to jpg.
		String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
		if (suffix != null) {
			suffix = suffix.toLowerCase();

			// Only the name is checked, not the content, and gif is not in the list, so a .gif
			// file returns false.
			if (suffix.equals("image") || suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("bmp")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断是否为JPG文件
	 * @param file
	 * @return
	 */
	public static boolean isJpgFile(File file) {
		boolean flag = false;

		try {
			/* 取得文件開头数据 */
			int[] magics = new int[4];

			// Same scheme as isGifFile: two leading bytes, then a skip of available()-2 to reach
			// the last two bytes, with all four compared to fixed values.
			FileInputStream in = new FileInputStream(file);
			magics[0] = in.read();
			magics[1] = in.read();

			in.skip(in.available() - 2);
			magics[2] = in.read();
			magics[3] = in.read();

			in.close();

			/* 判断是否是JPG文件 */
			if (magics[0] == 0xFF && magics[1] == 0xD8 && magics[2] == 0xFF && magics[3] == 0xD9) {
				flag = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 图片类型
	 * @param file
	 * @return "gif"、"jpg"，其他情况均为 "png"
	 */
	public static String getImageType(File file) {
		String imgType;

		// GIF is tested first; a file failing both byte checks, even a BMP or an unreadable file,
		// is reported as png.
		if (isGifFile(file)) {
			imgType = "gif";
		} else {
			if (isJpgFile(file)) {
				imgType = "jpg";
			} else {
				imgType = "png";
			}
		}

		return imgType;
	}

	/**
	 * 图片加水印
	 * @param old 原图
	 * @param watermark 水印图
	 * @param x  起始位置：距离x轴位置
	 * @param y  起始位置：距离y轴位置
	 * @return
	 */
	public static Bitmap addWatermarkToImage(Bitmap old, Bitmap watermark, int x, int y) {
		if (old == null) {
			return null;
		}

		// The output keeps the size of old, so any part of the watermark drawn at (x, y) that runs
		// past its edges is clipped.
		Bitmap newb = Bitmap.createBitmap(old.getWidth(), old.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(old, 0, 0, null);

		cv.drawBitmap(watermark, x, y, null);
		cv.save();
		cv.restore();

		return newb;
	}

	
	/**
	 * 位图叠加
	 * @param old 主图
	 * @param watermark 水印图
	 * @return
	 */
	public static Bitmap composeImage(Bitmap old, Bitmap watermark) {
		if (old == null) {
			return null;
		}

		// The watermark is stretched by zoomImage to exactly old's width and height, ignoring its
		// aspect ratio, then drawn over old at the origin so it covers the whole frame; only its
		// transparent pixels let old show through.
		int old_w = old.getWidth();
		int old_h = old.getHeight();

		//缩放后的水印图
		Bitmap zoomWatermark = ImageUtils.zoomImage(watermark, old_w, old_h); // 得到新的图片

		Bitmap newb = Bitmap.createBitmap(old_w, old_h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(old, 0, 0, null);
		cv.drawBitmap(zoomWatermark, 0, 0, null);

		cv.save();
		cv.restore();

		return newb;
	}

	/**
	 *添加水印
	 * @param gifFilePath
	 * @param saveFile
	 * @param watermarkBitmap
	 * @return
	 */
	public static boolean addWatermarkForGif(String gifFilePath, String saveFile, Bitmap watermarkBitmap) {
		if (TextUtils.isEmpty(gifFilePath) || TextUtils.isEmpty(saveFile) || watermarkBitmap == null) {
			return false;
		}

		// A null or empty frame list, as from a GIF that cannot be decoded, returns false before
		// anything is written.
		List<GifUtils.GifFrame> list = GifUtils.gif2Bitmap(gifFilePath);
		if (list == null || list.size() <= 0) {
			return false;
		}

		for (int i = 0; i < list.size(); i++) {
			// Only each frame's bitmap is replaced, in place in the list, so whatever else a frame
			// holds reaches bitmap2Gif as this code left it.
			list.get(i).setBitmap(ImageUtils.composeImage(list.get(i).getBitmap(), watermarkBitmap));
		}

		return GifUtils.bitmap2Gif(saveFile, list);
	}


	/**
	 * Clips the largest centred square of b into a circle on a transparent canvas the full size of
	 * b; everything outside the circle ends up with zero alpha.
	 */
	public static Bitmap bitmap2RoundBitmap(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		float roundPX;
		float left,top,right,bottom;
		if (w>h){  //左右居中,左右各留出 (w-h)/2 的空隙
			// Integer division sets the square: for w=300 and h=200, left is 50, right is 250 and
			// the radius is 100, so the circle fills the middle 200x200 square; an odd difference
			// drops half a pixel.
			left = (w-h)/2;
			top = 0;
			right = left + h;
			bottom = h;
			roundPX = h/2;
		} else if (h>w) {//同理
			left = 0;
			top = (h - w) / 2;
			right = w;
			bottom = top + w;
			roundPX = w/2;
		} else {
			left = 0;
			top = 0;
			right = w;
			bottom = h;
			roundPX = w/2; // 或 h/2
		}

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(output);
		Paint paint = new Paint();
		Rect src = new Rect((int)left,(int)top,(int)right,(int)bottom);
		RectF rectf = new RectF(src);
		paint.setAntiAlias(true);
		// Clears every pixel to fully transparent first, so the corners outside the rounded rect
		// stay empty.
		c.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		c.drawRoundRect(rectf, roundPX, roundPX, paint);
		// SRC_IN keeps source pixels only where the destination already has alpha, so b shows
		// inside the circle alone and the grey fill colour never appears.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect serves as source and destination, so b is copied one to one into the
		// square.
		c.drawBitmap(b, src, src, paint);
		return output;
	}


	public static Bitmap flipHorizontal(Bitmap sourceBitmap) {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		Bitmap out_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out_bmp);
		Matrix m = new Matrix();
		// Scaling x by -1 mirrors the image left to right; createBitmap with a matrix shifts the
		// result back to start at zero, giving a w by h mirrored copy that is then drawn onto a
		// fresh ARGB_8888 bitmap.
		m.postScale(-1, 1); // 镜像水平翻转
		Bitmap inverseBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, m, true);
		Rect src = new Rect(0, 0, inverseBitmap.getWidth(), inverseBitmap.getHeight());
		Rect dst = new Rect(0, 0, w, h);
		canvas.drawBitmap(inverseBitmap, src, dst, null);
		return out_bmp;
	}

	public static Bitmap flipVertical(Bitmap sourceBitmap) {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		Bitmap out_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out_bmp);
		Matrix m = new Matrix();
		// Same steps as flipHorizontal, with y scaled by -1 to mirror top to bottom.
		m.postScale(1, -1); // 镜像垂直翻转
		Bitmap inverseBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, m, true);
		Rect src = new Rect(0, 0, inverseBitmap.getWidth(), inverseBitmap.getHeight());
		Rect dst = new Rect(0, 0, w, h);
		canvas.drawBitmap(inverseBitmap, src, dst, null);
		return out_bmp;
	}

	public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
		// Turns a percentage into an alpha byte with integer division: 50 gives 127, 100 gives 255
		// and 0 gives 0; the result fits one byte only for inputs from 0 to 100.
		number = number * 255 / 100;
		for (int i = 0; i < argb.length; i++) {
			// Every pixel gets the same alpha while keeping its RGB bits, so pixels that were
			// fully transparent become visible at the new alpha.
			argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 替换每个像素的透明度
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		return sourceImg;
	}

	/**
	 * 保存方法
	 */
	public static void saveToAlbum(Activity mActivity, String picPath) {
		if (picPath == null) {
            return;
        }

		// The copy goes to DCIM/Camera on external storage and reuses the source file's name.
		String albumPathString = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera/" + new File(picPath).getName();
		MyFileUtils.copyFile(picPath, albumPathString);

		// 其次把文件插入到系统图库
		try {
			// The scan broadcast makes the media store index the copied file so it shows in the
			// gallery; the toast follows whenever the broadcast is sent.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri imgUri = Uri.fromFile(new File(albumPathString));
			intent.setData(imgUri);
			mActivity.sendBroadcast(intent);

			// 显示保存成功气泡
			ToastPopup toastPopup = new ToastPopup(mActivity);
			toastPopup.setContent("图片已保存到系统相册，您可以打开相册查看");
			toastPopup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从中心点裁剪图片 并生成固定大小的头像
	 *
	 * @param path       原始图片
	 * @param path2      保存图片
	 * @param targetWidth   目标宽度
	 * @param targetHeight  目标高度
	 */
	public static void cropByCenter(String path, String path2, int targetWidth, int targetHeight) {
		Bitmap bitmap = path2Bitmap(path);
		bitmap = cropByCenter(bitmap, targetWidth, targetHeight);
		// The result is always written as JPEG at quality 100, whatever the extension of path2.
		// An unreadable source writes nothing.
		if (bitmap != null) {
			bitmap2Path(bitmap, path2);
		}
	}

	/**
	 * 位图裁剪图片 并生成固定大小的头像
	 * @param sourceBitmap  原始图片
	 * @param targetWidth   目标宽度
	 * @param targetHeight  目标高度
	 * @return
	 */
	public static Bitmap cropByCenter(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
		if (sourceBitmap == null || targetWidth <= 0 || targetHeight <= 0) {
			return null;
		}

		//原图尺寸
		int sourceWidth = sourceBitmap.getWidth();
		int sourceHeight = sourceBitmap.getHeight();

		//原图的宽高比 与 目标宽高比
		double sourceProportion = sourceWidth * 1.0D / sourceHeight;
		double targetProportion = targetWidth * 1.0D / targetHeight;

		//如果原图比例等于目标比例，则直接 缩放原图
		if (sourceProportion == targetProportion) {
			ALog.e("比例一样");
			// Ratios are compared as exact doubles: 400x300 to 200x150 gives 1.333... on both
			// sides, so the image is only scaled, with no crop, and this path does not recycle
			// sourceBitmap.
			return zoomImage(sourceBitmap, targetWidth, targetHeight);
		}

		int zoomWidth;  //原图 按比例 缩放后的 宽度尺寸
		int zoomHeight; //原图 按比例 缩放后的 高度尺寸
		// A source taller in ratio than the target is scaled to the target width and cropped
		// vertically, a wider one to the target height and cropped horizontally; for 1000x500 to
		// 200x200 the ratios are 2.0 and 1.0, so zoomHeight is 200 and zoomWidth is 1000*200/500 =
		// 400.
		if (sourceProportion < targetProportion) {  //这种情况，以宽度为基准
			ALog.e("以宽度为基准");
			zoomWidth = targetWidth;
			zoomHeight = sourceHeight * targetWidth / sourceWidth;
		} else {
			ALog.e("以高度为基准");
			zoomHeight = targetHeight;
			zoomWidth = sourceWidth * targetHeight / sourceHeight;
		}

		ALog.e("开始裁剪zoomWidth:{}X{}", zoomWidth, zoomHeight);

		//原图按比例缩放，至少一边与目标尺寸相同
		Bitmap zoomBitmap = zoomImage(sourceBitmap, zoomWidth, zoomHeight);

		//开始裁剪 targetX,targetY
		int targetX = 0;
		int targetY = 0;
		// In that example zoomWidth 400 exceeds 200, so targetX is 100 and a centred 200x200
		// window is cut; in the width-based branch zoomWidth equals targetWidth, so the offset
		// goes to y.
		if (zoomWidth > targetWidth) {
			targetX = (zoomWidth - targetWidth) / 2;
		} else {
			targetY = (zoomHeight - targetHeight) / 2;
		}

		ALog.e("开始裁剪targetX:{}", targetX);
		ALog.e("targetY:{}", targetY);
		ALog.e("targetWidth:{}", targetWidth);
		ALog.e("targetHeight:{}", targetHeight);

		//开始裁剪 正式裁剪
		Bitmap targetBitmap = Bitmap.createBitmap(zoomBitmap, targetX, targetY, targetWidth, targetHeight);

		ALog.e("如果需要，可以释放原始 Bitmap");
		// The caller's bitmap is recycled, so it must not be used again after a cropped result
		// comes back.
		sourceBitmap.recycle();
		// createBitmap hands back zoomBitmap itself when the crop covers all of an immutable one.
		if (zoomBitmap != targetBitmap) {
			zoomBitmap.recycle();
		}
		return targetBitmap;
	}

}
