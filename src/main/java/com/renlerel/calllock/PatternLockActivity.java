/*
 * Sets the unlock pattern in two passes of the same screen. The first pass keeps a drawing of at
 * least four cells and, on Next, starts a second instance with "confirm" and that pattern. The
 * second pass saves the pattern to SettingKeys.pattern only after a matching redraw, then returns
 * RESULT_OK, which makes the first instance finish with RESULT_OK too. The stealth checkbox writes
 * its setting as soon as it changes, whether or not a pattern is saved.
 */
package com.renlerel.calllock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class PatternLockActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private PatternView patternView;
    CheckBox stealthCheckBox;
    Button nextButton, cancelButton;
    /**
     * In the first pass it holds the last accepted drawing, or "" after a too-short one; in the
     * confirm pass it holds the pattern to match.
     */
    String firstPattern;
    boolean confirmMode = false;
    /**
     * Tracks only the latest drawing, so a wrong redraw after a right one blocks saving again.
     */
    boolean patternConfirmed = false;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        confirmMode = getIntent().getBooleanExtra("confirm", false);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        patternView = (PatternView) findViewById(R.id.patternLockView);
        stealthCheckBox = (CheckBox) findViewById(R.id.stealth);
        nextButton = (Button) findViewById(R.id.next);
        cancelButton = (Button) findViewById(R.id.cancel);
        RelativeLayout bannerHolder = (RelativeLayout) findViewById(R.id.banner_container);
        AdHelper adHelper = new AdHelper(this);
        adHelper.showBanner(bannerHolder, AdConfig.fbPlacementIdOne, AdConfig.adUnitIdTwo, true);

        if (confirmMode) {
            nextButton.setText(getString(R.string.confirm));
            firstPattern = getIntent().getStringExtra("pattern");
            getSupportActionBar().setTitle(getString(R.string.confirm_pattern));
        } else {
            getSupportActionBar().setTitle(getString(R.string.set_pattern));
        }
        // The setup screen always shows the traced path, whatever the stealth setting.
        patternView.setInStealthMode(false);
        stealthCheckBox.setChecked(prefs.getBoolean(SettingKeys.stealth, false));
        stealthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean(SettingKeys.stealth, stealthCheckBox.isChecked()).commit();
            }
        });
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {


            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                String enteredpattern = PatternUtils.patternToString(pattern);
                if (confirmMode) {
                    if (!enteredpattern.equals(firstPattern)) {
                        patternView.setPattern(PatternView.DisplayMode.Wrong, pattern);
                        patternConfirmed = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.pattern_not_mathcing), Toast.LENGTH_SHORT).show();
                    } else {
                        patternConfirmed = true;
                    }
                } else {
                    // A drawing with fewer than four cells is rejected, and firstPattern is
                    // cleared so Next refuses to go on.
                    if (pattern.size() < 4) {
                        firstPattern = "";
                        Toast.makeText(getApplicationContext(), getString(R.string.please_select_atleast_4_points), Toast.LENGTH_SHORT).show();
                        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                        patternView.setPattern(PatternView.DisplayMode.Wrong, pattern);
                    } else {
                        firstPattern = enteredpattern;
                    }
                }
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmMode) {
                    if (patternConfirmed) {
                        setResult(RESULT_OK);
                        // Saved only here, in the confirm instance, after a matching redraw.
                        prefs.edit().putString(SettingKeys.pattern, firstPattern).commit();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.pattern_not_mathcing), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // null means nothing has been drawn yet and "" means the last drawing was too
                    // short; both are refused.
                    if (firstPattern == null || firstPattern.length() < 4) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_select_atleast_4_points), Toast.LENGTH_SHORT).show();

                    } else {
                        Intent passwordIntent = new Intent(PatternLockActivity.this, PatternLockActivity.class);
                        passwordIntent.putExtra("confirm", true);
                        passwordIntent.putExtra("pattern", firstPattern);
                        // Request code 2 is the one onActivityResult checks for.
                        startActivityForResult(passwordIntent, 2);
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the confirm screen is cancelled or left with back, this screen stays open for a new
        // drawing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    //OPTION MENUS START

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the home button closes the screen
        int id = item.getItemId();
        switch (id) {
            // The up button finishes without setting a result, so the caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

   //OPTION MENUS END
}
