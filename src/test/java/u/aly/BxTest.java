package u.aly;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class BxTest {

    private static bx.a status(String json) throws Exception {
        return new bx(new JSONObject(json)).a_6;
    }

    @Test
    public void okInStatusOrSuccessInAnyCaseIsSuccessElseFail() throws Exception {
        assertEquals(bx.a.SUCCESS, status("{\"status\":\"ok\"}"));
        assertEquals(bx.a.SUCCESS, status("{\"status\":\"fail\",\"success\":\"OK\"}"));
        assertEquals(bx.a.FAIL, status("{\"code\":\"ok\"}"));
        assertEquals(bx.a.FAIL, status("{\"status\":\"okay\",\"success\":\"true\"}"));
    }
}
