/*
 * Shows a grid of keyboard languages and applies the one the user taps. A tap stores the position
 * in KeyboardPreferences and turns transliteration off when ThemeStorage.languageEnabled is false
 * for that position. It then redraws the grid, hides the keyboard and broadcasts ACTION_SET_LANG.
 */
package com.lantavel.indickeyboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantavel.SoftKeyboard;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.adapter.LanguageAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

public class LanguageActivity extends AppCompatActivity {

    GridView languageGrid;
    ImageView backButton;
    LanguageAdapter adapter;
    KeyboardPreferences preferences;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        preferences = new KeyboardPreferences(getApplicationContext());
        backButton = findViewById(R.id.ivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        languageGrid = findViewById(R.id.gvLangs);
        // Grid positions index ThemeStorage.languageNames and languageEnabled alike, so both
        // arrays must stay in the same order.
        adapter = new LanguageAdapter(getApplicationContext(), ThemeStorage.languageNames);
        languageGrid.setAdapter(adapter);
        languageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception ends the handler quietly. If SoftKeyboard.instance is null,
                // requestHideSelf throws and the broadcast is never sent.
                try {
                    preferences.setLangPos(position);
                    if (!ThemeStorage.languageEnabled[position])
                        preferences.setTransliteration(false);
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction(ThemeStorage.ACTION_SET_LANG);
                    SoftKeyboard.instance.requestHideSelf(0);
                    sendBroadcast(intent);
                } catch (Exception e) {
                }
            }
        });
    }
}
