/*
 * Wraps a JSON reply through the superclass and sets status to SUCCESS or FAIL from its fields.
 */
package u.aly;

import org.json.JSONObject;

import q.a.r;

public class bx extends r {

    public enum Status {
        SUCCESS, FAIL
    }

    public Status status;

    public bx(JSONObject json) {
        super(json);
        // Either field equal to "ok", in any letter case, means success; any other value or a
        // missing field gives FAIL.
        if ( "ok".equalsIgnoreCase(json.optString("status")) ||
        "ok".equalsIgnoreCase(json.optString("success"))) {
            this.status = Status.SUCCESS;
        } else {
            this.status = Status.FAIL;
        }
    }
}
