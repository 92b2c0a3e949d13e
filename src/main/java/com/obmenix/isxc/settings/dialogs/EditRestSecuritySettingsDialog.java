/*
 * Lets the user edit the REST port, the SSL switch and the certificate verification mode for a set
 * of devices whose settings arrive in a map keyed by string. The controls start from the first
 * entry the map's iterator returns, so with several devices that one entry sets the initial
 * values. On OK the port is validated and one new settings object is built from the controls. That
 * object is written into every entry of the caller's map. The map is then handed to the device
 * settings service, and the device service is asked to rescan those keys.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.RestCommSettings;
import com.obmenix.varlib.model.devices.SslCertificateVerifyMode;
import com.obmenix.varlib.model.devices.impl.RestCommSettingsImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog registers itself as the modify listener for the port text and the SSL combo, but its
 * modifyText does nothing, so controls are only read when OK is pressed.
 */
public class EditRestSecuritySettingsDialog extends TitleAreaDialog implements ModifyListener
{
    private Text portText;

    private Combo sslOptionsCombo;
    private Button useSSLButton;

    /**
     * This is the caller's own map, not a copy: okPressed replaces its values in place, so the
     * caller sees the edited settings after the dialog closes.
     */
    private final Map<String, RestCommSettings> restCommSettingsMap ;
    private final IDeviceSettingsService deviceSettingsService;
    private final IDeviceService deviceService;
    /**
     * The modes map to the same three labels added to the combo; okPressed uses it in reverse to
     * turn the chosen label back into a mode.
     */
    private final Map<SslCertificateVerifyMode, String> sslStringMap;

    /**
     * These defaults are written into the port field whenever the SSL checkbox is toggled; neither
     * appears in hasPortConflict's prohibited list, so both pass validation.
     */
    private static final int PORT = 80;
    private static final int SSL_PORT = 443;

    /**
     * Creates a new REST security settings dialog.
     * 
     * @param parentShell
     *            - The shell that the dialog should live in.
     * @param map
     *            - The REST communications settings, keyed by device, that will be altered if the user selects OK.
     */
   public EditRestSecuritySettingsDialog( final Shell parentShell , final Map<String, RestCommSettings> map )
   
    {
        super( parentShell );
        this.setShellStyle( this.getShellStyle() | SWT.RESIZE );
        this.restCommSettingsMap = map;

        this.deviceSettingsService = PlatformUI.getWorkbench().getService(
            IDeviceSettingsService.class );
        this.deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
        this.sslStringMap = new HashMap<SslCertificateVerifyMode, String>();
        this.sslStringMap.put( SslCertificateVerifyMode.VERIFY_NONE, Messages.sslNoVerification );
        this.sslStringMap.put( SslCertificateVerifyMode.VERIFY_CERTIFICATE, Messages.sslVerifyCertificate );
        this.sslStringMap.put( SslCertificateVerifyMode.VERIFY_CERTIFICATE_AND_HOSTNAME,
            Messages.sslVerifyCertificateAndHostname );
    }

    @Override
    protected void configureShell( final Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( Messages.editNetbotzSecuritySettingsDialogTitle );
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea( final Composite parent )
    {
        this.setTitle( Messages.editNetbotzSecuritySettingsDialogTitle );
        this.setMessage( Messages.editNetbotzSecuritySettingsDialogMessage );

        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.obmenix.isxc.settings.NetBotzRestCameraSecurityPropertyPageContextId" ); //$NON-NLS-1$
        this.setHelpAvailable( true );

        // Build the main dialog area

            final Composite dialogArea = new Composite( parent, SWT.NONE );
            dialogArea.setLayout( new GridLayout( 2,false ) );
            final GridData dialogData = new GridData( SWT.CENTER, SWT.CENTER, true, true );
            dialogArea.setLayoutData( dialogData );

            final Label spacer = new Label( dialogArea, SWT.READ_ONLY );
            spacer.setLayoutData( new GridData( SWT.END , SWT.CENTER , false , false) );

            
            this.useSSLButton =
                new Button( dialogArea , SWT.CHECK );
            this.useSSLButton.setText( Messages.useSSL );
            this.useSSLButton.setLayoutData( new GridData( SWT.BEGINNING , SWT.CENTER , true , false ) );
            // An empty map makes iterator().next() throw NoSuchElementException here, so callers
            // must pass at least one entry.
            this.useSSLButton.setSelection( this.restCommSettingsMap.entrySet().iterator().next().getValue().isSsl());

            this.useSSLButton.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( final SelectionEvent e )
                {
                    // Toggling SSL replaces whatever port was typed: checking writes 443,
                    // unchecking writes 80.
                    EditRestSecuritySettingsDialog.this.sslOptionsCombo.setEnabled( EditRestSecuritySettingsDialog.this.useSSLButton.getSelection() );
                    EditRestSecuritySettingsDialog.this.portText.setText(EditRestSecuritySettingsDialog.this.useSSLButton.getSelection() ? Integer.toString( SSL_PORT ) : Integer.toString( PORT ));
                }
            } );

            final Label portLabel = new Label( dialogArea, SWT.READ_ONLY );
            portLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
            portLabel.setText( Messages.portTitle );

            this.portText = new Text( dialogArea, SWT.BORDER );
            this.portText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
            this.portText.setText( Integer.toString( this.restCommSettingsMap.entrySet().iterator().next().getValue().getPort() ) );

