/*
 * Empty abstract subclass of AppCompatActivity that adds no behaviour.
 */
package de.elralia.android.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity2 extends AppCompatActivity {
}
