/*
 * Measures accelerometer readings during a calibration run and stores the resulting bounds.
 * onCreate binds the views, clears three of ScreenLockService's static Active flags and registers
 * this activity as the accelerometer listener through initSensors. A first button press sets
 * calibrating, so onSensorChanged starts folding readings into the shared values array, which
 * updateValues prints. When calibrated is true, the next press writes the movement and Z bounds
 * through CalibrationSettings and finishes, and finish always hands over to
 * ScreenLockNotification. Without sensor support the button reads Exit and a press just finishes.
 */
package com.nordalin.android.screenlockpro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordalin.android.screenlockpro.utils.CommonUtils;

import java.text.DecimalFormat;

public class ScreenLockDeivceCalibration extends Activity implements
		SensorEventListener {
	private SensorManager sensorManager;

	private Sensor accelerometer;

	private TextView messageView;
	private TextView minMView;
	private TextView maxMView;
	private TextView avgMView;
	private TextView minXView;
	private TextView maxXView;
	private TextView avgXView;
	private TextView minYView;
	private TextView maxYView;
	private TextView avgYView;
	private TextView minZView;
	private TextView maxZView;
	private TextView avgZView;

	Button startButton;
	ProgressBar progressBar;
	volatile boolean calibrating;
	private float[] lastValues;

	/**
	 * Twelve running statistics in four groups of three: movement at 0-2, X at 3-5, Y at 6-8 and Z
	 * at 9-11, each as min, max and a third slot. Mins start at 100 and maxes at -100, so the
	 * first real reading replaces both; an X reading of 0.4 sets slots 3 and 4 to 0.4.
	 */
	private volatile float[] values = { 100, -100, 0, 100, -100, 0, 100, -100,
			0, 100, -100, 0 };

	private CalibrationRunner runner;

	Handler uiHandler;
	boolean calibrated = false;
	private boolean sensorsSupported = true;

	/**
	 * Keeps at least one integer digit and exactly three decimals, so 0.2 shows as 0.200 and the
	 * initial -100 as -100.000.
	 */
	DecimalFormat formatter = new DecimalFormat("##0.000");

	/**
	 * Reports failure by throwing UnsupportedOperationException instead of returning a flag;
	 * onCreate catches it and switches the screen into exit mode.
	 */
	private void initSensors() {
		sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		if (sensorManager == null)
			throw new UnsupportedOperationException(
					"Sensors not supported in your device!");

		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		boolean supported = sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		// A false result means registration did not take effect; the listener is unregistered
		// before throwing, so nothing is left attached.
		if (!supported) {
			sensorManager.unregisterListener(this, accelerometer);
			throw new UnsupportedOperationException(
					"Accelerometer not supported in your device!");
		}

	}

	final void vibrate() {
		CommonUtils.vibrate(this, 75L);
	}

	/**
	 * Only reads values and writes the twelve views, so it has to run on the UI thread; it is
	 * synchronized on the activity.
	 */
	final synchronized void updateValues() {
		minMView.setText("" + formatter.format(values[0]));
		maxMView.setText("" + formatter.format(values[1]));
		avgMView.setText("" + formatter.format(values[2]));

		minXView.setText("" + formatter.format(values[3]));
		maxXView.setText("" + formatter.format(values[4]));
		avgXView.setText("" + formatter.format(values[5]));

		minYView.setText("" + formatter.format(values[6]));
		maxYView.setText("" + formatter.format(values[7]));
		avgYView.setText("" + formatter.format(values[8]));

		minZView.setText("" + formatter.format(values[9]));
		maxZView.setText("" + formatter.format(values[10]));
		avgZView.setText("" + formatter.format(values[11]));
	}

	protected void onStartButtonClick(View view) {
		if (!sensorsSupported) {
			finish();
		} else {
			// calibrated switches the button between two roles: save and close when set, start a
			// new run otherwise. Only movement slots 0 and 1 and Z slots 9 and 10 are persisted;
			// the X and Y figures are display-only.
			if (calibrated) {
				CalibrationSettings
						.saveValue(
								this,
								"com.nordalin.android.screenlockpro.Calibration.IDEAL_MIN_MOVEMENT",
								values[0]);
				CalibrationSettings
						.saveValue(
								this,
								"com.nordalin.android.screenlockpro.Calibration.IDEAL_MAX_MOVEMENT",
								values[1]);

				CalibrationSettings
						.saveValue(this,
								"com.nordalin.android.screenlockpro.Calibration.IDEAL_MIN_Z",
								values[9]);
				CalibrationSettings
						.saveValue(this,
								"com.nordalin.android.screenlockpro.Calibration.IDEAL_MAX_Z",
								values[10]);

				CalibrationSettings.setCalibrated(this, true);
				finish();
			} else {
				progressBar.setProgress(0);

				startButton.setEnabled(false);
				startButton
						.setText(R.string.device_calibration_ideal_start_button_calibrating);

				// Setting calibrating is what lets onSensorChanged accumulate; the null check
				// builds the runner once and keeps it for later presses.
				calibrating = true;
				if (runner == null) {
					runner = new CalibrationRunner(this);
				}
			}
		}
	}

	@Override
	public void finish() {
		// Runs on every exit path, including the Exit button, so the caller always gets RESULT_OK
		// with the calibrated flag. ScreenLockNotification is then launched to re-read the
		// preferences and start or stop the lock service.
		Intent result = new Intent();
		result.putExtra(
				"com.nordalin.android.screenlockpro.Calibration.IDEAL_CALIBRATED",
				calibrated);
		setResult(RESULT_OK, result);

		Intent intent = new Intent(this, ScreenLockNotification.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		super.finish();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 14) {
			setTheme(R.style.DeviceDefaultTheme);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_lock_device_calibration_layout);

		uiHandler = new Handler();

		Window win = this.getWindow();

		WindowManager.LayoutParams params = win.getAttributes();

		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		win.setAttributes(params);

		// Clearing these flags makes ScreenLockService's onShake, onScreenToggle and onProximity
		// return at once, so movement during calibration cannot lock or toggle the screen through
		// those paths.
		ScreenLockService.keepScreenOnActive = false;
		ScreenLockService.screenOnOffActive = false;
		ScreenLockService.shakeActive = false;

		messageView = (TextView) findViewById(R.id.device_calibration_message);
		startButton = (Button) findViewById(R.id.start_calibration_button);
		startButton.setOnClickListener(new StartButtonListener(this));

		progressBar = (ProgressBar) findViewById(R.id.calibration_progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(0);

		minMView = (TextView) findViewById(R.id.min_M);
		maxMView = (TextView) findViewById(R.id.max_M);
		avgMView = (TextView) findViewById(R.id.avg_M);

		minXView = (TextView) findViewById(R.id.min_X);
		maxXView = (TextView) findViewById(R.id.max_X);
		avgXView = (TextView) findViewById(R.id.avg_X);

		minYView = (TextView) findViewById(R.id.min_Y);
		maxYView = (TextView) findViewById(R.id.max_Y);
		avgYView = (TextView) findViewById(R.id.avg_Y);

		minZView = (TextView) findViewById(R.id.min_Z);
		maxZView = (TextView) findViewById(R.id.max_Z);
		avgZView = (TextView) findViewById(R.id.avg_Z);

		// On failure the activity stays open with the error text, and sensorsSupported set to
		// false turns the next button press into finish.
		try {
			initSensors();
		} catch (UnsupportedOperationException e) {
			sensorsSupported = false;
			messageView.setText("Oops! " + e.getMessage());
			startButton.setText("Exit");
		}

	}

	@Override
	protected void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, accelerometer);
			accelerometer = null;
			sensorManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (calibrating) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// The first event of a run only seeds lastValues; statistics start from the second
				// event because movement needs a previous reading.
				if (lastValues == null) {
					lastValues = new float[3];
					lastValues[0] = event.values[0];
					lastValues[1] = event.values[1];
					lastValues[2] = event.values[2];
				} else {
					// Movement is the average of the three axis differences, summed before the
					// absolute value, so opposite changes can cancel. Previous (0, 0, 9.8) and
					// current (0.3, -0.6, 9.5) give -0.3 + 0.6 + 0.3 = 0.6, then 0.6 / 3 = 0.2.
					float m = lastValues[0] - event.values[0]
							+ lastValues[1] - event.values[1] + lastValues[2]
							- event.values[2];
					m = m / 3;

					if (m < 0) {
						m = m * -1;
					}

					if (m < values[0]) {
						values[0] = m;
					}

					if (m > values[1]) {
						values[1] = m;
					}

					values[2] = values[1];

					// for X axis
					if (event.values[0] < values[3]) {
						values[3] = event.values[0];
					}

					if (event.values[0] > values[4]) {
						values[4] = event.values[0];
					}

					// The third slot of each axis group holds the spread, max minus min; X
					// readings of -0.2 and 0.5 give 0.7.
					values[5] = values[4] - values[3];

					// for Y axis
					if (event.values[1] < values[6]) {
						values[6] = event.values[1];
					}

					if (event.values[1] > values[7]) {
						values[7] = event.values[1];
					}

					values[8] = values[7] - values[6];

					// for Z axis
					if (event.values[2] < values[9]) {
						values[9] = event.values[2];
					}

					if (event.values[2] > values[10]) {
						values[10] = event.values[2];
					}

					values[11] = values[10] - values[9];

					lastValues[0] = event.values[0];
					lastValues[1] = event.values[1];
					lastValues[2] = event.values[2];
				}
			}
		}
	}

}
