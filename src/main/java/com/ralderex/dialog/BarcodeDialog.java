package com.ralderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralderex.activity.ManageBabyActivity;
import com.renletor.kidwatchparents.R;

/** The watch's QR code, for another parent to scan, with the child's name, watch id and number. */
public class BarcodeDialog extends Dialog {

	public BarcodeDialog(Context context, String deviceQrcode, String deviceId, String tel, String studentName,
			ManageBabyActivity activity) {
		super(context);
		setContentView(R.layout.dialog_barcode);
		((TextView) findViewById(R.id.tv_barcode_name)).setText(studentName);
		((TextView) findViewById(R.id.tv_barcode_info)).setText("设备ID：" + deviceId + "\n手表号码：" + (tel == null ? "" : tel));
		((ImageView) findViewById(R.id.iv_barcode)).setImageBitmap(encode(deviceQrcode, 400));
	}

	/** The text as a size x size QR code, or null when there is none. */
	public static Bitmap encode(String text, int size) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}
}
