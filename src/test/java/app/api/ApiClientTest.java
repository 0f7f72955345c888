/*
 * Runs ApiClient against AppTest's test server, and against short-lived local HttpServers for
 * malformed replies, and checks what each call passes to its ApiCallback. capture resets the
 * shared reply slot and the answered flag before every request, so each waitFor sees only the
 * answer to the request just sent.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorlavel.siol.AppTest;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BooksResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.LoginResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiClientTest extends AppTest {
    /**
     * Holds what the last callback received: the parsed response on success, or the message string
     * on error.
     */
    private final Object[] reply = new Object[1];
    /**
     * This flag is needed alongside reply because some calls succeed with a null response, which
     * reply alone cannot tell apart from no answer yet.
     */
    private boolean answered;

    private ApiCallback capture() {
        reply[0] = null;
        answered = false;
        return new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                reply[0] = result;
                answered = true;
            }

            @Override
            public void onError(String error) {
                reply[0] = error;
                answered = true;
            }
        };
    }

    @Test
    public void refusedLoginReachesOnErrorWithTheServersMessage() {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        client.login("nobody@example.com", "wrong", capture());
        // waitFor polls until a callback stores something; a refused sign-in passes the server's
        // own message to onError.
        waitFor(() -> reply[0] != null);
        assertEquals("Wrong email or password.", reply[0]);
    }

    @Test
    public void booksAnswerNothingOwnedWhileUnpaid() {
        api.addUser("pat@example.com", "secret", "Pat");
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        client.login("pat@example.com", "secret", capture());
        waitFor(() -> reply[0] != null);
        // The token from a successful sign-in authorises the books request that follows.
        String token = ((LoginResponse) reply[0]).token;

        client.fetchBooks(token, capture());
        waitFor(() -> reply[0] != null);
        BookItem[] books = ((BooksResponse) reply[0]).result;
        // The test server lists four books, and a user who has not paid owns none of them.
        assertEquals(4, books.length);
        for (BookItem book : books) {
            assertFalse(book.title, book.owned);
        }
    }

    @Test
    public void repliesWithoutTheApisJsonReachTheCallbacks() throws Exception {
        String generic = RuntimeEnvironment.getApplication().getString(R.string.generic_error);
        // A failed sign-in whose body is empty, not JSON, or JSON without a message.
        for (String body : new String[]{"", "Server error", "{}"}) {
            HttpServer host = replying(500, body);
            // apiAt names host only while this client is built and is reset straight after, so
            // clients made later go back to the default server.
            apiAt(host);
            ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
            apiAt(null);
            client.login("pat@example.com", "secret", capture());
            waitFor(() -> answered);
            // The body is the assertion message, so a failure names which of the three bodies
            // broke it; every one must give the generic error.
            assertEquals(body, generic, reply[0]);
            host.stop(0);
        }
        // Answers with an empty body: books fail, profile and redeem hand on no response.
        HttpServer host = replying(200, "");
        apiAt(host);
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        apiAt(null);
        client.fetchBooks("token", capture());
        waitFor(() -> answered);
        assertEquals(generic, reply[0]);
        client.fetchUserProfile("token", capture());
        waitFor(() -> answered);
        // With the same empty 200 body, the profile and redeem calls reach onSuccess with null,
        // while the books call reported the generic error.
        assertNull(reply[0]);
        client.redeemPurchase("token", "SN-1", "1234", capture());
        waitFor(() -> answered);
        assertNull(reply[0]);
        host.stop(0);
    }
}
