/*
 * Shrinks an image file into a new JPEG under the app root's DCIM/Camera folder. The constructor
 * decodes only the image bounds into the shared options. compress reuses those dimensions to pick
 * a sample size, decodes the scaled bitmap, saves it through BitmapUtil and returns the new path,
 * or null when decoding fails.
 */
package org.hm.aloha.framework.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.hm.aloha.framework.comms.AlohaConstants;
import org.hm.aloha.framework.util.BitmapUtil;

public class ImgCompress
{
	private BitmapFactory.Options options;
	private String filePath;
	private String destfilePath;

	public ImgCompress(String filePath)
	{
		this.filePath = filePath;
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
	}

	public String compress()
	{
		String destfilePath = AlohaConstants.getRootPath() + "DCIM/Camera/";
		File file = new File(destfilePath);
		if (!file.exists())
		{
			file.mkdir();
		}
		destfilePath += System.currentTimeMillis() + ".jpg";
		options.inSampleSize = compressRatio(options, 200, 400);
		options.inJustDecodeBounds = false;
		Bitmap tempBitmap = BitmapFactory.decodeFile(filePath, options);
		if (tempBitmap == null)
		{
			return null;
		}
		BitmapUtil.saveBitmap(destfilePath, tempBitmap);
		tempBitmap.recycle();
		return destfilePath;

	}

	/**
	 * Picks the smaller of the rounded height and width ratios. For 1000x2000 against 200x400 both
	 * ratios are 5, so the result is 5; an image within both limits stays at 1.
	 */
	public static int compressRatio(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
