package com.zj.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each method returns true only when the permissions are already granted. Otherwise it starts an
 * asynchronous request and returns false, and the answer later reaches the activity's
 * onRequestPermissionsResult. Every method uses request code 1, so that callback cannot tell which
 * method asked.
 */
public class PermissionsUtil {
	public static boolean verifyCameraPermissions(Activity activity) {
		// Check if we have camera permission
		boolean isok = false;
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity,
					new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			isok = true;
		}
		return isok;
	}

	/**
	 * 申请拍照相关权限
	 * 
	 * @param activity
	 */
	public static boolean verifyTakePhotoPermissions(Activity activity) {
		boolean isok = true;
		int permission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		int permission2 = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Both camera and storage write are required. If either one is missing, both are requested
		// together.
		if (permission != PackageManager.PERMISSION_GRANTED
				|| permission2 != PackageManager.PERMISSION_GRANTED) {
			isok = false;
			// We don't have permission so prompt the user
			final String[] PERMISSIONS_STORAGE = {
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
		}
		return isok;
	}

	/**
	 * Checks if the app has permission to write to device storage
	 * 
	 * If the app does not has permission then the user will be prompted to
	 * grant permissions
	 * 
	 * @param activity
	 */
	public static boolean verifyFilePermissions(Activity activity) {
		// Check if we have write permission
		boolean isok = false;
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Only write access is checked, but read and write are requested together.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			final String[] PERMISSIONS_STORAGE = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
		} else {
			isok = true;
		}
		return isok;
	}

	/**
	 * Checks if the app has permission to record audio
	 *
	 * If the app does not has permission then the user will be prompted to
	 * grant permissions
	 * 
	 * @param activity
	 */
	public static boolean verifyAudioPermissions(Activity activity) {
		// Check if we have record audio permission
		boolean isok = false;
		int permission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.RECORD_AUDIO);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat
					.requestPermissions(
							activity,
							new String[] { Manifest.permission.RECORD_AUDIO },
							1);
		} else {
			isok = true;
		}
		return isok;
	}

	public static boolean verifyVideoPermissions(Activity activity) {
		boolean isok = false;
		int permission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 1);
			ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
		} else {
			isok = true;
		}
		return isok;
	}
}
