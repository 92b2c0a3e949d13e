/*
 * Builds a form for the host name, MAC address, IPv4 address, subnet mask, gateway, domain and
 * three DNS servers of one interface, and reports invalid entries to a shared ObservableErrorList
 * under fixed string keys. populateControls must run first: it fills the fields from an IfConfig
 * and DNSSettings and only then attaches the validation listeners, so each call adds another set
 * of listeners and the loaded values are not checked until an edit or validateInput.
 * hasNetworkSettingsChanged and updateNetworkSettings compare the trimmed field values with the
 * given objects, and updateNetworkSettings writes them back after possibly offering to run a
 * workbench command for bot posts. getNetwork and addNetworkChangeListener let other code follow
 * the address and mask.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPFormatListener;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPVerifyListener;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.bwconfig.DNSSettings;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.util.IpNetwork;
import com.netbotz.util.Pair;
import com.netbotz.xfer.settings.IfConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * <br>
 * Purpose: public network settings composite. This
 * composite will check the input of host name, domain name, ip address, subnet mask, 
 * gateway, primary DNS, secondary DNS and tertiary DNS.
 *
 */
public class PublicNetworkSettingsComposite extends Composite {

    /**
     * Error keys for errorList; each listener adds its key when a check fails and removes the same
     * key when the check passes, so an error clears itself once the field is corrected.
     */
    private static final String PUBLICSUBNETMASKERROR = "publicsubnetmaskerror"; //$NON-NLS-1$
    private static final String DOMAINNAMEBLANK = "domainnameblank";//$NON-NLS-1$
    private static final String HOSTNAMEBLANK = "hostnameblank";//$NON-NLS-1$
    /**
     * Regular expression from WidgetUtils, matched against the trimmed host name in the host name
     * listener.
     */
    private static final String HOSTNAME_FORMAT = WidgetUtils.getDomainRegexString();
    private static final int IP_TEXT_LIMIT = 15;
    private static final String HOSTNAME_INVALID = "invalidhostname";//$NON-NLS-1$
    private static final String DOMAIN_INVALID = "invalidDomain";//$NON-NLS-1$

    /**
     * Address loaded by populateControls, kept so updateNetworkSettings can tell whether the user
     * changed it; it holds the untrimmed value from the IfConfig.
     */
    private String ipAddress;
    /**
     * Not editable in the form; populateControls stores it and getIfCfg copies it into the
     * IfConfig it builds.
     */
    private String macAddress;

    private final Text hostNameText;
    private final Text macAddressText;
    private final Text publicIpAddressText;
    private final Text publicSubnetMaskText;
    private final Text publicGatewayText;
    private final Text publicDomainText;
    private final Text publicPrimaryDNSText;
    private final Text publicSecondaryDNSText;
    private final Text publicTertiaryDNSText;

    private final ObservableErrorList errorList;

