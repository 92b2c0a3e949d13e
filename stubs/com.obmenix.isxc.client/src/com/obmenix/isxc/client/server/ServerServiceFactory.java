/*
 * Stand-in for the ISX Central server: the client reaches the server's
 * services through PlatformUI.getWorkbench().getService(...); here each
 * service is kept in memory, in this process, from a plausible server state.
 */
package com.obmenix.isxc.client.server;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.model.session.ISessionService;

public class ServerServiceFactory extends AbstractServiceFactory {

    /** One server for the whole client: the services keep its state. */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ISessionService.class, new SessionService());
        SERVICES.put(INetworkSettingsService.class, new NetworkSettingsService());
        SERVICES.put(IDeviceService.class, new DeviceService());
        SERVICES.put(IRepositoryService.class, new RepositoryService());
    }

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
            IServiceLocator locator) {
        return SERVICES.get(serviceInterface);
    }
}
