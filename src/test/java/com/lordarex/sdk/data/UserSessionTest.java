/*
 * Round-trips the logged-in account through UserSession's static calls. saveUser writes the
 * account under the currentUser key of the ep_sdk_prefs preferences, getCurrentUser rebuilds a
 * UserInfo from there, and deleteUser takes a selection with a user id argument.
 */
package com.lordarex.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one store of the logged-in account: saved in preferences, read back, deleted by user id. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Before
    public void setUp() {
        ResUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedAccountIsReadBackFromPreferencesAndDeletedByItsUserId() {
        // A fresh test application has no saved account.
        assertNull(UserSession.getCurrentUser());

        UserSession.saveUser("1001", "player01", "token-a", "normalLogin", "Nick");
        Application app = RuntimeEnvironment.getApplication();
        // Reading the preference directly shows that the account is stored, not just held in
        // memory.
        assertNotNull(app.getSharedPreferences("ep_sdk_prefs", Context.MODE_PRIVATE).getString("currentUser", null));
        UserInfo user = UserSession.getCurrentUser();
        assertEquals("1001", user.getUserId());
        assertEquals("player01", user.getUserName());
        assertEquals("token-a", user.getToken());
        assertEquals("normalLogin", user.getLoginType());
        assertEquals("Nick", user.getNickName());

        // A later login replaces the account; deleting another id leaves it.
        UserSession.saveUser("1002", "player02", "token-b", "tokenLogin", "Nick2");
        UserSession.deleteUser("user_id = ?", new String[] {"1001"});
        assertEquals("token-b", UserSession.getCurrentUser().getToken());

        // Deleting the id that is held empties the store, so getCurrentUser returns null again.
        UserSession.deleteUser("user_id = ?", new String[] {"1002"});
        assertNull(UserSession.getCurrentUser());
    }
}
