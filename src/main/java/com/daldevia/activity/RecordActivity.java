/*
 * Records video from the device camera into a timestamped MP4 and hands its file Uri back as the
 * activity result. The surface callback opens the camera and starts preview only once the
 * SurfaceView's surface exists. The button toggles between startRecord and stopRecord by whether
 * mediaRecorder is null, so that field doubles as the recording flag. release frees the recorder
 * and then the camera, nulling each field, so it can run on surface loss, on failure, after
 * stopping and again in onDestroy without effect.
 */
package com.daldevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daldevia.R;
import com.daldevia.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义录像：预览相机，点击开始录制（无声音），再次点击停止并返回视频 Uri
 */
@SuppressWarnings("deprecation")
public class RecordActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
	private SurfaceView sv_record;
	private Button bt_record;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		sv_record = (SurfaceView) findViewById(R.id.sv_record);
		// Registering here makes surfaceCreated open the camera only after the preview surface
		// exists, which setPreviewDisplay needs.
		sv_record.getHolder().addCallback(this);
		bt_record = (Button) findViewById(R.id.bt_record);
		bt_record.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// If Camera.open throws, camera stays null and startRecord then skips unlock and
			// setCamera.
			LogUtil.e("AppLog", "camera preview failed:" + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onClick(View v) {
		// A non-null recorder means recording is under way, so this tap stops it.
		if (mediaRecorder == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		File dir = new File(Environment.getExternalStorageDirectory(), "YDM/video");
		dir.mkdirs();
		// The name is the current local time to the second plus .mp4, in the YDM/video folder of
		// external storage.
		videoFile = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4");
		mediaRecorder = new MediaRecorder();
		try {
			if (camera != null) {
				// The camera must be unlocked before MediaRecorder can take it over, and setCamera
				// must come before the source is set.
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			// These setters follow MediaRecorder's required order: source, then output format,
			// then encoder and output file, then prepare and start; another order throws
			// IllegalStateException.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(sv_record.getHolder().getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			bt_record.setText("停止");
		} catch (IOException | RuntimeException e) {
			LogUtil.e("AppLog", "record failed:" + e);
			// release nulls mediaRecorder, so the next tap tries a fresh start instead of calling
			// stop on a failed recorder.
			release();
			Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		// stop runs before release so the MP4 is finished before its Uri is returned.
		mediaRecorder.stop();
		release();
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
		finish();
	}

	private void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
