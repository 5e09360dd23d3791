/*
 * Scales a local image to fit the screen, writes it to a file named by timestamp under the app's
 * private "temp" directory in tempimage, and returns a ModelScaledImage with that path and the
 * final size, or null when the bounds cannot be read. Both methods decode the bounds, compute an
 * integer inSampleSize for a coarse decode, and then use createScaledBitmap to reach the exact
 * limit if the image is still too large. The JPEG method treats the longer screen side as width
 * and picks one of four cases by aspect ratio; the PNG method treats the shorter side as width and
 * has two cases.
 */
package com.qualevex.msjz.imageupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.util.BitmapUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.File;

public class SnsImageUtil {

	public final static String aaa = "GM4IGMzYTMyQGM2QzNyMjZxITOlFmNzIzQ=czNxEzYmZ";
	public final static String bbb = "DNyQjZ2ETOmJzM1MDM3UWOmBzYmRDO2YWN=MWMyATOzM";

	/***
	 * 压缩到适应屏幕宽高
	 */
	public static ModelScaledImage getScaledImageJpg(String srcPath) {
		String fileName = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + "/tempimage/"
				+ System.currentTimeMillis() + ".jpg";
		File fileDir = (new File(fileName)).getParentFile();
		fileDir.mkdirs();
		int screenWidth = MethodsUtil.getScreenWidth();
		int screenHeight = MethodsUtil.getScreenHeight();
		// The longer side becomes screenWidth: a 1080x1920 screen gives width 1920, height 1080
		// and a ratio of about 1.78.
		if (screenHeight >= screenWidth) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		float screenRatio = screenWidth * 1.0f / screenHeight;
		BitmapFactory.Options bopts = new BitmapFactory.Options();
		bopts.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeFile(srcPath, bopts);

		int imgHeight = bopts.outHeight;
		int imgWidth = bopts.outWidth;

		// Zero bounds mean the file could not be decoded.
		if (imgHeight == 0 || imgWidth == 0) {
			// 读取图片失败
			return null;
		}
		ModelScaledImage msi = new ModelScaledImage();

		Bitmap newBitmap = null;
		// Tall case: the height-to-width ratio exceeds 1.1 times the screen ratio, which is about
		// 1.96 for the screen above.
		if ((imgHeight * 1.0f / imgWidth) > screenRatio * 1.1) {
			// 竖图按比例限制高度,最大为screenWidth的3倍
			float k = (imgHeight * 1.0f / imgWidth) / screenRatio;
			// A taller image is allowed a larger height, capped at three times screenWidth. A
			// 1000x4000 image has k=4/1.78≈2.25, so maxH=1920+1.25*1920*0.6=3360; the sample size
			// is 4000/3360=1, and the bitmap is then scaled to 840x3360.
			int maxH = (int) (screenWidth + (k - 1) * screenWidth * 0.6);
			if (maxH > screenWidth * 3) {
				maxH = screenWidth * 3;
			}
			// Integer division keeps the sample size at or below the real ratio, so the coarse
			// decode stays at least maxH tall and createScaledBitmap does the rest.
			bopts.inSampleSize = bopts.outHeight / maxH;

			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);
			if (b.getHeight() > maxH) {

				// The width is scaled by the same factor, truncated, to keep the aspect ratio.
				newBitmap = Bitmap.createScaledBitmap(b, b.getWidth() * maxH / b.getHeight(),
						maxH, false);
				b.recycle();
				b = newBitmap;
			}

		} else if ((imgWidth * 1.0f / imgHeight) > screenRatio * 1.1) {
			// 横图按比例限制宽度,最大为screenWidth的3倍
			float k = (imgWidth * 1.0f / imgHeight) / screenRatio;
			// Wide case, mirroring the tall case: the width is capped, growing with how much wider
			// the image is than the screen.
			int maxW = (int) (screenWidth + (k - 1) * screenWidth * 0.6);
			if (maxW > screenWidth * 3) {
				maxW = screenWidth * 3;
			}
			bopts.inSampleSize = bopts.outWidth / maxW;
			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);

