/*
 * Runs on the IntentService worker thread to turn a picked photo into a square, size-limited JPEG
 * and make it the current user's avatar. onHandleIntent reads the URI that createIntent stored.
 * processImageFile then decodes, rotates, crops and compresses the image into a cache file.
 * updateInformation uploads that file and sends the returned image path to updateUser. Results go
 * out only through EventBus: success stores the new User and posts UpdateUserDetailsEvent, and
 * failure posts UpdateProfileImageEvent with a message or a VolleyError.
 */
package com.cyralia.onepulse.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.UpdateProfileImageEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.CameraUtils;
import com.cyralia.onepulse.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageService extends IntentService implements Response.ErrorListener {

	private static final String TAG = ProfileImageService.class.getSimpleName();

	public static final String URI = "URI";
	public static Intent createIntent(Context context, Uri photoUri){
		// The URI travels as a string extra under the key URI, which onHandleIntent parses back.
		return new Intent(context, ProfileImageService.class).putExtra(URI, photoUri.toString());
	}

	public ProfileImageService() {
		super(TAG);
	}
	
	private User getCurrentUser() {
		return ((OnePulseApp) getApplicationContext()).getCurrentUser();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			Utils.logd(TAG, "onHandleIntent");

			Uri mCurrentPhotoUri = Uri.parse(intent.getStringExtra(URI));

			File file = processImageFile(mCurrentPhotoUri);
			updateInformation(file);
		} catch (NullPointerException e) {
			returnError(getString(R.string.avatar_updating_error));
		}
	}


	/**
	 * Process image file firstly
	 */
	private File processImageFile(Uri mCurrentPhotoUri) {
		Utils.logd(TAG, "processing Image File...");

        File file = null;

		FileDescriptor fd;
		ParcelFileDescriptor pfd;
		try {
			// Opens the photo read-only. If the file cannot be found, null is returned and
			// updateInformation reports the error.
			pfd = getContentResolver().openFileDescriptor(mCurrentPhotoUri, "r");
			assert pfd != null;
			fd = pfd.getFileDescriptor();
			if (fd == null) {
				Utils.logd(TAG, "File descriptor is null");
				return null;
			}

		} catch (FileNotFoundException e) {
			return file;
		}

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFileDescriptor(fd, null, bmOptions);

		// Determine how many pixels to
		// trim off the bitmap for display
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		Utils.logd(TAG, "Original image W: " + photoW + " photo H: " + photoH);

		// Non-positive dimensions mean the bounds decode failed, so null is returned.
		if(photoH < 1 || photoW < 1){
			return null;
		}
		int targetW = 960;
		// For example, a 4000x3000 photo gives max(4000/960, 3000/960) = max(4, 3) = 4, so the
		// image decodes at about 1000x750. Integer division yields 0 for images under 960 pixels,
		// and BitmapFactory treats any sample size of 1 or less as full size.
		int scaleFactor = Math.max(photoW / targetW, photoH/targetW);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;

		//getting bitmap from file descriptor
		Bitmap squareImagePreview = BitmapFactory.decodeFileDescriptor(fd, null, bmOptions);
		try {
			pfd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Rotation is applied only when the URI resolves to a file path; if it does not, the
		// bitmap keeps its decoded orientation.
		String mCurrentPhotoPath = CameraUtils.getPath(ProfileImageService.this, mCurrentPhotoUri);
		if (mCurrentPhotoPath != null) {
			int rotate = CameraUtils.needToRotateBitmap(squareImagePreview, mCurrentPhotoPath);
			if (rotate != 0) {
				squareImagePreview = CameraUtils.rotateBitmap(squareImagePreview, rotate);
			}
		}

		// preparing square image
		if (squareImagePreview.getWidth()>=squareImagePreview.getHeight()){
			squareImagePreview = Bitmap.createBitmap(squareImagePreview,
					squareImagePreview.getWidth()/2 - squareImagePreview.getHeight()/2, 0,
					squareImagePreview.getHeight(), squareImagePreview.getHeight()
			);
		} else {
			squareImagePreview = Bitmap.createBitmap(squareImagePreview,
					0, squareImagePreview.getHeight()/2 - squareImagePreview.getWidth()/2,
					squareImagePreview.getWidth(), squareImagePreview.getWidth()
			);
		}
		Utils.logd(TAG, "Image after crop W: " + squareImagePreview.getWidth() + " image H: " + squareImagePreview.getHeight());

		// The limit is in megabytes and comes from the current user's avatar settings.
		float max = getCurrentUser().getAvatar().getMaxSizeInMBytes();

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Quality steps down by 5, from 100 to 5, until the JPEG fits. The size is whole
		// kilobytes, rounded down before conversion to float, and is compared with max*1024. For
		// example, max 0.5 means at most 512 KB. If nothing fits, out keeps the quality-5 result.
		for (int quality = 100; quality > 0; quality = quality - 5) {
			out.reset();

			squareImagePreview.compress(Bitmap.CompressFormat.JPEG, quality, out);
			float size = out.toByteArray().length/1024;
			
			Utils.logd(TAG, "Image quality = "+ quality + "%; image size = " + new BigDecimal(size/1024).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "MB (target = " + max + "MB)");
			if (size <= max*1024) {
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				break;
			}
		}

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is the timestamp to the second with no extension, and the file is written in
		// the app cache directory.
		String imgFileName = "IMG_" + timeStamp;
		File photo = new File(getCacheDir(), imgFileName);

		// Write bitmap data to file
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photo))) {
			bos.write(out.toByteArray());
			bos.flush();
			file = photo;
		} catch (IOException e) {
			// A write failure returns null, which updateInformation turns into an error event.
			file = null;
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Update profile information.
	 */
	private void updateInformation(File file) {

		Utils.logd(TAG, "update Information...");

		if(file == null){
			returnError(getString(R.string.avatar_updating_error));
			return;
		}

		Utils.logd(TAG, "Uploading image on server...");
		// The service passes itself as the error listener, so network errors from both requests
		// reach onErrorResponse.
		OnePulseApi.sendAvatar(TAG, file, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Utils.logd(TAG, "onResponse: " + response);

				if(response == null){
					returnError(getString(R.string.avatar_updating_error));
					return;
				}

				// optString returns an empty string for a missing key, so a missing path and an
				// empty path both fail here.
				String imagePath = response.optString("image_path");
				if(TextUtils.isEmpty(imagePath)){
					returnError(getString(R.string.avatar_updating_error));
					return;
				}

				JSONObject jsonObject_user = null;
				JSONObject jsonObject_avatar = null;
				try {
					jsonObject_avatar = new JSONObject();
					jsonObject_avatar.put("value", imagePath);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject_avatar = null;
				}

				if(jsonObject_avatar != null){
					try {
						// The update body has the form {"avatar": {"value": imagePath}}.
						jsonObject_user = new JSONObject();
						jsonObject_user.put("avatar", jsonObject_avatar);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if(jsonObject_user != null){
					Utils.logd(TAG, "Updating user's avatar...");

					OnePulseApi.updateUser(TAG, jsonObject_user.toString(), getCurrentUser().getDataToken(), new Response.Listener<User>() {
						@Override
						public void onResponse(User response) {
							Utils.logd(TAG, "Updated user: " + response.getUserJSON());

							((OnePulseApp) getApplicationContext()).setUser(response);
							// The application's user is replaced before the event is posted, so
							// subscribers read the updated user.
							EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder()
									.setUserGettingSucceed(true).build());
						}
					}, ProfileImageService.this);
				} else {
					returnError(getString(R.string.avatar_updating_error));
				}

			}
		}, this);
	}

	private void returnError(String message){
		EventBus.getDefault().post(new UpdateProfileImageEvent(message));
	}

	private void returnException(VolleyError volleyError){
		EventBus.getDefault().post(new UpdateProfileImageEvent(volleyError));
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		returnException(error);
	}
}
