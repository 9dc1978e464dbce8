/*
 * Offers camera, gallery and cancel for the child's head picture. The chosen activity is started
 * for result on ManageBabyActivity, so results come back to it with request code 1 for the camera
 * or 2 for the gallery. Every tap closes the dialog, and cancel does nothing else.
 */
package com.ralderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ralderex.activity.ManageBabyActivity;
import com.renletor.kidwatchparents.R;

import java.io.File;

/** Takes the child's photo with the camera (request 1) or picks it from the gallery (request 2). */
public class BabyHeadimageChooseDialog extends Dialog implements View.OnClickListener {

	private final ManageBabyActivity activity;

	public BabyHeadimageChooseDialog(Context context, ManageBabyActivity activity) {
		super(context);
		this.activity = activity;
		setContentView(R.layout.dialog_headimage_choose);
		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_gallery).setOnClickListener(this);
		findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_camera) {
			// The camera writes through a content:// address that the app's FileProvider grants it.
			Uri uri = FileProvider.getUriForFile(activity, "com.renletor.kidwatchparents.fileprovider",
					new File(Environment.getExternalStorageDirectory(), "baby_head.jpg"));
			// The activity is handed the uri first, since the camera writes the photo to that
			// address instead of returning it in the result.
			activity.sendcameraUri(uri);
			// The grant flags let the camera app write and read through the content address.
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
					.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION), 1);
		} else if (id == R.id.tv_gallery) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 2);
		}
		dismiss();
	}
}
