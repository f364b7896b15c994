package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SignInTest extends AppTest {

    private static String sentCode() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            if (item.msg.contains("code is ")) return item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return null;
    }

    @Test
    public void phoneSignInOfAKnownUserEndsOnTheMainScreen() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText("712345678");
        click(activity, R.id.ac_sign_up_next_btn);
        waitFor(() -> sentCode() != null);
        ((EditText) activity.findViewById(R.id.ac_sign_up_p_v_code_edit_txt)).setText(sentCode());
        click(activity, R.id.ac_sign_up_verify_next_btn);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("7", context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).getString("USER_ID", null));
    }
}