    /**
     * constructs the composite
     * @param parent
     * @param style
     * @param errorList - the error list to which errors are added for validation purposes
     */
    public PublicNetworkSettingsComposite(final Composite parent, final int style, 
                                          final ObservableErrorList errorList)
    {
        super(parent, style);

        setLayoutData(new GridData());
        setLayout(new GridLayout( 1, false ));

        this.errorList = errorList;

        // Two columns: a label and a text for the host name and for the MAC, then the address
        // group spanning both columns.
        Composite publicComposite = new Composite( this, SWT.FILL );
        GridLayout gridLayout = new GridLayout( 2, false );
        publicComposite.setLayout( gridLayout );
        publicComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        Label hostNameLabel = new Label( publicComposite, SWT.NONE );
        hostNameLabel.setText( Messages.networkSettingsHostnameLabel );
        hostNameLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

        hostNameText = new Text( publicComposite, SWT.BORDER );
        hostNameText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        Label macAddressLabel = new Label( publicComposite, SWT.NONE );
        macAddressLabel.setText( Messages.macAddressLabel );
        macAddressLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

        // Read-only because the MAC is only shown; the saved value comes from the macAddress
        // field, not from this text.
        macAddressText = new Text( publicComposite, SWT.READ_ONLY | SWT.BORDER );
        macAddressText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

        Group staticGroup = new Group( publicComposite, SWT.FILL );
        staticGroup.setLayout( new GridLayout( 1, false ) );
        staticGroup.setText( Messages.publicNetworkSettingsGroupText );
        GridData staticGroupData = new GridData( SWT.FILL, SWT.FILL, true, true );
        staticGroupData.horizontalSpan = 2;
        staticGroup.setLayoutData( staticGroupData );

        Composite centerComposite = new Composite( staticGroup, SWT.NONE );
        centerComposite.setLayoutData(
            new GridData( SWT.CENTER, SWT.FILL, true, true ) );
        // Labels are created in pairs ahead of their texts, so each row of two labels sits above
        // the row holding their two fields, e.g. the IP and mask labels, then the IP and mask
        // fields.
        gridLayout = new GridLayout( 2, false );
        gridLayout.marginHeight = 20;
        gridLayout.marginWidth = 30;
        gridLayout.horizontalSpacing = 30;
        centerComposite.setLayout( gridLayout );

        Label ipAddressLabel = new Label( centerComposite, SWT.NONE );
        ipAddressLabel.setText( Messages.networkSettingsIPAddressLabel );
        ipAddressLabel.setLayoutData( new GridData() );

        Label subnetMaskLabel = new Label( centerComposite, SWT.NONE );
        subnetMaskLabel.setText( Messages.networkSettingsSubnetMaskLabel );
        subnetMaskLabel.setLayoutData( new GridData() );

        publicIpAddressText = new Text( centerComposite, SWT.BORDER );
        publicIpAddressText.setTextLimit( IP_TEXT_LIMIT );
        publicIpAddressText.setLayoutData( getIPAddressGridData() );

        publicSubnetMaskText = new Text( centerComposite, SWT.BORDER );
        publicSubnetMaskText.setTextLimit( IP_TEXT_LIMIT );
        publicSubnetMaskText.setLayoutData( getIPAddressGridData() );

        Label gatewayLabel = new Label( centerComposite, SWT.NONE );
        gatewayLabel.setText( Messages.networkSettingsGatewayLabel );
        gatewayLabel.setLayoutData( new GridData() );

        Label domainLabel = new Label( centerComposite, SWT.NONE );
        domainLabel.setText( Messages.networkSettingsDomainLabel );
        domainLabel.setLayoutData( new GridData() );

        publicGatewayText = new Text( centerComposite, SWT.BORDER );
        publicGatewayText.setTextLimit( IP_TEXT_LIMIT );
        publicGatewayText.setLayoutData( getIPAddressGridData() );

        // No text limit here, unlike the address fields, because a domain name can be longer than
        // 15 characters.
        publicDomainText = new Text( centerComposite, SWT.BORDER );
        publicDomainText.setLayoutData( getIPAddressGridData() );

        Label primaryDNSLabel = new Label( centerComposite, SWT.NONE );
        primaryDNSLabel.setText( Messages.networkSettingsPrimaryDNSLabel );
        primaryDNSLabel.setLayoutData( new GridData() );

        Label secondaryDNSLabel = new Label( centerComposite, SWT.NONE );
        secondaryDNSLabel.setText( Messages.networkSettingsSecondaryDNSLabel );
        secondaryDNSLabel.setLayoutData( new GridData() );

        publicPrimaryDNSText = new Text( centerComposite, SWT.BORDER );
        publicPrimaryDNSText.setTextLimit( IP_TEXT_LIMIT );
        publicPrimaryDNSText.setLayoutData( getIPAddressGridData() );

        publicSecondaryDNSText = new Text( centerComposite, SWT.BORDER );
        publicSecondaryDNSText.setTextLimit( IP_TEXT_LIMIT );
        publicSecondaryDNSText.setLayoutData( getIPAddressGridData() );

        // Spanning both columns puts the tertiary label on a row of its own, so its field lands
        // alone in the first column of the next row.
        Label tertiaryDNSLabel = new Label( centerComposite, SWT.NONE );
        tertiaryDNSLabel.setText( Messages.networkSettingsTertiaryDNSLabel );
        GridData tertiaryData = new GridData();
        tertiaryData.horizontalSpan = 2;
        tertiaryDNSLabel.setLayoutData( tertiaryData );

        publicTertiaryDNSText = new Text( centerComposite, SWT.BORDER );
        publicTertiaryDNSText.setTextLimit( IP_TEXT_LIMIT );
        publicTertiaryDNSText.setLayoutData( getIPAddressGridData() );

        WidgetUtils.addTabHighlighting( parent );
    }

    
    /**
     * Returns a new GridData on each call because SWT needs a separate layout data object for each
     * control; WidgetUtils sizes it for IP_TEXT_LIMIT characters.
     */
    private GridData getIPAddressGridData()
    {
        GridData ipLayoutData = new GridData( SWT.FILL, SWT.CENTER, false, false );
        WidgetUtils.setGridDataBoundsForNumbers( ipLayoutData, IP_TEXT_LIMIT );
        return ipLayoutData;
    }


