package com.lorretia.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorretia.activity.R;

/**
 * A plain screen that shows an error message and a button that goes back to the previous screen.
 */
public class ErrorActivity extends AppCompatActivity {

    private static final String EXTRA_ERROR_MESSAGE = "error_message";

    /**
     * Opens the error screen with the message; an empty message shows the generic one. A context
     * that is not an Activity (the Application, a service) gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startErrorActivity(Context context, String message) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
        TextView messageView = (TextView) findViewById(R.id.error_message_text);
        String message = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        findViewById(R.id.error_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
