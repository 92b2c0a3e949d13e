/*
 * Lets the user add or edit one user-defined SNMP OID entry in the user scan DDF. Both
 * constructors fetch the user DDF from the requester and convert it through the device scanner
 * service. createDialogArea fills the sensor type and unit combos and the OID and description
 * fields, prefilled from the ScanOID when editing. Each text edit runs isPageValid, which records
 * or clears keyed errors in the error list, and then update shows the first error and toggles OK.
 * okPressed builds or rewrites the ScanOID under a fresh USER_ id, adds it to the converted DDF,
 * stores its XML in the user DDF and hands that to the service.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.device.scanning.ScanDDF;
import com.obmenix.isxc.settings.model.device.scanning.ScanOID;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbSNMPScanDDF;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.SNMPScanSensorMapInfo;
import com.netbotz.request.CrawlersRequester;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * set up for Add and Edit
 * 
 */
public class SupplementalOIDDialog extends TitleAreaDialog implements Observer {

	/**
	 * Type value whose label is moved to the top of the sensor type combo.
	 */
	private static final String	GENERIC_SENSOR_TYPE			= "num";

	/**
	 * Upper bound on the pieces produced by splitting the OID on dots; more than 256 pieces fails
	 * validation.
	 */
	private static final int	MAX_COUNT					= 256;

	/**
	 * Id used to note invalid OID errors.
	 */
	protected static final String	INVALID_OID_ERROR_ID		= "INVALID_OID_ERROR_ID";

	/**
	 * Id used to note description length errors.
	 */
	protected static final String	DESCRIPTION_LENGTH_ERROR_ID	= "DESCRIPTION_LENGTH_ERROR_ID";

	/**
	 * Combo entries are matched back to these by label, and okPressed takes the first match.
	 */
	private final List<SNMPScanSensorMapInfo>	sensorTypes;

	/**
	 * Matched back from the unit combo by verbose label, and from an existing ScanOID by DDF unit
	 * id.
	 */
	private final List<NbUnits>					units;

	private Combo						sensorTypeCombo;

	private Combo					unitCombo;

	private Text						oidText;

	private Text						descriptionText;

	private final CrawlersRequester		crawlReq;

	private final IDeviceScannerService	deviceScannerService;

	/**
	 * Converted once from userScanDDF at construction; okPressed edits this object and writes its
	 * XML back into userScanDDF.
	 */
	private final ScanDDF				scanDDF;

	private final NbSNMPScanDDF			userScanDDF;

	/**
	 * Keyed error messages: isPageValid adds and removes entries, and update reads them to set the
	 * message and the OK button.
	 */
	private final ObservableErrorList	errorList					= new ObservableErrorList();

	/**
	 * Null in add mode and set by the edit constructor; okPressed creates one when null, so after
	 * OK it is non-null.
	 */
	private ScanOID						scanOID;

	/**
	 * Constructor for the add OID dialog.
	 * 
	 * @param parentShell
	 * @param req
	 * @param sensorTypes
	 * @param units
	 */
	public SupplementalOIDDialog( final Shell parentShell, final CrawlersRequester req, final List<SNMPScanSensorMapInfo> sensorTypes, final List<NbUnits> units )
	{
		super( parentShell );
		// Only the add constructor makes the shell resizable, by adding RESIZE to the parent's
		// style.
		setShellStyle( parentShell.getStyle() | SWT.RESIZE );

		this.sensorTypes = sensorTypes;
		this.units = units;
		this.crawlReq = req;
		this.deviceScannerService = PlatformUI.getWorkbench().getService( IDeviceScannerService.class );
		this.userScanDDF = this.crawlReq.getUserScanDDF();
		this.scanDDF = this.deviceScannerService.convertToScanDDF( this.userScanDDF );
	}

