/*
 * Debug screen that routes every button through one onClick handler. It shows the DebugInfo log
 * text and a language/country label. It can write system and login details into that log, switch
 * the UI language, force a crash and start a purchase. Code that adds log entries calls refleshLog
 * afterwards so the text view shows them.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;

/**
 * デバッグ情報表示
 */
public class Activity_Debug_Info extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {


	@Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    	// The layout must be set before the findViewById calls below, or they would find no views.
    	setContentView(R.layout.debug_info);

        Button btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        Button btnUnregist = (Button)findViewById( R.id.btnUnregist );
        btnUnregist.setOnClickListener( this );

		Button btnSysInfo = (Button)findViewById( R.id.btnSystemInfo );
		btnSysInfo.setOnClickListener( this );

		Button btnReflesh = (Button)findViewById( R.id.btnReflesh );
		btnReflesh.setOnClickListener( this );

		((Button)findViewById( R.id.btJa )).setOnClickListener( this );
		((Button)findViewById( R.id.btEn )).setOnClickListener( this );
		((Button)findViewById( R.id.btZhHans )).setOnClickListener( this );
		((Button)findViewById( R.id.btZhHant )).setOnClickListener( this );
		((Button)findViewById( R.id.btnCrash )).setOnClickListener( this );
		((Button)findViewById( R.id.bt_purchase )).setOnClickListener( this );
		((Button)findViewById( R.id.bt_retry_purchase )).setOnClickListener( this );


		// The switch only pushes changes into LoginBonusDate: each toggle writes the new checked
		// state as the debug mode.
		Switch siDebug = (Switch) findViewById( R.id.loginBonusIsDebug );
		siDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {
				LoginBonusDate.setDebugMode(b);
			}
		});

		TextView tv = (TextView)findViewById( R.id.tvDebugInfo );
		// With ScrollingMovementMethod the TextView scrolls long log text by itself.
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Applies the saved language when the screen opens, which also fills in the
		// language/country label.
		setLang( LangUtil.getUserSettingLang() );

		refleshLog();

		showLangAndCountry();

	}

	@Override
	public void onStart() {
		super.onStart();


	}

	/**
	 * Replaces the whole text with the current DebugInfo log, so later entries only appear after
	 * another call.
	 */
	private void refleshLog() {


		TextView tv = (TextView)findViewById( R.id.tvDebugInfo );
		tv.setText( DebugInfo.getLogText() );

	}

	@Override
	public void onPause() {
		super.onPause();

		// Calling overridePendingTransition in onPause gives the transition away from this screen
		// the fade animations.
		overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Dispatches on the view id; an id with no matching case does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch ( id ) {
			case R.id.btn_back:
				finish();
				break;


			case R.id.btnSystemInfo:
				setSystemInfoToLog();
				break;

			case R.id.btnReflesh:
				refleshLog();
				break;

			case R.id.btJa:
				setLang( LangUtil.SUPPORT_LANG.ja );
				break;
			case R.id.btEn:
			case R.id.btZhHans:
			case R.id.btZhHant:
				setLang( LangUtil.SUPPORT_LANG.zhHant );
				break;

			case R.id.btnCrash:
				DebugInfo.log( "", "##crash test" );
				// The log line is written before the throw so the test crash is recorded in the
				// log.
				throw new RuntimeException( "Test Crash");

			case R.id.bt_purchase:
				EditText et = (EditText)findViewById( R.id.text_purchase_id );
				String itemId = et.getText().toString();
				// An empty item id ends here, with no log line and no purchase started.
				if ( TextUtils.isEmpty( itemId ) ) break;
				DebugInfo.log( "##purchase", "item id:"+itemId );
				com.valnorex.rakuten.Activity_Purchase.startPurchaseActivity( this, itemId );
				break;
			case R.id.bt_retry_purchase:
				com.valnorex.rakuten.Activity_Purchase.startPurchaseActivity( this, "" );
				break;
		}
	}

    /**
     * The label is refreshed after MLString changes the language, so it shows what LangUtil
     * reports after the change.
     */
    private void setLang( LangUtil.SUPPORT_LANG language ) {

		MLString.chageLang( this, language );



		showLangAndCountry();
	}

	private void showLangAndCountry() {

		LangUtil.SUPPORT_LANG lang = LangUtil.getUserSettingLang();
		SUPPORT_COUNTRY country = Prefs.getInstance().getUserCountry();
		// The label is the language name and the country joined by a slash, such as "ja/" followed
		// by the country's text.
		final String s = lang.toString() + "/" + country;
		((android.widget.TextView)findViewById( R.id.tvCurrentLang )).setText( s );

	}

	private void setSystemInfoToLog() {

		Globals g = Globals.getInstance( this );


		// When viewing debug info is disabled, this returns without logging or refreshing
		// anything.
		if ( ! g.methods.isEnabelViewDebugInfo() ) return;


		String build = "release";

		String packageName = "com.example.clawgame";

		DebugInfo.log( "build::", build + " / " + packageName );

		DebugInfo.log( "user id =", "" + com.valnorex.rakuten.global.Prefs.getInstance().getUserId() );
		String name = g.prefs.getUserNick();
		DebugInfo.log( "nick name =", name );

		DebugInfo.log( "ver =", "2.0.4 2000040");


		// how to login
		String key = g.prefs.getSimpleLoginKey();
		String email = g.prefs.getMailAddress();
		com.valnorex.rakuten.global.SNSLoginType snsType = g.prefs.getOAuthLoginType();

    	// The login type is chosen in a fixed order: simple key, then an SNS type other than NONE,
    	// then email, else unknown. A user with both a simple key and an email is logged as
    	// "simple".
    	if ( !TextUtils.isEmpty( key ) ) {

				DebugInfo.log( "login:", "simple" );

		} else if ( snsType != null && snsType != SNSLoginType.NONE ) {

				DebugInfo.log( "login:", "sns / " + snsType.getProviderName() );

		} else if ( !TextUtils.isEmpty( email ) ) {

			// Only the address is written; "****" is shown in place of any secret.
			DebugInfo.log( "login:", "email " + g.prefs.getMailAddress() + "/****" );

		} else {

				DebugInfo.log( "login:", "unknown" );
		}


		DebugInfo.log( "submit mode", String.valueOf( DebugInfo.isSubmit ) );

		// Refreshes the view so the entries just added show at once.
		refleshLog();

	}


}
