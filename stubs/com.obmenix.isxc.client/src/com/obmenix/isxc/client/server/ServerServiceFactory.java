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
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;

public class ServerServiceFactory extends AbstractServiceFactory {

    /** One server for the whole client: the services keep its state. */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ISessionService.class, new SessionService());
        SERVICES.put(IFileTransferClientService.class, new FileTransferClientService());
        SERVICES.put(IProductUpgradeService.class, new ProductUpgradeService());
    }

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
            IServiceLocator locator) {
        return SERVICES.get(serviceInterface);
    }
}
