/*
 * Stand-in for the ISX Central server's syslog forwarding settings: kept in
 * memory, checked as the server checks them. When it stores enabled settings
 * it sends one test message to the syslog server, as the server does, but only
 * to one on this machine: any other host is reported as one the server can't
 * find, so nothing leaves the machine.
 */
package com.obmenix.isxc.client.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.varlib.model.syslog.MessageFormat;
import com.obmenix.varlib.model.syslog.Protocol;
import com.obmenix.varlib.model.syslog.SyslogProperties;

public class SyslogService implements ISyslogService {

    private static final int NOTICE = 5;
    private static final String TEST_MESSAGE = "This is a test message from ISX Central."; //$NON-NLS-1$

    private SyslogProperties stored = new SyslogProperties();

    @Override
    public synchronized SyslogProperties getSyslogConfig() {
        return copy(stored);
    }

    @Override
    public synchronized void setSyslogConfig(SyslogProperties properties) {
        if (properties.isEnabled() && properties.getSyslogServerHostname().trim().isEmpty()) {
            throw new IllegalArgumentException("The syslog server host is required."); //$NON-NLS-1$
        }
        if (properties.getSyslogServerPort() < 1 || properties.getSyslogServerPort() > 65535) {
            throw new IllegalArgumentException("The syslog server port must be from 1 to 65535."); //$NON-NLS-1$
        }
        if (properties.getSocketConnectTimeoutInMillis() < 1000 || properties.getSocketConnectTimeoutInMillis() > 60000
                || properties.getMaxRetryCount() < 0 || properties.getMaxRetryCount() > 10) {
            throw new IllegalArgumentException("The TCP timeout must be 1 to 60 seconds, the retries 0 to 10."); //$NON-NLS-1$
        }
        if (properties.isEnabled()) {
            sendTestMessage(properties);
        }
        stored = copy(properties);
        stored.setSyslogServerHostname(properties.getSyslogServerHostname().trim());
    }

    /** Sends the test message to the syslog server, over UDP or TCP (the postfix ending the frame). */
    private static void sendTestMessage(SyslogProperties properties) {
        String host = properties.getSyslogServerHostname().trim();
        InetAddress address = EmailSettingsService.localAddress(host);
        if (address == null) {
            throw new IllegalArgumentException("Unknown syslog server host: " + host); //$NON-NLS-1$
        }
        int priority = properties.getFacility().ordinal() * 8 + NOTICE;
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        String message = properties.getMessageFormat() == MessageFormat.RFC3164
                ? "<" + priority + ">" + DateTimeFormatter.ofPattern("MMM ppd HH:mm:ss", Locale.ENGLISH).format(now) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + " isxcentral ISXCentral: " + TEST_MESSAGE //$NON-NLS-1$
                : "<" + priority + ">1 " + DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(now) //$NON-NLS-1$ //$NON-NLS-2$
                        + " isxcentral ISXCentral - test - " + TEST_MESSAGE; //$NON-NLS-1$
        int port = properties.getSyslogServerPort();
        if (properties.getProtocol() == Protocol.UDP) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(bytes, bytes.length, address, port));
            } catch (IOException e) {
                throw new IllegalArgumentException("The test message could not be sent: " + e.getMessage(), e); //$NON-NLS-1$
            }
            return;
        }
        IOException failure = null;
        for (int attempt = 0; attempt <= properties.getMaxRetryCount(); attempt++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), properties.getSocketConnectTimeoutInMillis());
                OutputStream out = socket.getOutputStream();
                out.write((message + properties.getPostfix()).getBytes(StandardCharsets.UTF_8));
                out.flush();
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        throw new IllegalArgumentException("The syslog server " + host + ':' + port + " could not be reached: " //$NON-NLS-1$ //$NON-NLS-2$
                + failure.getMessage(), failure);
    }

    private static SyslogProperties copy(SyslogProperties from) {
        SyslogProperties to = new SyslogProperties();
        to.setEnabled(from.isEnabled());
        to.setSyslogServerHostname(from.getSyslogServerHostname());
        to.setSyslogServerPort(from.getSyslogServerPort());
        to.setMessageFormat(from.getMessageFormat());
        to.setFacility(from.getFacility());
        to.setProtocol(from.getProtocol());
        to.setSocketConnectTimeoutInMillis(from.getSocketConnectTimeoutInMillis());
        to.setMaxRetryCount(from.getMaxRetryCount());
        to.setPostfix(from.getPostfix());
        return to;
    }
}
