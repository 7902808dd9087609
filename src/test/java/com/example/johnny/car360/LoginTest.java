/*
 * Checks src_login. Wrong or empty passwords each give one 帳號或密碼有錯誤 toast and start nothing. The
 * right password with a team opens src_carlist with the user name as Login_user, and a new login
 * screen then shows the saved user, password and team.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    @Test
    public void goodsLoginOpensTheListRemembersTheLoginAndRefusalsToast() {
        src_login login = open(src_login.class, null);
        EditText user = (EditText) login.findViewById(R.id.editText1);
        EditText pwd = (EditText) login.findViewById(R.id.editText2);
        Button button = (Button) login.findViewById(R.id.button1);
        String[][] refused = {{"demo", "0000"}, {"demo", ""}};
        for (String[] typed : refused) {
            user.setText(typed[0]);
            pwd.setText(typed[1]);
            int toasts = ShadowToast.shownToastCount();
            button.performClick();
            // The button is disabled while a request is pending, so its return to enabled marks
            // that the reply has been handled.
            waitUntil("the refusal", () -> button.isEnabled());
            // Exactly one toast per attempt, so a refusal is not reported twice.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("帳號或密碼有錯誤，請重新輸入", toast());
        }
        assertEquals(null, next(login));

        pwd.setText("1234");
        ((EditText) login.findViewById(R.id.editText3)).setText("demo");
        // The team field is filled too, and the login is kept for the next login screen.
        button.performClick();
        waitUntil("the answer", () -> button.isEnabled());
        Intent list = next(login);
        assertEquals(src_carlist.class.getName(), list.getComponent().getClassName());
        assertEquals("demo", list.getStringExtra("Login_user"));

        src_login again = open(src_login.class, null);
        assertEquals("demo 1234 demo", text(again, R.id.editText1) + " " + text(again, R.id.editText2) + " "
                + text(again, R.id.editText3));
    }
}
