package u.aly;

import org.json.JSONObject;

import q.a.r;

public class bx extends r {

    public enum a {
        SUCCESS, FAIL
    }

    public a a_6;

    public bx(JSONObject json) {
        super(json);
        // SUCCESS when either "status" or "success" equals "ok", ignoring case; otherwise FAIL.
        if ( "ok".equalsIgnoreCase(json.optString("status")) ||
        "ok".equalsIgnoreCase(json.optString("success"))) {
            this.a_6 = a.SUCCESS;
        } else {
            this.a_6 = a.FAIL;
        }
    }
}
