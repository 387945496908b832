/*
 * Holds the camera only while the screen is resumed: onResume opens it when the permission is
 * held, and onPause releases it. The preview needs both the camera and the drawing surface, so
 * openCamera and surfaceCreated each try startPreview, and whichever comes second starts it. Every
 * preview frame goes to onPreviewFrame. The first decoded text releases the camera, so no more
 * frames follow, and then switches screens.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chuango.ox.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.IOException;

/**
 * Scans a device's QR code with the camera. Each preview frame is searched for a code; the first
 * one found is taken as the device ID and opens AddEquipmentFragment with it in the hub's or the
 * camera's field, where it is added.
 */
public class CaptureFragment extends SelnevikBaseFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final Log LOG = Log.getLog();
	private static final int REQUEST_CAMERA = 4;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Asks for the permission once per fragment. The dialog pauses and resumes the screen, and
	 * without this flag a denial would bring the dialog back on every resume.
	 */
	private boolean permissionRequested;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_capture, null);
		((SurfaceView) view.findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		setActionTitle();
		setTitleBar(R.drawable.smanso_ic_back, R.string.selnevik_scan_title);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else if (!permissionRequested) {
			permissionRequested = true;
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults can be empty when the request is cancelled, which is treated as a denial.
		if (requestCode == REQUEST_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			ToastUtil.showToast(R.string.permission_camera1);
		}
	}

	private void openCamera() {
		// Both onResume and the permission result call this; the guard keeps a single open camera.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open gives null when there is no back-facing camera and throws when the
			// camera cannot be opened; both cases end in the toast below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastUtil.showToast(R.string.selnevik_scan_no_camera);
			return;
		}
		camera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			LOG.e("preview: " + e);
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Dropping the holder keeps startPreview from using a surface that no longer exists; the
		// camera itself is released in onPause.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String id = decode(data, size.width, size.height);
		if (id != null) {
			// Released first so no further frame is decoded while the next screen opens.
			releaseCamera();
			startAddEquipment(id);
		}
	}

	/**
	 * The text of the QR code in a preview frame (NV21: its luminance plane comes first), or null.
	 */
	private String decode(byte[] data, int width, int height) {
		// The whole frame is the crop and it is not mirrored; only the first width times height
		// bytes, the luminance, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void startAddEquipment(String id) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AddEquipmentFragment fragment = new AddEquipmentFragment();
		// executePendingTransactions runs the replace at once, so AddEquipmentFragment has built
		// its view and getView() below is not null.
		fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		fm.executePendingTransactions();
		int field = SystemUtility.isOV2Device(id) ? R.id.add_equipment : R.id.add_equipment_ipc;
		((EditText) fragment.getView().findViewById(field)).setText(id);
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame arrives for a camera being
			// released. Nulling the field lets openCamera open a fresh one on the next resume.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean onBack() {
		getActivity().getSupportFragmentManager().popBackStack();
		return true;
	}
}
