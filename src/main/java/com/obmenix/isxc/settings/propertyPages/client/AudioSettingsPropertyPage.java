/*
 * An Eclipse property page that loads four audio preferences from the workbench preference store
 * when it is built and shows them as controls. The controls are a play check box, a radio pair
 * choosing between a combo of built-in sounds and a custom file path with a browse button, and a
 * test button. OK or Apply writes the choices back. Combo entries are localized labels that
 * audioMap translates to internal sound keys, in both directions. The page observes its own
 * errorList: verifyPathNotBlank adds or removes a blank-path error, and update turns that into an
 * error message, a disabled Apply button and an invalid page.
 */
package com.obmenix.isxc.settings.propertyPages.client;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.audio.AudioUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for choosing whether and which audio file is played on
 * server events. The choices are stored in the workbench preference store.
 */

public class AudioSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer {

    /**
     * Start from the stored preferences; updateButtons later overwrites playAudio and
     * playCustomAudio from the widgets, while selectedFile is only used to preselect the combo.
     */
    private boolean playAudio;
    private String selectedFile;
    private boolean playCustomAudio;
    /**
     * Kept in step with the path text by its modify listener, so setData can store the last typed
     * or browsed path.
     */
    private String customAudioFile;
    private Combo audioFile;
    /**
     * Keys are the localized labels shown in the combo; values are the names passed to
     * AudioUtils.playAudioFile and saved under SOUND_TO_PLAY. Two equal labels would collapse into
     * one entry, the later put winning.
     */
    private final Map<String, String> audioMap = new HashMap<String, String>();
    private Button playAudioButton;
    private Text customAudioPathText;
    private Button selectFileButton;
    private Button preCannedAudioButton;
    private Button customAudioButton;
    private Button testButton;

    /**
     * Preference store keys read in the constructor and written in setData.
     */
    private static final String PLAY_SOUNDS = "ServerEventHandler_Play_Audio"; //$NON-NLS-1$
    private static final String SOUND_TO_PLAY = "ServerEventHandler_Audio_File"; //$NON-NLS-1$
    private static final String PLAY_CUSTOM_SOUND = "ServerEventHandler_Play_Custom_Audio"; //$NON-NLS-1$
    private static final String CUSTOM_SOUND_FILE = "ServerEventHandler_Custom_Audio_File"; //$NON-NLS-1$

    /**
     * Key under which the blank-path error is added to and removed from errorList.
     */
    private static final String NO_PATH_ERROR = "noPathError"; //$NON-NLS-1$

    /**
     * The constructor registers this page as the observer, so update receives its change
     * notifications.
     */
    private final ObservableErrorList errorList = new ObservableErrorList();

    public AudioSettingsPropertyPage() {
        playAudio = PlatformUI.getPreferenceStore().getBoolean(PLAY_SOUNDS);
        selectedFile = PlatformUI.getPreferenceStore().getString(SOUND_TO_PLAY);
        playCustomAudio = PlatformUI.getPreferenceStore().getBoolean(PLAY_CUSTOM_SOUND);
        customAudioFile = PlatformUI.getPreferenceStore().getString(CUSTOM_SOUND_FILE);
        errorList.addObserver(this);

        // A missing string preference reads back as an empty string, so a first run falls back to
        // the "arp" sound key.
        if (selectedFile.isEmpty()) {
            selectedFile = "arp"; //$NON-NLS-1$
        }
        audioMap.put(Messages.arp, "arp"); //$NON-NLS-1$
        audioMap.put(Messages.bark, "bark"); //$NON-NLS-1$
        audioMap.put(Messages.beep1, "beep1"); //$NON-NLS-1$
        audioMap.put(Messages.beep2, "beep2"); //$NON-NLS-1$
        audioMap.put(Messages.beep3, "beep3"); //$NON-NLS-1$
        audioMap.put(Messages.beep4, "beep4"); //$NON-NLS-1$
        audioMap.put(Messages.beep5, "beep5"); //$NON-NLS-1$
        audioMap.put(Messages.beep6, "beep6"); //$NON-NLS-1$
        audioMap.put(Messages.beep7, "beep7"); //$NON-NLS-1$
        audioMap.put(Messages.beep8, "beep8"); //$NON-NLS-1$
        audioMap.put(Messages.beep9, "beep9"); //$NON-NLS-1$
        audioMap.put(Messages.beep10, "beep10"); //$NON-NLS-1$
        audioMap.put(Messages.beep11, "beep11"); //$NON-NLS-1$
        audioMap.put(Messages.beep12, "beep12"); //$NON-NLS-1$
        audioMap.put(Messages.beep13, "beep13"); //$NON-NLS-1$
        audioMap.put(Messages.beep14, "beep14"); //$NON-NLS-1$
        audioMap.put(Messages.boing, "boing"); //$NON-NLS-1$
        audioMap.put(Messages.chime1, "chime1"); //$NON-NLS-1$
        audioMap.put(Messages.chime2, "chime2"); //$NON-NLS-1$
        audioMap.put(Messages.cymbal, "cymbal"); //$NON-NLS-1$
        audioMap.put(Messages.drum, "drum"); //$NON-NLS-1$
        audioMap.put(Messages.error, "error"); //$NON-NLS-1$
        audioMap.put(Messages.laugh, "laugh"); //$NON-NLS-1$
        audioMap.put(Messages.oomph, "oomph"); //$NON-NLS-1$
        audioMap.put(Messages.ring, "ring"); //$NON-NLS-1$
        audioMap.put(Messages.robotic, "robotic"); //$NON-NLS-1$
        audioMap.put(Messages.sonar, "sonar"); //$NON-NLS-1$
        audioMap.put(Messages.synth, "synth"); //$NON-NLS-1$
        audioMap.put(Messages.tenorsax, "tenorsax"); //$NON-NLS-1$
        audioMap.put(Messages.towerclock, "towerclock"); //$NON-NLS-1$
        audioMap.put(Messages.tripleAlarm, "triplealarm"); //$NON-NLS-1$
        audioMap.put(Messages.voice1, "voice1"); //$NON-NLS-1$
        audioMap.put(Messages.voice2, "voice2"); //$NON-NLS-1$
        audioMap.put(Messages.whoosh, "whoosh"); //$NON-NLS-1$
    }

