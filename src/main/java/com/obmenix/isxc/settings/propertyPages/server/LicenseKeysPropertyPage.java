/*
 * Shows the server's license details and server id in a read-only page, and lets the user load a
 * new license file. createContents gets the license service, builds the widgets through
 * createDetailsArea, fills them with updateView, subscribes to the event channel, and then adds an
 * update button. The button's handler passes the chosen file to the service and turns each failure
 * into an error dialog. A license change event schedules updateView on the display thread, and
 * dispose unsubscribes and frees the copy icon.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.license.ILicenseService;
import com.obmenix.isxc.settings.model.license.LicenseKeyClientException;
import com.obmenix.isxc.settings.model.license.LicenseKeyCreateException;
import com.ibm.icu.text.DateFormat;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.LicenseChangeEvent;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * While the page is open it is subscribed to the shared EventChannel. handleEventChannel is the
 * hook that refreshes the labels when a LicenseChangeEvent arrives.
 */
public class LicenseKeysPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, EventChannelListener {

	/**
	 * Holds the key most recently read by updateView. It can be null, and then the detail labels
	 * keep whatever text they already had.
	 */
	private LicenseKey license;
	/**
	 * A medium-style ICU date format created in createContents. It is used only for the expiry
	 * date, so it must exist before the first updateView call.
	 */
	private DateFormat df;
	/**
	 * Looked up from the workbench in createContents. Every read of the license and server id goes
	 * through it, and so does every license update.
	 */
	private ILicenseService licenseService;

	private Text serverIdText;
	/**
	 * These value labels are filled only by updateView and start out showing EMPTY_INDICATOR.
	 */
	private Label trialText, countText, usedCountText, expiresOnText, expiredText;

