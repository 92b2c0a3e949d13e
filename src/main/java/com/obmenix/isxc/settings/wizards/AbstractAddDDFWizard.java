package com.obmenix.isxc.settings.wizards;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;

/**
 * The steps that the SNMP and Modbus Add DDF wizards share. Its three pages,
 * added by the subclass in this order: the source (web or file), the choice
 * of the DDFs read from it, and the DDFs installed. Leaving the source reads
 * the DDFs; leaving the choice installs the checked ones.
 *
 * @param <T> the DDF type
 */
public abstract class AbstractAddDDFWizard<T> extends Wizard implements IPageChangingListener, IPageChangedListener {

	protected AbstractAddDDFWizard() {
		setWindowTitle(Messages.addDDFFileDialogTitle);
		// run() shows its progress in the wizard container.
		setNeedsProgressMonitor(true);
	}

	/** Reads the DDFs of the file, or of the update URL when the file is null (runs outside the UI thread). */
	protected abstract Collection<T> readDDFs(String file) throws IOException;

	/** Installs the DDFs on the server (runs outside the UI thread). */
	protected abstract void installDDFs(Collection<T> ddfs);

	/** The source page's file, null for the web. */
	protected abstract String getUpdateFile();

	protected abstract void setNewDDFs(Collection<T> ddfs);

	protected abstract Collection<T> getSelectedDDFs();

	protected abstract void setInstalledDDFs(Collection<T> ddfs);

	protected abstract void setInitialFocus(Object page);

	@Override
	public void handlePageChanging(PageChangingEvent event) {
		IWizardPage[] pages = getPages();
		// Relies on the subclass adding the pages in order. Only these two forward moves do work;
		// Back and other moves pass freely.
		if (event.getCurrentPage() == pages[0] && event.getTargetPage() == pages[1]) {
			event.doit = readDDFs((WizardPage) pages[0], (WizardPage) pages[1]);
		} else if (event.getCurrentPage() == pages[1] && event.getTargetPage() == pages[2]) {
			event.doit = install((WizardPage) pages[1]);
		}
	}

	private boolean readDDFs(WizardPage sourcePage, WizardPage selectPage) {
		final String file = getUpdateFile();
		// Null means the web; an empty string means the file source with no path given.
		if (file != null && file.isEmpty()) {
			sourcePage.setErrorMessage(Messages.selectFileMessage);
			return false;
		}
		// Holds the lambda's result, since a lambda can't assign a local.
		final List<Collection<T>> read = new ArrayList<Collection<T>>();
		if (!run(() -> read.add(readDDFs(file)))) {
			return false;
		}
		// Reading no DDF at all counts as a bad format.
		if (read.get(0).isEmpty()) {
			sourcePage.setErrorMessage(Messages.invalidDDFFormat);
			return false;
		}
		sourcePage.setErrorMessage(null);
		setNewDDFs(read.get(0));
		selectPage.setPageComplete(false); // until a valid DDF is checked
		return true;
	}

	private boolean install(WizardPage selectPage) {
		// Read on the UI thread, before the call moves to a worker thread.
		final Collection<T> selected = getSelectedDDFs();
		if (selected.isEmpty()) {
			selectPage.setErrorMessage(Messages.selectDDFsMessage);
			return false;
		}
		selectPage.setErrorMessage(null);
		if (!run(() -> installDDFs(selected))) {
			return false;
		}
		setInstalledDDFs(selected);
		return true;
	}

	private interface ServerCall {
		void run() throws IOException;
	}

	/** Runs the call with the wizard's progress; on failure shows the DDF error. */
	private boolean run(ServerCall call) {
		try {
			// fork is true, so the call runs outside the UI thread; cancel is not offered.
			getContainer().run(true, false, monitor -> {
				monitor.beginTask(Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN);
				try {
					call.run();
				} catch (IOException | RuntimeException e) {
					// Both kinds reach the catch below; an Error is not caught.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			Logger.getInstance().logError("DDF request failed", e.getCause()); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.ddfErrorTitle, Messages.ddfErrorMessage);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag; the page stays, with no message.
			Thread.currentThread().interrupt();
		}
		return false;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() == getPages()[2]) {
			((WizardPage) getPages()[2]).setPreviousPage(null);
			// Back greys out only once the buttons are updated.
			getContainer().updateButtons();
		}
		setInitialFocus(event.getSelectedPage());
	}

	/** The installed DDFs can't be taken back: no way back from the last page. */
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return page == getPages()[2] ? null : super.getPreviousPage(page);
	}

	@Override
	public boolean canFinish() {
		// Finish is offered only on the last page, after the install; performFinish has nothing
		// left to do.
		return getContainer().getCurrentPage() == getPages()[2];
	}

	@Override
	public boolean performFinish() {
		return true;
	}
}
