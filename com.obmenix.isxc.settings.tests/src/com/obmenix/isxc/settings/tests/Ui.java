package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Drives the real workbench from tests that run on its UI thread. */
final class Ui {

    private Ui() {
    }

    static Shell shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    static void pump() {
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
            // drain
        }
    }

    /** Opens the property dialog on the element at the page, without blocking. */
    static PreferenceDialog openProperties(IAdaptable element, String pageId) {
        PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), element, pageId, null, null);
        assertNotNull(dialog, "property dialog");
        dialog.setBlockOnOpen(false);
        dialog.open();
        pump();
        return dialog;
    }

    static Control pageControl(PreferenceDialog dialog) {
        return ((IPreferencePage) dialog.getSelectedPage()).getControl();
    }

    /** Presses a JFace dialog button: Dialog.createButton keeps the button id as its data. */
    static void press(Shell shell, int buttonId) {
        Button button = find(shell, Button.class, b -> Integer.valueOf(buttonId).equals(b.getData()));
        assertTrue(button.isEnabled(), "button " + buttonId + " enabled");
        button.notifyListeners(SWT.Selection, new Event());
        pump();
    }

    static void select(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
        List<T> found = findAll(root, type);
        found.removeIf(test.negate());
        assertTrue(!found.isEmpty(), type.getSimpleName() + " not found");
        return found.get(0);
    }

    static <T extends Control> List<T> findAll(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /**
     * Runs the action on the next window of this type that opens (a modal
     * dialog opened by the code under test runs its own event loop).
     */
    static <W extends Window> void whenOpen(Class<W> type, Consumer<W> action) {
        Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            int tries;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (type.isInstance(shell.getData()) && shell.isVisible()) {
                        W window = type.cast(shell.getData());
                        try {
                            action.accept(window);
                        } catch (RuntimeException | Error e) {
                            window.close(); // fail the test, don't hang it
                            throw e;
                        }
                        return;
                    }
                }
                if (tries++ < 100) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    /** The texts of the labels below the root, one a line (what a message dialog says). */
    static String labels(Control root) {
        StringBuilder texts = new StringBuilder();
        for (org.eclipse.swt.widgets.Label label : findAll(root, org.eclipse.swt.widgets.Label.class)) {
            texts.append(label.getText()).append('\n');
        }
        return texts.toString();
    }

    /** The button showing this text (mnemonics left out). */
    static Button button(Control root, String text) {
        return find(root, Button.class, b -> b.getText().replace("&", "").equals(text.replace("&", ""))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Chooses an item of a combo as the user does. */
    static void choose(org.eclipse.swt.widgets.Combo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Runs the action, answering the native dialog (message box, file chooser) that it opens and
     * that takes the keyboard focus: the path, if any, goes into the location bar (Ctrl+L), then
     * Return is pressed, twice if need be; Escape closes the dialog if that did not.
     */
    static void typingIntoNativeDialog(String path, Runnable action) {
        Display display = Display.getCurrent();
        boolean[] done = { false };
        int start = path.isEmpty() ? 0 : 4500;
        if (!path.isEmpty()) {
            display.timerExec(3000, () -> {
                key(display, SWT.KeyDown, SWT.CTRL, '\0');
                key(display, SWT.KeyDown, 0, 'l');
                key(display, SWT.KeyUp, 0, 'l');
                key(display, SWT.KeyUp, SWT.CTRL, '\0');
            });
            display.timerExec(start, () -> path.chars().forEach(c -> {
                key(display, SWT.KeyDown, 0, (char) c);
                key(display, SWT.KeyUp, 0, (char) c);
            }));
        }
        for (int delay : new int[] { 1500, 3000, 9000, 10000, 11000 }) {
            int keyCode = delay < 9000 ? SWT.CR : SWT.ESC;
            display.timerExec(start + delay, () -> {
                if (!done[0]) {
                    key(display, SWT.KeyDown, keyCode, (char) keyCode);
                    key(display, SWT.KeyUp, keyCode, (char) keyCode);
                }
            });
        }
        action.run();
        done[0] = true;
    }

    private static void key(Display display, int type, int keyCode, char character) {
        Event key = new Event();
        key.type = type;
        key.keyCode = keyCode;
        key.character = character;
        display.post(key);
    }
}
