// Stand-in for com.google.android.gms:play-services-auth (sign-in needs Google's services, which
// these machines lack): the sign-in screen. It takes a local account name, remembers it as the
// last signed-in account and returns it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Sign-in screen built in code: an account name (android.R.id.edit) and an OK button
 * (android.R.id.button1). Back cancels.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setText("local");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String account = name.getText().toString();
            GoogleSignIn.prefs(this).edit().putString(GoogleSignIn.KEY_ACCOUNT, account).apply();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
            finish();
        });
        ll.addView(name);
        ll.addView(ok);
        setContentView(ll);
    }
}
