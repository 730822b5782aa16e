/*
 * Encodes text into a QR code bitmap with ZXing and can draw a logo scaled into its centre.
 * Invalid arguments and encoding failures both return null.
 */
package com.cytarix.pec.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import singlewolf.logtofile.Log;

/**
 * 二维码
 */
public class QRCodeUtil {

	/**
	 * 生成二维码图片
	 *
	 * @param logo 放在中间的图标，可为null
	 * @return 失败时返回null
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The highest error-correction level lets the code still scan when the centre logo
			// covers part of it.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Sets the quiet zone around the code to one module wide.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// The matrix is copied row by row into the index y*width+x. Dark modules become opaque
			// black and all others opaque white.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				// 图标占二维码的1/5
				float scale = width / 5f / logo.getWidth();
				Canvas canvas = new Canvas(bitmap);
				// The canvas is scaled about the bitmap centre and the unscaled logo is drawn
				// centred, so the scaled logo also ends up centred.
				canvas.scale(scale, scale, width / 2f, height / 2f);
				canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
			}
			return bitmap;
		} catch (WriterException e) {
			Log.e("生成二维码失败：" + e.getMessage());
			return null;
		}
	}
}