    /**
     * populates the private fields with the data passed in
     * @param hostname
     * @param ifCfg
     * @param dnsSettings
     */
    public void populateControls(final String hostname, final IfConfig ifCfg, final DNSSettings dnsSettings)
    {
        // The IfConfig and DNSSettings getters must not return null here: toUpperCase would throw
        // on a null MAC, and SWT's Text.setText rejects null.
        macAddress = ifCfg.getMacAddress();
        macAddressText.setText( macAddress.toUpperCase() );
        hostNameText.setText( hostname );
        publicDomainText.setText( dnsSettings.getDomain() );
        publicPrimaryDNSText.setText( dnsSettings.getDns1() );
        publicSecondaryDNSText.setText( dnsSettings.getDns2() );
        publicTertiaryDNSText.setText( dnsSettings.getDns3() );
        // The untrimmed address is kept, while updateNetworkSettings compares it with the trimmed
        // field text, so surrounding spaces in the stored value count as a change.
        ipAddress = ifCfg.getIpAddress();
        publicIpAddressText.setText( ifCfg.getIpAddress() );
        publicGatewayText.setText( ifCfg.getGateway() );
        publicSubnetMaskText.setText( ifCfg.getNetMask() );

        // Listeners are attached after the fields are filled, so these setText calls do not
        // validate the loaded values; call validateInput to check them.
        addPublicNetworkWidgetListeners();
    }

    /**
     * checks to see if the network settings have changed
     * @param hostname
     * @param ifCfg
     * @param dnsSettings
     * @return
     */
    public boolean hasNetworkSettingsChanged(final String hostname, final IfConfig ifCfg, final DNSSettings dnsSettings)
    {
        // True as soon as any trimmed field differs; e.g. a host name field of " box1 " trims to
        // "box1" and matches "box1", while a null hostname argument never equals a field value and
        // so counts as a change.
        return !getHostname().equals( hostname ) || !getDomain().equals( dnsSettings.getDomain() )
            || !getIPAddress().equals( ifCfg.getIpAddress() ) || !getNetMask().equals( ifCfg.getNetMask() )
            || !getGateway().equals( ifCfg.getGateway() )
            || !getPrimaryDNSServer().equals( dnsSettings.getDns1() )
            || !getSecondaryDNSServer().equals( dnsSettings.getDns2() )
            || !getTertiaryDNSServer().equals( dnsSettings.getDns3() );
    }

    /**
     * updates the data objects with the data in the form
     * @param hostname
     * @param ifCfgs
     * @param dnsSettings
     * @return
     */
    public boolean updateNetworkSettings(final Pair<String, String> hostname, final List<IfConfig> ifCfgs,
                                         final DNSSettings dnsSettings)
    {

        //  if the ip address or any dns server differs from the current values,
        //  offer to run the update bot posts command
        if (!getIPAddress().equals( ipAddress ) || !getPrimaryDNSServer().equals( dnsSettings.getDns1() )
            || !getSecondaryDNSServer().equals( dnsSettings.getDns2() )
            || !getTertiaryDNSServer().equals( dnsSettings.getDns3() ))
        {
            // This check has to come before the DNS setters below, because it compares the fields
            // with the DNS values still held in dnsSettings; the address is compared with the
            // value saved by populateControls.
            updateBotPostSettings();
        }

        //  save all the data
        hostname.first = getHostname();
        // The Pair receives the host name as first and the domain as second, and the domain is
        // also written to dnsSettings below.
        hostname.second = getDomain();
        // Appends a new IfConfig to the caller's list rather than replacing an entry, so the
        // caller controls what else the list holds.
        ifCfgs.add( getIfCfg() );
        dnsSettings.setDns1( getPrimaryDNSServer() );
        dnsSettings.setDns2( getSecondaryDNSServer() );
        dnsSettings.setDns3( getTertiaryDNSServer() );
        dnsSettings.setDomain( getDomain() );

        // No branch returns false; a failed or declined bot post update still lets the save go
        // ahead.
        return true;
    }