            final Label sslOptionsLabel = new Label( dialogArea , SWT.READ_ONLY );
            sslOptionsLabel.setLayoutData( new GridData( SWT.BEGINNING , SWT.CENTER , false , false ) );
            sslOptionsLabel.setText( Messages.sslVerifyOptions + ':' );

            this.sslOptionsCombo = new Combo( dialogArea , SWT.DROP_DOWN | SWT.READ_ONLY );
            this.sslOptionsCombo.setLayoutData( new GridData( SWT.FILL , SWT.CENTER , true , false ) );

            this.sslOptionsCombo.add( Messages.sslNoVerification );
            this.sslOptionsCombo.add( Messages.sslVerifyCertificate );
            this.sslOptionsCombo.add( Messages.sslVerifyCertificateAndHostname );

            // The combo index is taken as the mode's position in values(), so the three add calls
            // above must list labels in the enum's declaration order. For example, a mode at
            // values()[2] selects the third label. If nothing matches, the index stays 0.
            final SslCertificateVerifyMode modeToSelect = this.restCommSettingsMap.entrySet().iterator().next().getValue().getSslVerifyMode();
            int selectionIndex = 0;
            for ( int i = 0 ; i < SslCertificateVerifyMode.values().length ; i++ )
            {
                if ( modeToSelect.equals( SslCertificateVerifyMode.values()[i] ) )
                {
                    selectionIndex = i;
                }
            }
            this.sslOptionsCombo.select( selectionIndex );

            this.portText.addModifyListener( this );
            this.sslOptionsCombo.addModifyListener( this );

            // Highlight controls during tab traversal
            WidgetUtils.addTabHighlighting(parent);

            return ( dialogArea );
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#create()
     */
    @Override
    public void create()
    {
        super.create();
        // Force a wider dialog box than the default one.
        final int height = this.getShell().getSize().y;

        // Only the width is forced; the height computed by super.create() is kept.
        this.getShell().setSize( 550, height );

    }

    @Override
    protected void okPressed()
    {
        // An invalid port shows an error and returns without calling super.okPressed, so the
        // dialog stays open for correction.
        if ( isPageValid() )
        {
            final String portTextText = this.portText.getText();

            SslCertificateVerifyMode sslMode = SslCertificateVerifyMode.VERIFY_NONE;
            // This is a reverse lookup from the combo's visible text to a mode; if no label
            // matches, the mode stays VERIFY_NONE.
            for ( Map.Entry<SslCertificateVerifyMode, String> entry : this.sslStringMap.entrySet() )
            {
                if ( entry.getValue().equals( this.sslOptionsCombo.getText() ) )
                {
                    sslMode = entry.getKey();
                }
            }
            RestCommSettings updatedSetting = new RestCommSettingsImpl();
            
            updatedSetting.setPort( Integer.parseInt( portTextText ) );
            // With SSL unchecked, the combo's choice is ignored and VERIFY_NONE is stored instead.
            updatedSetting.setSslVerifyMode( this.useSSLButton.getSelection() ? sslMode : SslCertificateVerifyMode.VERIFY_NONE );
            updatedSetting.setSsl( this.useSSLButton.getSelection() );
            
            
            // Map.Entry.setValue writes through to the map, and every key receives the same
            // settings instance, so the devices end up sharing one object.
            for (Map.Entry<String,RestCommSettings> curEntry : this.restCommSettingsMap.entrySet() )
            {
                curEntry.setValue( updatedSetting );
            }
            
            // Settings are stored before the rescan is requested, so the scan runs with the new
            // port and SSL values; the key set is copied into a list for the scan call.
            deviceSettingsService.setRestCommSettings( restCommSettingsMap );
            deviceService.scanDevices(new ArrayList<String>(restCommSettingsMap.keySet()));
            super.okPressed();
        }
    }

    /**
     * Check the port number, showing an error if it is not a valid and non-prohibited port number
     * 
     * @return true if the port text is a valid and unprohibited port number
     */
    private boolean isPageValid()
    {
        try
        {
            // Non-numeric or empty text makes parseInt throw NumberFormatException. That exception
            // and the one thrown for a conflict land in the same catch, so both show
            // badPortMessage. For example, "abc" and "22" are both rejected, while "8080" passes.
            final int portInt = Integer.parseInt( this.portText.getText() );
            if ( hasPortConflict( portInt ) )
            {
                throw new Exception();
            }
            return true;
        }
        catch ( final Exception e )
        {
            MessageDialog.openError( Display.getDefault().getActiveShell(), Messages.infrastruxureCentral, Messages.badPortMessage );
            return false;
        }
    }

    /**
     * Given a port, check if the port is out of range or one of the prohibited well-known ports
     * 
     * @param portNum
     * @return true if the port has a conflict, false if the port is okay
     */
    public boolean hasPortConflict( final int portNum )
    {
        // Ports go from 1 to 65535
        if ( portNum < 1 )
        {
            // The range check runs before the switch: 0 and 70000 both return true without
            // reaching the prohibited-port list.
            return ( true );
        }
        if ( portNum > 65535 )
        {
            return ( true );
        }

        // These specific ports are prohibited even though they are in range; 80 and 443 are not
        // listed, so the defaults set by the SSL checkbox are accepted.
        switch ( portNum )
        {
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 123:
            case 161:
            case 162:
            case 389:
                return ( true );
            default:
                return ( false );
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    @Override
    public void modifyText( final ModifyEvent e )
    {
        // nothing to do here
    }
}
