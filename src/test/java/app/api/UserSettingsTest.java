/*
 * Stores a user, a token and a book list through one UserSettings, reads them back through a
 * second instance on the same context, then inspects the raw preferences file. The file must hold
 * exactly three entries, and neither the plain values nor the names User, Token and Books may
 * appear in it, so both keys and values are stored encrypted. A clear made through one instance
 * must also empty what the other reads.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import model.ProgressRecord;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    @Test
    public void storesUserTokenAndBooksEncryptedAndClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        ProgressRecord user = new ProgressRecord();
        user.userId = 7;
        user.name = "Ann Lee";
        user.email = "ann@example.com";
        user.lastLogin = new Date(1700000000000L);
        user.devices = Arrays.asList("Acme X1");
        BookItem book = new BookItem();
        book.id = 2;
        book.title = "Book 2";
        book.owned = true;
        UserSettings settings = new UserSettings(context);
        settings.setUser(user);
        settings.setToken("token-4711");
        settings.setBooks(new BookItem[]{book});

        // A second instance shows the values come from the preferences file, not from fields kept
        // by the first.
        UserSettings read = new UserSettings(context);
        assertEquals(7, read.getUser().userId);
        assertEquals("ann@example.com", read.getUser().email);
        assertEquals(user.lastLogin, read.getUser().lastLogin);
        assertEquals(Arrays.asList("Acme X1"), read.getUser().devices);
        assertEquals("token-4711", read.getToken());
        assertTrue(read.getBooks()[0].owned);
        assertEquals("Book 2", read.getBooks()[0].title);

        Map<String, ?> stored = context.getSharedPreferences("UserSetting_v1", Context.MODE_PRIVATE).getAll();
        // Three entries: one each for the user, the token and the books.
        assertEquals(3, stored.size());
        String plain = stored.toString();
        // stored.toString() prints every key and value, so one contains check per string covers
        // both.
        for (String secret : new String[]{"Ann Lee", "ann@example.com", "token-4711", "Book 2", "User", "Token", "Books"}) {
            assertFalse(secret, plain.contains(secret));
        }

        read.clear();
        // The assertions use settings, not read, so they check that a clear made through one
        // instance shows in the other.
        assertNull(settings.getUser());
        assertNull(settings.getToken());
        assertNull(settings.getBooks());
    }
}
