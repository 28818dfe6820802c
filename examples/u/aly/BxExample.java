/*
 * Wraps four JSON replies in bx and prints the status field each one gets. One reply has a status
 * key, one has success, one has neither, and one has a different status value.
 */
package u.aly;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prints a reply's status for a few replies. */
@RunWith(RobolectricTestRunner.class)
public class BxExample {

    @Test
    public void run() throws Exception {
        String[] replies = {
                "{\"status\":\"ok\"}",
                "{\"success\":\"OK\"}",
                "{\"msg\":\"no status\"}",
                "{\"status\":\"denied\"}"
        };
        for (String reply : replies) {
            System.out.println(reply + " -> status = " + new bx(new JSONObject(reply)).status);
        }
    }
}
