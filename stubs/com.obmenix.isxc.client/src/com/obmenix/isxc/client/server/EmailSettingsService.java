/*
 * Stand-in for the ISX Central server's email settings: kept in memory. The
 * test talks SMTP to each server the settings name, but only to one on this
 * machine: any other host is reported as one the server can't find, so no
 * mail leaves the machine.
 */
package com.obmenix.isxc.client.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import com.netbotz.xfer.settings.EmailSettings;
import com.obmenix.isxc.settings.model.emailsettings.IEmailSettingsService;

public class EmailSettingsService implements IEmailSettingsService {

    private static final int TIMEOUT_MILLIS = 5000;

    private final EmailSettings stored = new EmailSettings();

    public EmailSettingsService() {
        stored.setFromAddress("isxcentral@example.com"); //$NON-NLS-1$
        stored.setSmtpServer1("smtp.example.com"); //$NON-NLS-1$
        stored.setSmtpUser1(""); //$NON-NLS-1$
        stored.setSmtpServer2(""); //$NON-NLS-1$
        stored.setSmtpUser2(""); //$NON-NLS-1$
    }

    /** A copy of the settings, without the passwords, which the server never gives out. */
    @Override
    public synchronized EmailSettings getEmailSettings() {
        EmailSettings copy = new EmailSettings();
        copy(stored, copy);
        copy.setSmtpPass1(null);
        copy.setSmtpPass2(null);
        return copy;
    }

    @Override
    public synchronized void setEmailSettings(EmailSettings settings) {
        String pass1 = stored.getSmtpPass1();
        String pass2 = stored.getSmtpPass2();
        copy(settings, stored);
        stored.setSmtpPass1(settings.getSmtpPass1() == null ? pass1 : settings.getSmtpPass1());
        stored.setSmtpPass2(settings.getSmtpPass2() == null ? pass2 : settings.getSmtpPass2());
    }

    private static void copy(EmailSettings from, EmailSettings to) {
        to.setFromAddress(from.getFromAddress());
        to.setSmtpServer1(from.getSmtpServer1());
        to.setSmtpPort1(from.getSmtpPort1());
        to.setIsSSL1(from.isSSL1());
        to.setSmtpUser1(from.getSmtpUser1());
        to.setSmtpPass1(from.getSmtpPass1());
        to.setSmtpServer2(from.getSmtpServer2());
        to.setSmtpPort2(from.getSmtpPort2());
        to.setIsSSL2(from.isSSL2());
        to.setSmtpUser2(from.getSmtpUser2());
        to.setSmtpPass2(from.getSmtpPass2());
    }

    @Override
    public List<String> testEmailSettings(EmailSettings settings, String to) {
        String pass1, pass2;
        synchronized (this) {
            pass1 = settings.getSmtpPass1() == null ? stored.getSmtpPass1() : settings.getSmtpPass1();
            pass2 = settings.getSmtpPass2() == null ? stored.getSmtpPass2() : settings.getSmtpPass2();
        }
        List<String> errors = new ArrayList<>();
        String error = send(settings.getSmtpServer1(), settings.getSmtpPort1(), settings.isSSL1(),
                settings.getSmtpUser1(), pass1, settings.getFromAddress(), to);
        if (error != null) {
            errors.add("Primary setting: " + error); //$NON-NLS-1$
        }
        error = send(settings.getSmtpServer2(), settings.getSmtpPort2(), settings.isSSL2(), settings.getSmtpUser2(),
                pass2, settings.getFromAddress(), to);
        if (error != null) {
            errors.add("Secondary setting: " + error); //$NON-NLS-1$
        }
        return errors;
    }

    /**
     * Sends the test mail through one server.
     *
     * @return null when the server took it (or no server is set), else why not
     */
    private static String send(String server, String port, boolean ssl, String user, String password, String from,
            String to) {
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        InetAddress address = localAddress(server.trim());
        if (address == null) {
            return "Unknown SMTP host: " + server.trim(); //$NON-NLS-1$
        }
        try (Socket socket = ssl ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
            socket.connect(new InetSocketAddress(address, Integer.parseInt(port.trim())), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String reply = reply(in);
            if (reply.startsWith("220")) { //$NON-NLS-1$
                reply = command(in, out, "EHLO isxcentral"); //$NON-NLS-1$
            }
            if (reply.startsWith("250") && user != null && !user.isEmpty()) { //$NON-NLS-1$
                String token = "\0" + user + "\0" + (password == null ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                reply = command(in, out, "AUTH PLAIN " //$NON-NLS-1$
                        + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
                if (!reply.startsWith("235")) { //$NON-NLS-1$
                    return "Authentication failure (" + reply + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                reply = "250"; //$NON-NLS-1$
            }
            if (reply.startsWith("250")) { //$NON-NLS-1$
                reply = command(in, out, "MAIL FROM:<" + (from == null ? "" : from) + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (reply.startsWith("530")) { //$NON-NLS-1$
                    return "SMTP authentication is required (" + reply + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            if (reply.startsWith("250")) { //$NON-NLS-1$
                reply = command(in, out, "RCPT TO:<" + to + ">"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (reply.startsWith("25")) { //$NON-NLS-1$
                reply = command(in, out, "DATA"); //$NON-NLS-1$
            }
            if (reply.startsWith("354")) { //$NON-NLS-1$
                reply = command(in, out, "From: " + from + "\r\nTo: " + to //$NON-NLS-1$ //$NON-NLS-2$
                        + "\r\nSubject: ISX Central test email\r\n\r\nThis is a test email from ISX Central.\r\n."); //$NON-NLS-1$
            }
            if (!reply.startsWith("250")) { //$NON-NLS-1$
                return reply;
            }
            command(in, out, "QUIT"); //$NON-NLS-1$
            return null;
        } catch (ConnectException e) {
            return "Connection refused"; //$NON-NLS-1$
        } catch (IOException | RuntimeException e) {
            return e.getClass().getSimpleName() + (e.getMessage() == null ? "" : " " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** This machine's address for the host, or null when it names another machine (or none). */
    static InetAddress localAddress(String host) {
        if (host.equalsIgnoreCase("localhost")) { //$NON-NLS-1$
            return InetAddress.getLoopbackAddress();
        }
        // only an IPv4 literal is taken: looking a name up would reach out of this machine
        String[] parts = host.split("\\.", -1); //$NON-NLS-1$
        byte[] bytes = new byte[4];
        for (int i = 0; i < parts.length; i++) {
            if (parts.length != 4 || !parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255) { //$NON-NLS-1$
                return null;
            }
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        try {
            InetAddress address = InetAddress.getByAddress(bytes);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null ? address : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String command(BufferedReader in, Writer out, String line) throws IOException {
        out.write(line + "\r\n"); //$NON-NLS-1$
        out.flush();
        return reply(in);
    }

    /** Reads a reply, all its lines; gives its last line. */
    private static String reply(BufferedReader in) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("the server closed the connection"); //$NON-NLS-1$
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        return line;
    }
}