    /**
     * creates an IfConfig object based on the input data
     * @return
     */
    public IfConfig getIfCfg()
    {
        // Builds a fresh enabled IfConfig named "eth0" from the trimmed fields and the stored MAC,
        // which is null if populateControls has not run.
        IfConfig ifCfg = new IfConfig( "eth0" );//$NON-NLS-1$
        ifCfg.setEnabled( true );
        ifCfg.setIpAddress( getIPAddress() );
        ifCfg.setNetMask( getNetMask() );
        ifCfg.setGateway( getGateway() );
        ifCfg.setMacAddress( macAddress );
        return ifCfg;
    }

    /**
     * returns the public network.
     * if the ip address and subnet mask are invalid, returns null
     * @return
     */
    public IpNetwork getNetwork()
    {
        if (IPVerifyListener.verifyIpFormat( publicIpAddressText.getText() )
            && IpNetwork.verifyNetmask( publicSubnetMaskText.getText() ))
        {
            return new IpNetwork( publicIpAddressText.getText() + "/" + publicSubnetMaskText.getText() );//$NON-NLS-1$
        }
        else
        {
            return null;
        }
    }

    /**
     * add a listener to detect a change in the network
     * @param listener
     */
    public void addNetworkChangeListener(final Listener listener)
    {
        // SWT.Modify fires for typed edits and for setText calls, so the listener also runs when
        // populateControls or validateInput sets these fields.
        publicIpAddressText.addListener( SWT.Modify, listener );
        publicSubnetMaskText.addListener( SWT.Modify, listener );
    }

    /**
     * If any bots exist, asks whether the bot posts should be updated and,
     * if confirmed, runs the update bot posts command.
     */
    private void updateBotPostSettings()
    {
        IDeviceService deviceService =
            PlatformUI.getWorkbench().getService( IDeviceService.class );
        // If the list is empty, the short-circuit below skips the question dialog entirely.
        List<Bot> allBotz = deviceService.getAllBotz( false );
        if (!allBotz.isEmpty()
            && MessageDialog.openQuestion( getShell(), Messages.configureBotzPostQuestionTitle,
                                           Messages.configureBotzPostQuestionMessage ))
        {

            // retrieve the command from the service and execute it directly with parameters
            ICommandService commandService =
                PlatformUI.getWorkbench().getService( ICommandService.class );
            // The command gets the new address and host name from the form as its parameters,
            // keyed "IP_ADDRESS_PARAM" and "HOSTNAME_PARAM".
            Command command = commandService.getCommand( "com.obmenix.isxc.device.settings.openUpdateBotPostsCommand" );//$NON-NLS-1$
            Map<String, String> params = new HashMap<String, String>( 2 );
            try
            {
                params.clear();
                params.put( "IP_ADDRESS_PARAM", getIPAddress() );//$NON-NLS-1$
                params.put( "HOSTNAME_PARAM", getHostname() );//$NON-NLS-1$
                // executeWithChecks throws if the command is undefined, disabled or unhandled, or
                // if its handler fails; any exception is shown in an error dialog and the save in
                // updateNetworkSettings continues.
                command.executeWithChecks( new ExecutionEvent( command, params, null, null ) );
            }
            catch (Exception e)
            {
                MessageDialog.openError( getShell(), Messages.configureBotzPostQuestionTitle, e.getLocalizedMessage() );
            }

        }
    }

