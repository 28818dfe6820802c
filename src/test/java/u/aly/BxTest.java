/*
 * Checks that bx reads SUCCESS when status is "ok" or success is "ok" in any letter case. Anything
 * else, such as "okay" or "true", or "ok" under another key, reads FAIL.
 */
package u.aly;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class BxTest {

    private static bx.Status status(String json) throws Exception {
        return new bx(new JSONObject(json)).status;
    }

    @Test
    public void okInStatusOrSuccessInAnyCaseIsSuccessElseFail() throws Exception {
        assertEquals(bx.Status.SUCCESS, status("{\"status\":\"ok\"}"));
        assertEquals(bx.Status.SUCCESS, status("{\"status\":\"fail\",\"success\":\"OK\"}"));
        assertEquals(bx.Status.FAIL, status("{\"code\":\"ok\"}"));
        assertEquals(bx.Status.FAIL, status("{\"status\":\"okay\",\"success\":\"true\"}"));
    }
}
