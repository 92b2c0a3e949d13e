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
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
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

    /**
     * Shell of the active workbench window, used as the parent of the dialogs the tests open.
     */
    static Shell shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Handles only the events already queued and never waits, so timers not yet due fire on a
     * later pump. Runs on the UI thread only: elsewhere getCurrent() gives null.
     */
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
        // Otherwise open() would run the dialog's own event loop and return only when the dialog
        // closes.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Lets the dialog lay out its page before the test looks for its controls.
        pump();
        return dialog;
    }

    static Control pageControl(PreferenceDialog dialog) {
        return ((IPreferencePage) dialog.getSelectedPage()).getControl();
    }

    /** Presses a JFace dialog button: Dialog.createButton keeps the button id as its data. */
    static void press(Shell shell, int buttonId) {
        Button button = find(shell, Button.class, b -> Integer.valueOf(buttonId).equals(b.getData()));
        // notifyListeners reaches a disabled button's listeners, which a real click would not,
        // hence the check.
        assertTrue(button.isEnabled(), "button " + buttonId + " enabled");
        button.notifyListeners(SWT.Selection, new Event());
        pump();
    }

    static void select(Button button, boolean selected) {
        // setSelection sends no Selection event, so the listeners are called by hand; nothing is
        // pumped.
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * First match in depth-first order, root before its children. Fails the test when nothing
     * matches.
     */
    static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
        List<T> found = findAll(root, type);
        found.removeIf(test.negate());
        assertTrue(!found.isEmpty(), type.getSimpleName() + " not found");
        return found.get(0);
    }

    /**
     * The root itself counts; children are visited in getChildren order.
     */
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
        // First runs after 100 ms, then polls again while tries goes 0..99: 101 runs, about ten
        // seconds, then stops without a word.
        Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            int tries;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A JFace Window keeps itself as its shell's data; the visibility check leaves
                    // out a window that is created but not yet open.
                    if (type.isInstance(shell.getData()) && shell.isVisible()) {
                        W window = type.cast(shell.getData());
                        try {
                            action.accept(window);
                        } catch (RuntimeException | Error e) {
                            window.close(); // fail the test, don't hang it
                            throw e;
                        }
                        // One call answers one window only.
                        return;
                    }
                }
                if (tries++ < 100) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    /** Presses OK, expecting an error box with this text; the dialog stays open. */
    static void refused(Window dialog, String error) {
        java.util.concurrent.atomic.AtomicBoolean shown = new java.util.concurrent.atomic.AtomicBoolean();
        whenOpen(org.eclipse.jface.dialogs.MessageDialog.class, box -> {
            find(box.getShell(), org.eclipse.swt.widgets.Label.class, l -> error.equals(l.getText()));
            // MessageDialog gives each button its index as id, so 0 is the box's first button.
            press(box.getShell(), 0);
            shown.set(true);
        });
        // The error box opens modally inside this press; the poll from whenOpen answers it in that
        // loop, so shown is set by the time press returns.
        press(dialog.getShell(), org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
        assertTrue(shown.get(), error);
    }

    /** The control that follows the label with this text in their parent. */
    static <T extends Control> T after(Control root, String label, Class<T> type) {
        org.eclipse.swt.widgets.Label found = find(root, org.eclipse.swt.widgets.Label.class, l -> label.equals(l.getText()));
        List<Control> siblings = java.util.Arrays.asList(found.getParent().getChildren());
        // Next child of the same parent in creation order; a label that is its parent's last child
        // makes get throw.
        return type.cast(siblings.get(siblings.indexOf(found) + 1));
    }

    static void click(Control root, String buttonText) {
        // Exact text, mnemonic '&' included, unlike button().
        find(root, Button.class, b -> buttonText.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
        pump();
    }

    /** Selects the row whose first column shows the text, as a click on it does; checks it when asked. */
    static void pick(org.eclipse.swt.widgets.Table table, String text, boolean check) {
        for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
            if (item.getText(0).equals(text)) {
                // Checked before the event so that listeners see the new state.
                item.setChecked(check);
                table.setSelection(item);
                Event event = new Event();
                // Table listeners take the row from event.item, not from the selection.
                event.item = item;
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        throw new AssertionError("no row " + text); //$NON-NLS-1$
    }

    /** Opens the Server Administration Settings dialog at the page. */
    static PreferenceDialog openServer(String pageId) {
        return openProperties(new com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable(new java.util.HashMap<>()),
                "com.obmenix.isxc.settings." + pageId); //$NON-NLS-1$
    }

    /** The button showing this text (mnemonics left out). */
    static Button button(Control root, String text) {
        // Both sides lose '&', so "&Apply" and "Apply" match.
        return find(root, Button.class, b -> b.getText().replace("&", "").equals(text.replace("&", ""))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Answers the next message dialogs, in turn, with their buttons at these
     * indexes; returns the texts of their labels, filled as they show.
     */
    static List<String> answer(int... buttonIndexes) {
        List<String> messages = new ArrayList<>();
        answer(messages, buttonIndexes, 0);
        return messages;
    }

    private static void answer(List<String> messages, int[] buttonIndexes, int next) {
        whenOpen(org.eclipse.jface.dialogs.MessageDialog.class, d -> {
            List<String> texts = new ArrayList<>();
            // Labels with no text are left out.
            findAll(d.getShell(), org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText())
                    .filter(t -> !t.isEmpty()).forEach(texts::add);
            messages.add(String.join("\n", texts)); //$NON-NLS-1$
            // The poll for the next dialog starts before the press, since the press may open that
            // dialog modally and only a poll already running reaches its event loop.
            if (next + 1 < buttonIndexes.length) {
                answer(messages, buttonIndexes, next + 1);
            }
            press(d.getShell(), buttonIndexes[next]);
        });
    }
    /**
     * Runs the action, which opens a native (GTK) file dialog, and picks the file in it: its
     * location field (Ctrl+L), the whole path (Ctrl+A, then typed) and Enter, tried again every
     * four seconds while the action runs, since the dialog may not take keys at once; Escape
     * after that, so that a test fails rather than hangs.
     */
    static void chooseFile(String path, Runnable action) {
        Display display = Display.getCurrent();
        // One-element array so that the lambdas see the change; all of it runs on the UI thread.
        boolean[] done = { false };
        // Attempts start at 4, 8, ... 32 s; each sends Ctrl+L, then 700 ms later Ctrl+A and the
        // path, then 700 ms later Enter, about 1.4 s in all, so attempts never overlap. The last
        // Enter comes at 33.4 s, before Escape at 35 s.
        for (int attempt = 1; attempt <= 8; attempt++) {
            display.timerExec(attempt * 4000, () -> {
                if (done[0]) {
                    return;
                }
                chord(display, 'l');
                display.timerExec(700, () -> {
                    chord(display, 'a');
                    for (char c : path.toCharArray()) {
                        key(display, SWT.KeyDown, c, c);
                        key(display, SWT.KeyUp, c, c);
                    }
                    display.timerExec(700, () -> {
                        key(display, SWT.KeyDown, SWT.CR, '\r');
                        key(display, SWT.KeyUp, SWT.CR, '\r');
                    });
                });
            });
        }
        display.timerExec(35000, () -> {
            if (!done[0]) {
                key(display, SWT.KeyDown, SWT.ESC, (char) SWT.ESC);
                key(display, SWT.KeyUp, SWT.ESC, (char) SWT.ESC);
            }
        });
        action.run();
        done[0] = true;
    }

    private static void chord(Display display, char letter) {
        // Ctrl goes down before the letter and up after it, so the letter arrives as a Ctrl chord.
        key(display, SWT.KeyDown, SWT.CTRL, '\0');
        key(display, SWT.KeyDown, letter, letter);
        key(display, SWT.KeyUp, letter, letter);
        key(display, SWT.KeyUp, SWT.CTRL, '\0');
    }

    /** The texts of the labels below the root, one a line (what a message dialog says). */
    static String labels(Control root) {
        StringBuilder texts = new StringBuilder();
        for (org.eclipse.swt.widgets.Label label : findAll(root, org.eclipse.swt.widgets.Label.class)) {
            // Empty labels included, each followed by a newline.
            texts.append(label.getText()).append('\n');
        }
        return texts.toString();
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
        // With a path: Ctrl+L at 3 s, path typed at 4.5 s, Return at 6 and 7.5 s, Escape at 13.5,
        // 14.5 and 15.5 s. Without: Return at 1.5 and 3 s, Escape at 9, 10 and 11 s.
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
        // Keys still pending once the action has returned are not sent.
        done[0] = true;
    }

    /**
     * Answers the native (GTK) Cancel/OK message box that opens within 15 seconds with OK. With no
     * window manager the box does not get the keyboard focus, and Tab moves on only when it has
     * it: the box is given the focus, then Tab moves from Cancel to OK and Return presses it.
     */
    @SuppressWarnings("restriction")
    static void confirmNativeMessageBox() {
        Display display = Display.getCurrent();
        // Polls every 250 ms while tries goes 0..59: 61 runs, about fifteen seconds.
        display.timerExec(250, new Runnable() {
            int tries;

            @Override
            public void run() {
                // GTK hands over a new list that the caller frees; the windows in it are not
                // freed.
                long list = GTK.gtk_window_list_toplevels();
                for (long item = list; item != 0; item = OS.g_list_next(item)) {
                    long window = OS.g_list_data(item);
                    // Matched by GTK type name, so SWT's own shells never match.
                    String type = Converter.cCharPtrToJavaString(OS.g_type_name(OS.G_OBJECT_TYPE(window)), false);
                    if ("GtkMessageDialog".equals(type) && GTK.gtk_widget_get_visible(window)) { //$NON-NLS-1$
                        GDK.gdk_window_focus(GTK3.gtk_widget_get_window(window), 0);
                        // Delays count from the focus call, giving the box time to take the
                        // keyboard before Tab and Return.
                        display.timerExec(300, () -> {
                            key(display, SWT.KeyDown, SWT.TAB, '\t');
                            key(display, SWT.KeyUp, SWT.TAB, '\t');
                        });
                        display.timerExec(600, () -> {
                            key(display, SWT.KeyDown, SWT.CR, '\r');
                            key(display, SWT.KeyUp, SWT.CR, '\r');
                        });
                        // Ends the polling after this run.
                        tries = 60;
                    }
                }
                OS.g_list_free(list);
                if (tries++ < 60) {
                    display.timerExec(250, this);
                }
            }
        });
    }

    private static void key(Display display, int type, int keyCode, char character) {
        Event key = new Event();
        key.type = type;
        key.keyCode = keyCode;
        key.character = character;
        // post injects an OS-level event, which reaches whatever window has the keyboard focus,
        // native dialogs included.
        display.post(key);
    }
}
