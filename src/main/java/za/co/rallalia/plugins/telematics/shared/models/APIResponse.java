/*
 * A callback base with empty defaults, so callers override only the outcomes they handle.
 */
package za.co.rallalia.plugins.telematics.shared.models;

import java.util.HashMap;

public class APIResponse {
    public void onSuccess(HashMap<String, Object> data){}
    public void onFailure(String msg){}
}
