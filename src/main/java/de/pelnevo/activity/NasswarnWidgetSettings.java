/*
 * Configuration screen for a home-screen widget. onCreate takes the widget id from the launching
 * intent's extras, and every way out (the save button, back, or the activity being paused) goes
 * through saveAndFinish. That reports RESULT_OK with the id and closes the screen. If the intent
 * has no extras, the id stays INVALID_APPWIDGET_ID.
 */
package de.pelnevo.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.pelnevo.R;

/**
 * Activity for changing the widgets settings.
 *
 */
public class NasswarnWidgetSettings extends AppCompatActivity {
    /**
     * Holds the id that saveAndFinish returns. Only onCreate changes it.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private void onSaveClicked(View view) { saveAndFinish(); }

    /**
     * Puts the id under EXTRA_APPWIDGET_ID so the caller can tell which widget the result is for.
     */
    private void saveAndFinish() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public void onBackPressed() {
        saveAndFinish();
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);

        Button save = findViewById(R.id.save);
        save.setOnClickListener(view -> onSaveClicked(view));

        // parse parent intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            try {
                // If extras exist but lack the id, this yields 0 rather than INVALID_APPWIDGET_ID.
                widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                Toast.makeText(getApplicationContext(), "widgetId: " + widgetId, Toast.LENGTH_LONG).show();
            } catch (Exception e) { }
        }
    }

    /**
     * Reporting here means that leaving the screen by any route still returns RESULT_OK.
     */
    protected void onPause() {
        saveAndFinish();
        super.onPause();
    }
}
