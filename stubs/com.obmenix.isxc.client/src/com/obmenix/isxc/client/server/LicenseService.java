/*
 * Stand-in for the ISX Central server's licence: a trial licence. It holds no
 * key to check a licence's signature with, so it refuses every licence file.
 */
package com.obmenix.isxc.client.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.license.ILicenseService;
import com.obmenix.isxc.settings.model.license.LicenseKeyCreateException;
import com.obmenix.isxc.settings.model.license.LicenseKeyCreateException.ErrorType;

public class LicenseService implements ILicenseService {

    private static final int TRIAL_DEVICES = 25;
    private static final int TRIAL_DAYS = 30;

    private final Date trialEnd = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(TRIAL_DAYS));
    private final int devicesInUse = 3;

    @Override
    public LicenseKey getLicenseKey() {
        return new LicenseKey(true, TRIAL_DEVICES, devicesInUse, trialEnd);
    }

    /** The id that licence keys are issued for, made from the server's host name. */
    @Override
    public String getServerId() {
        String host = ServerConnectionData.getInstance().getHost().toString();
        return UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }

    /**
     * Refuses the file: an empty or unreadable one as damaged, any other
     * because its signature can't be verified here.
     */
    @Override
    public void updateLicenseKey(File licenseFile) throws LicenseKeyCreateException {
        byte[] content;
        try {
            content = Files.readAllBytes(licenseFile.toPath());
        } catch (IOException e) {
            content = new byte[0];
        }
        throw new LicenseKeyCreateException(content.length == 0 ? ErrorType.ERROR_CRC : ErrorType.ERROR_INVALID_SIGNATURE,
                null);
    }
}
