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

import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.netbotz.request.XmlServerHandler;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.model.session.ISessionService;
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.settings.model.license.ILicenseService;
import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;
import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.isxc.settings.model.emailsettings.IEmailSettingsService;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;

public class ServerServiceFactory extends AbstractServiceFactory {

    /** One server for the whole client: the services keep its state. */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ISessionService.class, new SessionService());
        SERVICES.put(IDeviceSettingsService.class, new DeviceSettingsService());
        SERVICES.put(IDeviceDiscoveryService.class, new DeviceDiscoveryService());
        SERVICES.put(IDeviceHelperService.class, new DeviceHelperService());
        SERVICES.put(IDeviceGroupService.class, new DeviceGroupService());
        SERVICES.put(INetworkSettingsService.class, new NetworkSettingsService());
        SERVICES.put(IDeviceService.class, new DeviceService());
        SERVICES.put(IDeviceScannerService.class, new DeviceScannerService());
        ModbusSettingsService modbus = new ModbusSettingsService();
        SERVICES.put(IModbusSettingsService.class, modbus);
        SERVICES.put(IUnitsService.class, new UnitsService());
        SERVICES.put(ISensorHelperService.class, new SensorHelperService());
        ServerAccessService access = new ServerAccessService();
        SERVICES.put(IServerAccessService.class, access);
        XmlRequestService xmlRequests = new XmlRequestService(access);
        modbus.answerSlaveRequests(xmlRequests, (IDeviceService) SERVICES.get(IDeviceService.class));
        SERVICES.put(XmlServerHandler.class, xmlRequests);
        SERVICES.put(ICentralServerService.class, new CentralServerService());
        SERVICES.put(IFileTransferClientService.class, new FileTransferClientService());
        SERVICES.put(IProductUpgradeService.class, new ProductUpgradeService());
        SERVICES.put(IMapService.class, new MapService());
        SERVICES.put(ILicenseService.class, new LicenseService());
        SERVICES.put(ISSLCertificateService.class, new SSLCertificateService());
        SERVICES.put(ISyslogService.class, new SyslogService());
        SERVICES.put(IEmailSettingsService.class, new EmailSettingsService());
        SERVICES.put(IServerBackupService.class, new ServerBackupService());
        SERVICES.put(IRepositoryService.class, new RepositoryService());
    }

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
            IServiceLocator locator) {
        return SERVICES.get(serviceInterface);
    }
}