			if (b.getWidth() > maxW) {
				newBitmap = Bitmap.createScaledBitmap(b, maxW, b.getHeight() * maxW / b.getWidth(),
						false);
				b.recycle();
				b = newBitmap;
			}

		} else if (imgHeight > imgWidth) {
			// 竖图 缩小高度到 1.1倍screenWidth
			int maxH = (int) (screenWidth * 1.1);
			// An image near the screen's aspect ratio and taller than wide is limited to 1.1 times
			// screenWidth in height, for example 2112 for 1920.
			bopts.inSampleSize = bopts.outHeight / maxH;
			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);

			if (b.getHeight() > maxH) {
				newBitmap = Bitmap.createScaledBitmap(b, b.getWidth() * maxH / b.getHeight(),
						maxH, false);
				b.recycle();
				b = newBitmap;
			}

		} else {
			// 横图 缩小宽度到 1.1倍screenWidth
			int maxW = (int) (screenWidth * 1.1);
			// An image near the screen's aspect ratio that is not taller than wide is limited to
			// 1.1 times screenWidth in width.
			bopts.inSampleSize = bopts.outWidth / maxW;
			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);

			if (b.getWidth() > maxW) {
				newBitmap = Bitmap.createScaledBitmap(b, maxW, b.getHeight() * maxW / b.getWidth(),
						false);
				b.recycle();
				b = newBitmap;
			}
		}

		// The reported size is the size after scaling.
		msi.setImgWidth(b.getWidth());
		msi.setImgHeight(b.getHeight());
		msi.setImgPath(fileName);

		// Only the file path survives in msi; the bitmap is recycled once it has been written.
		BitmapUtil.writeBitmapToFile(b, fileName);
		b.recycle();

		return msi;

	}

	/**
	 * 压缩到适应屏幕宽度
	 */
	public static ModelScaledImage getScaledImagePng(String srcPath) {
		String fileName = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + "/tempimage/"
				+ System.currentTimeMillis() + ".png";
		File fileDir = (new File(fileName)).getParentFile();
		fileDir.mkdirs();
		int screenWidth = MethodsUtil.getScreenWidth();
		int screenHeight = MethodsUtil.getScreenHeight();
		// For PNG the shorter side is screenWidth, so the ratio is long side over short side,
		// about 1.78 for 1080x1920.
		if (screenHeight < screenWidth) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		float screenRatio = screenHeight * 1.0f / screenWidth;
		BitmapFactory.Options bopts = new BitmapFactory.Options();
		bopts.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeFile(srcPath, bopts);

		int imgHeight = bopts.outHeight;
		int imgWidth = bopts.outWidth;

		if (imgHeight == 0 || imgWidth == 0) {
			// 读取图片失败
			return null;
		}
		ModelScaledImage msi = new ModelScaledImage();

		Bitmap newBitmap = null;
		// A tall PNG is limited to screenHeight. For 1000x4000: 4>1.96, the sample size is
		// 4000/1920=2 giving about 500x2000, and since 2000>1920 it is scaled to 480x1920.
		if ((imgHeight * 1.0f / imgWidth) > screenRatio * 1.1) {
			// 竖图缩小高度到screenHeight
			bopts.inSampleSize = bopts.outHeight / screenHeight;

			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);
			if (b.getHeight() > screenHeight) {

				newBitmap = Bitmap.createScaledBitmap(
						b,
						b.getWidth() * screenHeight / b.getHeight(),
						screenHeight, false);
				b.recycle();
				b = newBitmap;
			}

		} else {
			// 缩小宽度到screenWidth
			bopts.inSampleSize = bopts.outWidth / screenWidth;
			if (bopts.inSampleSize < 1) {
				bopts.inSampleSize = 1;
			}
			bopts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(srcPath, bopts);
			// Any other PNG is limited to screenWidth: 3000x2000 samples by 2 to 1500x1000 and is
			// then scaled to 1080x720.
			if (b.getWidth() > screenWidth) {
				newBitmap = Bitmap.createScaledBitmap(b, screenWidth,
						b.getHeight() * screenWidth / b.getWidth(), false);
				b.recycle();
				b = newBitmap;
			}

		}
		msi.setImgWidth(b.getWidth());
		msi.setImgHeight(b.getHeight());
		msi.setImgPath(fileName);

		// Written and then recycled, so callers work from the file path.
		BitmapUtil.writeBitmapToFile(b, fileName);
		b.recycle();

		return msi;

	}
}
