/*
 * Lets the user pick between the floating and classic interfaces. Each button writes tube_type to
 * the options prefs and the floating-window switch to the default prefs, the same two values
 * MainActivity reads, then opens MainActivity and finishes itself. Only the floating choice also
 * calls UsageStatsLogger.checkTubeInterface.
 */
package com.video.tubeplayerorg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.video.tubeplayerorg.utils.UsageStatsLogger;

public class TypeChooseActivity extends AppCompatActivity {
    
    SharedPreferences settings;
    SharedPreferences global_settings;
    private TextView btn_floating= null;
    private TextView btn_classic = null;
    final String OPTIONS_NAME = "options";
    final String SETTINGS_NAME = "settings_tube_type";
    Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_type_choose);
        settings = getSharedPreferences(OPTIONS_NAME, Context.MODE_PRIVATE);
        global_settings = PreferenceManager.getDefaultSharedPreferences(this);

        
        context = this;
        btn_floating = findViewById(R.id.tv_btn_floating);
        btn_floating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the MainActivity started next already sees the
                // new values; this sets the switch true, unlike the first-launch default in
                // MainActivity.
                settings.edit().putString("tube_type", "floating").commit();
                String typeChanger = getString(R.string.use_floating_window);
                global_settings.edit().putBoolean(typeChanger, true).commit();
                UsageStatsLogger.checkTubeInterface(context);
                Intent intent = new Intent(TypeChooseActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        
        btn_classic = findViewById(R.id.tv_btn_classic);
        btn_classic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Classic stores its type and turns the floating-window switch off, without the
                // usage logging call.
                settings.edit().putString("tube_type", "classic").commit();
                String typeChanger = getString(R.string.use_floating_window);
                global_settings.edit().putBoolean(typeChanger, false).commit();
                Intent intent = new Intent(TypeChooseActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

    }
    /**
     * A configuration change delivered here restarts this screen with its own intent and finishes
     * the current instance, so the layout is rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        startActivity(getIntent());
        finish();
    }
}
