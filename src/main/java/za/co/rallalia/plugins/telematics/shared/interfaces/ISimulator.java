/*
 * Declares mock options, running one option, and completing the action.
 */
package za.co.rallalia.plugins.telematics.shared.interfaces;

import com.getcapacitor.JSObject;

public interface ISimulator {

    JSObject getMockOptions();

    JSObject mockAction(String option);

    JSObject completeAction();

}
