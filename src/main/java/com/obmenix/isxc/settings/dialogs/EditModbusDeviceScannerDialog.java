package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;
import com.netbotz.device.model.devscan.ModbusScanDDF;
import com.netbotz.net.url.HttpError;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Presents UI to allow Users to submit changes to how Modbus comm configuration information for monitoring devices over
 * Modbus communications.
 */
public class EditModbusDeviceScannerDialog extends TitleAreaDialog
{
    /**
     * Provides the label for each DDF element.
     */
    static class DDFLabelProvider extends LabelProvider
    {
        /**
         * Anything that is not a ModbusScanDDF is shown as an empty string.
         */
        @Override
        public String getText( final Object element )
        {
            if ( element instanceof ModbusScanDDF )
            {
                return ( (ModbusScanDDF)element ).getDDFName();
            }
            else
            {
                return ( "" ); //$NON-NLS-1$
            }
        }
    }

    // is this dialog for multiple monitored devices
    private final boolean isMassConfig;

    // Protected attributes
    private Spinner timeoutSpinner;
    private Spinner retriesSpinner;
    private Text hostnameText;
    private Text portText;
    private ScanTimeComposite scanIntervalComp;
    private Combo scanIntervalCombo;

    private final List<ModbusDeviceCommSettings> modbusCommList;
    private final IModbusSettingsService modbusSettingsService;
    private Combo slaveAddressCombo;
    private Text ddfText;

