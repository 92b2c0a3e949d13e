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

import com.obmenix.isxc.settings.model.session.ISessionService;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;

public class ServerServiceFactory extends AbstractServiceFactory {

    /** One server for the whole client: the services keep its state. */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ISessionService.class, new SessionService());
        SERVICES.put(IServerBackupService.class, new ServerBackupService());
        SERVICES.put(ICentralServerService.class, new CentralServerService());
        SERVICES.put(IDeviceDiscoveryService.class, new DeviceDiscoveryService());
    }

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
            IServiceLocator locator) {
        return SERVICES.get(serviceInterface);
    }
}
