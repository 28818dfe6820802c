/*
 * Stand-in for q.a.r, the obfuscated outside superclass of u.aly.bx, which no registry serves:
 * only the constructor that bx calls.
 */
package q.a;

import org.json.JSONObject;

public class r {

    public r(JSONObject json) {
    }
}
