/*
 * Collects a four-digit PIN from the keypad and saves it only after it has been typed the same way
 * twice. Once four digits are in, the first screen starts a second copy of itself with "confirm"
 * set to true and the PIN in "pin". That copy compares its own entry, writes the PIN and a
 * "default" flag to the shared preferences, and returns RESULT_OK. The first copy then passes that
 * result on and closes, so the caller sees RESULT_OK only when both entries matched. enteredPin is
 * the one piece of state that the keypad, the clear key and the next button share.
 */
package com.renlerel.calllock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PinLockActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView pinIndicator1, pinIndicator2, pinIndicator3, pinIndicator4;


    TextView digit0, digit1, digit2, digit3, digit4;
    TextView digit5, digit6, digit7, digit8, digit9;


    SharedPreferences prefs;

    /**
     * The slots start null because the fields are still null when the array is built. onCreate
     * fills slot i from digitIds[i], so both arrays must keep the same length and order.
     */
    View[] digitViews = {digit1, digit2, digit3, digit4, digit5,
            digit6, digit7, digit8, digit9, digit0};
    int[] digitIds = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5,
            R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.num0};


    /**
     * Also built from null fields; onCreate stores the four views by index. Index i is drawn
     * filled when the PIN has more than i digits.
     */
    ImageView[] pinIndicators = {pinIndicator1, pinIndicator2, pinIndicator3, pinIndicator4};

    private TextView clearButton, titleText;
    /**
     * Digits typed so far; onClick refuses a fifth digit, so this never holds more than four.
     */
    private String enteredPin = "";


    Button cancelButton, nextButton;

    boolean isConfirming = false;

    String firstPin = "";


    App app;

    /**
     * Only a matching confirmation (request 2 with RESULT_OK) closes this screen. If the second
     * screen is cancelled, this one stays open with its digits still entered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Both branches redraw all four indicators from enteredPin's length. With two digits,
     * indicators 0 and 1 are filled and 2 and 3 are outlined. After a clear the first loop runs
     * zero times, so all four end up outlined.
     */
    @Override
    public void onClick(View v) {
        int i, l;
        if (v.getId() == R.id.clear) {
            enteredPin = "";  // clearing the entered pin
            for (i = 0; i < enteredPin.length(); i++) {
                pinIndicators[i].setImageResource(R.drawable.icon_rect_fill_black);
            }
            for (l = enteredPin.length(); l < 4; l++) {
                pinIndicators[l].setImageResource(R.drawable.icon_rect_black);
            }
        } else {
            if (enteredPin.length() == 4) {
                Toast.makeText(getApplicationContext(), getString(R.string.pin_should_have_four_numbers), Toast.LENGTH_SHORT).show();
                return;
            }
            // The digit comes from the pressed view's tag, so each key's tag must hold its digit.
            enteredPin += v.getTag();
            for (i = 0; i < enteredPin.length(); i++) {
                pinIndicators[i].setImageResource(R.drawable.icon_rect_fill_black);
            }
            for (l = enteredPin.length(); l < 4; l++) {
                pinIndicators[l].setImageResource(R.drawable.icon_rect_black);
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
        prefs = app.getPreferences();
        setContentView(R.layout.activity_pin_lock);
        RelativeLayout ad_container=(RelativeLayout)findViewById(R.id.banner_container);
        AdHelper adHelper=new AdHelper(this);
        adHelper.showBanner(ad_container, AdConfig.fbPlacementIdOne,AdConfig.adUnitIdTwo,true);

        clearButton = (TextView) findViewById(R.id.clear);


        clearButton.setOnClickListener(this);
        for (int i = 0; i < digitViews.length; i++) {
            digitViews[i] = this.findViewById(digitIds[i]);
            digitViews[i].setOnClickListener(this);
        }

        pinIndicators[0] = (ImageView) this
                .findViewById(R.id.pin1);
        pinIndicators[1] = (ImageView) this
                .findViewById(R.id.pin2);
        pinIndicators[2] = (ImageView) this
                .findViewById(R.id.pin3);
        pinIndicators[3] = (ImageView) this
                .findViewById(R.id.pin4);


        cancelButton = (Button) findViewById(R.id.cancel);
        nextButton = (Button) findViewById(R.id.next);
        titleText = (TextView) findViewById(R.id.text);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isConfirming = getIntent().getBooleanExtra("confirm", false);
        if (isConfirming) {
            getSupportActionBar().setTitle(R.string.reenter);
            nextButton.setText(getString(R.string.confirm));
            firstPin = getIntent().getStringExtra("pin");
        }


        // Closing without setResult leaves the result at RESULT_CANCELED, so the caller saves
        // nothing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirming) {
                    // A missing "pin" extra leaves firstPin null; equals then returns false, so
                    // nothing is saved.
                    if (enteredPin.length() == 4 && enteredPin.equals(firstPin)) {
                        prefs.edit().putString(SettingKeys.pin, enteredPin).commit();
                        prefs.edit().putBoolean("default", true).commit();

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.pin_not_mathcing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (enteredPin.length() < 4) {
                        Toast.makeText(getApplicationContext(), getString(R.string.pin_should_have_four_numbers), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Request code 2 is the value onActivityResult checks for.
                        Intent intent = new Intent(PinLockActivity.this, PinLockActivity.class);
                        intent.putExtra("confirm", true);
                        intent.putExtra("pin", enteredPin);
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