	/**
	 * Constructor for the Edit OID dialog.
	 * 
	 * @param parentShell
	 * @param req
	 * @param sensorTypes
	 * @param units
	 * @param scanOID
	 */
	public SupplementalOIDDialog( final Shell parentShell, final CrawlersRequester req, final List<SNMPScanSensorMapInfo> sensorTypes, final List<NbUnits> units, final ScanOID scanOID )
	{
		// The edit constructor keeps the default shell style, so its dialog is not made resizable
		// here.
		super( parentShell );
		this.sensorTypes = sensorTypes;
		this.units = units;
		this.crawlReq = req;
		this.scanOID = scanOID;
		this.deviceScannerService = PlatformUI.getWorkbench().getService( IDeviceScannerService.class );
		this.userScanDDF = this.crawlReq.getUserScanDDF();
		this.scanDDF = this.deviceScannerService.convertToScanDDF( this.userScanDDF );
	}

	@Override
	protected void configureShell( final Shell newShell )
	{
		super.configureShell( newShell );

		// The window title is Messages.add in both the add and the edit case.
		newShell.setText( Messages.add );
	}

	protected Control createDialogArea( final Composite parent )
	{
		// Registered here and removed again in close, so error list notifications reach update
		// while the dialog is open.
		this.errorList.addObserver( this );

		// Context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.obmenix.isxc.settings.AddSupplementalOIDDialogContextId" );
		setHelpAvailable( true );

		setTitle( Messages.configureOIDTitle );
		setMessage( Messages.configureOIDMessage );

		final Composite dialogArea = new Composite( parent, SWT.NONE );
		dialogArea.setLayout( new GridLayout( 2, false ) );
		dialogArea.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		final Label sensorTypeLabel = new Label( dialogArea, SWT.READ_ONLY );
		sensorTypeLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		sensorTypeLabel.setText( Messages.sensorType + ':' );

		this.sensorTypeCombo = new Combo( dialogArea, SWT.DROP_DOWN | SWT.READ_ONLY );
		this.sensorTypeCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

		final List<String> sensorTypeStrings = new ArrayList<String>();

		String existingSensorType = null;
		String genericSensorTypeLabel = null;

		for( final SNMPScanSensorMapInfo sensorType : this.sensorTypes )
		{
			sensorTypeStrings.add( sensorType.getLabel() );

			// In edit mode, remember the label whose type matches the OID's type, so it can be
			// selected after sorting.
			if ( this.scanOID != null && this.scanOID.getType().equals( sensorType.getType() ) )
			{
				existingSensorType = sensorType.getLabel();
			}

			if ( sensorType.getType().equals( GENERIC_SENSOR_TYPE ) )
			{
				genericSensorTypeLabel = sensorType.getLabel();
			}

		}

		// Case-insensitive sort, e.g. "humidity" comes before "Temperature".
		Collections.sort( sensorTypeStrings, new StringComparator() );

		// Put the generic sensor type at the top of the list
		if ( genericSensorTypeLabel != null )
		{
			// Remove, then insert at index 0, so the generic label comes first and the rest stay
			// sorted.
			sensorTypeStrings.remove( genericSensorTypeLabel );
			sensorTypeStrings.add( 0, genericSensorTypeLabel );
		}

		// count mirrors the combo index of each added item, so select(count) picks the matching
		// entry.
		int count = 0;
		for( final String string : sensorTypeStrings )
		{
			this.sensorTypeCombo.add( string );

			if ( existingSensorType != null && existingSensorType.equals( string ) )
			{
				this.sensorTypeCombo.select( count );
			}

			count++;
		}

		// If there's no selection yet, select the first option
		if ( this.sensorTypeCombo.getSelectionIndex() == -1 )
		{
			// With an empty sensor type list, SWT ignores the out-of-range index and nothing is
			// selected.
			this.sensorTypeCombo.select( 0 );
		}

		this.sensorTypeCombo.addSelectionListener( new SelectionListener() {

			public void widgetDefaultSelected( final SelectionEvent e )
			{
			}

			public void widgetSelected( final SelectionEvent e )
			{
				// Enables the unit combo for types that need units; otherwise resets it to the
				// blank entry at index 0 and disables it. The loop has no break, so every sensor
				// type is checked.
				for( final SNMPScanSensorMapInfo sensorType : SupplementalOIDDialog.this.sensorTypes )
				{
					if ( sensorType.getLabel().equals( SupplementalOIDDialog.this.sensorTypeCombo.getText() ) )
					{
						if ( sensorType.needsUnits() )
						{
							// unitCombo is assigned later in createDialogArea, but this runs only
							// on user selection, after the whole area exists.
							SupplementalOIDDialog.this.unitCombo.setEnabled( true );
						}
						else
						{
							SupplementalOIDDialog.this.unitCombo.select( 0 );
							SupplementalOIDDialog.this.unitCombo.setEnabled( false );
						}
					}
				}
			}
		} );

		final Label unitLabel = new Label( dialogArea, SWT.READ_ONLY );
		unitLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		unitLabel.setText( Messages.sensorUnits + ':' );

		this.unitCombo = new Combo( dialogArea, SWT.DROP_DOWN | SWT.READ_ONLY );
		this.unitCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		// The blank entry at index 0 means no units, and okPressed clears units when it is
		// selected.
		this.unitCombo.add( "" );

		String existingUnits = null;

		final List<String> unitStrings = new ArrayList<String>();
		for( final NbUnits unit : this.units )
		{
			unitStrings.add( unit.getVerboseLabel() );

			// Edit mode matches units by DDF unit id; a ScanOID with null units preselects
			// nothing.
			if ( this.scanOID != null && this.scanOID.getUnits() != null && this.scanOID.getUnits().equals( unit.getDDFUnitId() ) )
			{
				existingUnits = unit.getVerboseLabel();
			}
		}
		Collections.sort( unitStrings, new StringComparator() );
		// Starts at 1 because the blank entry already occupies index 0.
		count = 1;
		for( final String string : unitStrings )
		{
			this.unitCombo.add( string );

			if ( existingUnits != null && existingUnits.equals( string ) )
			{
				this.unitCombo.select( count );
			}

			count++;
		}

		// If there's no selection yet, select the top choice (Blank)
		if ( this.unitCombo.getSelectionIndex() == -1 )
		{
			this.unitCombo.select( 0 );
		}

		// Sets the initial enable state from the preselected type, using the same rule as the
		// listener but leaving the unit selection as it is.
		for( final SNMPScanSensorMapInfo sensorType : this.sensorTypes )
		{
			if ( sensorType.getLabel().equals( this.sensorTypeCombo.getText() ) )
			{
				if ( sensorType.needsUnits() )
				{
					this.unitCombo.setEnabled( true );
				}
				else
				{
					this.unitCombo.setEnabled( false );
				}
				break;
			}
		}

		final Label oidLabel = new Label( dialogArea, SWT.READ_ONLY );
		oidLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		oidLabel.setText( Messages.oid + ':' );

		this.oidText = new Text( dialogArea, SWT.BORDER );
		this.oidText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		if ( this.scanOID != null )
		{
			this.oidText.setText( this.scanOID.getOID() );
		}

		// Each keystroke revalidates both fields, then refreshes the message and the OK button
		// from the error list.
		this.oidText.addModifyListener( new ModifyListener() {

			public void modifyText( final ModifyEvent e )
			{
				SupplementalOIDDialog.this.isPageValid();
				// Called directly with nulls, so the refresh does not depend on whether the list
				// notifies its observers.
				SupplementalOIDDialog.this.update( null, null );
			}
		} );

		final Label descriptionLabel = new Label( dialogArea, SWT.READ_ONLY );
		descriptionLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		descriptionLabel.setText( Messages.oidDescription + ':' );

		this.descriptionText = new Text( dialogArea, SWT.BORDER );
		this.descriptionText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		if ( this.scanOID != null )
		{
			// Prefilled before the modify listener is added, so opening an edit dialog runs no
			// validation.
			this.descriptionText.setText( this.scanOID.getLabel() );
		}
		this.descriptionText.addModifyListener( new ModifyListener() {

			public void modifyText( final ModifyEvent e )
			{
				SupplementalOIDDialog.this.isPageValid();
				SupplementalOIDDialog.this.update( null, null );
			}
		} );

		// Allow tabbing between text widgets in this dialog
		WidgetUtils.addTabHighlighting( parent );

		return dialogArea;
	}