    /**
     * Creates a new Modbus scanner editor
     * 
     * @param parentShell
     *            - The shell this dialog runs in.
     * @param list
     *            - the List of {@link ModbusDeviceCommSettings} objects describing the Modbus scanner options.
     */
    public EditModbusDeviceScannerDialog( final Shell parentShell, List<ModbusDeviceCommSettings> list )
    {
        super( parentShell );
        this.setShellStyle( this.getShellStyle() | SWT.RESIZE );
        this.modbusCommList = list;
        this.modbusSettingsService =
            PlatformUI.getWorkbench().getService( IModbusSettingsService.class );
        // More than one entry means mass configuration. createDialogArea reads element 0, so the
        // list needs at least one entry.
        this.isMassConfig = list.size() > 1;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell( final Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( Messages.editScanner );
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

        // This must follow super.create(), which builds and sizes the shell. The computed height
        // is kept and only the width is fixed at 550.
        this.getShell().setSize( 550, height );
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea( Composite parent )
    {
        setTitle( Messages.editScanner );
        setMessage( Messages.configureModbusScannerMessage );

        // Add context sensitive help.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.obmenix.isxc.settings.EditDeviceScannerDialogContextId" ); //$NON-NLS-1$
        setHelpAvailable( true );

        // the settings of the first device initialize the controls
        ModbusDeviceCommSettings useItem = this.modbusCommList.get( 0 );

        final Composite dialogArea = new Composite( parent, SWT.NONE );
        dialogArea.setLayout( new GridLayout( 2, false ) );
        final GridData dialogData = new GridData( SWT.CENTER, SWT.CENTER, true, true );
        dialogArea.setLayoutData( dialogData );

        // Host, slave address and DDF appear only for a single device. In mass configuration those
        // fields stay null, and okPressed and pageIsValid check for null so these values are left
        // unchanged on every device.
        if ( this.isMassConfig == false )
        {
            // Scanner IP address
            final Label hostnameLabel = new Label( dialogArea, SWT.READ_ONLY );
            hostnameLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
            hostnameLabel.setText( Messages.scannerIpAddress );

            this.hostnameText = new Text( dialogArea, SWT.BORDER );
            this.hostnameText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
            this.hostnameText.setText( this.modbusCommList.get( 0 ).getHost() );
            this.hostnameText.setEnabled( true );

            // Slave Address
            final Label slaveIdLabel = new Label( dialogArea, SWT.READ_ONLY );
            slaveIdLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
            slaveIdLabel.setText( Messages.slaveAddress );

            this.slaveAddressCombo = new Combo( dialogArea, SWT.BORDER | SWT.READ_ONLY );
            this.slaveAddressCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

            // slave addresses 1-247; the combo index is the address minus 1
            for ( int i = 1; i < 248; i++ )
            {
                this.slaveAddressCombo.add( Integer.toString( i ) );
            }

            // A stored address of 5 selects index 4, which is the entry "5".
            this.slaveAddressCombo.select( useItem.getSlaveAddress() - 1 );

            // DDF
            final Label ddfNameLabel = new Label( dialogArea, SWT.READ_ONLY );
            ddfNameLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
            ddfNameLabel.setText( Messages.modbusDDF );

            this.ddfText = new Text( dialogArea, SWT.BORDER | SWT.READ_ONLY );
            GridData gd3 = new GridData( SWT.FILL, SWT.CENTER, true, false );
            this.ddfText.setLayoutData( gd3 );
            // The DDF is shown for reference only; this dialog never changes it.
            this.ddfText.setEnabled( false );

            //Find out the name of the selected DDF to display.
            IModbusSettingsService service =
                PlatformUI.getWorkbench().getService( IModbusSettingsService.class );

            Collection<ModbusScanDDF> scanDDFs = service.getModbusDDFs();

            // show the name of the DDF whose id matches the device's DDF id
            for ( ModbusScanDDF scanDDF : scanDDFs )
            {
                // If no DDF id matches, the field stays empty.
                if ( scanDDF.getDDFID().equals( useItem.getDDFID() ) )
                {
                    this.ddfText.setText( scanDDF.getDDFName() );
                    break;
                }
            }
        }

        // Scanner refresh interval, in seconds only when every device allows them
        final Label scanIntervalLabel = new Label( dialogArea, SWT.READ_ONLY );
        scanIntervalLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
        // The seconds-based ScanTimeComposite is used only when every device in the list allows
        // short scan times. Otherwise the interval is picked in whole minutes.
        if ( this.modbusCommList.stream().allMatch( ModbusDeviceCommSettings::getAllowShortScanTime ) )
        {
            scanIntervalLabel.setText( Messages.scannerScanIntervalSeconds );

            this.scanIntervalComp = new ScanTimeComposite( dialogArea, SWT.NONE );
            this.scanIntervalComp.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
            // The range runs from 30 seconds to one hour (3600 seconds).
            this.scanIntervalComp.setMinimum( 30 );
            this.scanIntervalComp.setMaximum( 60 * 60 );
            this.scanIntervalComp.setSmallStep( 15 );
            this.scanIntervalComp.setLargeStep( 60 );
            this.scanIntervalComp.setShowDefault( true );
            this.scanIntervalComp.setSelection( this.modbusCommList.get( 0 ).getPeriodicUpdate() );
        }
        else
        {
            scanIntervalLabel.setText( Messages.scannerScanInterval );

            this.scanIntervalCombo = new Combo( dialogArea, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY );
            this.scanIntervalCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
            this.scanIntervalCombo.add( Messages.scannerDefaultInterval );

            for ( int i = 1; i <= 60; i++ )
            {
                this.scanIntervalCombo.add( Integer.toString( i ) );
            }
            // Index 0 is the default entry and index n means n minutes, so 300 seconds selects "5"
            // and 0 selects the default. Integer division drops leftover seconds, so 90 selects
            // "1".
            this.scanIntervalCombo.select( useItem.getPeriodicUpdate() / 60 );
        }

        // Port
        final Label portLabel = new Label( dialogArea, SWT.READ_ONLY );
        portLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
        portLabel.setText( Messages.portTitle );

        this.portText = new Text( dialogArea, SWT.BORDER );
        this.portText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        this.portText.setText( Integer.toString( this.modbusCommList.get( 0 ).getPort() ) );

        // Timeout Seconds
        final Label timeoutLabel = new Label( dialogArea, SWT.READ_ONLY );
        timeoutLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
        timeoutLabel.setText( Messages.scannerTimeoutSeconds );

        this.timeoutSpinner = new Spinner( dialogArea, SWT.BORDER );
        this.timeoutSpinner.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        // The arguments are the value, minimum 1, maximum 60, no decimal digits, a step of 1 and a
        // page step of 5.
        this.timeoutSpinner.setValues( useItem.getTimeout(), 1, 60, 0, 1, 5 );

        // Retries
        final Label retriesLabel = new Label( dialogArea, SWT.READ_ONLY );
        retriesLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
        retriesLabel.setText( Messages.retries );

        this.retriesSpinner = new Spinner( dialogArea, SWT.BORDER );
        this.retriesSpinner.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        // The arguments are the value, a range of 0 to 10, a step of 1 and a page step of 2.
        this.retriesSpinner.setValues( useItem.getRetries(), 0, 10, 0, 1, 2 );

        // Highlight controls during tab traversal
        WidgetUtils.addTabHighlighting( parent );
        return ( dialogArea );
    }

    @Override
    protected void okPressed()
    {
        if ( pageIsValid() )
        {
            for ( ModbusDeviceCommSettings curModbusCommObject : this.modbusCommList )
            {
                if ( this.slaveAddressCombo != null )
                {
                    // Adding one turns the index back into the address, mirroring the selection
                    // made when the combo was filled.
                    curModbusCommObject.setSlaveAddress( this.slaveAddressCombo.getSelectionIndex() + 1 );
                }

                // only touch the interval if a value had been set previously or a non-default value is chosen now
                if ( this.scanIntervalComp != null )
                {
                    // A stored 0 with a selection of 0 is left alone, so an interval that was
                    // never set stays unset instead of being written as 0.
                    if ( curModbusCommObject.getPeriodicUpdate() != 0 || this.scanIntervalComp.getSelection() != 0 )
                    {
                        // manually set the interval the user deliberately selects (instead of letting the property just not be specified)
                        curModbusCommObject.setPeriodicUpdate( this.scanIntervalComp.getSelection() );
                    }
                }
                else if ( curModbusCommObject.getPeriodicUpdate() != 0 || !this.scanIntervalCombo.getText().equals( Messages.scannerDefaultInterval ) )
                {
                    // if the default was chosen now that it wasn't previously(or it wasn't set previously), set it to zero explicitly
                    if (this.scanIntervalCombo.getText().equals( Messages.scannerDefaultInterval ) )
                    {
                        // Switching back to the default writes an explicit 0 over a previously
                        // stored interval.
                        curModbusCommObject.setPeriodicUpdate( 0 );
                    }
                    else
                    {
                        // This converts minutes to seconds, so "5" becomes 300. The read-only
                        // combo holds only digits apart from the default entry, so the parse
                        // cannot fail.
                        curModbusCommObject.setPeriodicUpdate( Integer.parseInt( this.scanIntervalCombo.getText() ) * 60 );
                    }
                }

                // The host field only exists when editing a single device
                if ( this.hostnameText != null )
                    curModbusCommObject.setHost( this.hostnameText.getText() );

                // pageIsValid already parsed this text as a port. In mass configuration every
                // device gets the same port, timeout and retries.
                curModbusCommObject.setPort( Integer.parseInt( this.portText.getText() ) );

                curModbusCommObject.setTimeout( this.timeoutSpinner.getSelection() );
                curModbusCommObject.setRetries( this.retriesSpinner.getSelection() );
            }

            // Send the settings to the model service
            HttpError error = this.modbusSettingsService.setModbusDeviceCommSettings( this.modbusCommList );

            // On error the dialog stays open with the user's values so they can be corrected.
            if ( error == null )
            {
                super.okPressed();
            }
            else
            {
                String message = error.getMessage();

                // Only this server code is replaced by a localized message. Any other message is
                // shown as returned.
                if ( message.equals( "ERR.ADDRESS_CONFLICT" ) )
                {
                    message = Messages.scannerAddressConflict;
                }
                MessageDialog.openError( Display.getDefault().getActiveShell(), Messages.error, message );
            }
        }
    }

    /**
     * Validate the port number and, when editing a single device, the IP address.
     * 
     * @return true if the values in the controls on this page are valid
     */
    public boolean pageIsValid()
    {
        try
        {
            final int portInt = Integer.parseInt( this.portText.getText() );
            if ( hasPortConflict( portInt ) )
            {
                // A port conflict is routed into the same catch as a parse failure, so both show
                // one error.
                throw new Exception();
            }
        }
        catch ( final Exception e )
        {
            MessageDialog
                .openError( Display.getDefault().getActiveShell(), Messages.infrastruxureCentral, Messages.snmpInvalidPortError );
            return ( false );
        }

        if ( this.hostnameText != null )
        {
            try
            {
                // The address is built only to validate the text. Any RuntimeException from it
                // counts as an invalid address.
                new IPAddress( this.hostnameText.getText() );
            }
            catch ( final RuntimeException ex )
            {
                MessageDialog
                    .openError( Display.getDefault().getActiveShell(), Messages.infrastruxureCentral, Messages.invalidIPError );
                return false;
            }
        }
        return ( true );
    }

    /**
     * Given a port, check if the port is out of range or one of the prohibited well-known ports.
     * 
     * @param portNum
     * @return True if port has a conflict, or False if the port is okay
     */
    public boolean hasPortConflict( final int portNum )
    {
        // Ports go from 1 to 65535
        if ( portNum < 1 )
        {
            return ( true );
        }
        if ( portNum > 65535 )
        {
            return ( true );
        }
        // These ports are refused even though they are in range. Unlike the REST dialog's list,
        // this one includes 80 and 443 but not 161.
        switch ( portNum )
        {
        case 20:
        case 21:
        case 22:
        case 23:
        case 25:
        case 80:
        case 123:
        case 162:
        case 389:
        case 443:
            return ( true );
        default:
            return ( false );
        }
    }
}
