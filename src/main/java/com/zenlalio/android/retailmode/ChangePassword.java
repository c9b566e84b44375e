/*
 * Lets the user replace the retail-mode password kept in the private "retailMode" preferences
 * under the key "password". The layout is set in onCreate and the views are bound in onPostCreate,
 * so they exist before any click arrives. Each Next press goes through onClick into handleNext,
 * which steps through three states: check the current password, take a new one, then confirm it.
 * Only a matching confirmation is written back, and then the activity finishes; Cancel finishes
 * without saving.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.retailmode.cp3622a.R;

public class ChangePassword extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
	
	/**
	 * Steps of the Next-button flow kept in mNextButtonState: verify the old password, enter a new
	 * one, then repeat it to confirm.
	 */
	private static final int IDENTIFICATION_STATE = 0;
	private static final int INTRODUCTION_STATE = 1;
	private static final int NEEDTOCONFIRM_STATE = 2;
	private Button mCancelButton;
	private Button mNextButton;
	private KeyboardView mKeyboardView;
	private TextView mPasswordEntry;
	private TextView mHeaderText;
	private String mFirstPassword;
	private SharedPreferences mPreferences;
	private int mPasswordMinLength = 4; // 密码最小长度
	private int mPasswordMaxLength = 16; // 密码最大长度
	/**
	 * Set to numeric quality and never reassigned here, so initView always leaves the entry as a
	 * numeric password field.
	 */
	private int mRequestedQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
	private boolean mIsAlphaMode;
	private int mNextButtonState = IDENTIFICATION_STATE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		
		mNextButton = (Button) findViewById(R.id.next_button);
		mNextButton.setOnClickListener(this);
		
		// True only for the alphabetic, alphanumeric or complex qualities; with the numeric
		// quality above it is false.
		mIsAlphaMode = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC == mRequestedQuality
				|| DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC == mRequestedQuality
				|| DevicePolicyManager.PASSWORD_QUALITY_COMPLEX == mRequestedQuality;
		
		mPasswordEntry = (TextView) findViewById(R.id.change_password_entry);
		mPasswordEntry.setOnEditorActionListener(this);
		mPasswordEntry.addTextChangedListener(this);
		
		mHeaderText = (TextView) findViewById(R.id.headerText);
		
		int currentType = mPasswordEntry.getInputType();
		
		mHeaderText.setText(getString(R.string.enter_password));
		
		// Alpha mode keeps the layout's own input type; otherwise the entry becomes a masked
		// numeric field.
		mPasswordEntry.setInputType(mIsAlphaMode ? currentType
				: (InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER));
		mPasswordEntry.setHint(R.string.prompt_password);
		
		mNextButtonState = IDENTIFICATION_STATE;
		
		mPreferences = getSharedPreferences("retailMode", Context.MODE_PRIVATE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_change_password, menu);
		return true;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			if(!isFinishing()){
				finish();
			}
			break;
		case R.id.next_button:
			handleNext();
			break;
		}
	}
	
	private void handleNext() {
		final String pin = mPasswordEntry.getText().toString();
		switch (mNextButtonState) {
		case IDENTIFICATION_STATE:
			// A fixed default is compared when no password has been saved yet, so the first change
			// can succeed before any value exists.
			String password = mPreferences.getString("password", "0000");
			if (password.equals(pin)) {
				mNextButtonState = INTRODUCTION_STATE;
				mNextButton.setText(R.string.lockpassword_continue_label);
				mHeaderText.setText(R.string.enter_new_password);
				mPasswordEntry.setText("");
			}else{
				mPasswordEntry.setText("");
				Toast toast = Toast.makeText(this, this.getResources().getString(R.string.error_incorrect_password), Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		case INTRODUCTION_STATE:
			mNextButtonState = NEEDTOCONFIRM_STATE;
			// The first entry is held only in memory; it reaches the preferences only if the
			// confirm step matches it.
			mFirstPassword = pin;
			mHeaderText.setText(R.string.confirm_new_password);
			mPasswordEntry.setText("");
			mNextButton.setText(R.string.lockpassword_ok_label);
			break;
		case NEEDTOCONFIRM_STATE:
			// Saving needs the second entry to equal the first exactly, e.g. 1234 then 1234 saves,
			// 1234 then 1243 does not.
			if (pin != null && pin.equals(mFirstPassword)) {
				mNextButtonState = IDENTIFICATION_STATE;
				SharedPreferences.Editor prefEdit = mPreferences.edit();
				prefEdit.putString("password", pin);
				// commit writes synchronously, so the new value is stored before finish runs.
				prefEdit.commit();
				if(!isFinishing()){
					finish();
				}
			}else{
				// A mismatch drops back to the new-password step, not to identification, so the
				// old password need not be entered again.
				mNextButtonState = INTRODUCTION_STATE;
				mPasswordEntry.setText("");
				Toast toast = Toast.makeText(this, this.getResources().getString(R.string.error_incorrect_password), Toast.LENGTH_LONG);
				toast.show();
				mNextButton.setText(R.string.lockpassword_continue_label);
				mHeaderText.setText(R.string.enter_new_password);
			}
			break;
		}
	}
	
}
