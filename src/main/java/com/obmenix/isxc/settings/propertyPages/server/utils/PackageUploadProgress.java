/*
 * Uploads a set of upgrade packages on a background thread while an Eclipse progress monitor shows
 * their progress, then installs them. run(IProgressMonitor) starts a second thread on this same
 * object. That thread's run() feeds UploadProgress items into the shared queue through a
 * PackageUploadRunner. The monitor side first waits for one item to learn the total work. It then
 * adds each item's increment until one reports completion, and only then installs the packages by
 * id or shows an error dialog.
 */
package com.obmenix.isxc.settings.propertyPages.server.utils;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;
import com.obmenix.isxc.settings.model.productupgrade.PackageUploadRunner;
import com.obmenix.isxc.settings.model.productupgrade.UploadProgress;
import com.obmenix.isxc.util.Host;
import com.netbotz.upgrade.model.Package;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PackageUploadProgress implements IRunnableWithProgress, Runnable {
	private final String packageDir;
	private final List<Package> packages;
	/**
	 * Has no capacity, so an item passes only when the upload thread's hand-off meets a poll in
	 * run(monitor).
	 */
	private final BlockingQueue<UploadProgress> progressQueue = new SynchronousQueue<UploadProgress>();
	
	public PackageUploadProgress(String packageDir, List<Package> packages) {
		this.packageDir = packageDir;
		this.packages = packages;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		Thread thread = new Thread(this);
		thread.start();
		
		// Keep dispatching UI events until the upload thread has actually
		// started, before polling the progress queue.
		while (thread.getState() == Thread.State.NEW) {
			Display.getDefault().readAndDispatch();
		}
		
		UploadProgress progress = null;
		do {
			// The first item received sets the task total; the half-second timeout lets
			// cancellation and the end of the upload thread be checked between polls.
			progress = progressQueue.poll(500, TimeUnit.MILLISECONDS);
			if (progress != null) {
				monitor.beginTask(Messages.installingProductUpgrade, progress.getTotal());
				monitor.subTask(Messages.uploadingProductUpgrade);
			}
		} while (!monitor.isCanceled() && progress == null && (thread.isAlive() || !progressQueue.isEmpty()));
		
		if (!monitor.isCanceled() && progress != null) {
			do {
				progress = progressQueue.poll(500, TimeUnit.MILLISECONDS);
				if (progress != null) {
					monitor.worked(progress.getIncrement());
				}
			} while (!monitor.isCanceled() && (progress == null || !progress.isComplete()));
			if (!monitor.isCanceled() && progress.isComplete()) {
				if (progress.isSuccess()) {
					monitor.subTask(Messages.installingProductUpgrade);
					installUpgrade();
				} else {
					showError(Messages.productUpgradeUploadFailure);
				}				
			}
		}
		monitor.done();	
	}
	
	protected void installUpgrade() {
		List<String> pkgIds = new ArrayList<String>();
		for (Package pkg : packages) {
			pkgIds.add(pkg.getId());
		}
		
		IProductUpgradeService upgradeService =
			PlatformUI.getWorkbench().getService(IProductUpgradeService.class);
		// A false result is reported through an error dialog; nothing is retried.
		if (!upgradeService.installPackages(pkgIds, true)) {
			showError(Messages.installUpgradeErrorMsg);
		}

	}

	protected void showError(String message) {
		// Posted with asyncExec so it can be called from the upload thread or from run(monitor)
		// without blocking; the dialog opens later on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.installUpgradeErrorTitle, message);
			}			
		});
	}

	@Override
	public void run() {
		try {
			Host host = ServerConnectionData.getInstance().getHost();
			PackageUploadRunner uploader = new PackageUploadRunner(host, packageDir, progressQueue);
			for (Package pkg : packages) {
				uploader.addInstallPackage(pkg);
			}
			uploader.run();
		} catch (MalformedURLException e) {
			// the upload can't start: nothing is queued and run() stops waiting once this thread ends
			showError(Messages.productUpgradeUploadFailure);
		}
	}
}