    /**
     * adds the listeners to the form controls
     */
    private void addPublicNetworkWidgetListeners()
    {

        // Two independent checks, blank and format, each under its own key, so both errors can be
        // listed at once; both checks use the trimmed text.
        hostNameText.addModifyListener( new ModifyListener() {
            public void modifyText(final ModifyEvent e)
            {
                // trim whitespace for isEmpty check
                if (hostNameText.getText().trim().isEmpty())
                {
                    errorList.addError( HOSTNAMEBLANK, Messages.blankHostnameErrorMessage );
                }
                else
                {
                    errorList.removeError( HOSTNAMEBLANK );
                }
                // check validity of input key strings
                if (!hostNameText.getText().trim().matches( HOSTNAME_FORMAT )
                    || !WidgetUtils.checkLabelLength( hostNameText.getText().trim() ))
                    errorList.addError( HOSTNAME_INVALID, Messages.invalidHostnameErrorMessage );
                else
                    errorList.removeError( HOSTNAME_INVALID );
            }
        } );

        publicDomainText.addModifyListener( new ModifyListener() {
            public void modifyText(final ModifyEvent e)
            {
                if (publicDomainText.getText().trim().isEmpty())
                    errorList.addError( DOMAINNAMEBLANK, Messages.blankDomainNameErrorMessage );
                else
                    errorList.removeError( DOMAINNAMEBLANK );

                // The blank check trims the text, but the domain format and length checks are
                // given the text untrimmed.
                if (!WidgetUtils.checkDomain( publicDomainText.getText() )
                    || !WidgetUtils.checkDomainLength( publicDomainText.getText() ))
                    errorList.addError( DOMAIN_INVALID, Messages.invalidDomainErrorMessage );
                else
                    errorList.removeError( DOMAIN_INVALID );
            }
        } );

        // The address and gateway fields use the format listener with false, the three DNS fields
        // with true.
        publicIpAddressText.addModifyListener( new IPFormatListener( false, errorList ));
        publicSubnetMaskText.addModifyListener( new ModifyListener() {
            public void modifyText(final ModifyEvent e)
            {
                if (!IpNetwork.verifyNetmask( publicSubnetMaskText.getText() )
                    || "0.0.0.0".equals( publicSubnetMaskText.getText() )//$NON-NLS-1$
                    || "255.255.255.255".equals( publicSubnetMaskText.getText() )//$NON-NLS-1$
                    || "255.255.255.254".equals( publicSubnetMaskText.getText() ))//$NON-NLS-1$
                {
                    errorList.addError( PUBLICSUBNETMASKERROR, Messages.subnetMaskErrorMessage );
                }
                else
                    errorList.removeError( PUBLICSUBNETMASKERROR );

            }
        } );

        publicGatewayText.addModifyListener( new IPFormatListener( false, errorList ));
        publicPrimaryDNSText.addModifyListener( new IPFormatListener( true, errorList ));
        publicSecondaryDNSText.addModifyListener( new IPFormatListener( true, errorList ));
        publicTertiaryDNSText.addModifyListener( new IPFormatListener( true, errorList ));
        
        // A verify listener goes on each of the six address fields, but not on the host name or
        // domain fields.
        publicIpAddressText.addVerifyListener( new IPVerifyListener() );
        publicSubnetMaskText.addVerifyListener( new IPVerifyListener() );
        publicGatewayText.addVerifyListener( new IPVerifyListener() );
        publicPrimaryDNSText.addVerifyListener( new IPVerifyListener() );
        publicSecondaryDNSText.addVerifyListener( new IPVerifyListener() );
        publicTertiaryDNSText.addVerifyListener( new IPVerifyListener() );
    }

    /**
     * returns the hostname
     * @return
     */
    public String getHostname()
    {
        // Each getter trims its field; these trimmed values are what the change check compares and
        // what gets saved.
        return hostNameText.getText().trim();
    }

    /**
     * returns the ip address
     * @return
     */
    public String getIPAddress()
    {
        return publicIpAddressText.getText().trim();
    }

    /**
     * returns the gateway
     * @return
     */
    public String getGateway()
    {
        return publicGatewayText.getText().trim();
    }

    /**
     * returns the domain
     * @return
     */
    public String getDomain()
    {
        return publicDomainText.getText().trim();
    }

    /**
     * returns the subnet mask
     * @return
     */
    public String getNetMask()
    {
        return publicSubnetMaskText.getText().trim();
    }

    /**
     * returns the primary dns server
     * @return
     */
    public String getPrimaryDNSServer()
    {
        return publicPrimaryDNSText.getText().trim();
    }

    /**
     * returns the secondary dns server
     * @return
     */
    public String getSecondaryDNSServer()
    {
        return publicSecondaryDNSText.getText().trim();
    }

    /**
     * returns the tertiary dns server
     * @return
     */
    public String getTertiaryDNSServer()
    {
        return publicTertiaryDNSText.getText().trim();
    }
    
    /**
     * re-sets each text to its current value so the modify listeners validate it again
     */
    public void validateInput()
    {
    	// Relies on setText sending SWT.Modify even when the text is unchanged, so every listener
    	// re-runs and errorList matches the current contents; the network change listeners also
    	// fire for the address and mask.
    	hostNameText.setText(hostNameText.getText());
    	publicDomainText.setText(publicDomainText.getText());
    	publicIpAddressText.setText(publicIpAddressText.getText());
    	publicSubnetMaskText.setText(publicSubnetMaskText.getText());
    	publicGatewayText.setText(publicGatewayText.getText());
    	publicPrimaryDNSText.setText(publicPrimaryDNSText.getText());
    	publicSecondaryDNSText.setText(publicSecondaryDNSText.getText());
    	publicTertiaryDNSText.setText(publicTertiaryDNSText.getText());
    }
}