	@Override
	protected Control createContents( final Composite parent )
	{
		final Control createContents = super.createContents( parent );

		// OK starts disabled when adding and enabled when editing; it changes only after the first
		// text edit runs update.
		getButton( OK ).setEnabled( this.scanOID != null );
		return createContents;
	}

	@Override
	protected void okPressed()
	{
		// For new OIDs, create a new ScanOID object. For existing OIDs
		// (the edit case), remove the old entry in the list and use the
		// OID's existing scanOID object.
		if ( this.scanOID == null )
		{
			this.scanOID = new ScanOID();
		}
		else
		{
			// Removes the old entry by its current device id before that id is replaced below, so
			// the DDF does not keep both entries.
			this.scanDDF.removeScanOID( this.scanOID.getDeviceId() );
		}

		// Both add and edit get a freshly drawn id; in edit mode, the removal above lets the old
		// number be drawn again.
		this.scanOID.setDeviceId( "USER_" + getUniqueId() );
		this.scanOID.setLabel( this.descriptionText.getText() );
		this.scanOID.setOID( this.oidText.getText() );

		// If the unit isn't needed, the unitCombo will be disabled.
		// Clear out the units ID and move on.
		if ( this.unitCombo.getSelectionIndex() == 0 )
		{
			this.scanOID.setUnits( "" );
		}

		// Finds the sensor type by combo label, stopping at the first match. Its units come from
		// the unit whose verbose label equals the combo text; the blank text matches none.
		for( final SNMPScanSensorMapInfo sensorType : this.sensorTypes )
		{
			if ( sensorType.getLabel().equals( this.sensorTypeCombo.getText() ) )
			{
				this.scanOID.setType( sensorType.getType() );

				if ( sensorType.needsUnits() )
				{
					for( final NbUnits unit : this.units )
					{
						if ( unit.getVerboseLabel().equals( this.unitCombo.getText() ) )
						{
							this.scanOID.setUnits( unit.getDDFUnitId() );
						}
					}
				}
				break;
			}
		}

		// The order matters: add to the DDF, serialise it into the user DDF, push that to the
		// service, then let the superclass close the dialog.
		this.scanDDF.addScanOID( this.scanOID );
		this.userScanDDF.setXML( this.scanDDF.toXml() );
		this.deviceScannerService.updateUserDDF( this.userScanDDF );

		super.okPressed();
	}

