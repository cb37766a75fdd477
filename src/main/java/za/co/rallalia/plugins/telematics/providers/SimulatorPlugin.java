/*
 * Forwards trip simulator calls from JavaScript to an ISimulator and resolves each call with the
 * JSObject it returns. Each method requires a non-null "provider" and builds a fresh DQSimulator
 * bound to this plugin's context. The instance holds no state between calls, so mockAction and a
 * later completeAction act only through the shared simulator behind DQSimulator.
 */
package za.co.rallalia.plugins.telematics.providers;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Objects;

import za.co.rallalia.plugins.telematics.providers.melnebex.DQSimulator;
import za.co.rallalia.plugins.telematics.shared.enums.ProviderCode;
import za.co.rallalia.plugins.telematics.shared.interfaces.ISimulator;

@CapacitorPlugin(name = "Simulator")
public class SimulatorPlugin extends Plugin {

    @PluginMethod()
    public void mockAction(PluginCall call) {
       String providerCode = call.getString("provider");
       String simulatorAction = call.getString("action");
       // A null or unknown "action" does not throw here: DQSimulator catches it and resolves with
       // success false and a message.
       JSObject res = getProvider(Objects.requireNonNull(providerCode)).mockAction(simulatorAction);
       call.resolve(res);
    }

    @PluginMethod()
    public void getMockOptions(PluginCall call) {
        String providerCode = call.getString("provider");
        JSObject res = getProvider(Objects.requireNonNull(providerCode)).getMockOptions();
        call.resolve(res);
    }

    @PluginMethod()
    public void completeAction(PluginCall call) {
        String providerCode = call.getString("provider");
        JSObject res = getProvider(Objects.requireNonNull(providerCode)).completeAction();
        call.resolve(res);
    }

    /**
     * Every code, matched or not, yields a new DQSimulator, so the DQ check does not change the
     * result.
     */
    private ISimulator getProvider(String providerCode) {
        if (providerCode.equals(ProviderCode.DQ.label)) {
            return new DQSimulator(this.getContext());
        }

        return new DQSimulator(this.getContext());
    }

}
