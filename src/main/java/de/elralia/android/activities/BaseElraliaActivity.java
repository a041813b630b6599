/*
 * Base activity that turns on Crashlytics crash reporting through Fabric in onCreate, but only
 * when TrackingManager reports tracking as enabled; subclasses get this by calling super.onCreate.
 */
package de.elralia.android.activities;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import de.elralia.android.model.singleton.TrackingManager;

import io.fabric.sdk.android.Fabric;

public abstract class BaseElraliaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (TrackingManager.getInstance(getApplicationContext()).isTrackingEnabled()) {
			Fabric.with(this, new Crashlytics());
		}
	}
}