	@Override
	public boolean close()
	{
		// Stops observing, pairing with the addObserver call in createDialogArea.
		this.errorList.deleteObserver( this );
		return super.close();
	}

	/*-------------------------------------------------------------------------
	 * Creates the id of new OID in DDF file. The id will will create this format
	 * USER_nnnn (where nnnn is a unique integer value).
	 *------------------------------------------------------------------------*/
	private String getUniqueId()
	{
		// Draws numbers from 0 to 9999 until "USER_" plus the number matches no existing device
		// id. An empty list takes the first draw.
		final Random generator = new Random();
		String uniqueId = null;

		final List<ScanOID> scanOIDs = this.scanDDF.getScanOIDs();

		if ( scanOIDs.isEmpty() )
		{
			// For example, a draw of 42 gives "42" and the id "USER_42", with no zero padding.
			uniqueId = generator.nextInt( 10000 ) + "";
		}
		else
		{
			while( uniqueId == null )
			{
				uniqueId = generator.nextInt( 10000 ) + "";
				for( int i = 0; i < scanOIDs.size(); i++ )
				{
					if ( scanOIDs.get( i ).getDeviceId().equals( "USER_" + uniqueId ) )
					{
						uniqueId = null;
						break;
					}
				}
			}
		}

		return uniqueId;
	}


