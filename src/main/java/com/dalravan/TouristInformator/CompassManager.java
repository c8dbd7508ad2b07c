package com.dalravan.TouristInformator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the orientation sensor while resumed and passes each azimuth (degrees from north,
 * values[0]) to TouristInformator.directionEvent.
 */
public class CompassManager implements SensorEventListener {

	private final TouristInformator activity;
	private final SensorManager sensorManager;

	public CompassManager(TouristInformator activity) {
		this.activity = activity;
		this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Starts listening. A phone without an orientation sensor gets no direction updates.
	 */
	public void resume() {
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientation != null)
			sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		activity.directionEvent(event.values[0]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
