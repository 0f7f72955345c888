package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorlavel.siol.AppTest;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BooksResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.LoginResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiClientTest extends AppTest {
    private final Object[] reply = new Object[1];

    private ApiCallback capture() {
        reply[0] = null;
        return new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                reply[0] = result;
            }

            @Override
            public void onError(String error) {
                reply[0] = error;
            }
        };
    }

    @Test
    public void refusedLoginReachesOnErrorWithTheServersMessage() {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        client.login("nobody@example.com", "wrong", capture());
        waitFor(() -> reply[0] != null);
        assertEquals("Wrong email or password.", reply[0]);
    }

    @Test
    public void booksAnswerNothingOwnedWhileUnpaid() {
        api.addUser("pat@example.com", "secret", "Pat");
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        client.login("pat@example.com", "secret", capture());
        waitFor(() -> reply[0] != null);
        String token = ((LoginResponse) reply[0]).token;

        client.fetchBooks(token, capture());
        waitFor(() -> reply[0] != null);
        BookItem[] books = ((BooksResponse) reply[0]).result;
        assertEquals(4, books.length);
        for (BookItem book : books) {
            assertFalse(book.title, book.owned);
        }
    }
}