	private final ImageDescriptor copyImageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.settings",
			"resources/images/copy16.png");
	/**
	 * Created once for each page instance when the page is constructed, and released in dispose.
	 */
	private final Image copyImage = copyImageDesc.createImage();

	private static final String EMPTY_INDICATOR = "-";

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The page is hidden only after super.createControl has run, because the Defaults and
		// Apply buttons only exist once it has built them.
		getDefaultsButton().setVisible(false);
		getApplyButton().setVisible(false);
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.LicenseKeysPropertyPageContextId");

		// This has to run before createDetailsArea and updateView, because updateView reads
		// through the service straight away.
		licenseService = (ILicenseService) PlatformUI.getWorkbench().getService(ILicenseService.class);

		final Composite comp = new Composite(parent, SWT.FILL);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));

		df = DateFormat.getDateInstance(DateFormat.MEDIUM);

		createDetailsArea(comp);
		// Runs after createDetailsArea because it writes into the labels that method creates.
		updateView();

		// Subscribing after the labels exist means an early event's runnable never meets an unset
		// serverIdText.
		EventChannel.getInstance().subscribe(this);

		Button updateLicenseButton = new Button(comp, SWT.PUSH);
		updateLicenseButton.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));
		updateLicenseButton.setText(Messages.updateLicense);

		updateLicenseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell());
				// Offers .bin files first, with all files as the second choice in the filter list.
				fileDialog.setFilterExtensions(new String[] { "*.bin", "*.*" });
				String filename = fileDialog.open();

				// open returns null when the dialog is cancelled, and then nothing happens.
				if (filename != null) {
					File licenseFile = new File(filename);

					try {
						// If either caught exception is thrown here, the success dialog is skipped
						// and an error dialog is shown instead.
						licenseService.updateLicenseKey(licenseFile);
						MessageDialog.openInformation(comp.getShell(), Messages.updateLicenseKeyTitle,
								Messages.updateLicenseKeySuccess);
					} catch (LicenseKeyClientException exception) {
						String message;
						// When there is a cause, its toString is appended. For example, the
						// message "Bad key" with an IOException cause becomes "Bad key:
						// java.io.IOException: ...".
						if (exception.getCause() == null) {
							message = exception.getMessage();
						} else {
							message = exception.getMessage() + ": " + exception.getCause();
						}
						MessageDialog.openError(comp.getShell(), Messages.badLicenseKeyTitle, message);
					} catch (LicenseKeyCreateException exception) {
						LicenseKeyCreateException.ErrorType errorType = exception.getErrorType();
						String message;

						// Most error types pick a localized template and fill its placeholders
						// from getErrorTypeArgs. ERROR_CUSTOM uses the exception's custom text,
						// two types use fixed text with no arguments, and any other value falls
						// back to the exception message.
						switch (errorType) {
						case ERROR_CRC:
							message = MessageFormat.format(Messages.licenseErrorCrc, exception.getErrorTypeArgs());
							break;
						case ERROR_SERVER_MAX:
							message = MessageFormat.format(Messages.licenseErrorServerMax, exception.getErrorTypeArgs());
							break;
						case ERROR_MAC_MSG:
							message = MessageFormat.format(Messages.licenseErrorMacMsg, exception.getErrorTypeArgs());
							break;
						case ERROR_REMOVE_BOT_PAK:
							message = MessageFormat.format(Messages.licenseErrorRemoveBotPak,
									exception.getErrorTypeArgs());
							break;
						case ERROR_NOT_NBC:
							message = MessageFormat.format(Messages.licenseErrorNotNBC, exception.getErrorTypeArgs());
							break;
						case ERROR_NOLONGER_NBC:
							message = MessageFormat.format(Messages.licenseErrorNoLongerNBC,
									exception.getErrorTypeArgs());
							break;
						case ERROR_SERVER_INTERNAL:
							message = MessageFormat.format(Messages.licenseErrorInternal, exception.getErrorTypeArgs());
							break;
						case ERROR_EXPIRED:
							message = MessageFormat.format(Messages.licenseErrorExpired, exception.getErrorTypeArgs());
							break;
						case ERROR_DUP:
							message = MessageFormat.format(Messages.licenseErrorDup, exception.getErrorTypeArgs());
							break;
						case ERROR_LICENSE_DEPENDENCY:
							message = MessageFormat.format(Messages.licenseErrorDependency,
									exception.getErrorTypeArgs());
							break;
						case ERROR_CUSTOM:
							message = exception.getCustomMessage();
							break;
						case ERROR_FEATURE_NOT_FOUND:
							message = MessageFormat.format(Messages.licenseErrorFeatureNotFound,
									exception.getErrorTypeArgs());
							break;
						case ERROR_FEATURE_AND_VERSION_NOT_FOUND:
							message = MessageFormat.format(Messages.licenseErrorFeatureAndVersionNotFound,
									exception.getErrorTypeArgs());
							break;
						case ERROR_HOSTID_MSG:
							message = MessageFormat.format(Messages.licenseErrorHostId, exception.getErrorTypeArgs());
							break;
						case ERROR_ACQUIRE_HOSTID_MSG:
							message = MessageFormat.format(Messages.licenseErrorAcquireHostId,
									exception.getErrorTypeArgs());
							break;
						case ERROR_COUNT_ACQUIRE_FAIL:
							message = MessageFormat.format(Messages.licenseErrorCountAcquireFail,
									exception.getErrorTypeArgs());
							break;
						case ERROR_RESPONSE_HOSTID_MSG:
							message = MessageFormat.format(Messages.licenseErrorResponseHostId,
									exception.getErrorTypeArgs());
							break;
						case ERROR_RESPONSE_EXPIRED:
							message = MessageFormat.format(Messages.licenseErrorResponseExpired,
									exception.getErrorTypeArgs());
							break;
						case ERROR_INVALID_SIGNATURE:
							// Fixed text; any error arguments are ignored.
							message = Messages.licenseInvalidSignature;
							break;
						case ERROR_RESPONSE_STALE:
							message = Messages.licenseResponseStale;
							break;
						// Reached for any ErrorType value not listed above.
						default:
							message = exception.getMessage();
						}

						MessageDialog.openError(comp.getShell(), Messages.badLicenseKeyTitle, message);
					}
				}
			}
		});

		return comp;
	}

	/**
	 * Reads the key fresh from the service on each call. A null key leaves the five detail labels
	 * untouched, but the server id is always rewritten.
	 */
	private void updateView() {
		license = licenseService.getLicenseKey();

		if (license != null) {
			trialText.setText(license.isTrial() ? Messages.yes : Messages.no);
			countText.setText(Integer.toString(license.getCount()));
			usedCountText.setText(Integer.toString(license.getUsedCount()));
			// A null expiry date shows the does-not-expire text instead of a formatted date.
			expiresOnText.setText(
					license.getExpireDate() == null ? Messages.doesNotExpireIndicator : df.format(license.getExpireDate()));
			expiredText.setText(license.isExpired() ? Messages.yes : Messages.no);
		}

		serverIdText.setText(licenseService.getServerId());
	}

	/**
	 * Create the "Details" section of the page.
	 */
	private void createDetailsArea(Composite parent) {
		// The width hint of 500 makes the wrapping label break lines at that width instead of
		// widening the page to fit the whole text.
		Label licenseMessage = new Label(parent, SWT.WRAP);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = 500;
		licenseMessage.setLayoutData(gd);
		licenseMessage.setText(Messages.licenseMessage);

		GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		labelData.widthHint = 500;
		Link licenseLink = new Link(parent, SWT.WRAP);
		licenseLink.setText( Messages.licenseLinkMessage );
		licenseLink.setLayoutData(labelData);
		// Selecting the link opens a fixed web page with the system's default handler through
		// Program.launch.
		licenseLink.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Program.launch("https://portal.example/software/license");
			}
		});


		// An empty composite 5 pixels high, used only as vertical spacing before the group.
		Composite headerspacer = new Composite(parent, SWT.NONE);
		GridData headspaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		headspaceData.heightHint = 5;
		headerspacer.setLayoutData(headspaceData);

		Group detailsComposite = new Group(parent, SWT.NONE);

		// Two columns, so each label and the value created after it share a row. The creation
		// order below therefore fixes the row pairing.
		GridLayout detailsLayout = new GridLayout(2, false);
		GridData detailsData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		detailsData.widthHint = 500;
		detailsComposite.setLayout(detailsLayout);
		detailsComposite.setLayoutData(detailsData);

		detailsComposite.setText(Messages.licenseInfo);

		Label serverIdLabel = new Label(detailsComposite, SWT.READ_ONLY);
		serverIdLabel.setText(Messages.licenseServerIdHeader + ':');

		// A nested composite with zero margins and spacing keeps the id text and the copy button
		// together in one value cell. marginLeft of -2 shifts them two pixels left.
		Composite serverIdComposite = new Composite(detailsComposite, SWT.NONE);
		GridLayout serverIdLayout = new GridLayout(2, false);
		serverIdLayout.marginWidth = 0;
		serverIdLayout.marginHeight = 0;
		serverIdLayout.horizontalSpacing = 0;
		serverIdLayout.marginLeft = -2;
		serverIdComposite.setLayout(serverIdLayout);
		serverIdComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// A read-only Text rather than a Label, so the id can also be selected by hand.
		serverIdText = new Text(serverIdComposite, SWT.READ_ONLY);
		serverIdText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		Button copyToClipboard = new Button(serverIdComposite, SWT.FLAT);
		GridData buttonData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// The button is fixed at 16 by 16 pixels.
		buttonData.heightHint = 16;
		buttonData.widthHint = 16;
		copyToClipboard.setLayoutData(buttonData);
		copyToClipboard.setBackground(parent.getBackground());
		copyToClipboard.setImage(copyImage);
		copyToClipboard.setToolTipText(Messages.copyToClipboard);

		// The clipboard holds a native resource, so it is disposed together with the copy button
		// rather than with the page.
		final Clipboard clipboard = new Clipboard(Display.getDefault());
		final TextTransfer tt = TextTransfer.getInstance();
		copyToClipboard.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				clipboard.dispose();
			}
		});
		copyToClipboard.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies whatever the field shows at that moment, which is the "-" placeholder if
				// updateView has not set an id.
				clipboard.setContents(new Object[] { serverIdText.getText() }, new Transfer[] { tt });
			}
		});

		Label countLabel = new Label(detailsComposite, SWT.READ_ONLY);
		countLabel.setText(Messages.licenseCountColumnHeader + ':');
		countText = new Label(detailsComposite, SWT.READ_ONLY);
		countText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label usedCountLabel = new Label(detailsComposite, SWT.READ_ONLY);
		usedCountLabel.setText(Messages.licenseUsedCountColumnHeader + ':');
		usedCountText = new Label(detailsComposite, SWT.READ_ONLY);
		usedCountText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label expiresOnLabel = new Label(detailsComposite, SWT.READ_ONLY);
		expiresOnLabel.setText(Messages.expiresOnColumnHeader + ':');
		expiresOnText = new Label(detailsComposite, SWT.READ_ONLY);
		expiresOnText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label expiredLabel = new Label(detailsComposite, SWT.READ_ONLY);
		expiredLabel.setText(Messages.licenseExpiredColumnHeader + ':');
		expiredText = new Label(detailsComposite, SWT.READ_ONLY);
		expiredText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label typeLabel = new Label(detailsComposite, SWT.READ_ONLY);
		typeLabel.setText(Messages.licenseTypeHeader + ':');
		trialText = new Label(detailsComposite, SWT.READ_ONLY);
		trialText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// clear labels
		serverIdText.setText(EMPTY_INDICATOR);
		// When the service returns no license, these five stay as "-", because updateView then
		// skips them.
		trialText.setText(EMPTY_INDICATOR);
		countText.setText(EMPTY_INDICATOR);
		usedCountText.setText(EMPTY_INDICATOR);
		expiresOnText.setText(EMPTY_INDICATOR);
		expiredText.setText(EMPTY_INDICATOR);
	}

	@Override
	public void dispose() {
		// Unsubscribing first stops new refreshes from being queued. A runnable that was already
		// queued is stopped by the isDisposed check in handleEventChannel.
		EventChannel.getInstance().unsubscribe(this);
		// The clipboard is not freed here; the copy button's dispose listener frees it.
		copyImage.dispose();
		super.dispose();
	}

	protected void handleEventChannel(LicenseChangeEvent event) {
		// asyncExec runs updateView later on the display thread, where SWT allows widget access.
		// If the page closed before then, serverIdText is disposed and the refresh is skipped.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!serverIdText.isDisposed()) {
					updateView();
				}
			}
		});
	}
}
