package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
* Allows users to set the URL where DDF updates come from
*/
public class DDFUpdateTestSettingsDialog extends TitleAreaDialog
{
	/**
	 * These ids are not the JFace OK and Cancel ids, so the dialog's default button handling never
	 * runs okPressed or cancelPressed. The selection listeners below do all the work.
	 */
	public static final int CANCEL_BUTTON_ID = 9;
	private static final int OK_BUTTON_ID = 12;

	/**
	* Create a new instance of this dialog
	* @param parentShell the parent shell this dialog will be shown in
	*/
	public DDFUpdateTestSettingsDialog( Shell parentShell )
	{
		super( parentShell );
		// Adds application modality to the parent shell's style bits.
		setShellStyle(  parentShell.getStyle() | SWT.APPLICATION_MODAL );
	}

	@Override
	protected void configureShell( Shell newShell )
	{
		super.configureShell( newShell );
		newShell.setText( "Firmware Update Debug Settings" );
	}

	protected Combo updateUrlCombo;
	/**
	 * Insertion order is kept, so the combo lists Development, Stage and Production in that order.
	 * Keys are hosts and values are the names shown.
	 */
	protected static final Map<String, String> UPDATE_URLS = new LinkedHashMap<String, String>();

	static
	{
		// map update server hosts to human readable names
		UPDATE_URLS.put( "updatesdev.example" , "Development" );
		UPDATE_URLS.put( "updatesstage.example", "Stage" );
		UPDATE_URLS.put( "updates.example", "Production" );
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle( "DDF Update Test Settings" );

		IDeviceScannerService deviceScannerModel = PlatformUI.getWorkbench().getService(IDeviceScannerService.class) ;

		// Define high level area
		parent.setLayout(new GridLayout());
		GridData compData = new GridData( GridData.CENTER , GridData.CENTER , true, true);

		Composite comp = new Composite( parent , SWT.NONE );
		comp.setLayoutData( compData );

		GridLayout layout = new GridLayout();
		layout.numColumns = 2 ;
		comp.setLayout( layout );

		// Add update URL
		Label updateUrlLabel = new Label( comp , SWT.NONE );
		updateUrlLabel.setLayoutData( new GridData() );
		updateUrlLabel.setText( "DDF Update URL:" );

		updateUrlCombo = new Combo( comp, SWT.DROP_DOWN );
		updateUrlCombo.setLayoutData( new GridData() );
		updateUrlCombo.setLayout( new GridLayout() );

		for ( Map.Entry<String, String> urlInfo : UPDATE_URLS.entrySet() )
		{
			updateUrlCombo.add( urlInfo.getValue() );
			// Each display name carries its host as widget data, so the OK handler can turn a
			// chosen name back into a host.
			updateUrlCombo.setData( urlInfo.getValue(), urlInfo.getKey() );
		}

		// A known host selects its name. Any other value is shown as typed text in the editable
		// combo.
		if ( UPDATE_URLS.get( deviceScannerModel.getUpdateUrl() ) != null )
		{
			updateUrlCombo.select( updateUrlCombo.indexOf( UPDATE_URLS.get( deviceScannerModel.getUpdateUrl() ) ) );
		}
		else
		{
			updateUrlCombo.setText( deviceScannerModel.getUpdateUrl() );
		}

		return comp;
	}

	@Override
	public boolean isHelpAvailable()
	{
		return false;
	}

	@Override
	protected void createButtonsForButtonBar( Composite parent )
	{
		// As the default button, it is triggered by Enter.
		Button okButton = createButton( parent , OK_BUTTON_ID , "OK" , true );

		okButton.addSelectionListener( new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected( SelectionEvent e )
			{
			}

			@Override
			public void widgetSelected( SelectionEvent e )
			{
				/**
				 * Even though we have a mapping of human readable names to URLs, we could still have users
				 * enter a URI that has no human readable name, so if no human readable name is found,
				 * just assume the value is a URL.
				 */
				String url = (String)updateUrlCombo.getData( updateUrlCombo.getText() );
				if ( url == null )
					url = updateUrlCombo.getText();

				// Tell model service
				IDeviceScannerService deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class) ;
				// Both services receive the same value.
				deviceScannerService.setUpdateUrl( url );

				IModbusSettingsService modbusScannerService = PlatformUI.getWorkbench().getService(IModbusSettingsService.class) ;
				modbusScannerService.setUpdateUrl( url );

				// Close page
				DDFUpdateTestSettingsDialog.this.close();
			}
		});

		Button cancelButton = createButton( parent , CANCEL_BUTTON_ID , "Cancel" , false );
        cancelButton.addSelectionListener( new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				DDFUpdateTestSettingsDialog.this.close();
			}
		} );
	}
}
