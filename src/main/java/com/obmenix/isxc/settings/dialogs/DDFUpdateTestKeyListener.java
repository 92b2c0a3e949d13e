package com.obmenix.isxc.settings.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Opens the DDF update test settings (where DDF updates are downloaded from)
 * on Ctrl+Shift+D in the control it listens to.
 */
public class DDFUpdateTestKeyListener implements KeyListener {

	@Override
	public void keyPressed(KeyEvent e) {
		if ((e.stateMask & SWT.MODIFIER_MASK) == (SWT.CTRL | SWT.SHIFT) && (e.keyCode == 'd' || e.keyCode == 'D')) {
			new DDFUpdateTestSettingsDialog(((Control) e.widget).getShell()).open();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