    @Override
    protected Control createContents(Composite parent) {
        // Links the page to its help context so the workbench help key shows this page's topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.AudioSettingsPropertyPageContextId"); //$NON-NLS-1$
        Composite dialogArea = new Composite(parent, SWT.FILL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        dialogArea.setLayoutData(data);
        dialogArea.setLayout(new GridLayout(1, false));

        Label descriptionText = new Label(dialogArea, SWT.WRAP);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // A fixed width hint lets the SWT.WRAP label break into lines instead of widening the
        // dialog.
        gd.widthHint = 500;
        descriptionText.setLayoutData(gd);
        descriptionText.setText(Messages.playAudioMessage);

        Composite spacer = new Composite(dialogArea, SWT.NONE);
        GridData spaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        // Empty 10-pixel composite used only as vertical space.
        spaceData.heightHint = 10;
        spacer.setLayoutData(spaceData);

        playAudioButton = new Button(dialogArea, SWT.CHECK);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        playAudioButton.setLayoutData(gd);
        playAudioButton.setText(Messages.playAudioButtonText);
        playAudioButton.setSelection(playAudio);
        // Toggling playback re-runs validation, because a blank custom path is only an error while
        // playback is checked.
        playAudioButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons();
            }
        });

        Composite chooseAudioComp = new Composite(dialogArea, SWT.NONE);
        // Three columns: the first radio is followed by the combo spanning two columns; the second
        // radio is followed by the path text and the browse button.
        chooseAudioComp.setLayout(new GridLayout(3, false));
        chooseAudioComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        preCannedAudioButton = new Button(chooseAudioComp, SWT.RADIO);
        preCannedAudioButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        preCannedAudioButton.setText(Messages.playAudioFile);
        // Radios sharing a parent are mutually exclusive in SWT, so only the preselected one needs
        // to be set from playCustomAudio.
        preCannedAudioButton.setSelection(!playCustomAudio);
        preCannedAudioButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons();
            }
        });

        audioFile = new Combo(chooseAudioComp, SWT.BORDER | SWT.READ_ONLY);
        GridData audioGd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        audioGd.horizontalSpan = 2;
        audioFile.setLayoutData(audioGd);
        audioFile.setEnabled(!playCustomAudio);

        // Reverse lookup from stored key to label. Example: a stored "beep3" makes
        // selectedFileText equal Messages.beep3. If no value matches, it stays "arp" and is
        // selected only if some label equals that string.
        String selectedFileText = "arp"; //$NON-NLS-1$
        final List<String> filenameList = new ArrayList<String>();
        for (final String audioFilename : audioMap.keySet()) {
            filenameList.add(audioFilename);
            if (selectedFile.equals(audioMap.get(audioFilename))) {
                selectedFileText = audioFilename;
            }
        }
        // HashMap iteration order is unspecified, so labels are sorted before filling the combo to
        // give a stable alphabetical list.
        Collections.sort(filenameList);
        int count = 0;
        for (final String string : filenameList) {
            audioFile.add(string);
            if (string.equals(selectedFileText)) {
                audioFile.select(count);
            }
            count++;
        }
        // An index of -1 means no label matched, so the first sorted entry is chosen rather than
        // leaving the read-only combo empty.
        if (audioFile.getSelectionIndex() == -1) {
            audioFile.select(0);
        }

        customAudioButton = new Button(chooseAudioComp, SWT.RADIO);
        customAudioButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        customAudioButton.setText(Messages.customAudioFile);
        customAudioButton.setSelection(playCustomAudio);
        customAudioButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons();
            }
        });

        customAudioPathText = new Text(chooseAudioComp, SWT.BORDER);
        GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd2.widthHint = 200;
        customAudioPathText.setLayoutData(gd2);
        customAudioPathText.setText(customAudioFile);
        // The path field and browse button start enabled only when the custom radio is selected.
        customAudioPathText.setEnabled(!preCannedAudioButton.getSelection());
        customAudioPathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                verifyPathNotBlank();
                customAudioFile = customAudioPathText.getText();
            }
        });

        selectFileButton = new Button(chooseAudioComp, SWT.PUSH);
        selectFileButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        selectFileButton.setText(Messages.browse);
        selectFileButton.setEnabled(!preCannedAudioButton.getSelection());
        selectFileButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                final FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.NONE);
                // One filter entry holding semicolon-separated patterns, so every listed audio
                // type appears together.
                fileDialog.setFilterExtensions(new String[] {"*.aif;*.aiff;*.au*;*.mid;*.midi;*.snd;*.wav"}); //$NON-NLS-1$
                final String audioPath = fileDialog.open();
                // open returns null when the dialog is cancelled, leaving the current path
                // untouched.
                if (audioPath != null) {
                    customAudioPathText.setText(audioPath);
                }
                // Re-evaluates the test button, which depends on the path now being non-blank.
                updateButtons();
            }
        });

        testButton = new Button(dialogArea, SWT.PUSH);
        testButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        testButton.setText(Messages.testAudioButton);
        testButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Plays whichever source is selected; the play check box has no effect on testing.
                if (preCannedAudioButton.getSelection()) {
                    AudioUtils.playAudioFile(audioMap.get(audioFile.getText()));
                } else {
                    AudioUtils.playCustomAudioFile(customAudioPathText.getText());
                }
            }
        });

        return dialogArea;
    }

    @Override
    public boolean performOk() {
        // setData returns true on every path, so OK always falls through to the superclass.
        if (!setData()) {
            return false;
        }
        return super.performOk();
    }

    private boolean setData() {
        // The combo is read-only, so its text is one of the audioMap labels and translates back to
        // its sound key.
        final String audioFileName = audioMap.get(audioFile.getText());
        PlatformUI.getPreferenceStore().setValue(PLAY_SOUNDS, playAudioButton.getSelection());
        PlatformUI.getPreferenceStore().setValue(SOUND_TO_PLAY, audioFileName);
        // These come from the fields rather than the widgets: playCustomAudio as of the last
        // updateButtons, customAudioFile as of the last text change.
        PlatformUI.getPreferenceStore().setValue(PLAY_CUSTOM_SOUND, playCustomAudio);
        PlatformUI.getPreferenceStore().setValue(CUSTOM_SOUND_FILE, customAudioFile);
        return true;
    }

    @Override
    protected void performApply() {
        // Apply writes the same values as OK but ignores the result of setData.
        setData();
        super.performApply();
    }

    @Override
    protected void performDefaults() {
        // Only the widgets are reset; nothing reaches the preference store until OK or Apply.
        // Clearing the check box first means the setText below triggers validation with playback
        // off, so no blank-path error is raised.
        playAudioButton.setSelection(false);
        audioFile.select(0);
        preCannedAudioButton.setSelection(true);
        customAudioButton.setSelection(false);
        customAudioPathText.setText(""); //$NON-NLS-1$
        updateButtons();
        super.performDefaults();
    }

    /**
     * The error applies only when all three hold: the text is empty, the field is enabled (custom
     * radio chosen) and playback is checked. Whitespace counts as non-empty here, although
     * updateButtons trims before enabling the test button.
     */
    private void verifyPathNotBlank() {
        if (customAudioPathText.getText().isEmpty() && customAudioPathText.isEnabled() && playAudioButton.getSelection()) {
            errorList.addError(NO_PATH_ERROR, Messages.noBrowserPathSpecifiedError);
        } else {
            errorList.remove(NO_PATH_ERROR);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Shows the first value in the error map's iteration order; NO_PATH_ERROR is the only key
        // this page adds.
        if (errorList.getErrors().size() > 0) {
            final Collection<String> values = errorList.getErrors().values();
            final Object[] array = values.toArray();
            postMessage(true, (String) array[0]);
            // setValid(false) also keeps the dialog's OK from accepting the page until the error
            // clears.
            setValid(false);
        } else {
            postMessage(false, null);
            setValid(true);
        }
    }

    private void postMessage(final boolean isError, final String errorMessage) {
        if (isError) {
            // Apply is disabled together with the message so an invalid path cannot be applied.
            getApplyButton().setEnabled(false);
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(null);
            getApplyButton().setEnabled(true);
        }
    }

    private void updateButtons() {
        // Fields are read first and the enable states set before validating, because
        // verifyPathNotBlank checks whether the path field is currently enabled.
        playAudio = playAudioButton.getSelection();
        playCustomAudio = customAudioButton.getSelection();
        customAudioPathText.setEnabled(playCustomAudio);
        selectFileButton.setEnabled(playCustomAudio);
        // Testing is allowed for any built-in sound, but for a custom file only when the path has
        // non-whitespace text.
        testButton.setEnabled(preCannedAudioButton.getSelection() || !customAudioPathText.getText().trim().isEmpty());
        audioFile.setEnabled(!playCustomAudio);
        verifyPathNotBlank();
    }
}
