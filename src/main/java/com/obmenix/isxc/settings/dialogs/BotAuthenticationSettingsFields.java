/*
 * Shows the server's NetBotz credentials in a single-selection table of host range and user name,
 * loaded from the device settings service, with Add, Edit and Remove buttons beside it. The owner
 * must call createDialogArea before createDefaultButtons, because the buttons hook the viewer's
 * selection. Add and Edit open the entry dialog, passing the current table input as the list to
 * check duplicates against. Remove asks for confirmation first. After any change the service
 * confirms, the table reloads the whole list from the service rather than patching rows.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.BotAuthenticationSettings;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The credentials the server uses on the NetBotz appliances, by host range:
 * a table, and the Add, Edit and Remove buttons that change them on the server.
 * The twin of {@link FtcSettingsFields}.
 */
public class BotAuthenticationSettingsFields {

	private final Shell shell;
	/**
	 * Set by createDialogArea, and every other method relies on it being set.
	 */
	private TableViewer viewer;

	public BotAuthenticationSettingsFields(Shell shell) {
		this.shell = shell;
	}

	public String getMessage() {
		return Messages.editNetbotzSecuritySettingsDialogMessage;
	}

	public Control createDialogArea(Composite parent) {
		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		viewer.getTable().setLayoutData(data);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn rangeColumn = new TableViewerColumn(viewer, SWT.NONE);
		rangeColumn.getColumn().setText(Messages.hostRangeColumnTitle);
		rangeColumn.getColumn().setWidth(250);
		rangeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BotAuthenticationSettings) element).getHostRange();
			}
		});
		TableViewerColumn userColumn = new TableViewerColumn(viewer, SWT.NONE);
		userColumn.getColumn().setText(Messages.usernameColumnLabel);
		userColumn.getColumn().setWidth(150);
		userColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BotAuthenticationSettings) element).getUsername();
			}
		});
		// The input is the service's List, which launchEditDialog casts back to that type for the
		// duplicate check.
		viewer.setInput(getService().getBotAuthenticationSettings());
		return viewer.getControl();
	}

	public void createDefaultButtons(Composite parent) {
		final Button editButton;
		final Button removeButton;
		// Add passes null, so the dialog creates a new entry.
		createButton(parent, Messages.add).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchEditDialog(null);
			}
		});
		editButton = createButton(parent, Messages.edit);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchEditDialog(getSelection());
			}
		});
		removeButton = createButton(parent, Messages.remove);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes only after the user confirms, and reloads only when the service reports
				// it had credentials for that range.
				if (MessageDialog.openQuestion(shell, Messages.deleteConfirmationTitle, Messages.deleteConfirmationMessage)
						&& getService().removeBotAuthenticationSettings(getSelection())) {
					refresh();
				}
			}
		});
		// Nothing is selected at first. The listener below enables both buttons only while
		// getSelection returns a row.
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		viewer.addSelectionChangedListener(event -> {
			editButton.setEnabled(getSelection() != null);
			removeButton.setEnabled(getSelection() != null);
		});
	}

	/**
	 * Each button adds a column to the parent's GridLayout so the buttons line up in one row. The
	 * parent must use a GridLayout or the cast fails.
	 */
	private Button createButton(Composite parent, String label) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		GC gc = new GC(parent);
		gc.setFont(JFaceResources.getDialogFont());
		// Converts the standard button width from dialog units to pixels in the dialog font, so a
		// short label such as Add still gets a full-size button. The GC is needed only for the
		// font metrics and is disposed at once.
		int minWidth = Dialog.convertHorizontalDLUsToPixels(gc.getFontMetrics(), IDialogConstants.BUTTON_WIDTH);
		gc.dispose();
		data.widthHint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, minWidth);
		button.setLayoutData(data);
		return button;
	}

	private BotAuthenticationSettings getSelection() {
		// Null when the table has no selection.
		return (BotAuthenticationSettings) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	@SuppressWarnings("unchecked")
	private void launchEditDialog(BotAuthenticationSettings settings) {
		BotAuthenticationSettingsDialog dialog = new BotAuthenticationSettingsDialog(shell, settings,
				(List<BotAuthenticationSettings>) viewer.getInput());
		// Reloads only on OK. Cancel leaves the table as it is.
		if (dialog.open() == Window.OK) {
			refresh();
		}
	}

	/**
	 * A new list replaces the input, so both the table and the next duplicate check see the
	 * server's current entries.
	 */
	private void refresh() {
		viewer.setInput(getService().getBotAuthenticationSettings());
	}

	private static IDeviceSettingsService getService() {
		return PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
	}
}