	/*-------------------------------------------------------------------------
	 * Validates the OID and the description.
	 *------------------------------------------------------------------------*/
	private boolean isPageValid()
	{
		boolean result = false;
		final String oid = this.oidText.getText();

		// Rejects null, a lone dot and blank input before any pattern check.
		if ( oid != null && !oid.equals( "." ) && !"".equals( oid.trim() ) )
		{
			// Only digits and dots pass, e.g. "1.3.6.1.4" passes and "1.3.a" fails. The empty
			// string matches the pattern but was already rejected above.
			if ( oid.matches( "[0-9.]*" ) )
			{
				// Accept either 0 or .0 as well.
				String workingOid = oid;
				if ( workingOid.equals( "0" ) )
				{
					workingOid = ".0";
				}

				if ( oid.startsWith( "1.3.6.1" ) || oid.startsWith( ".1.3.6.1" ) || workingOid.equals( ".0" ) )
				{
					// ".1.3.6.1" splits into "", "1", "3", "6", "1", which is 5 pieces.
					// String.split drops trailing empty pieces, so "1.3." gives 2.
					final String[] split = oid.split( "\\." );
					if ( split.length > SupplementalOIDDialog.MAX_COUNT )
					{
						result = false;
					}
					else
					{
						result = true;
					}
				}
			}
		}

		if ( result == true )
		{
			this.errorList.remove( INVALID_OID_ERROR_ID );
		}
		else
		{
			this.errorList.addError( INVALID_OID_ERROR_ID, Messages.invalidOIDMessage );
		}

		// The description is checked only when the OID is valid; while the OID is invalid, any
		// earlier description error stays in the list.
		if ( result == true )
		{
			// Accepts 1 to 50 characters, untrimmed, so a description of only spaces passes.
			if ( this.descriptionText.getText() == null || this.descriptionText.getText().isEmpty() || this.descriptionText.getText().length() > 50 )
			{
				this.errorList.addError( DESCRIPTION_LENGTH_ERROR_ID, Messages.descriptionLengthMessage );
				result = false;
			}
			else
			{
				this.errorList.remove( DESCRIPTION_LENGTH_ERROR_ID );
			}
		}

		return result;
	}

	/**
	 * Raw Comparator that compares strings case-insensitively and treats non-strings as equal.
	 */
	private static class StringComparator implements Comparator
	{
		@Override
		public int compare( final Object s1, final Object s2 )
		{
			if ( s1 instanceof String && s2 instanceof String )
			{
				return ( ( String ) s1 ).compareToIgnoreCase( ( String ) s2 );
			}
			// Non-String values are treated as equal
			return 0;
		}
	}

	/**
	 * Called when the error list changes. Shows the first error, if any, and enables the OK button
	 * only when there are no errors.
	 */
	@Override
	public void update( final Observable observable, final Object data )
	{
		if ( this.errorList.getErrors().size() > 0 )
		{
			// array[0] is whichever error the error map's values yield first, so with both errors
			// present, which one is shown follows that map's ordering.
			final Collection<String> values = this.errorList.getErrors().values();
			final Object[] array = values.toArray();

			setErrorMessage( ( String ) array[ 0 ] );

			getButton( OK ).setEnabled( false );
		}
		else
		{
			setErrorMessage( null );
			// No errors left, so the message is cleared and OK is enabled.
			getButton( OK ).setEnabled( true );
		}
	}
}
